/*
 * Shared notice screen reporting the current silent-mode state and which audio stream reminders
 * now use. onCreate inflates the layout, takes a database instance and caches the audio service
 * and three text views. Every onResume refills the texts from current settings, and the OK button
 * closes the screen. The database acquire in onCreate is paired with the release in onDestroy, so
 * subclasses that override these must keep calling super.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.util.AudioUtils;

public abstract class SilentModeBaseActivity extends Activity {
///////////////////////////////////////////////////////////////////////////
//  Fields
///////////////////////////////////////////////////////////////////////////

private AudioManager audioManager;
private TextView modeNameText;
private TextView streamNameText;
private TextView messageText;

///////////////////////////////////////////////////////////////////////////
//  Lifecycle
///////////////////////////////////////////////////////////////////////////

@Override
protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.silent_mode_dialog_activity);

  // Balanced by ElephantDatabase.release() in onDestroy; adding an early return between them would
  // leave the instance held.
  ElephantDatabase.acquireInstance(this);

  audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

  modeNameText = (TextView) findViewById(R.id.silentModeDialogModeName);
  streamNameText = (TextView) findViewById(R.id.silentModeDialogStreamName);
  messageText = (TextView) findViewById(R.id.silentModeDialogMessage);
}

@Override
protected void onDestroy() {
  ElephantDatabase.release();

  super.onDestroy();
}

@Override
protected void onResume() {
  super.onResume();

  // The texts are filled on each resume, not once in onCreate, so a screen brought back to the
  // front shows the settings as they are now.
  String mode_value = AudioUtils.getSilentModeValue(this, ServiceLocator.getInstance().getSettings(this));

  // A null mode value falls back to the device's current ringer mode name instead of a silent-mode
  // label.
  if (mode_value == null) {
    modeNameText.setText(AudioUtils.getRingerModeName(this, audioManager.getRingerMode()));
  } else {
    modeNameText.setText(AudioUtils.getSilentModeLabel(this, mode_value));
  }

  streamNameText.setText(AudioUtils.getStreamLabel(this, ServiceLocator.getInstance().getSettings(this).getNotificationAudioStream()));
  // The same mode value, null included, drives the status message.
  messageText.setText(AudioUtils.getSilentFilterStatus(this, mode_value));

  // Each resume hands this activity to the volume helper as its context.
  ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
}

public void onClickOk(View view) {
  CheckBox checkbox = (CheckBox) findViewById(R.id.silentModeDialogDontShowAgainCB);
  // Ticking the box clears the flag that SilentModeController.showSilentModeScreen checks, so
  // later stream switches show a toast instead of this screen; finish() runs either way.
  if (checkbox.isChecked()) {
    ServiceLocator.getInstance().getReminderPreferences(this).setStreamSwitchDialog(false);
  }

  finish();
}

}
