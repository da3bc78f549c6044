/*
 * Notice variant launched when the device is not locked; it only reports its start and stop to the
 * volume helper around the base behavior.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import wlock.mobile.android.elephant.core.ServiceLocator;

public class SilentModeDialogActivity extends SilentModeBaseActivity {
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

}
