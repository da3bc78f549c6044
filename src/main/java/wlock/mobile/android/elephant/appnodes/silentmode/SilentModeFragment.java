/*
 * Settings screen for the silent-mode filter: one spinner picks the behavior, another the filter's
 * ringer mode, a seek bar sets the filter volume for the alarm or music stream, and a text
 * describes the chosen behavior. Views are built and listeners attached in onCreateView, and the
 * controls are synced from settings on every resume. The fragment stays subscribed to IntEvent
 * from onCreate to onDestroy so ringer-mode changes refresh the details text. The two spinner
 * listeners read and write the shared settings field directly.
 */
package wlock.mobile.android.elephant.appnodes.silentmode;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import wlock.mobile.android.elephant.AdsManager;
import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.help.HelpLauncher;
import wlock.mobile.android.elephant.appnodes.settings.SettingsLauncher;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.IntEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;

public class SilentModeFragment extends SherlockFragment implements SeekBar.OnSeekBarChangeListener, Subscriber {
///////////////////////////////////////////////////////////////////////////
//  Fields
///////////////////////////////////////////////////////////////////////////

SettingsPreferences    settings;
private View        view;
private Spinner     silentModeSpinner;
private Spinner     silentModeRingerModeSpinner;
private SeekBar     silentModeAlarmVolumeSeekBar;
private SeekBar     silentModeMusicVolumeSeekBar;
private TextView    silentModeDetails;

///////////////////////////////////////////////////////////////////////////
//  Public
///////////////////////////////////////////////////////////////////////////

@Override
public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setHasOptionsMenu(true);
  settings = ServiceLocator.getInstance().getSettings(getActivity());

  // Paired with the unsubscribe in onDestroy, covering the fragment's whole life rather than only
  // while resumed.
  EventBus.getInstance().subscribe(this, IntEvent.class);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  view = inflater.inflate(R.layout.silent_mode_view, container, false);

  initUI();
  setSilentModeFilterDetails();
  // Listeners are attached here, so the setSelection calls in onResume reach them; their equality
  // checks turn that sync into a no-op.
  addListeners();

  return view;
}

@Override
public void onStart() {
  super.onStart();
  ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackScreen(getClass());
}

@Override
public void onResume() {
  super.onResume();
  updateSpinners();
  // Only the bar for the configured filter stream is shown, filled with the stored volume.
  updateSeekBars(settings.getSmfAudioStream());
}

@Override
public void onDestroy() {
  EventBus.getInstance().unsubscribe(this, IntEvent.class);
  super.onDestroy();
}

///////////////////////////////////////////////////////////////////////////
//  Private
///////////////////////////////////////////////////////////////////////////

