package wlock.mobile.android.elephant.notifier;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Encapsulates playback of ringtones for notify service.<br/>
 * Does not contain any vibration logic, use VibrationController for that.<br/>
 */
public final class RingtonePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = RingtonePlayer.class.getName();
    /**
     * Created by the first getInstance call. Later calls return the same instance and ignore their
     * context.
     */
    private static RingtonePlayer instance;

    private RingtonePlayerListener	listener;

    private MediaPlayer  mediaPlayer;
    private Context context;
    private SettingsPreferences settings;
    private AudioManager audioManager;

    /**
     * Sets the listener notified about playback end and player release.
     *
     * @param listener RingtonePlayerListener
     */
    public void setListener(RingtonePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Hidden constructor for the singleton pattern. Only getInstance() method can access this.<br/>
     * Initializes the audio manager.
     */
    private RingtonePlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the only Player instance.<br/>
     *
     * @param context component context to use
     * @return Player - singleton instance of player
     */
    public static RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    /**
     * Sets the settings that determine the audio stream and volume adjustments.<br/>
     * Must be set before playback is started.<br/>
     *
     * @param settings settings to set
     */
    public void setSettings(SettingsPreferences settings) {
        // Must be set before any playback or volume method runs, because they read it without a
        // null check.
        this.settings = settings;
    }

    /**
     * Plays the sound once on the notification audio stream from settings.<br/>
     *
     * @param uri
     *          sound to play
     * @return true if playback started
     */
    boolean playOnce(Uri uri) {
        boolean result = false;
        DebugLog.debug(TAG, "Attempting to start media player to playback once");
        try {
            startPlayer(uri, false);
            result = true;
        } catch (Throwable e) {
            DebugLog.errorWithThrowable(TAG, "Cannot start media player to playback once", e);
            // Releasing on failure also restores the volume and notifies the listener, which
            // abandons audio focus.
            release();
        }
        return result;
    }

    /**
     * Plays the sound in a loop on the notification audio stream from settings.<br/>
     *
     * @param uri
     *          sound to play
     * @return true if successful
     */
    boolean playLoop(Uri uri) {
        boolean result = true;
        DebugLog.debug(TAG, "Attempting to start media player loop");
        try {
            startPlayer(uri, true);
        } catch (Throwable e) {
            DebugLog.errorWithThrowable(TAG, "Cannot start media player loop", e);
            release();
            result = false;
        }
        return result;
    }

    /**
     * Resets the existing player, if any, and starts the loop with the given sound.<br/>
     *
     * @param uri
     * @return true if successful
     */
    boolean restartLoop(Uri uri) {
        boolean result = true;
        DebugLog.debug(TAG, "Attempting to restart media player loop");
        if (mediaPlayer != null) {
            // reset() returns the player to idle so that setDataSource can be called again.
            // MediaPlayer rejects a new data source while it is playing.
            mediaPlayer.reset();
        }
        try {
            startPlayer(uri, true);
        } catch (Throwable e) {
            DebugLog.errorWithThrowable(TAG, "Cannot restart media player loop", e);
            release();
            result = false;
        }
        return result;
    }

    /**
     * Returns true if a sound piece is already playing. Use this method to
     * prevent multiple playbacks of one sound piece.<br/>
     *
     * @return boolean true, if sound is playing
     */
    boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    void stop() {
        DebugLog.debug(TAG, "Stopping player");
        release();
    }

    // --------------------------------------- MediaPlayer methods -----------------------------------

    /*
     * Prepares media player synchronously and starts playback on the notification audio stream
     * from settings.
     */
    private void startPlayer(Uri uri, boolean loop) throws IOException {
        DebugLog.debug(TAG, "Preparing media player, loop=" + loop);
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            DebugLog.debug(TAG, "Created new media player");
        }
        // Loops get no completion listener, so they never end by themselves. Only stop() or a
        // failure releases them, and onPlaybackEnded is never sent for a loop.
        mediaPlayer.setOnCompletionListener(loop ? null : this);
        mediaPlayer.setAudioStreamType(settings.getNotificationAudioStream());
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.setLooping(loop);
        DebugLog.debug(TAG, "MediaPlayer will be prepared synchronously");
        // Preparation is synchronous and onPrepared is called directly below. Clearing the
        // listener keeps start from running twice.
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.prepare();
        onPrepared(mediaPlayer);
        // onPrepared releases the player when it cannot start it.
        if (mediaPlayer == null) {
            throw new IOException("Media player did not start");
        }
    }

    /**
     * Starts media player.
     *
     * @param player MediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        DebugLog.debug(TAG, "Starting media player");
        // The volume is adjusted before start, and adjustVolume may block this thread for a
        // second.
        adjustVolume();
        try {
            mediaPlayer.start();
        } catch (Throwable e) {
            DebugLog.errorWithThrowable(TAG, "Could not start media player", e);
            release();
        }
    }

    /**
     * Stops and releases the media player.
     *
     * @param player
     *          MediaPlayer that is finished playing
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        DebugLog.debug(TAG, "Media player has completed");
        // Looping playback is never released here. Only play-once playback is.
        if (!mediaPlayer.isLooping()) {
            // give the speakers some time to process the data
            sleepMillis(300);
            release();
            // Release runs first, so the listener sees isPlaying() as false with focus already
            // abandoned.
            if (listener != null) {
                listener.onPlaybackEnded(this);
            }
        }
    }

    /**
     * Local helper method that releases the media player and reverts volume if changed.
     * If listener is set, notifies it that player has been released
     */
    private void release() {
        if (mediaPlayer != null) {
            DebugLog.debug(TAG, "Releasing media player");
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } finally {
                // In finally, so the volume is restored and the listener is told even if reset or
                // release throws.
                restoreVolume();
                if (listener != null) {
                    listener.onPlaybackReleased(this);
                }
            }
        }
    }

    // ---------------------------- AudioManager - related private methods ---------------------------

    /**
     * If the SMF stream is used for playback and volume is not yet adjusted, adjust it.
     */
    void adjustVolume() {
        int streamType = settings.getNotificationAudioStream();
        // A negative return volume means no adjustment is pending, so the volume is saved and
        // changed at most once until restoreVolume runs. Example: stream volume 4 and SMF volume 7
        // saves 4 and sets 7.
        if (settings.getSmfAudioStream() == streamType && settings.getSmfReturnVolume() < 0) {
            int newVolume = settings.getSmfVolume();
            settings.setSmfReturnVolume(audioManager.getStreamVolume(streamType));
            audioManager.setStreamVolume(streamType, newVolume, settings.isSmfShowUiOnVolumeChange() ?
                    AudioManager.FLAG_SHOW_UI : 0);
            settings.setSmfAdjustedVolume(newVolume);
            DebugLog.debug(TAG, "Volume of stream: " + streamType + " adjusted to " + newVolume);
            // wait a second for the volume to be adjusted
            sleepMillis(1000L);
        }
    }

    private void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            DebugLog.errorWithThrowable(TAG, "Thread sleep interrupted", ex);
        }
    }

    /**
     * If volume was adjusted, revert it to what it was, unless it was changed since.
     */
    void restoreVolume() {
        if (settings.getSmfReturnVolume() >= 0) {
            // Reverts only if the stream still has the adjusted value. With 7 set and the user now
            // at 5, the volume stays at 5.
            if (settings.getSmfAdjustedVolume() == audioManager.getStreamVolume(settings.getSmfAudioStream())) {
                audioManager.setStreamVolume(settings.getSmfAudioStream(), settings.getSmfReturnVolume(),
                        settings.isSmfShowUiOnVolumeChange() ? AudioManager.FLAG_SHOW_UI : 0);
                DebugLog.debug(TAG, "Volume of stream: " + settings.getSmfAudioStream() + " reverted to " +
                        settings.getSmfReturnVolume());
            }
            // The saved values are cleared whether or not the volume was reverted.
            settings.setSmfReturnVolume(null);
            settings.setSmfAdjustedVolume(null);
        }
    }

}
