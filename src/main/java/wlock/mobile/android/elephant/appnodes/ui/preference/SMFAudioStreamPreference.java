package wlock.mobile.android.elephant.appnodes.ui.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import wlock.mobile.android.elephant.R;

/**
 * The list of audio streams the silent mode filter plays on, with a help button in its row.
 */
public class SMFAudioStreamPreference extends ListPreference {

    public SMFAudioStreamPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.smf_help_button);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(R.id.smfHelpButton).setOnClickListener(new SmfHelpClickListener(this));
    }
}
