package wlock.mobile.android.elephant.core;

import android.content.Context;
import android.content.SharedPreferences;

import wlock.mobile.android.elephant.R;

/**
 * Accessor for reminder state over a SharedPreferences that ServiceLocator sets through
 * setPreferences. Every getter and setter dereferences it, so it must be set before first use.
 */
public class ReminderPreferences
{
    private Context context;

    private SharedPreferences preferences;

    public ReminderPreferences(Context context)
    {
        this.context = context;
    }

    /**
     * May be called repeatedly. Each call replaces the backing store for all later reads and
     * writes.
     */
    public void setPreferences(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }
    /**
     * Saves interval in shared preferences.
     *
     * @param hours Hours.
     * @param minutes Minutes.
     * @param seconds Seconds.
     * @return {@code true} if saving went ok.
     */
    public boolean saveInterval(int hours, int minutes, int seconds)
    {
        // One editor and one commit, so hours, minutes and seconds are written together. False
        // means the write was not persisted.
        return preferences.edit()
                .putInt(context.getString(R.string.spkey_notify_interval_h), hours)
                .putInt(context.getString(R.string.spkey_notify_interval_m), minutes)
                .putInt(context.getString(R.string.spkey_notify_interval_s), seconds)
                .commit();
    }

    public int getIntervalHours()
    {
        return preferences.getInt(context.getString(R.string.spkey_notify_interval_h), 0);
    }

    public int getIntervalMinutes()
    {
        return preferences.getInt(context.getString(R.string.spkey_notify_interval_m), 0);
    }

    public int getIntervalSeconds()
    {
        // Defaults to 10, unlike hours and minutes. With nothing stored, the interval is 0:0:10,
        // which is ten seconds.
        return preferences.getInt(context.getString(R.string.spkey_notify_interval_s), 10);
    }

    /**
     * Sets whether reminder is active.
     *
     * @param enabled Reminder active state.
     * @return {@code true} if changes were persisted.
     */
    public boolean setReminderActive(boolean enabled)
    {
        return preferences.edit()
                .putBoolean(context.getString(R.string.spkey_reminder_active), enabled)
                .commit();
    }

    /**
     * Returns whether reminder is active.
     *
     * @return True if active, false otherwise;
     */
    public boolean isReminderActive()
    {
        // Defaults to false, so without a stored flag the reminder counts as inactive.
        return preferences.getBoolean(context.getString(R.string.spkey_reminder_active), false);
    }

    /**
     * Returns whether to show status icon.
     *
     * @return Whether to show status icon.
     */
    public boolean isShowStatusIcon()
    {
        return preferences.getBoolean(context.getString(R.string.spkey_show_status_icon), context.getResources()
                .getBoolean(R.bool.spdef_show_status_icon));
    }

    /**
     * Returns whether to show dialog on stream switch change.
     *
     * @return Whether to show dialog on stream switch change.
     */
    public boolean isStreamSwitchDialog()
    {
        return preferences.getBoolean(context.getString(R.string.spkey_stream_switch_dialog), context.getResources()
                .getBoolean(R.bool.spdef_stream_switch_dialog));
    }

    /**
     * Sets whether to show dialog on stream switch change.
     *
     * @param streamSwitchDialog Whether to show dialog on stream switch change.
     * @return {@code true} if changes were persisted.
     */
    public boolean setStreamSwitchDialog(boolean streamSwitchDialog)
    {
        return preferences.edit()
                .putBoolean(context.getString(R.string.spkey_stream_switch_dialog), streamSwitchDialog)
                .commit();
    }

    /**
     * Returns whether analytics logging is enabled.
     *
     * @return Whether analytics logging is enabled.
     */
    public boolean isGoogleAnalytics()
    {
        return preferences.getBoolean(context.getString(R.string.spkey_google_analytics), context.getResources()
                .getBoolean(R.bool.spdef_google_analytics));
    }

    /**
     * Returns unseen messages flag.
     *
     * @return Unseen messages flag.
     */
    public boolean isUnseenMessagesFlag()
    {
        return preferences.getBoolean(context.getString(R.string.spkey_unseen_messages_flag), context.getResources()
                .getBoolean(R.bool.spdef_unseen_messages_flag));
    }

    /**
     * Returns interstitial ad timestamp.
     *
     * @return Interstitial ad timestamp.
     */
    public long getInterstitialAdTimestamp()
    {
        // -1 means no timestamp has been stored yet.
        return preferences.getLong(context.getString(R.string.spkey_interstitial_ad_timestamp), -1);
    }

