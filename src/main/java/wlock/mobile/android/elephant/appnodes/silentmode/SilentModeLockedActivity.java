/*
 * Notice variant SilentModeController launches when the keyguard restricts input: the window flag
 * added once attached lets it show over the lock screen, and it reports its start and stop to the
 * volume helper.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.view.WindowManager;

import wlock.mobile.android.elephant.core.ServiceLocator;

public class SilentModeLockedActivity extends SilentModeBaseActivity {
///////////////////////////////////////////////////////////////////////////
//  Public
///////////////////////////////////////////////////////////////////////////

@Override
public void onStart() {
  super.onStart();
  ServiceLocator.getInstance().getVolumeHelper(this).activityStart(this);
}

@Override
public void onStop() {
  super.onStop();

  ServiceLocator.getInstance().getVolumeHelper(this).activityStop(this);
}

@Override
public void onAttachedToWindow() {
  // Show the activity on top of the lock screen
  getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
}

}
