package wlock.mobile.android.elephant;

import android.content.Context;

import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.TimeUtils;

/**
 * Decides what leaving the app brings: nothing (0), the interstitial ad (1) or the feedback prompt
 * (2), from the launch counters and timestamps kept in ReminderPreferences.
 */
public class AdHelper implements Subscriber {

    static final int ACTION_NONE = 0;

    public static final int ACTION_INTERSTITIAL = 1;

    public static final int ACTION_FEEDBACK = 2;

    /** Visits ending in finish before the interstitial shows. */
    static final int INTERSTITIAL_LAUNCHES = 3;

    /** Time since the last interstitial, or since install, before the next one. */
    static final long INTERSTITIAL_PAUSE = TimeUtils.MILLIS_PER_HOUR;

    /** Visits ending in finish before the feedback prompt shows. */
    static final int FEEDBACK_LAUNCHES = 6;

    /** Time since the last feedback prompt, or since install, before the next one. */
    static final long FEEDBACK_PAUSE = TimeUtils.MILLIS_PER_DAY;

    private ReminderPreferences preferences;

    public AdHelper(Context context, ReminderPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The feedback prompt goes first while it is enabled, so it is not held back by the
     * interstitial.
     */
    public int getPendingAction(Context context) {
        int action = ACTION_NONE;
        if (preferences.isFeedbackDialogEnabled()
                && preferences.getAppLaunchFeedbackDialogCounter() >= FEEDBACK_LAUNCHES
                && elapsedSince(context, preferences.getFeedbackDialogTimestamp()) >= FEEDBACK_PAUSE) {
            action = ACTION_FEEDBACK;
        } else if (preferences.getAppLaunchInterstitialAdCounter() >= INTERSTITIAL_LAUNCHES
                && elapsedSince(context, preferences.getInterstitialAdTimestamp()) >= INTERSTITIAL_PAUSE) {
            action = ACTION_INTERSTITIAL;
        }
        return action;
    }

    /**
     * An unset timestamp (-1) counts from the app's first install.
     */
    private long elapsedSince(Context context, long timestamp) {
        if (timestamp == -1) {
            timestamp = AudioUtils.getFirstInstallTime(context);
        }
        return System.currentTimeMillis() - timestamp;
    }

    public void markActionDone(int action) {
        if (action == ACTION_INTERSTITIAL) {
            preferences.setAppLaunchInterstitialAdCounter(0);
            preferences.setInterstitialAdTimestamp(System.currentTimeMillis());
        } else if (action == ACTION_FEEDBACK) {
            preferences.setAppLaunchFeedbackDialogCounter(0);
            preferences.setFeedbackDialogTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Nothing here depends on a boot or a settings change: the decision reads the preferences
     * each time.
     */
    @Override
    public void onEvent(Event event) {
    }
}
