/*
 * On device boot, opens the database, restarts the alarm when both the run-on-reboot setting and
 * the scheduler's own state allow it, and delivers a TertiaryEvent to the reminder notifier and
 * the ad helper.
 */
package wlock.mobile.android.elephant.appnodes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import wlock.mobile.android.elephant.core.AlarmScheduler;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.TertiaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.util.DebugLog;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getName();

    @Override
    public void onReceive(final Context ctx, final Intent intent) {
        DebugLog.debug(TAG, "Boot action caught.");
        // Acquired before any ServiceLocator lookup and released in the finally block, so an
        // exception from the settings, scheduler or event bus still releases it.
        ElephantDatabase.acquireInstance(ctx);
        try {
            // The alarm restarts only when run-on-reboot is on and the scheduler reports itself
            // activated.
            if (ServiceLocator.getInstance().getSettings(ctx).isRunOnReboot()) {
                AlarmScheduler alarmScheduler = ServiceLocator.getInstance().getAlarmScheduler(ctx);
                if (alarmScheduler.isActivated()) {
                    alarmScheduler.startAlarm(false);
                }
            }

            // The event is delivered whether or not run-on-reboot is on.
            EventBus.getInstance().deliver(
                    new TertiaryEvent(),
                    ServiceLocator.getInstance().getReminderNotifier(ctx),
                    ServiceLocator.getInstance().getAdHelper(ctx));
        } finally {
            ElephantDatabase.release();
        }
    }
}
