/*
 * Runs when the timer of a one-shot vibration fires: it stops the controller, then notifies
 * whichever listener is set at that moment.
 */
package wlock.mobile.android.elephant.notifier;

class VibrationRunnable implements Runnable {

   final VibrationController controller;

   VibrationRunnable(VibrationController controller) {
      this.controller = controller;

   }

   @Override
   public void run() {

      controller.stopVibration();

      final VibrationCallback listener = controller.listener;

      if (listener != null) {

         listener.onVibrationFinished(controller);
      }

   }

}
