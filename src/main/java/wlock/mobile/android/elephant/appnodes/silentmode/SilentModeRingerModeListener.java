/*
 * Stores the ringer-mode spinner's position as the filter's ringer mode string. Unlike the
 * behavior listener, it publishes no event and ignores whether the write succeeded.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.view.View;
import android.widget.AdapterView;

class SilentModeRingerModeListener implements AdapterView.OnItemSelectedListener {
///////////////////////////////////////////////////////////////////////////
//  Fields
///////////////////////////////////////////////////////////////////////////

final SilentModeFragment fragment;

///////////////////////////////////////////////////////////////////////////
//  Constructors
///////////////////////////////////////////////////////////////////////////

SilentModeRingerModeListener(SilentModeFragment fragment) {
  this.fragment = fragment;
}

///////////////////////////////////////////////////////////////////////////
//  Public
///////////////////////////////////////////////////////////////////////////
@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  String ringer_mode = String.valueOf(position);
  // Skips the write when the value is unchanged, e.g. the sync from updateSpinners selecting
  // position 1 while "1" is already stored.
  if (!fragment.settings.getSmfRingerMode().equals(ringer_mode)) {
    fragment.settings.setSmfRingerMode(ringer_mode);
  }
}

@Override
public void onNothingSelected(AdapterView<?> parent) {
  // do nothing
}

}