    /**
     * Sets interstitial ad timestamp.
     *
     * @param timestamp Interstitial ad timestamp.
     * @return {@code true} if changes were persisted.
     */
    public boolean setInterstitialAdTimestamp(long timestamp)
    {
        return preferences.edit()
                .putLong(context.getString(R.string.spkey_interstitial_ad_timestamp), timestamp)
                .commit();
    }

    /**
     * Returns feedback dialog timestamp.
     *
     * @return Feedback dialog timestamp.
     */
    public long getFeedbackDialogTimestamp()
    {
        // -1 means no timestamp has been stored yet.
        return preferences.getLong(context.getString(R.string.spkey_feedback_dialog_timestamp), -1);
    }

    /**
     * Sets feedback dialog timestamp.
     *
     * @param timestamp Feedback dialog timestamp.
     * @return {@code true} if changes were persisted.
     */
    public boolean setFeedbackDialogTimestamp(long timestamp)
    {
        return preferences.edit()
                .putLong(context.getString(R.string.spkey_feedback_dialog_timestamp), timestamp)
                .commit();
    }

    /**
     * Returns feedback dialog flag.
     *
     * @return Feedback dialog flag.
     */
    public boolean isFeedbackDialogEnabled()
    {
        // Enabled by default until it is explicitly set to false.
        return preferences.getBoolean(context.getString(R.string.spkey_feedback_dialog_enabled), true);
    }

    /**
     * Sets feedback dialog flag.
     *
     * @param feedbackDialogEnabled Feedback dialog flag.
     * @return {@code true} if changes were persisted.
     */
    public boolean setFeedbackDialogEnabled(boolean feedbackDialogEnabled)
    {
        return preferences.edit()
                .putBoolean(context.getString(R.string.spkey_feedback_dialog_enabled), feedbackDialogEnabled)
                .commit();
    }

    /**
     * Returns counter for interstitial ad show after app launch.
     *
     * @return Counter for interstitial ad show after app launch.
     */
    public int getAppLaunchInterstitialAdCounter()
    {
        // Starts at 0 when nothing is stored.
        return preferences.getInt(context.getString(R.string.spkey_app_launch_interstitial_ad_counter), 0);
    }

    /**
     * Sets counter for interstitial ad show after app launch.
     *
     * @param appLaunchInterstitialAdCounter Counter for interstitial ad show after app launch.
     * @return {@code true} if changes were persisted.
     */
    public boolean setAppLaunchInterstitialAdCounter(int appLaunchInterstitialAdCounter)
    {
        return preferences.edit()
                .putInt(context.getString(R.string.spkey_app_launch_interstitial_ad_counter),
                        appLaunchInterstitialAdCounter)
                .commit();
    }

    /**
     * Returns feedback dialog counter.
     *
     * @return Feedback dialog counter.
     */
    public int getAppLaunchFeedbackDialogCounter()
    {
        return preferences.getInt(context.getString(R.string.spkey_app_launch_feedback_dialog_counter), 0);
    }

    /**
     * Sets feedback dialog counter.
     *
     * @param appLaunchFeedbackDialogCounter Feedback dialog counter.
     * @return {@code true} if changes were persisted.
     */
    public boolean setAppLaunchFeedbackDialogCounter(int appLaunchFeedbackDialogCounter)
    {
        return preferences.edit()
                .putInt(context.getString(R.string.spkey_app_launch_feedback_dialog_counter),
                        appLaunchFeedbackDialogCounter)
                .commit();
    }

    /**
     * Increments launch counters.
     *
     * @return {@code true} if changes were persisted.
     */
    public boolean incrementLaunchCounters()
    {
        // Both counters are read first, then written back plus one in a single commit. For
        // example, 3 and 5 become 4 and 6.
        return preferences.edit()
                .putInt(context.getString(R.string.spkey_app_launch_interstitial_ad_counter),
                        getAppLaunchInterstitialAdCounter() + 1)
                .putInt(context.getString(R.string.spkey_app_launch_feedback_dialog_counter),
                        getAppLaunchFeedbackDialogCounter() + 1)
                .commit();
    }

    /**
     * Decrements launch counters.
     *
     * @return {@code true} if changes were persisted.
     */
    public boolean decrementLaunchCounters()
    {
        // Mirrors incrementLaunchCounters. Values are not clamped, so a counter at 0 becomes -1.
        return preferences.edit()
                .putInt(context.getString(R.string.spkey_app_launch_interstitial_ad_counter),
                        getAppLaunchInterstitialAdCounter() - 1)
                .putInt(context.getString(R.string.spkey_app_launch_feedback_dialog_counter),
                        getAppLaunchFeedbackDialogCounter() - 1)
                .commit();
    }
}
