package wlock.mobile.android.elephant.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import wlock.mobile.android.elephant.event.DefaultEvent;
import wlock.mobile.android.elephant.event.PayloadEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.notifier.NotifyService;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.TimeUtils;

/**
 * Scheduler for notification alarm intents.
 */
public class AlarmScheduler
{
    private static final String TAG = AlarmScheduler.class.getName();

    private int hours;

    private int minutes;

    private int seconds;

    /**
     * Replaced during construction by the restored interval. Any value of zero or below makes
     * startAlarm stop the alarm instead.
     */
    private long interval = -1;

    private Context context;

    private AlarmManager alarmManager;

    private Intent notifyIntent;

    private boolean activated;

    private ReminderPreferences preferences;

    /**
     * Creates AlarmManager instance and restores last saved interval and whether the reminder was activated.
     *
     * @param context Application context.
     * @param preferences Reminder preferences.
     */
    public AlarmScheduler(Context context, ReminderPreferences preferences)
    {
        this.context = context;
        this.preferences = preferences;
        initialize();
    }

    private void initialize()
    {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        notifyIntent = new Intent(context, NotifyService.class);
        notifyIntent.putExtra("notificationType", "notificationRemind");
        // Both restores read from preferences, so the constructor assigns it before calling
        // initialize.
        restoreInterval();
        restoreActiveState();
    }

    private PendingIntent createPendingIntent()
    {
        // Request code 4 and notifyIntent must match the lookup in isAlarmScheduled, or scheduled
        // alarms would not be found. With flags 0 an existing matching PendingIntent is returned,
        // so start and stop address the same alarm.
        return PendingIntent.getService(context, 4, notifyIntent, 0);
    }

    /**
     * Sets this class {@link AlarmManager} to trigger pending intent for {@link NotifyService} each {@link #interval}
     * milliseconds, first after a full interval if {@code waitInterval} is set, otherwise right away. Stops the alarm
     * instead if the interval is not positive. Publishes a corresponding event.
     */
    public void startAlarm(boolean waitInterval)
    {
        if (interval <= 0)
        {
            stopAlarm();
        }
        else
        {
            long delay;
            if (waitInterval)
            {
                delay = interval;
            }
            else
            {
                delay = 0;
            }

            DebugLog.debug(TAG, "Starting alarm, interval=" + interval + ", delay=" + delay);
            // Elapsed realtime counts from boot including sleep, and this type wakes the device.
            // With a 10000 ms interval and waitInterval set, the first trigger is 10000 ms from
            // now and then every 10000 ms. Setting it again replaces the earlier alarm for the
            // same PendingIntent.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay + SystemClock.elapsedRealtime(),
                interval, createPendingIntent());
            saveActiveState(true);
            EventBus.getInstance().publish(new PayloadEvent(this));
        }
    }

    /**
     * Cancels this class {@link AlarmManager}'s pending intent for {@link NotifyService}. Publishes a corresponding
     * event.
     */
    public void stopAlarm()
    {
        DebugLog.debug(TAG, "Stopping alarm");

        PendingIntent pi = createPendingIntent();
        alarmManager.cancel(pi);
        // Cancelling the PendingIntent itself, not only the alarm, is what makes isAlarmScheduled
        // report false afterwards.
        pi.cancel();
        saveActiveState(false);
        EventBus.getInstance().publish(new DefaultEvent());
    }

    /**
     * Calculates interval in milliseconds and saves hours, minutes and seconds in preferences.
     *
     * @param hours Hours.
     * @param minutes Minutes.
     * @param seconds Seconds.
     * @return {@code true} if saving went ok.
     */
    public boolean saveInterval(int hours, int minutes, int seconds)
    {
        DebugLog.debug(TAG, "Saving interval: h:m:s=" + hours + ":" + minutes + ":" + seconds);

        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        // Only the stored interval changes. A running alarm keeps its old period until startAlarm
        // or restartAlarm is called. The fields change even when persisting fails.
        this.interval = TimeUtils.toMillisHMS(this.hours, this.minutes, this.seconds);
        return preferences.saveInterval(hours, minutes, seconds);
    }

    public boolean saveActiveState(boolean activated)
    {
        DebugLog.debug(TAG, "Saving state - active=" + activated);
        return preferences.setReminderActive(activated);
    }

    private AlarmScheduler restoreInterval()
    {
        this.hours = preferences.getIntervalHours();
        this.minutes = preferences.getIntervalMinutes();
        this.seconds = preferences.getIntervalSeconds();
        this.interval = TimeUtils.toMillisHMS(this.hours, this.minutes, this.seconds);
        DebugLog.debug(TAG,
            "Restored saved interval:" + this.interval + ", h:m:s=" + this.hours + ":" + this.minutes + ":"
                + this.seconds);
        return this;
    }

    private AlarmScheduler restoreActiveState()
    {
        this.activated = preferences.isReminderActive();
        DebugLog.debug(TAG, "Restoring previously saved state - activationFlag=" + this.activated);
        return this;
    }

    /**
     * Returns whether notification alarm is already scheduled.
     *
     * @return True if scheduled, false otherwise.
     */
    public boolean isAlarmScheduled()
    {
        return PendingIntent.getService(context, 4, notifyIntent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * If the alarm had already previously been scheduled, this restarts it.
     */
    public void restartAlarm(boolean waitInterval)
    {
        // A stopped alarm stays stopped. Only a scheduled one picks up the new interval.
        if (isAlarmScheduled())
        {
            startAlarm(waitInterval);
        }
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getSeconds()
    {
        return seconds;
    }

    public long getInterval()
    {
        return interval;
    }

    /**
     * Reflects the state restored at construction. saveActiveState writes only to preferences and
     * does not update this field.
     */
    public boolean isActivated()
    {
        return activated;
    }
}
