/*
 * Wraps the system Vibrator in one lazily created shared instance. A one-shot vibration lasts 1000
 * ms and posts a VibrationRunnable 100 ms after it should end, which stops the controller and
 * notifies the listener. A repeating vibration has no timer and runs until stopped. Whether it is
 * vibrating is worked out from the recorded start time, not asked of the device.
 */
package wlock.mobile.android.elephant.notifier;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;

import wlock.mobile.android.elephant.util.DebugLog;

public final class VibrationController {

   private static final String TAG = VibrationController.class.getName();
   private static VibrationController instance = null;

   private final Handler handler = new Handler();
   private Vibrator vibrator;

   private boolean repeating;
   private long duration;
   private long vibrationStartTime;
   VibrationCallback listener;

   private VibrationController(Context context) {
      super();
      vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      duration = 1000;
   }

   public void setListener(VibrationCallback listener) {
      this.listener = listener;
   }

   /**
    * Only the first context is used; later calls return the existing instance and ignore their
    * argument.
    */
   public static VibrationController getInstance(Context context) {

      if (instance == null) {
         instance = new VibrationController(context);
      }

      return instance;
   }

   void vibrateOnce() {
      DebugLog.debug(TAG, "Vibrating once");

      if (vibrator != null) {

         vibrator.vibrate(duration);
      }

      setRepeating(false);
      setActive(true);

   }

   void startRepeating() {
      DebugLog.debug(TAG, "Starting vibration");
      // Cancels any pending one-shot timer so its runnable cannot stop the repeating pattern.
      setActive(false);

      if (vibrator != null) {

         // Starts with no delay, then runs 2000 ms on and 2000 ms off, repeating from index 0
         // until cancelled.
         long[] pattern = { 0, 2000, 2000 };
         vibrator.vibrate(pattern, 0);
      }

      setRepeating(true);

   }

   void restartVibration() {
      DebugLog.debug(TAG, "Will restart vibration");

      if (isVibrating()) {
         stopVibration();
      }

      startRepeating();
   }

   void stopVibration() {
      DebugLog.debug(TAG, "Stopping vibration");

      if (vibrator != null) {
         vibrator.cancel();
      }

      setRepeating(false);
      setActive(false);
   }

   boolean isVibrating() {
      boolean result = true;

      if (repeating) {
         // vibrating forever
      } else {

         // Example: a one-shot started at 5000 ms with the 1000 ms duration counts as stopped from
         // 6001 ms. After stopVibration the start is -1, so it reads as stopped.
         final boolean stopped = (SystemClock.elapsedRealtime() - duration) > vibrationStartTime;
         if (stopped) {
            result = false;
         }

      }

      return result;
   }

   private void setActive(boolean isActive) {
      if (isActive) {
         handler.removeCallbacksAndMessages(null);
         vibrationStartTime = SystemClock.elapsedRealtime();
         handler.postDelayed(new VibrationRunnable(this), duration + 100);
      } else {
         handler.removeCallbacksAndMessages(null);
         vibrationStartTime = -1;
      }
   }

   private void setRepeating(boolean isRepeating) {
      repeating = isRepeating;
   }

}
