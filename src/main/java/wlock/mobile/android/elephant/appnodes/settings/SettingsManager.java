/*
 * Binds the settings screen's preferences to stored settings for either kind of host, activity or
 * fragment. The constructor finds each preference by key, copies the stored values into them, and
 * removes the debug section when it is disabled. Two listener pairs follow the host's lifecycle:
 * registerPrefsListeners and unregisterPrefsListeners around creation and destruction, and
 * registerListeners and unregisterListeners around resume and pause. The listener classes reach
 * back into the package-private fields context, config, state and ringtonePref, and call
 * canDisableReminder and getRingtoneTitle.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.Context;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.preference.ReminderRingtonePreference;
import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.util.AudioUtils;

@SuppressWarnings("deprecation")
public class SettingsManager {

    private CheckBoxPreference ignoreUnknownPref;
    private CheckBoxPreference starredAsVipPref;
    private CheckBoxPreference soundAndVibrationPref;
    private CheckBoxPreference runOnRebootPref;
    private CheckBoxPreference reminderScreenOnPref;
    private CheckBoxPreference reminderCallsPref;
    private CheckBoxPreference reminderMmsPref;
    private CheckBoxPreference reminderSmsPref;
    private CheckBoxPreference streamSwitchPref;
    private ListPreference audioStreamPref;
    private Preference logcatPref;
    private CheckBoxPreference showUiOnVolumePref;

    /**
     * Package-visible so RingtoneChangeListener can update its summary.
     */
    ReminderRingtonePreference ringtonePref;

    /**
     * Settings store that the change listeners write into and that loadFromConfig reads from.
     */
    SettingsPreferences config;
    /**
     * Second store, read for the stream-switch checkbox and by SharedPrefsListener.
     */
    ReminderPreferences state;

    /**
     * Kept in a field so unregisterPrefsListeners removes the same instance that was registered.
     */
    private OnSharedPreferenceChangeListener sharedPrefsListener;
    private OnPreferenceChangeListener ringtoneChangeListener;
    private OnPreferenceChangeListener valueChangeListener;
    private OnPreferenceClickListener logcatClickListener;

    Context context;
    private SettingsHost host;

    /**
     * The host must already have inflated its preference XML. Each lookup below is cast to its
     * expected type, and all fields except the two debug preferences are later used without null
     * checks.
     */
    public SettingsManager(SettingsHost settingsHost) {
        context = settingsHost.getContext();
        host = settingsHost;
        config = ServiceLocator.getInstance().getSettings(context);
        state = ServiceLocator.getInstance().getReminderPreferences(context);

        // UI
        reminderSmsPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_reminder_sms));

        reminderMmsPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_reminder_mms));

        reminderCallsPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_reminder_calls));

        reminderScreenOnPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_reminder_when_screen_on));

        runOnRebootPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_run_on_reboot));

        soundAndVibrationPref = (CheckBoxPreference) settingsHost
                .findPreference(context.getString(R.string.spkey_sound_and_vibration));

        streamSwitchPref = (CheckBoxPreference) settingsHost.
                findPreference(context.getString(R.string.spkey_stream_switch_dialog));

        starredAsVipPref = (CheckBoxPreference) settingsHost.
                findPreference(context.getString(R.string.spkey_treat_starred_as_vip));

        ignoreUnknownPref = (CheckBoxPreference) settingsHost.
                findPreference(context.getString(R.string.spkey_ignore_uknown_numbers));

        ringtonePref = (ReminderRingtonePreference) settingsHost.
                findPreference(context.getString(R.string.spkey_notification_uri));

        audioStreamPref = (ListPreference) settingsHost.
                findPreference(context.getString(R.string.spkey_smf_audio_stream));

        logcatPref = settingsHost.findPreference(context.getString(R.string.spkey_dump_logcat));

        showUiOnVolumePref = (CheckBoxPreference) settingsHost.
                findPreference(context.getString(R.string.spkey_smf_show_ui_on_volume_change));

        loadFromConfig();
        // Runs after loadFromConfig. Once debug settings are hidden, both debug fields stay null
        // for the rest of the manager's life.
        hideDebugSettings();
    }

    private void loadFromConfig() {
        reminderSmsPref.setChecked(config.isSmsReminder());
        reminderMmsPref.setChecked(config.isMmsReminder());
        reminderCallsPref.setChecked(config.isCallReminder());
        reminderScreenOnPref.setChecked(config.isReminderWhenScreenOn());

        runOnRebootPref.setChecked(config.isRunOnReboot());
        soundAndVibrationPref.setChecked(config.isSoundAndVibration());

        starredAsVipPref.setChecked(config.isTreatStarredAsVip());
        ignoreUnknownPref.setChecked(config.isIgnoreUnknownNumbers());
        if (showUiOnVolumePref != null) {
            showUiOnVolumePref.setChecked(config.isSmfShowUiOnVolumeChange());
        }

        // The stored stream is mapped to its behaviour index, which then drives both the summary
        // and the selected list value, so the two always agree.
        int index = AudioUtils.getBehaviorForStream(context, config.getSmfAudioStream());
        audioStreamPref.setSummary(AudioUtils.getAudioStreamName(context, index));
        audioStreamPref.setValue(AudioUtils.getAudioStreamValue(context, index));

        // The summary shows the ringtone title looked up from the stored URI, not the URI itself.
        ringtonePref.setSummary(getRingtoneTitle(config.getNotificationUri()));
    }

    private void hideDebugSettings() {
        // Does nothing when the debug_settings resource is true, which leaves the debug category
        // and its items in place.
        if (!context.getResources().getBoolean(R.bool.debug_settings)) {
            PreferenceCategory preference = (PreferenceCategory) host.
                    findPreference(context.getString(R.string.spgkey_debug));

            preference.removePreference(logcatPref);
            preference.removePreference(showUiOnVolumePref);
            // Nulling these fields makes registerListeners and unregisterListeners skip the
            // removed preferences.
            logcatPref = null;
            showUiOnVolumePref = null;

            host.getPreferenceScreen().removePreference(preference);
        }
    }

    public void refreshStreamSwitch() {
        // Reads from the reminder-preferences store rather than config; this checkbox gets no
        // change listener in this class.
        streamSwitchPref.setChecked(state.isStreamSwitchDialog());
    }

    String getRingtoneTitle(String notificationUri){
        return AudioUtils.getRingtoneTitle(context, notificationUri);
    }

    public void registerListeners() {
        // New handler instances are created on each call; unregisterListeners clears them by
        // setting null rather than by reference.
        valueChangeListener = new PreferenceChangeHandler(this);
        logcatClickListener = new LogcatClickListener(this);

        reminderSmsPref.setOnPreferenceChangeListener(valueChangeListener);
        reminderMmsPref.setOnPreferenceChangeListener(valueChangeListener);
        reminderCallsPref.setOnPreferenceChangeListener(valueChangeListener);
        reminderScreenOnPref.setOnPreferenceChangeListener(valueChangeListener);
        runOnRebootPref.setOnPreferenceChangeListener(valueChangeListener);
        soundAndVibrationPref.setOnPreferenceChangeListener(valueChangeListener);
        starredAsVipPref.setOnPreferenceChangeListener(valueChangeListener);
        ignoreUnknownPref.setOnPreferenceChangeListener(valueChangeListener);
        audioStreamPref.setOnPreferenceChangeListener(valueChangeListener);
        if (showUiOnVolumePref != null) {
            showUiOnVolumePref.setOnPreferenceChangeListener(valueChangeListener);
        }

        if (logcatPref != null) {
            logcatPref.setOnPreferenceClickListener(logcatClickListener);
        }
    }

    /**
     * The ringtone listener is installed here rather than in registerListeners, so it stays
     * attached while the host is paused.
     */
    public void registerPrefsListeners() {
        sharedPrefsListener = new SharedPrefsListener(this);
        ringtoneChangeListener = new RingtoneChangeListener(this);

        host.getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(sharedPrefsListener);

        ringtonePref.setOnPreferenceChangeListener(ringtoneChangeListener);
    }

    /**
     * Returns false and shows a long toast when newValue is false and two reminders are already
     * unchecked. Example: with SMS and MMS off the count is 2, so unchecking calls is refused and
     * the last checked reminder stays on. With only SMS off the count is 1, so unchecking MMS is
     * allowed. A true newValue always passes.
     */
    boolean canDisableReminder(Boolean newValue) {
        boolean success = true;

        if (!newValue && countDisabledReminders() == 2) {
            success = false;

            String errorMessage = context.getString(R.string.reminder_cannot_uncheck_all_messages);

            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }

        return success;
    }

    // Counts the reminder types (SMS, MMS, calls) that are currently unchecked.
    private int countDisabledReminders() {
        int disabledReminders = 0;

        if (!reminderSmsPref.isChecked()) {
            disabledReminders++;
        }

        if (!reminderMmsPref.isChecked()) {
            disabledReminders++;
        }

        if (!reminderCallsPref.isChecked()) {
            disabledReminders++;
        }

        return disabledReminders;
    }

    /**
     * Mirrors registerListeners, with null checks for the debug preferences that hideDebugSettings
     * may have removed; the ringtone listener is left for unregisterPrefsListeners.
     */
    public void unregisterListeners() {
        reminderSmsPref.setOnPreferenceChangeListener(null);
        reminderMmsPref.setOnPreferenceChangeListener(null);
        reminderCallsPref.setOnPreferenceChangeListener(null);

        reminderScreenOnPref.setOnPreferenceChangeListener(null);
        runOnRebootPref.setOnPreferenceChangeListener(null);
        soundAndVibrationPref.setOnPreferenceChangeListener(null);

        starredAsVipPref.setOnPreferenceChangeListener(null);
        ignoreUnknownPref.setOnPreferenceChangeListener(null);

        audioStreamPref.setOnPreferenceChangeListener(null);

        if (logcatPref != null) {
            logcatPref.setOnPreferenceClickListener(null);
        }

        if (showUiOnVolumePref != null) {
            showUiOnVolumePref.setOnPreferenceChangeListener(null);
        }
    }

    /**
     * Undoes registerPrefsListeners and is called from the host's onDestroy.
     */
    public void unregisterPrefsListeners() {
        ringtonePref.setOnPreferenceChangeListener(null);
        host.getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(sharedPrefsListener);
    }
}
