package wlock.mobile.android.elephant;

import android.content.Context;

import wlock.mobile.android.elephant.util.DebugLog;

/**
 * State of NotifyService: receivers mark it started before they start it, the service marks it
 * running, and its destruction resets it.
 */
public final class ServiceState {

    private static final String TAG = ServiceState.class.getName();

    private static final int STOPPED = 0;

    private static final int STARTING = 1;

    private static final int RUNNING = 2;

    private static int state = STOPPED;

    private ServiceState() {
    }

    public static synchronized void markStarted(Context context) {
        state = STARTING;
        DebugLog.verbose(TAG, "NotifyService asked to start by " + context);
    }

    public static synchronized void initialize(Context context) {
        state = RUNNING;
        DebugLog.verbose(TAG, "NotifyService running: " + context);
    }

    public static synchronized void reset() {
        state = STOPPED;
        DebugLog.verbose(TAG, "NotifyService gone");
    }
}
