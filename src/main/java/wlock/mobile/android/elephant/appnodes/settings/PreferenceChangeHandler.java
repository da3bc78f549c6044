/*
 * Validates and stores each settings change made through the preference screen, with one branch
 * per preference key compared against string resources. Each branch writes the new value to the
 * SettingsManager's config, and the boolean that write returns becomes the method's result.
 * Returning false makes Android reject the change, so the checkbox or list keeps its old value.
 * Some branches add side effects after a successful save: resetting the alarm scheduler's state, a
 * vibration or a new summary. SettingsManager installs this handler on resume and removes it on
 * pause.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.Context;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.util.AudioUtils;

@SuppressWarnings("deprecation")
class PreferenceChangeHandler implements OnPreferenceChangeListener {
    final SettingsManager settingsManager;

    PreferenceChangeHandler(SettingsManager manager) {
        this.settingsManager = manager;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        String key = pref.getKey();

        // Stays false for keys that no branch matches, so those preferences are never changed
        // through this handler.
        boolean success = false;

        if (settingsManager.context.getString(R.string.spkey_reminder_sms).equals(key)) {
            // Unchecking is refused when the other two reminder types are already off, so at least
            // one of SMS, MMS and calls stays enabled; the same guard repeats for MMS and calls.
            if (settingsManager.canDisableReminder((Boolean) newValue)) {
                success = settingsManager.config.setSmsReminder(((Boolean) newValue).booleanValue());
            }
        } else if (settingsManager.context.getString(R.string.spkey_reminder_mms).equals(key)) {
            if (settingsManager.canDisableReminder((Boolean) newValue)) {
                success = settingsManager.config.setMmsReminder(((Boolean) newValue).booleanValue());
            }
        } else if (settingsManager.context.getString(R.string.spkey_reminder_calls).equals(key)) {
            if (settingsManager.canDisableReminder((Boolean) newValue)) {
                success = settingsManager.config.setCallReminder(((Boolean) newValue).booleanValue());
            }
        } else if (settingsManager.context.getString(R.string.spkey_reminder_when_screen_on).equals(key)) {
            success = settingsManager.config.setReminderWhenScreenOn(((Boolean) newValue).booleanValue());

            // The scheduler's saved active state is cleared only when the option is switched on
            // and the save succeeded; switching it off leaves the scheduler untouched.
            if (success) {
                boolean reminderWhenScreenOn = ((Boolean) newValue).booleanValue();

                if (reminderWhenScreenOn) {
                    ServiceLocator.getInstance().getAlarmScheduler(settingsManager.context)
                            .saveActiveState(false);
                }
            }
        } else if (settingsManager.context.getString(R.string.spkey_run_on_reboot).equals(key)) {
            success = settingsManager.config.setRunOnReboot(((Boolean) newValue).booleanValue());
        } else if (settingsManager.context.getString(R.string.spkey_sound_and_vibration).equals(key)) {
            success = settingsManager.config.setSoundAndVibration(((Boolean) newValue).booleanValue());

            if (success) {
                boolean soundAndVibration = ((Boolean) newValue).booleanValue();

                if (soundAndVibration) {
                    Vibrator vibrator = (Vibrator) settingsManager.context.
                            getSystemService(Context.VIBRATOR_SERVICE);

                    // vibrate takes milliseconds, so turning the option on vibrates the device for
                    // half a second.
                    vibrator.vibrate(500);
                }
            }
        } else if (settingsManager.context.getString(R.string.spkey_smf_show_ui_on_volume_change).equals(key)) {
            success = settingsManager.config.setSmfShowUiOnVolumeChange(((Boolean) newValue).booleanValue());
        } else if (settingsManager.context.getString(R.string.spkey_treat_starred_as_vip).equals(key)) {
            if (newValue == null) {
                success = false;
            } else {
                boolean enabled = (Boolean) newValue;

                // The event is tracked before the save, so it is reported even if
                // setTreatStarredAsVip then returns false.
                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context).trackEvent("VIP", "Treat stars as VIP",
                        enabled ? "Yes" : "No", null);
                success = settingsManager.config.setTreatStarredAsVip(enabled);
            }
        } else if (settingsManager.context.getString(R.string.spkey_ignore_uknown_numbers).equals(key)) {
            if (newValue == null) {
                success = false;
            } else {
                boolean enabled = (Boolean) newValue;

                ServiceLocator.getInstance().getVolumeHelper(settingsManager.context).trackEvent("Ignore list", "Ignore unknown numbers",
                        enabled ? "Yes" : "No", null);
                success = settingsManager.config.setIgnoreUnknownNumbers(((Boolean) newValue).booleanValue());
            }
        } else if (settingsManager.context.getString(R.string.spkey_smf_audio_stream).equals(key)) {
            if (newValue == null) {
                success = false;
            } else {
                // The list value is a numeric string. It is mapped to a stream for storage and
                // also parsed as an index into smfAudioStreamArr for the summary; for example, "1"
                // selects the array's second entry.
                String stream = (String) newValue;
                success = settingsManager.config.setSmfAudioStream(AudioUtils.mapSilentModeToStream(stream));
                if (success) {
                    pref.setSummary(settingsManager.context.getResources().getStringArray(R.array.smfAudioStreamArr)[Integer.parseInt(stream)]);
                }
            }
        }
        return success;
    }
}
