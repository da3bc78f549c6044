/*
 * Handles the behavior spinner: the selected position becomes the stored behavior string ("0",
 * "1", "2", ...). Only when that differs from the stored value and the write succeeds does it
 * publish a StringEvent with the value and refresh the fragment's details text.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.view.View;
import android.widget.AdapterView;

import wlock.mobile.android.elephant.event.StringEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;

class SilentModeBehaviorListener implements AdapterView.OnItemSelectedListener {
///////////////////////////////////////////////////////////////////////////
//  Fields
///////////////////////////////////////////////////////////////////////////

final SilentModeFragment fragment;

///////////////////////////////////////////////////////////////////////////
//  Constructors
///////////////////////////////////////////////////////////////////////////

SilentModeBehaviorListener(SilentModeFragment fragment) {
  this.fragment = fragment;
}

///////////////////////////////////////////////////////////////////////////
//  Public
///////////////////////////////////////////////////////////////////////////
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  String mode = String.valueOf(position);
  // setSelection in SilentModeFragment.updateSpinners also fires onItemSelected, so this equality
  // check keeps a programmatic sync from re-storing and re-publishing; e.g. position 1 with "1"
  // stored does nothing.
  if (!fragment.settings.getSilentModeBehavior().equals(mode)) {
    if (fragment.settings.setSilentModeBehavior(mode)) {
      // The event goes out only after a successful write, so StringEvent handlers such as
      // SilentModeController.onEvent never act on a value the settings did not keep.
      EventBus.getInstance().publish(new StringEvent(mode));
      fragment.setSilentModeFilterDetails();
    }
  }
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
  // do nothing
}

}
