package wlock.mobile.android.elephant.notifier;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Plays sounds and vibrations for incoming calls/messages and for reminders about missed
 * calls/messages.<br/>
 * Uses VibrationController and RingtonePlayer.<br/>
 */
public class Notifier implements AudioManager.OnAudioFocusChangeListener, VibrationCallback, RingtonePlayerListener {
    /**
     * Sound and vibration finish on their own. Whichever ends last reports completion, and stop()
     * always reports it.
     */
    private static final String TAG = Notifier.class.getName();
    /**
     * Vibration length in milliseconds for A5 notifications, used as the pattern {0, 1000}: no
     * initial delay, then one 1000 ms pulse.
     */
    private static final int A5_NOTIF_WITHOUT_SOUND_DURATION = 1000;
    // no notification is running
    private static final int TYPE_UNDEFINED = 0;
    // notification about an incoming call
    private static final int TYPE_CALL = 1;
    // notification about an incoming message
    private static final int TYPE_MESSAGE = 2;
    // reminder about missed calls/messages
    private static final int TYPE_REMINDER = 3;

    // flag constants for A5 notifications (see also getA5Flags() and createA5Notification(...))
    private static final int A5_SOUND = 1;
    /**
     * Bit flags combined with OR, so sound plus vibration gives 1 | 2 = 3.
     */
    private static final int A5_VIBRATION = 2;

    /**
     * Context of the calling component (service)
     */
    private Context context;

    private SettingsPreferences settings;
    private AudioManager audioManager;
    /**
     * One of the TYPE_ constants. Each notify method sets it to what that call started, and it is
     * reset to TYPE_UNDEFINED on completion.
     */
    private int notificationType;
    private RingtonePlayer player;
    private boolean a5FocusRequested;
    private NotificationCompleteListener completeListener;

    private VibrationController vibrationController;

    /**
     * Sets the parameters and listeners to be used for notifications.
     *
     * @param settings
     * @param player
     * @param vibrationController
     */
    public Notifier(Context context, SettingsPreferences settings, RingtonePlayer player,
            VibrationController vibrationController) {
        this.context = context;
        this.settings = settings;
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        notificationType = TYPE_UNDEFINED;
        this.player = player;
        // Replaces any listener the player had before, so only this notifier hears its playback
        // events.
        player.setListener(this);
        this.vibrationController = vibrationController;
        vibrationController.setListener(this);
    }

    /**
     * Loops the default ringtone and starts repeating vibration for an incoming call.
     *
     * @return flag constants of notification
     */
    int notifyIncomingCall() {
        DebugLog.debug(TAG, "Notifying about incoming call. Current notification type is: " + getTypeName());
        int notifyFlags = 0;
        int type = TYPE_UNDEFINED;
        Uri uri = Settings.System.DEFAULT_RINGTONE_URI;
        if (uri != null && isSoundAllowed()) {
            // A message or reminder sound is replaced by the ringtone loop. A call loop that is
            // already running is left alone.
            if (player.isPlaying()) {
                if (notificationType == TYPE_CALL || !requestFocusForStream(AudioManager.AUDIOFOCUS_GAIN)) {
                    // don't restart looping call if already looping, or if audio focus was denied
                } else if (player.restartLoop(uri)) {
                    type = TYPE_CALL;
                    notifyFlags |= A5_SOUND;
                }
            } else if (requestFocusForStream(AudioManager.AUDIOFOCUS_GAIN) && player.playLoop(uri)) {
                type = TYPE_CALL;
                notifyFlags |= A5_SOUND;
            }
        }
        // Vibration is decided separately from sound, so a call can vibrate even when the ringtone
        // did not start.
        if (isVibrationAllowed()) {
            if (!vibrationController.isVibrating()) {
                vibrationController.startRepeating();
                notifyFlags |= A5_VIBRATION;
                type = TYPE_CALL;
            } else if (notificationType != TYPE_CALL) {
                vibrationController.restartVibration();
                notifyFlags |= A5_VIBRATION;
                type = TYPE_CALL;
            }
        }
        // The type records only what this call started. If nothing started, it becomes
        // TYPE_UNDEFINED.
        notificationType = type;
        return notifyFlags;
    }

