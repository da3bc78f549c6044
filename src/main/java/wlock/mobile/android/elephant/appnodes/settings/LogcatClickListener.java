/*
 * Handles clicks on the settings screen's debug item that dumps the log. It uses the owning
 * SettingsManager's context both to match the preference key and to run the dump.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.util.AudioUtils;

@SuppressWarnings("deprecation")
class LogcatClickListener implements OnPreferenceClickListener {
    final SettingsManager settingsManager;

    LogcatClickListener(SettingsManager manager) {
        this.settingsManager = manager;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        String key = pref.getKey();
        boolean success = false;
        // Only the dump-log key is handled; any other key returns false, which tells Android the
        // click was not consumed.
        if (settingsManager.context.getString(R.string.spkey_dump_logcat).equals(key)) {
            AudioUtils.dumpLogCat(settingsManager.context);
            success = true;
        }
        return success;
    }
}
