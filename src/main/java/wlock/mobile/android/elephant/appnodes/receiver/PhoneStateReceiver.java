/*
 * Drives NotifyService from phone call state changes. A ringing state starts it with the caller's
 * number, while idle, off-hook and any unrecognized state stop it. Only the idle state also
 * restarts the alarm scheduler.
 */
package wlock.mobile.android.elephant.appnodes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import wlock.mobile.android.elephant.ServiceState;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.notifier.NotifyService;
import wlock.mobile.android.elephant.util.DebugLog;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = PhoneStateReceiver.class.getName();

	@Override public void onReceive(final Context ctx, final Intent intent) {
        DebugLog.debug(TAG, "Caught: " + intent.getAction());
        // Expects the intent to carry extras. An absent EXTRA_STATE gives null, which falls
        // through to the last branch and stops the service.
        final String extraState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            DebugLog.debug(TAG, "Caught phone EXTRA_STATE_IDLE");
            stopNotifyService(ctx);
            ServiceLocator.getInstance().getAlarmScheduler(ctx).restartAlarm(true);
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            DebugLog.debug(TAG, "Caught phone EXTRA_STATE_RINGING");
            startNotifyService(ctx, buildCallDetails(intent));
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            DebugLog.debug(TAG, "Caught phone EXTRA_STATE_OFFHOOK");
            // Answering a call stops the notification but, unlike the idle state, does not restart
            // the alarm.
            stopNotifyService(ctx);
        } else {
            DebugLog.warning(TAG, "Unknown extraState: " + extraState);
            stopNotifyService(ctx);
        }
	}

    private void startNotifyService(Context ctx, MissedDetails details) {
        final Intent notService = new Intent(ctx, NotifyService.class);
        // Same extra keys as MsgReceiver, with notificationCall as the type.
        notService.putExtra("notificationType", "notificationCall");
        notService.putExtra("notificationDetails", details);
        ServiceState.markStarted(ctx);
        ctx.startService(notService);
    }

    private void stopNotifyService(Context ctx) {
        ctx.stopService(new Intent(ctx, NotifyService.class));
    }

    private MissedDetails buildCallDetails(Intent intent) {
        final MissedDetails retVal = new MissedDetails();

        // Bundle.getString returns null when EXTRA_INCOMING_NUMBER is absent, so the record may
        // carry no number.
        retVal.setPhoneNumber(intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
        retVal.setType(MissedDetails.TYPE_CALL);

        return retVal;
    }
}
