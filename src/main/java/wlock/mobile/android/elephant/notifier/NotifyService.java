/*
 * Runs as a started foreground Android service that turns intents into missed-call, missed-message
 * or reminder notifications through the Notifier from ServiceLocator. onCreate posts a 120-second
 * StopTimeoutTask, acquires the database and registers this service as the notifier's completion
 * listener, and onDestroy undoes all three. Each command is dispatched on its notificationType
 * extra, and most paths that find nothing to do ask to stop through selfDestruct. Once a call
 * notification starts, busy makes later commands be ignored and selfDestruct refuse to stop, so
 * the service then ends through onNotificationComplete or a posted task.
 */
package wlock.mobile.android.elephant.notifier;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

import wlock.mobile.android.elephant.ServiceState;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

public class NotifyService extends Service implements NotificationCompleteListener {

   static final String TAG = NotifyService.class.getName();
   private final Handler handler = new Handler();

   /**
    * Set only when a call notification starts, and cleared in onDestroy.
    */
   private boolean busy = false;

   private Notifier missedNotifier;

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   private void showForegroundNotification(Notification notification) {
      // The same id is used every time, so each call replaces the current foreground notification
      // instead of adding one.
      startForeground(2, notification);
   }

   @Override
   public void onCreate() {
      DebugLog.info(TAG, "Created service");
      super.onCreate();
      final int millis = 120 * 1000;
      final StopTimeoutTask stopTask = new StopTimeoutTask(this);
      handler.postDelayed(stopTask, millis);

      // Any setup failure stops the service at once, and missedNotifier then stays null, which the
      // sticky-restart path and onDestroy check.
      try {

         initState();
         ElephantDatabase.acquireInstance(this);
         ServiceLocator serviceLocator = ServiceLocator.getInstance();
         missedNotifier = serviceLocator.getNotifier(this);
         missedNotifier.setCompleteListener(this);
      } catch (Throwable error) {
         DebugLog.errorWithThrowable(TAG, "Could not create service", error);
         stopSelf();
      }

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      DebugLog.info(TAG, "Starting service");
      initState();

      // A null intent means the system restarted this sticky service; the notifier is asked to
      // recover and the service stops.
      if (intent == null) {
         if (missedNotifier != null) {

            DebugLog.warning(TAG, "Notify service is restarted sticky");
            missedNotifier.recover();
         }
         stopSelf();
      } else {

         Bundle extras = intent.getExtras();

         if (extras != null) {
            Object value = extras.get("notificationType");

            // While a call notification is running, every command is dropped, reminders included.
            if (busy) {
               DebugLog.info(TAG, "Busy - will not do anything");
            } else {

               // An unknown type is only logged; unlike the other failure paths it does not call
               // selfDestruct.
               if ("notificationCall".equals(value)) {

                  value = extras.get("notificationDetails");
                  if (value != null) {

                     notifyIncomingCall((MissedDetails) value);
                  } else {

                     DebugLog.error(TAG, "Details about missed calls are: " + value);
                     selfDestruct();
                  }

               } else if ("notificationMessage".equals(value)) {

                  value = extras.get("notificationDetails");
                  if (value != null) {

                     notifyIncomingMessage((MissedDetails) value);
                  } else {

                     DebugLog.error(TAG, "Details about missed messages are: " + value);
                     selfDestruct();
                  }
               } else if ("notificationRemind".equals(value)) {

                  remind();
               } else
                  DebugLog.error(TAG, "Unknown notification type: " + value);
            }

         } else {
            DebugLog.error(TAG, "Intent did not contain any extras");
            selfDestruct();
         }

      }
      // START_STICKY lets the system recreate the service after it is killed, which delivers the
      // null intent handled above.
      return START_STICKY;
   }

