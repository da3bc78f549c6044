package wlock.mobile.android.elephant;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the app's ads: the main screen's banner and the interstitials.
 */
public final class AdsManager {

    private static AdsManager instance;

    private AdsManager() {
    }

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void loadBanner(AdView adView) {
        adView.loadAd();
    }

    public void loadInterstitial(InterstitialAd interstitialAd) {
        interstitialAd.loadAd();
    }

    /**
     * Returns true only when the ad was loaded and so was shown.
     */
    public boolean showInterstitial(InterstitialAd interstitialAd) {
        boolean shown = interstitialAd.isLoaded();
        if (shown) {
            interstitialAd.show();
        }
        return shown;
    }

    /**
     * Shows an interstitial ad for the activity, as the "ads" menu items ask.
     */
    public void showAds(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.main_interstitial_uid));
        loadInterstitial(interstitialAd);
        showInterstitial(interstitialAd);
    }
}
