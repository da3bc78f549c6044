/*
 * Reacts to ringer mode changes by wrapping the new mode in an IntEvent. The event goes to the
 * silent mode manager and the reminder notifier and is then published on the event bus, all while
 * the database is held open.
 */
package wlock.mobile.android.elephant.appnodes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.IntEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.util.DebugLog;

public class RingerModeReceiver extends BroadcastReceiver {
    private static final String TAG = RingerModeReceiver.class.getName();

	@Override public void onReceive(final Context ctx, final Intent intent) {
        DebugLog.debug(TAG, "Ringer mode changed");
        ElephantDatabase.acquireInstance(ctx);
        try {
            if (intent.getExtras() != null) {
                // Bundle.getInt returns 0 when EXTRA_RINGER_MODE is missing, so a broadcast
                // without that key is passed on as mode 0.
                final int newRingerMode = intent.getExtras().getInt(AudioManager.EXTRA_RINGER_MODE);
                DebugLog.debug(TAG, "Ringer mode changed to: " + newRingerMode);
                final IntEvent event = new IntEvent(newRingerMode);
                // The silent mode manager and the reminder notifier get the event directly first.
                // Only then is it published to bus subscribers.
                EventBus.getInstance().deliver(
                        event,
                        ServiceLocator.getInstance().getSilentModeManager(ctx),
                        ServiceLocator.getInstance().getReminderNotifier(ctx));
                EventBus.getInstance().publish(event);
            } else {
                DebugLog.debug(TAG, "Ringer mode changed to unknown, extras is null");
            }
        } finally {
            // Released in finally, so a failure in any event receiver still frees the database.
            ElephantDatabase.release();
        }
	}
}
