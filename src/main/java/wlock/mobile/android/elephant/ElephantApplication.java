package wlock.mobile.android.elephant;

import android.app.Application;

import wlock.mobile.android.elephant.util.DebugLog;

/**
 * Turns debug logging on or off once, when the app's process starts.
 */
public class ElephantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.initDebugLogging(this);
    }
}