private void initUI() {
  silentModeSpinner = (Spinner) view.findViewById(R.id.silentModeSpinner);
  ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
      R.array.silentModeBehaviorArr, android.R.layout.simple_spinner_item);
  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  silentModeSpinner.setAdapter(adapter);

  silentModeRingerModeSpinner = (Spinner) view.findViewById(R.id.silentModeRingerModeSpinner);
  ArrayAdapter<CharSequence> ringerModeAdapter = ArrayAdapter.createFromResource(getActivity(),
      R.array.silentModeRingerModeArr, android.R.layout.simple_spinner_item);
  ringerModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  silentModeRingerModeSpinner.setAdapter(ringerModeAdapter);

  silentModeDetails = (TextView) view.findViewById(R.id.silentModeDetailsText);

  silentModeAlarmVolumeSeekBar = (SeekBar) view.findViewById(R.id.silentModeAlarmVolumeSeekBar);
  // Each bar's maximum is the stream's maximum volume index, so a progress value can be stored as
  // the volume unchanged.
  silentModeAlarmVolumeSeekBar.setMax(((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM));

  silentModeMusicVolumeSeekBar = (SeekBar) view.findViewById(R.id.silentModeMusicVolumeSeekBar);
  silentModeMusicVolumeSeekBar.setMax(((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
}

private void updateSpinners() {
  // Stored values are digit strings matching spinner positions, e.g. "2" selects the third entry;
  // parseInt throws on a non-numeric value.
  silentModeSpinner.setSelection(Integer.parseInt(settings.getSilentModeBehavior()));
  silentModeRingerModeSpinner.setSelection(Integer.parseInt(settings.getSmfRingerMode()));
}

private void updateSeekBars(int stream) {
  // For any other stream neither bar is touched, so both keep their current visibility and
  // progress.
  switch (stream) {
    case AudioManager.STREAM_ALARM:
      silentModeAlarmVolumeSeekBar.setVisibility(View.VISIBLE);
      silentModeAlarmVolumeSeekBar.setProgress(settings.getSmfVolume());
      silentModeMusicVolumeSeekBar.setVisibility(View.GONE);
      break;
    case AudioManager.STREAM_MUSIC:
      silentModeAlarmVolumeSeekBar.setVisibility(View.GONE);
      silentModeMusicVolumeSeekBar.setVisibility(View.VISIBLE);
      silentModeMusicVolumeSeekBar.setProgress(settings.getSmfVolume());
      break;
  }
}

/**
 * Called from SilentModeBehaviorListener as well as at view creation and on IntEvent. Example: "1"
 * shows the reminder detail, "2" the VIP detail, null or "0" the off detail, and any other value
 * clears the text.
 */
final void setSilentModeFilterDetails() {
  String mode = AudioUtils.getSilentModeValue(getActivity(), settings);
  if (mode == null || "0".equals(mode)) {
    silentModeDetails.setText(this.getString(R.string.silent_mode_off_detail));
  } else if ("1".equals(mode)) {
    silentModeDetails.setText(this.getString(R.string.silent_mode_reminder_detail));
  } else if ("2".equals(mode)) {
    silentModeDetails.setText(this.getString(R.string.silent_mode_vip_detail));
  } else {
    silentModeDetails.setText("");
  }
}

private void addListeners() {
  silentModeSpinner.setOnItemSelectedListener(new SilentModeBehaviorListener(this));
  silentModeRingerModeSpinner.setOnItemSelectedListener(new SilentModeRingerModeListener(this));
  silentModeAlarmVolumeSeekBar.setOnSeekBarChangeListener(this);
  silentModeMusicVolumeSeekBar.setOnSeekBarChangeListener(this);
}

@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  // do nothing
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
  // do nothing
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
  // The volume is stored only when a drag ends, not on every step; one setting serves both bars
  // because only one is shown at a time.
  settings.setSmfVolume(seekBar.getProgress());
}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  super.onCreateOptionsMenu(menu, inflater);
  inflater.inflate(R.menu.main_menu, menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
  // Handled items return true; unknown ids go to the superclass, whose answer is returned.
  boolean result = true;
  switch (item.getItemId()) {
    case R.id.menu_main_settings:
      SettingsLauncher.launch(getActivity());
      break;
    case R.id.menu_main_help:
      HelpLauncher.launchSilentMode(getActivity());
      ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Help", "Open", "Silent mode filter", null);
      break;
    case R.id.menu_main_feedback:
      ServiceLocator.getInstance().getAppConfig(getActivity()).sendFeedback(getActivity());
      break;
    case R.id.menu_main_ads:
      AdsManager.getInstance().showAds(getActivity());
      break;
    case R.id.menu_main_share:
      ServiceLocator.getInstance().getAppConfig(getActivity()).share(getActivity());
      break;
    case R.id.menu_main_rate:
      ServiceLocator.getInstance().getAppConfig(getActivity()).rateApp(getActivity());
      break;
    case R.id.menu_main_exit:
      getActivity().finish();
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
  }

  return result;
}

@Override
public void onEvent(Event event) {
  Class event_class = event.getClass();
  // IntEvent is the only type this fragment subscribes to; the exact class check skips any
  // subclass.
  if (IntEvent.class == event_class) {
    setSilentModeFilterDetails();
  }
}

}
