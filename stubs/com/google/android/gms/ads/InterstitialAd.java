/*
 * Stand-in for the Google Mobile Ads interstitial, an ad service that is not rebuilt here: it is
 * loaded at once and shows AdActivity, a plain full-screen placeholder. No network, no real ads.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // Loads at once, succeeding only when an ad unit id is set; the library loads in the
        // background over the network.
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once; it has to be loaded again before the next show. */
    public void show() {
        if (loaded) {
            loaded = false;
            Intent intent = new Intent(context, AdActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
