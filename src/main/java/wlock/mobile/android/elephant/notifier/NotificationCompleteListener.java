package wlock.mobile.android.elephant.notifier;

/**
 * Listens for notification complete events.<br/>
 */
public interface NotificationCompleteListener {
    /**
     * Called after the notifier resets its type, on stop() or once sound and vibration have both
     * ended.
     */
    void onNotificationComplete();
}
