/*
 * Receives the controller once the timer of a one-shot vibration has run out.
 */
package wlock.mobile.android.elephant.notifier;

interface VibrationCallback {

   void onVibrationFinished(VibrationController sender);

}
