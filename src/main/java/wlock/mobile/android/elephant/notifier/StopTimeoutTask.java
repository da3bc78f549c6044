package wlock.mobile.android.elephant.notifier;

import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Task that stops the service when its time is up.
 */
class StopTimeoutTask implements Runnable {
    final NotifyService service;

    StopTimeoutTask(NotifyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Stops the service unconditionally. Nothing here checks whether sound or vibration is
        // still running.
        DebugLog.warning(NotifyService.TAG, "Time's up - will stop self");
        service.stopSelf();
    }
}
