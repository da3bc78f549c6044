package wlock.mobile.android.elephant.core;

import android.content.Context;
import android.media.AudioManager;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.db.prefs.PrefsBase;
import wlock.mobile.android.elephant.event.ReadingEvent;
import wlock.mobile.android.elephant.event.Reading;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Class representing accessor to shared preferences.
 */
public class SettingsPreferences
{
    private static final String TAG = SettingsPreferences.class.getName();

    /**
     * Every key is a string resource and most defaults are bool or string resources. Renaming a
     * key there leaves previously stored values unread.
     */
    private PrefsBase preferences;

    private Context context;

    public SettingsPreferences(Context context)
    {
        this.context = context;
        preferences = DaoFactory.createSharedPrefsDao(context);
    }

    /**
     * Returns whether SMS reminder is enabled.
     *
     * @return True if sms reminder is enabled, false otherwise.
     */
    public boolean isSmsReminder()
    {
        // The resource default applies only while no value is stored under the key.
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_reminder_sms), context
            .getResources().getBoolean(R.bool.spdef_reminder_sms));
    }

    /**
     * Sets whether SMS reminder should be enabled.
     *
     * @param enabled True if to enable, false otherwise.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmsReminder(boolean enabled)
    {
        // The result of commit is returned as is. False means the value was not persisted.
        return preferences.put(context.getResources().getString(R.string.spkey_reminder_sms), enabled).commit();
    }

    /**
     * Returns whether MMS reminder is enabled.
     *
     * @return True if mms reminder is enabled, false otherwise.
     */
    public boolean isMmsReminder()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_reminder_mms), context
            .getResources().getBoolean(R.bool.spdef_reminder_mms));
    }

    /**
     * Sets whether MMS reminder should be enabled.
     *
     * @param enabled True if to enable, false otherwise.
     * @return {@code true} if changes were persisted.
     */
    public boolean setMmsReminder(boolean enabled)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_reminder_mms), enabled).commit();
    }

    /**
     * Returns whether call reminder is enabled.
     *
     * @return True if call reminder is enabled, false otherwise.
     */
    public boolean isCallReminder()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_reminder_calls), context
            .getResources().getBoolean(R.bool.spdef_reminder_calls));
    }

    /**
     * Sets whether calls reminder should be enabled.
     *
     * @param enabled True if to enable, false otherwise.
     * @return {@code true} if changes were persisted.
     */
    public boolean setCallReminder(boolean enabled)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_reminder_calls), enabled).commit();
    }

    /**
     * Returns generic notification URI.
     *
     * @return Generic notification URI.
     */
    public String getNotificationUri()
    {
        // Without a stored value, the system default notification URI is returned as a string.
        return preferences.getString(context.getResources().getString(R.string.spkey_notification_uri),
            AudioUtils.defaultNotificationUri.toString());
    }

    /**
     * Sets generic notification URI.
     *
     * @param uri Generic notification URI.
     * @return {@code true} if changes were persisted.
     */
    public boolean setNotificationUri(String uri)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_notification_uri), uri).commit();
    }

    /**
     * Returns whether sound and vibration should be enabled.
     *
     * @return True if enabled, false otherwise.
     */
    public boolean isSoundAndVibration()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_sound_and_vibration), context
            .getResources().getBoolean(R.bool.spdef_sound_and_vibration));
    }

    /**
     * Sets whether sound and vibration should be enabled.
     *
     * @param enabled True if enabled, false otherwise.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSoundAndVibration(boolean enabled)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_sound_and_vibration), enabled).commit();
    }

    /**
     * Returns SMF ringer mode.
     *
     * @return SMF ringer mode.
     */
    public String getSmfRingerMode()
    {
        return preferences.getString(context.getResources().getString(R.string.spkey_smf_ringer_mode), context
            .getResources().getString(R.string.spdef_smf_ringer_mode));
    }

    /**
     * Sets SMF ringer mode.
     *
     * @param ringerMode SMF ringer mode.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfRingerMode(String ringerMode)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_smf_ringer_mode), ringerMode).commit();
    }

    /**
     * Returns whether to remind when screen turns on.
     *
     * @return Whether to remind when screen turns on.
     */
    public boolean isReminderWhenScreenOn()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_reminder_when_screen_on), context
            .getResources().getBoolean(R.bool.spdef_reminder_when_screen_on));
    }

    /**
     * Sets whether to remind when screen turns on.
     *
     * @param reminderScreenOn Whether to remind when screen turns on.
     * @return {@code true} if changes were persisted.
     */
    public boolean setReminderWhenScreenOn(boolean reminderScreenOn)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_reminder_when_screen_on),
            reminderScreenOn).commit();
    }

    /**
     * Returns whether to run app service at device boot.
     *
     * @return Whether to run service at device boot.
     */
    public boolean isRunOnReboot()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_run_on_reboot), context
            .getResources().getBoolean(R.bool.spdef_run_on_reboot));
    }

    /**
     * Sets whether to run app service at device boot.
     *
     * @param runOnReboot Whether to run app service at device boot.
     * @return {@code true} if changes were persisted.
     */
    public boolean setRunOnReboot(boolean runOnReboot)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_run_on_reboot), runOnReboot).commit();
    }

    /**
     * Returns generic notification audio stream.
     *
     * @return Generic notification audio stream.
     */
    public int getNotificationAudioStream()
    {
        // Defaults to the notification stream when nothing is stored.
        return preferences.getInt(context.getResources().getString(R.string.spkey_notification_audio_stream),
            AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * Sets generic notification audio stream. Stops the current notification first and publishes an event if the
     * stream was saved.
     *
     * @param stream Generic notification audio stream.
     * @return {@code true} if changes were persisted.
     * @see AudioManager
     */
    public boolean setNotificationAudioStream(int stream)
    {
        boolean streamSaved = false;

        DebugLog.verbose(TAG, "Setting notification audio stream to: " + AudioUtils.getStreamLabel(context, stream));
        // Stopped before the new stream is written, while the current sound still belongs to the
        // old stream. The stop happens even if the commit later fails.
        ServiceLocator.getInstance().getNotifier(context).stop();
        if (preferences.put(context.getResources().getString(R.string.spkey_notification_audio_stream), stream)
            .commit())
        {
            // Published only after a successful commit. A failed write leaves listeners unnotified
            // and returns false.
            EventBus.getInstance().publish(new SecondaryEvent());
            streamSaved = true;
        }

        return streamSaved;
    }

    /**
     * Returns whether to ignore unknown phone numbers reminder.
     *
     * @return Whether to ignore unknown phone numbers reminder.
     */
    public boolean isIgnoreUnknownNumbers()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_ignore_uknown_numbers), context
            .getResources().getBoolean(R.bool.spdef_ignore_uknown_numbers));
    }

    /**
     * Sets whether to ignore unknown phone numbers.
     *
     * @param ignoreUnknownNumbers Whether to ignore unknown phone numbers.
     * @return {@code true} if changes were persisted.
     */
    public boolean setIgnoreUnknownNumbers(boolean ignoreUnknownNumbers)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_ignore_uknown_numbers),
            ignoreUnknownNumbers).commit();
    }

    /**
     * Returns whether to treat starred contacts as VIP.
     *
     * @return Whether to treat starred contacts as VIP.
     */
    public boolean isTreatStarredAsVip()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_treat_starred_as_vip), context
            .getResources().getBoolean(R.bool.spdef_treat_starred_as_vip));
    }

    /**
     * Sets whether to treat starred contacts as VIP.
     *
     * @param treatStarredAsVip Whether to treat starred contacts as VIP.
     * @return {@code true} if changes were persisted.
     */
    public boolean setTreatStarredAsVip(boolean treatStarredAsVip)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_treat_starred_as_vip), treatStarredAsVip)
            .commit();
    }

    /**
     * Returns silent mode behavior.
     *
     * @return Silent mode behavior.
     */
    public String getSilentModeBehavior()
    {
        return preferences.getString(context.getResources().getString(R.string.spkey_silent_mode_behavior), context
            .getResources().getString(R.string.spdef_silent_mode_behavior));
    }

    /**
     * Sets silent mode behavior.
     *
     * @param silentModeBehavior Silent mode behavior.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSilentModeBehavior(String silentModeBehavior)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_silent_mode_behavior), silentModeBehavior)
            .commit();
    }

    /**
     * Returns SMF volume, by default half of the SMF stream's maximum volume.
     *
     * @return SMF volume.
     */
    public int getSmfVolume()
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(getSmfAudioStream());
        // The default depends on the current SMF stream. With a maximum of 15 it is 7, since
        // integer division rounds down. A stored value is returned as is, whatever the stream's
        // range.
        return preferences.getInt(context.getResources().getString(R.string.spkey_smf_volume), streamMaxVolume / 2);
    }

    /**
     * Sets SMF volume.
     *
     * @param smfVolume SMF volume.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfVolume(int smfVolume)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_smf_volume), smfVolume).commit();
    }

    /**
     * Returns SMF volume set before the change by the app.
     *
     * @see #getSmfAdjustedVolume()
     * @return SMF volume set before the change by the app.
     */
    public int getSmfReturnVolume()
    {
        // -1 marks that no return volume is stored.
        return preferences.getInt(context.getResources().getString(R.string.spkey_smf_return_volume), -1);
    }

    /**
     * Sets SMF volume set before the change by the app.
     *
     * @see #setSmfAdjustedVolume(Integer)
     * @param smfReturnVolume SMF volume set before the change by the app.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfReturnVolume(Integer smfReturnVolume)
    {
        // Null is stored as -1, so a cleared value and a never-set value read back the same.
        return preferences.put(context.getResources().getString(R.string.spkey_smf_return_volume),
            smfReturnVolume == null ? -1 : smfReturnVolume).commit();
    }

    /**
     * Returns SMF volume set by the app.
     *
     * @see #getSmfReturnVolume()
     * @return SMF volume set by the app.
     */
    public int getSmfAdjustedVolume()
    {
        // -1 marks that no adjusted volume is stored.
        return preferences.getInt(context.getResources().getString(R.string.spkey_smf_adjusted_volume), -1);
    }

    /**
     * Sets SMF volume set by the app.
     *
     * @see #setSmfReturnVolume(Integer)
     * @param smfAdjustedVolume SMF volume set by the app.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfAdjustedVolume(Integer smfAdjustedVolume)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_smf_adjusted_volume),
            smfAdjustedVolume == null ? -1 : smfAdjustedVolume).commit();
    }

    /**
     * Returns whether to show volume change user interface.
     *
     * @return Whether to show volume change user interface.
     */
    public boolean isSmfShowUiOnVolumeChange()
    {
        return preferences.getBoolean(context.getResources().getString(R.string.spkey_smf_show_ui_on_volume_change),
            context.getResources().getBoolean(R.bool.spdef_smf_show_ui_on_volume_change));
    }

    /**
     * Sets whether to show volume change user interface.
     *
     * @param showUiOnVolumeChange Whether to show volume change user interface.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfShowUiOnVolumeChange(boolean showUiOnVolumeChange)
    {
        return preferences.put(context.getResources().getString(R.string.spkey_smf_show_ui_on_volume_change),
            showUiOnVolumeChange).commit();
    }

    /**
     * Returns SMF audio stream type.
     *
     * @return SMF audio stream type.
     */
    public int getSmfAudioStream()
    {
        // Without a stored value, AudioUtils chooses the stream type per device.
        return preferences.getInt(context.getResources().getString(R.string.spkey_smf_audio_stream),
            AudioUtils.getStreamTypeForDevice(context));
    }

    /**
     * Sets SMF audio stream type. Stops the current notification first and, if the stream was saved, delivers the
     * change to the silent mode manager.
     *
     * @param smfAudioStream SMF audio stream type.
     * @return {@code true} if changes were persisted.
     */
    public boolean setSmfAudioStream(Integer smfAudioStream)
    {
        // Stays true unless the commit fails.
        boolean changed = true;

        // Stopped before the stream changes, even when the write later fails.
        ServiceLocator.getInstance().getNotifier(context).stop();
        // The old stream and volume fraction are captured before the write. After the commit,
        // getSmfAudioStream returns the new stream and getSmfVolume's default follows it.
        int oldSmfAudioStream = getSmfAudioStream();
        // The reading carries the old stream, the requested stream and the current volume as a
        // fraction of the old stream.
        Reading reading =
            new Reading(oldSmfAudioStream, smfAudioStream, AudioUtils
                .getVolumeFraction(context, oldSmfAudioStream, getSmfVolume()));
        if (preferences.put(context.getResources().getString(R.string.spkey_smf_audio_stream), smfAudioStream).commit())
        {
            // Delivered directly to the silent mode manager rather than published, and only after
            // a successful commit.
            EventBus.getInstance().deliver(new ReadingEvent(reading),
                ServiceLocator.getInstance().getSilentModeManager(context));
        }
        else
        {
            changed = false;
        }

        return changed;
    }
}
