/*
 * Stores the reminder ringtone chosen on the settings screen and shows its title as the preference
 * summary. A null value or a failed save returns false, so Android keeps the previous ringtone.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import wlock.mobile.android.elephant.R;

@SuppressWarnings("deprecation")
class RingtoneChangeListener implements OnPreferenceChangeListener {
    final SettingsManager settingsManager;

    RingtoneChangeListener(SettingsManager manager) {
        this.settingsManager = manager;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String key = pref.getKey();

        boolean success = false;

        if (settingsManager.context.getString(R.string.spkey_notification_uri).equals(key)) {
            if (newValue != null) {
                success = settingsManager.config.setNotificationUri(newValue.toString());

                if (success) {
                    // The summary is set on the manager's ringtonePref, the same preference this
                    // listener is attached to, and uses the title looked up from the new URI
                    // string.
                    settingsManager.ringtonePref.setSummary(settingsManager.getRingtoneTitle(newValue.toString()));
                }
            }
        }

        return success;
    }
}
