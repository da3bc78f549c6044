package wlock.mobile.android.elephant.notifier;

/**
 * Listens to events from player object<br/>
 */
interface RingtonePlayerListener {
    /**
     * Sent only for play-once sounds, after the player is released.
     */
    void onPlaybackEnded(RingtonePlayer player);
    /**
     * Sent on every release, including failures and stop().
     */
    public void onPlaybackReleased(RingtonePlayer player);

}
