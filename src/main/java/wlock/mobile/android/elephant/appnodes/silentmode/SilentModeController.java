/*
 * Reacts to bus events by choosing the audio stream reminders play on and storing it in the
 * settings. A StringEvent carries a new behavior value, an IntEvent a new ringer mode, and a
 * ReadingEvent a stream plus volume fraction. resolveStream holds the single rule for the stream.
 * When the stored stream actually changes and the write succeeds, the controller shows the notice
 * screen or a toast and then tracks a switch event. Context and settings are fixed at
 * construction.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.IntEvent;
import wlock.mobile.android.elephant.event.Reading;
import wlock.mobile.android.elephant.event.ReadingEvent;
import wlock.mobile.android.elephant.event.StringEvent;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;

public class SilentModeController implements Subscriber {
///////////////////////////////////////////////////////////////////////////
//  Fields
///////////////////////////////////////////////////////////////////////////

private Context context;
private SettingsPreferences settings;

///////////////////////////////////////////////////////////////////////////
//  Constructors
///////////////////////////////////////////////////////////////////////////

public SilentModeController(Context context, SettingsPreferences settings) {
  this.context = context;
  this.settings = settings;
}

///////////////////////////////////////////////////////////////////////////
//  Private
///////////////////////////////////////////////////////////////////////////

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
private void showSilentModeScreen() {
  if (ServiceLocator.getInstance().getReminderPreferences(context).isStreamSwitchDialog()) {
    // Extra launch flags start empty and are added only for the lock-screen case.
    int flags = 0;
    Intent intent;

    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    // While the keyguard restricts input, the locked variant is used because it can show over the
    // lock screen; FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb, hence the version check.
    if (keyguardManager.inKeyguardRestrictedInputMode()) {
      intent = new Intent(context, SilentModeLockedActivity.class);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK;
      }
    } else {
      intent = new Intent(context, SilentModeDialogActivity.class);
    }

    // NEW_TASK is needed because the start comes from the application context, not an activity;
    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the notice out of the back stack and the recents
    // list.
    int mandatory_flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
    intent.setFlags(flags | mandatory_flags);

    context.getApplicationContext().startActivity(intent);
  } else {
    // Taken once the user has ticked "don't show again" on the notice screen.
    showStatusToast();
  }
}

private void showStatusToast() {
  String mode_value = AudioUtils.getSilentModeValue(context, settings);
  // The message reads as the app name, a colon, then the filter status text.
  String message = context.getString(R.string.app_name) + ": " + AudioUtils.getSilentFilterStatus(context, mode_value);

  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
}

/**
 * Example: mode "1" with RINGER_MODE_SILENT gives settings.getSmfAudioStream(), while mode "0" or
 * RINGER_MODE_NORMAL gives STREAM_NOTIFICATION; a null mode with a silent ringer also takes the
 * filter stream, since !"0".equals(null) is true.
 */
private int resolveStream(String mode_value, int ringer_mode) {
  int result = AudioManager.STREAM_NOTIFICATION;

  if (ringer_mode == AudioManager.RINGER_MODE_SILENT && !"0".equals(mode_value)) {
    // Reminder/VIP filter must be applied in SILENT mode only
    result = settings.getSmfAudioStream();
  }

  return result;
}

private void logSwitchEvent(String mode_value) {
  ServiceLocator.getInstance().getVolumeHelper(context).trackEvent("Silent mode filter", "Switch to", AudioUtils.getInternalSilentModeName(context, mode_value), null);
}

private void onBehaviorChanged(String mode_value) {
  // The ringer mode is read live from the device here, while applyRingerModeChange takes it from
  // the event.
  AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

  int old_stream = settings.getNotificationAudioStream();
  int new_stream = resolveStream(mode_value, audioManager.getRingerMode());

  if (old_stream != new_stream) {
    // The screen and the tracking happen only if the new stream was actually stored.
    if (settings.setNotificationAudioStream(new_stream)) {
      showSilentModeScreen();
      logSwitchEvent(AudioUtils.getSilentModeValue(context, settings));
    }
  } else {
    // With the stream unchanged, the event's value is replaced by the one AudioUtils reports, and
    // only a non-null, non-"0" mode is tracked, so switching between active modes is still logged.
    mode_value = AudioUtils.getSilentModeValue(context, settings);
    if (mode_value != null && !"0".equals(mode_value)) {
      logSwitchEvent(mode_value);
    }
  }
}

private void applyRingerModeChange(int new_ringer_mode) {
  int old_stream = settings.getNotificationAudioStream();
  // The behavior comes from settings, not the event; unlike onBehaviorChanged, nothing is tracked
  // when the stream stays the same.
  int new_stream = resolveStream(settings.getSilentModeBehavior(), new_ringer_mode);

  if (old_stream != new_stream) {
    if (settings.setNotificationAudioStream(new_stream)) {
      showSilentModeScreen();
      logSwitchEvent(AudioUtils.getSilentModeValue(context, settings));
    }
  }
}

private void applySettingEvent(Reading setting) {
  // While the filter is active the stream is written first and the volume only if that write
  // succeeds; otherwise only the volume is stored and the stream is left alone.
  if (AudioUtils.isSilentModeActive(context, settings)) {
    if (settings.setNotificationAudioStream(setting.getStream())) {
      settings.setSmfVolume(AudioUtils.getVolumeForFraction(context, setting.getStream(), setting.getVolumeFraction()));
    }
  } else {
    settings.setSmfVolume(AudioUtils.getVolumeForFraction(context, setting.getStream(), setting.getVolumeFraction()));
  }
}

///////////////////////////////////////////////////////////////////////////
//  Public
///////////////////////////////////////////////////////////////////////////

@Override
public void onEvent(Event event) {
  // Dispatch compares exact classes, so a subclass of one of these event types falls through and
  // is ignored.
  Class event_class = event.getClass();

  if (StringEvent.class == event_class) {
    onBehaviorChanged((String) event.getValue());
  } else if (IntEvent.class == event_class) {
    applyRingerModeChange((Integer) event.getValue());
  } else if (ReadingEvent.class == event_class) {
    applySettingEvent((Reading) event.getValue());
  }
}

}
