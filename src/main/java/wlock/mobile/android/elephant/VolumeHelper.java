package wlock.mobile.android.elephant;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's usage analytics. No analytics service is reachable, so while enabled each screen and
 * event is written as one info line of the log under this class's tag; while disabled nothing is
 * written.
 */
public class VolumeHelper {

    static final String TAG = "ElephantAnalytics";

    private boolean enabled;

    public VolumeHelper(Context context) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        if (enabled) {
            Log.i(TAG, "event category=" + category + ", action=" + action + ", label=" + label + ", value=" + value);
        }
    }

    public void trackScreen(Class<?> screen) {
        if (enabled) {
            Log.i(TAG, "screen " + screen.getSimpleName());
        }
    }

    public void activityStart(Activity activity) {
        trackScreen(activity.getClass());
    }

    /**
     * The log keeps no session, so a stopped activity leaves nothing to close.
     */
    public void activityStop(Activity activity) {
    }

    /**
     * The log keeps no session, so the current context changes nothing.
     */
    public void setContext(Context context) {
    }
}
