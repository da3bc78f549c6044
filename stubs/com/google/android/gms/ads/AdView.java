/*
 * Stand-in for the Google Mobile Ads banner, an ad service that is not rebuilt here: a plain
 * placeholder strip in the layout. No network, no real ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd() {
        setText("Ad banner");
    }

    /**
     * Empty here, as are resume and destroy; the library's versions pause, resume and release the
     * loaded ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
