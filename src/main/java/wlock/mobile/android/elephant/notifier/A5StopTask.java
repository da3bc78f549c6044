package wlock.mobile.android.elephant.notifier;

import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Task that will stop the service when A5 notification is finished playing.
 */
class A5StopTask implements Runnable {
    final NotifyService service;

    A5StopTask(NotifyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Stops the service on schedule alone. The actual playback state of the notification is
        // not checked here.
        DebugLog.debug(NotifyService.TAG, "A5 notification should be finished, will stop self");
        service.stopSelf();
    }
}
