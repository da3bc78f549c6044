/*
 * A click handler that opens the SMF audio stream help, using the context of the preference it was
 * built with. The clicked view is ignored.
 */
package wlock.mobile.android.elephant.appnodes.ui.preference;

import android.view.View;

import wlock.mobile.android.elephant.appnodes.help.HelpLauncher;

class SmfHelpClickListener implements View.OnClickListener {

    final SMFAudioStreamPreference preference;

    SmfHelpClickListener(SMFAudioStreamPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        HelpLauncher.launchSmfAudioStream(preference.getContext());
    }

}
