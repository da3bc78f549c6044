/*
 * Turns an incoming SMS or MMS broadcast into a MissedDetails record and starts NotifyService with
 * it. buildDetails reads the sender from the PDU array and sets the type from the intent action,
 * and a record without a type is dropped. Whatever the outcome, including missing extras, the
 * alarm scheduler is restarted at the end.
 */
package wlock.mobile.android.elephant.appnodes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import wlock.mobile.android.elephant.ServiceState;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.notifier.NotifyService;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.StringUtils;

public class MsgReceiver extends BroadcastReceiver {
    private static final String TAG = MsgReceiver.class.getName();

    @Override public void onReceive(final Context ctx, final Intent intent) {
        DebugLog.debug(TAG, "Message received");
        if (intent.getExtras() != null) {
            AudioUtils.logBundle(intent.getExtras(), "Message extras");
            // The PDU array may be absent; buildDetails still runs so that the type can be taken
            // from the action.
            final Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            MissedDetails details = buildDetails(pdus, intent.getAction());

            if (pdus == null) {
                AudioUtils.logPduBundle(intent.getExtras());
            }

            // The type stays null only when the action matched neither the SMS nor the WAP push
            // action.
            if (details.getType() != null) {
                startNotifyService(ctx, details);
            } else {
                DebugLog.warning(TAG, "No message type found, this message will be ignored");
            }
        } else {
            DebugLog.warning(TAG, "No extras found, this message will be ignored");
        }

        ServiceLocator.getInstance().getAlarmScheduler(ctx).restartAlarm(true);
	}

    private void startNotifyService(Context ctx, MissedDetails details) {
        Intent notService = new Intent(ctx, NotifyService.class);
        // This receiver sends notificationMessage, while PhoneStateReceiver sends notificationCall
        // under the same two extra keys.
        notService.putExtra("notificationType", "notificationMessage");
        notService.putExtra("notificationDetails", details);
        // The started state is recorded before the service is asked to start.
        ServiceState.markStarted(ctx);
        ctx.startService(notService);
    }

    private MissedDetails buildDetails(Object[] pdus, String action) {
        MissedDetails details = new MissedDetails();
        // Without PDUs the hidden flag is left null rather than set to true or false.
        if (pdus == null) {
            DebugLog.warning(TAG, "No pdus found");
            details.setPhoneNumber(null);
            details.setHidden(null);
        } else {
            try {
                details.setPhoneNumber(extractOriginatingAddress(pdus));
            } catch (Throwable t) {
                DebugLog.debug(TAG, "Could not set originating address", t);
            }
            // Hidden is true whenever StringUtils.isEmpty reports the extracted number as empty.
            details.setHidden(StringUtils.isEmpty(details.getPhoneNumber()));
        }

        if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
            details.setType(MissedDetails.TYPE_SMS);
        } else if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(action)) {
            details.setType(MissedDetails.TYPE_MMS);
        } else {
            DebugLog.warning(TAG, "Could not set message type for action: " + action);
        }

        return details;
    }

    /**
     * Walks the PDUs in order and returns the first non-null originating address. For a three-part
     * message whose first PDU parses with a sender, only pdus[0] is read. Each element is cast to
     * byte[], and any failure that causes is caught in buildDetails.
     */
    private String extractOriginatingAddress(Object[] pdus) {
        if (pdus != null) {
            for (int i = 0; i < pdus.length; i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                if (sms != null) {
                    String s = sms.getOriginatingAddress();
                    if (s != null) {
                        DebugLog.info(TAG, "Found originating address=" + s);
                        return s;
                    }
                }
            }
            DebugLog.warning(TAG, "Originating address not found");
        }
        return null;
    }
}
