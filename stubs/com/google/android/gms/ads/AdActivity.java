/*
 * Stand-in for the Google Mobile Ads full-screen ad screen: a plain placeholder that a tap closes.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows a fixed text placeholder, unlike the real AdActivity, which displays ad content
        // served by the Mobile Ads SDK.
        TextView placeholder = new TextView(this);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setText("Advertisement\n\nTap to close");
        placeholder.setOnClickListener(this);
        setContentView(placeholder);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