   private void remind() {
      DebugLog.debug(TAG, "Attempting to remind about missed calls/messages");
      ServiceLocator serviceLocator = ServiceLocator.getInstance();

      // A reminder goes ahead only if the checker allows it; otherwise the service stops. When the
      // ringer is active, the A5 path builds its notification from the notifier's flags, and zero
      // flags mean there is nothing to show.
      if (serviceLocator.getMissedNotificationChecker(this).shouldRemindMissed()) {

         final boolean isA5Enabled = ServiceLocator.getInstance().getMissedNotificationChecker(this).isRingerActive();

         if (isA5Enabled) {

            final int flags = missedNotifier.getA5Flags();
            DebugLog.verbose(TAG, "ReminderA5 returned: " + flags);
            if (isZeroResult(flags)) {
               selfDestruct();
            } else {

               Notification a5Notification = missedNotifier.createA5Notification(flags);
               showForegroundNotification(a5Notification);
               scheduleStopAfterSound(a5Notification);
            }

         } else {

            // The foreground notification is shown before remindMissed runs, and a zero result
            // ends the service.
            showForegroundNotification(missedNotifier.createNotification());
            int result = missedNotifier.remindMissed();
            DebugLog.verbose(TAG, "Reminder returned: " + result);
            if (isZeroResult(result)) {
               selfDestruct();
            }
         }
      } else {
         DebugLog.debug(TAG, "Will not remind");
         selfDestruct();
      }

   }

   private void notifyIncomingMessage(MissedDetails details) {
      DebugLog.debug(TAG, "Attempting to notify about incoming: " + details);

      if (ServiceLocator.getInstance().getMissedNotificationChecker(this).shouldNotifyUser(details)) {

         showForegroundNotification(missedNotifier.createNotification());
         int result = missedNotifier.notifyIncomingMessage();
         DebugLog.verbose(TAG, "Message returned: " + result);
         if (isZeroResult(result)) {
            selfDestruct();
         }
      } else {
         DebugLog.debug(TAG, "Will not notify about incoming: " + details);
         selfDestruct();
      }
   }


   private void notifyIncomingCall(MissedDetails details) {
      DebugLog.debug(TAG, "Attempting to notify about incoming: " + details);

      if (ServiceLocator.getInstance().getMissedNotificationChecker(this).shouldNotifyMissed(details)) {

         showForegroundNotification(missedNotifier.createNotification());
         int result = missedNotifier.notifyIncomingCall();
         DebugLog.verbose(TAG, "Call start returned: " + result);
         // Set regardless of the returned result, so from here only onNotificationComplete, a
         // posted task or onDestroy ends the service.
         busy = true;
      } else {
         DebugLog.debug(TAG, "Will not notify about incoming: " + details);
         selfDestruct();

      }
   }

   private boolean isZeroResult(int result) {
      return result == 0;
   }

   /**
    * Replaces every pending handler task, including the 120-second one from onCreate, with an
    * A5StopTask set for one second after the longer of the sound and the vibration. Example: a
    * 3000 ms sound and vibration steps summing to 2500 ms post the task at 4000 ms. If the
    * duration cannot be computed it stays 0 and the earlier tasks are kept.
    */
   private void scheduleStopAfterSound(Notification notification) {

      if (!busy) {
         long millis = 0;

         try {
            final long soundDuration = AudioUtils.extractDuration(this, notification.sound);
            final long vibroDuration = AudioUtils.sumDurations(notification.vibrate);
            millis = Math.max(soundDuration, vibroDuration);
         } catch (IllegalStateException millisError) {
            DebugLog.errorWithThrowable(TAG, "Could not calculate sound duration", millisError);
         } catch (IOException millisError) {
            DebugLog.errorWithThrowable(TAG, "Could not calculate sound duration", millisError);
         }

         DebugLog.verbose(TAG, "Notification duration is " + millis);

         if (millis > 0) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new A5StopTask(this), millis + 1000);
         }

      }

   }

   /**
    * Stopping is skipped while busy, so a later path cannot stop the service during a call
    * notification.
    */
   private void selfDestruct() {

      if (!busy) {
         DebugLog.info(TAG, "Will self destruct");
         stopSelf();
      } else {

         DebugLog.warning(TAG, "Service is busy, will not self destruct");
      }
   }

   @Override
   public void onDestroy() {

      DebugLog.info(TAG, "Destroying service");
      busy = false;

      // The listener is detached before stop, so the notifier no longer reports completion to this
      // service. The finally block still releases the database and resets ServiceState if stopping
      // throws.
      try {
         // Null when the setup in onCreate failed.
         if (missedNotifier != null) {
            missedNotifier.setCompleteListener(null);
            missedNotifier.stop();
         }
         handler.removeCallbacksAndMessages(null);
      } finally {

         ElephantDatabase.release();
         ServiceState.reset();
         super.onDestroy();
      }

   }

   @Override
   public void onNotificationComplete() {
      DebugLog.debug(TAG, "Notification completed");
      stopSelf();
   }

   private void initState() {
      ServiceState.initialize(this);
   }

}