    /**
     * Notify incoming message. Sound is only played if the player is not already playing.
     *
     * @return flag constants of notification
     */
    int notifyIncomingMessage() {
        DebugLog.debug(TAG, "Notifying about incoming message. Current notification type is: " + getTypeName());
        int notifyFlags = 0;
        int type = TYPE_UNDEFINED;
        // see if a sound is currently playing
        if (!player.isPlaying()) {
            Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            if (uri != null && isSoundAllowed() && requestFocusForStream(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    && player.playOnce(uri)) {
                type = TYPE_MESSAGE;
                notifyFlags |= A5_SOUND;
            }
        }
        // A running vibration suppresses the message vibration instead of stacking with it.
        if (isVibrationAllowed() && !vibrationController.isVibrating()) {
            vibrationController.vibrateOnce();
            notifyFlags |= A5_VIBRATION;
            type = TYPE_MESSAGE;
        }
        notificationType = type;
        return notifyFlags;
    }

    /**
     * Remind missed calls/messages using the reminder notification sound from settings.
     *
     * @return flag constants of notification
     */
    int remindMissed() {
        DebugLog.debug(TAG, "Reminding about missed call/message. Current notification type is: " + getTypeName());
        int notifyFlags = 0;
        int type = TYPE_UNDEFINED;
        if (!player.isPlaying()) {
            // parse notification sound from settings
            Uri uri = AudioUtils.parseUri(settings.getNotificationUri());
            if (uri != null && isSoundAllowed()
                    && requestFocusForStream(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    && player.playOnce(uri)) {
                type = TYPE_REMINDER;
                notifyFlags |= A5_SOUND;
            }
        }
        if (isVibrationAllowed() && !vibrationController.isVibrating()) {
            vibrationController.vibrateOnce();
            notifyFlags |= A5_VIBRATION;
            type = TYPE_REMINDER;
        }
        notificationType = type;
        return notifyFlags;
    }

    /**
     * Build flags for A5 notifications based on current status.
     *
     * @return A5 notification flag constants
     */
    int getA5Flags() {
        DebugLog.debug(TAG, "Building A5 notification");
        // Repeats the checks of remindMissed but only computes flags. Nothing plays here, though
        // audio focus is still requested when sound is allowed, and held until stop().
        int flags = 0;
        if (!player.isPlaying()) {
            if (AudioUtils.parseUri(settings.getNotificationUri()) != null
                    && isSoundAllowed() && requestFocusForStream(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
                flags |= A5_SOUND;
                a5FocusRequested = true;
            }
        }
        if (isVibrationAllowed() && !vibrationController.isVibrating()) {
            flags |= A5_VIBRATION;
        }
        return flags;
    }

    /**
     * Stops currently running notification, if any.
     */
    public void stop() {
        DebugLog.debug(TAG, "Stopping notifier. Current notification type is: " + getTypeName());
        // Releasing the player also abandons audio focus through onPlaybackReleased; the focus
        // that getA5Flags asked for, with no player, is abandoned here.
        player.stop();
        if (a5FocusRequested) {
            a5FocusRequested = false;
            audioManager.abandonAudioFocus(this);
        }
        if (vibrationController.isVibrating()) {
            vibrationController.stopVibration();
        }
        // Completion is reported even when nothing was playing or vibrating.
        notifyComplete();
    }

    /**
     * Records the recovery and returns the stream volume to its previous value in case
     * the player did not do so itself.
     */
    void recover() {
        DebugLog.warning(TAG, "Recovering");
        ServiceLocator.getInstance().getVolumeHelper(context).trackEvent("Notify service", "Recover", null, null);
        // Reverts only while a saved return volume is pending (see RingtonePlayer.restoreVolume).
        player.restoreVolume();
    }

    /**
     * Reduce music stream volume to half while the player is playing on the music stream.
     */
    public void reduceVolume() {
        if (settings.getNotificationAudioStream() == AudioManager.STREAM_MUSIC && player.isPlaying()) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Example: with max 15 and current 12, the volume becomes 15 / 2 = 7. Volumes at or
            // below half are left unchanged.
            if (currentVolume > maxVolume / 2) {
                DebugLog.debug(TAG, "Reducing volume to " + (maxVolume / 2) + "/" + maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
            }
        }
    }

    /**
     * Sets listener for this notifier<br/>
     *
     * @param listener
     */
    public void setCompleteListener(NotificationCompleteListener listener) {
        completeListener = listener;
        if (completeListener != null) {
            DebugLog.debug(TAG, "onNotificationCompleteListener set");
        } else {
            DebugLog.debug(TAG, "onNotificationCompleteListener set to null");
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Returns a string for current notification type.
     *
     * @return String notification type
     */
    private String getTypeName() {
        // Values outside the TYPE_ constants are logged as UNKNOWN.
        String typeName = "UNKNOWN";
        switch (notificationType) {
            case TYPE_CALL: {
                typeName = "TYPE_CALL";
                break;
            }
            case TYPE_MESSAGE: {
                typeName = "TYPE_MESSAGE";
                break;
            }
            case TYPE_REMINDER: {
                typeName = "TYPE_REMINDER";
                break;
            }
            case TYPE_UNDEFINED: {
                typeName = "TYPE_UNDEFINED";
                break;
            }
        }
        return typeName;
    }

    /**
     * Helper method that returns flag indicating is sound allowed by current audio mode.<br/>
     * This ensures that sounds are muted in silent or vibrate-only modes.<br/>
     *
     * @return boolean        sound is allowed
     */
    private boolean isSoundAllowed() {
        // SMF ringer mode values "0" and "2" allow sound, and "1" and "2" allow vibration, so "2"
        // allows both.
        boolean createSound;
        // isVibrationAllowed uses the same stream comparison, so sound and vibration always follow
        // the same source: the SMF setting or the device ringer mode.
        if (settings.getSmfAudioStream() == settings.getNotificationAudioStream()) {
            // if SMF audio stream is the same as notification audio stream, sound/vibration should be
            // played according to SMF ringer mode setting, not the current ringer mode
            createSound = "0".equals(settings.getSmfRingerMode()) || "2".equals(settings.getSmfRingerMode());
        } else {
            // otherwise sound should only be played if device ringer mode is SOUND
            createSound = AudioManager.RINGER_MODE_NORMAL == audioManager.getRingerMode();
        }
        return createSound;
    }

    /**
     * Helper method that returns flag indicating is vibration allowed by current audio mode.<br/>
     * This ensures that vibration is skipped in the silent mode.<br/>
     *
     * @return flag indicating is vibrations allowed
     */
    private boolean isVibrationAllowed() {
        boolean createVibrations;
        if (settings.getSmfAudioStream() == settings.getNotificationAudioStream()) {
            // if SMF audio stream is the same as notification audio stream, sound/vibration should be
            // played according to SMF ringer mode setting, not the current ringer mode
            createVibrations = "1".equals(settings.getSmfRingerMode()) || "2".equals(settings.getSmfRingerMode());
        } else {
            // In normal ringer mode, vibration depends on isSoundAndVibration. Silent mode never
            // vibrates and vibrate mode always does.
            switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                createVibrations = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                createVibrations = true;
                break;
            default:
                // vibrations will be created if setting is set
                createVibrations = settings.isSoundAndVibration();
            }
        }
        return createVibrations;
    }

    /**
     * The type is reset before the listener runs, so a notify method called from the listener
     * starts from TYPE_UNDEFINED.
     */
    private void notifyComplete() {
        notificationType = TYPE_UNDEFINED;
        if (completeListener != null) {
            completeListener.onNotificationComplete();
        } else {
            DebugLog.debug(TAG, "No onNotificationCompleteListener found");
        }
    }

    // ------------------------------------- Listener methods ----------------------------------------

    /**
     * If vibration is already finished, the notification is complete.
     * If vibration is not yet finished, completion is reported when vibration finishes.<br/>
     */
    @Override
    public void onPlaybackEnded(RingtonePlayer player) {
        // If vibration is still running, onVibrationFinished reports completion instead, so it is
        // reported once.
        if (!vibrationController.isVibrating()) {
            // vibrations are finished as well
            notifyComplete();
        }
    }

    @Override
    public void onPlaybackReleased(RingtonePlayer player) {
        // Every release, including failed starts and stop(), gives up the audio focus held by this
        // notifier.
        audioManager.abandonAudioFocus(this);
    }

    /**
     * If vibration is finished and the player is not playing, the notification is complete.<br/>
     *
     * @param controller
     */
    @Override
    public void onVibrationFinished(VibrationController controller) {
        // Counterpart of onPlaybackEnded: completion waits while any sound, such as a call loop,
        // is still playing.
        if (!player.isPlaying()) {
            notifyComplete();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes are only logged. Playback is not paused or ducked here.
        DebugLog.debug(TAG, "Audio focus changed to: " + focusChange);
    }

    /**
     * Requests appropriate focus for the current notification stream.
     * @param duration
     * @return flag indicating success
     */
    private boolean requestFocusForStream(int duration) {
        boolean result = false;
        int stream = settings.getNotificationAudioStream();
        // Streams other than music and alarm skip the focus request and count as granted.
        if (stream == AudioManager.STREAM_MUSIC) {
            result = requestMusicFocus(duration);
        } else if (stream == AudioManager.STREAM_ALARM) {
            result = requestAlarmFocus(duration);
        } else {
            DebugLog.debug(TAG, "Unhandled focus for audio stream: " + stream);
            result = true;
        }
        return result;
    }

    private boolean requestMusicFocus(int duration) {
        DebugLog.debug(TAG, "Requesting audio focus for music audio stream");
        // full focus for calls, everything else lets other audio duck
        int hint = duration == AudioManager.AUDIOFOCUS_GAIN ? AudioManager.AUDIOFOCUS_GAIN :
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, hint);
        DebugLog.debug(TAG, "Audio focus for music audio stream result: " + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private boolean requestAlarmFocus(int duration) {
        DebugLog.debug(TAG, "Requesting audio focus for alarm audio stream");
        // full focus for calls, everything else lets other audio duck
        int hint = duration == AudioManager.AUDIOFOCUS_GAIN ? AudioManager.AUDIOFOCUS_GAIN :
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_ALARM, hint);
        DebugLog.debug(TAG, "Audio focus for alarm audio stream result: " + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Set up stuff common for all types of notifications.
     *
     * @return Builder to build notification from
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private NotificationCompat.Builder buildNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(), 0);
        NotificationCompat.Builder startBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_service_running))
                .setOngoing(true);
        if (AudioUtils.isLollipopOrSimulated(context)) {
            startBuilder.setColor(context.getResources().getColor(R.color.notif_service_icon_accent_color));
            // SECRET hides the notification on the lock screen.
            startBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            startBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        }
        if (AudioUtils.isSimulateA5Enabled(context)) {
            startBuilder.setSmallIcon(AudioUtils.getBubbleIconId(context));
        } else {
            startBuilder.setSmallIcon(R.drawable.ic_bubble_elephant);
        }
        return startBuilder;
    }

    /**
     * Helper method that returns simple notification without sound or vibration.
     *
     * @return Notification notification
     */
    Notification createNotification() {
        NotificationCompat.Builder builder = buildNotification();
        return builder.build();
    }

    /*
    Build A5 notification based on assigned flags - notification can have sound and/or vibration,
    depending on the flags and the current ringer mode. In silent mode, or in vibrate mode without
    the vibration flag, a warning is logged and a notification without either is built.
     */
    Notification createA5Notification(int notifyFlags) {
        NotificationCompat.Builder startBuilder = buildNotification();

        // Uses the device ringer mode, not the SMF ringer mode setting that isSoundAllowed may
        // use. Flags granted there can therefore still be dropped here.
        int ringerMode = audioManager.getRingerMode();
        if (AudioManager.RINGER_MODE_NORMAL == ringerMode) {
            if (hasSound(notifyFlags)) {
                // parse notification sound from settings
                Uri uri = AudioUtils.parseUri(settings.getNotificationUri());
                if (uri != null) {
                    // The URI is parsed again here, so whatever the setting holds now is what
                    // plays.
                    startBuilder.setSound(uri, settings.getNotificationAudioStream());
                } else {
                    DebugLog.warning(TAG, "Did not add sound to A5 notification, uri was null");
                }
            }
            if (hasVibration(notifyFlags)) {
                startBuilder.setVibrate(new long[] {0, A5_NOTIF_WITHOUT_SOUND_DURATION});
            }
        } else if (AudioManager.RINGER_MODE_VIBRATE == ringerMode && hasVibration(notifyFlags)) {
            startBuilder.setVibrate(new long[] {0, A5_NOTIF_WITHOUT_SOUND_DURATION});
        } else {
            DebugLog.warning(TAG, "Could not build notification for A5");
        }
        return startBuilder.build();
    }

    /**
     * Tests a single bit, so both checks are true for combined flags such as 3.
     */
    private static boolean hasSound(int flags) {
        return (flags & A5_SOUND) == A5_SOUND;
    }

    private static boolean hasVibration(int flags) {
        return (flags & A5_VIBRATION) == A5_VIBRATION;
    }
}
