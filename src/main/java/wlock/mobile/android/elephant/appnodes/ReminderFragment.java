/*
 * Shows the reminder interval on three wheels with an on/off toggle, and keeps them in step with
 * the shared AlarmScheduler. The package's listener classes call back into scrollingFinished,
 * saveAlarm, startAlarm, checkNotificationSoundDuration and updateNightModeIndicator. onCreateView
 * must run before onStart, which reads the alarm and the views it sets up. From onCreate to
 * onDestroy the fragment listens for SecondaryEvent to refresh the night-mode indicator. The
 * options menu routes to ads, sharing, settings, help, rating, feedback and exit.
 */
package wlock.mobile.android.elephant.appnodes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.WheelValues;
import wlock.mobile.android.elephant.AdsManager;
import wlock.mobile.android.elephant.appnodes.help.HelpLauncher;
import wlock.mobile.android.elephant.appnodes.settings.SettingsLauncher;
import wlock.mobile.android.elephant.core.AlarmScheduler;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.TimeUtils;

public class ReminderFragment extends SherlockFragment implements Subscriber {

	private View view;
	private View nightModeIndicator;
	private ToggleButton onOffButton;
	private TextView textHrs;
	private TextView textMins;
	private TextView textSecs;
	private WheelView hoursWheel;
	private WheelView minsWheel;
	private WheelView secsWheel;

	/**
	 * Package-visible because ReminderToggleListener reads it to check and stop the alarm.
	 */
	AlarmScheduler alarm;
	/**
	 * Passed to the night-mode check in isReallyInNightMode.
	 */
	private NightModeDao nmDAO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		EventBus.getInstance().subscribe(this, SecondaryEvent.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.reminder_view, container, false);
		this.alarm = ServiceLocator.getInstance().getAlarmScheduler(getActivity());
		this.nmDAO = DaoFactory.createNightModeDao(getActivity());
		initUI();
		addListeners();
		return this.view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the wheels jump without animation to the stored interval.
		syncUIWithAlarm(false);
		ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackScreen(getClass());
	}

	@Override
	public void onResume() {
		super.onResume();
		updateNightModeIndicator();
	}

	@Override
	public void onDestroy() {
		EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
		super.onDestroy();
	}

	private void initUI() {
		this.nightModeIndicator = this.view.findViewById(R.id.nmIndicatorView);
		this.onOffButton = (ToggleButton) this.view.findViewById(R.id.onOfftoggleButton);
		this.textHrs = (TextView) this.view.findViewById(R.id.reminderHours);
		this.textMins = (TextView) this.view.findViewById(R.id.reminderMinutes);
		this.textSecs = (TextView) this.view.findViewById(R.id.reminderSeconds);
		// Placeholder zeros until syncUIWithAlarm writes the stored interval in onStart.
		setHmsText(0, 0, 0);
		this.hoursWheel = (WheelView) this.view.findViewById(R.id.hoursWheel);
		this.minsWheel = (WheelView) this.view.findViewById(R.id.minsWheel);
		this.secsWheel = (WheelView) this.view.findViewById(R.id.secsWheel);
		// Each wheel's item index points into its WheelValues array; saveAlarm maps the selection
		// back to a value of the same array.
		this.hoursWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), WheelValues.hours));
		this.minsWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), WheelValues.minutes));
		this.secsWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), WheelValues.seconds));
	}

	private void syncUIWithAlarm(boolean animate) {
		this.onOffButton.setChecked(this.alarm.isAlarmScheduled());
		int hIndex = AudioUtils.indexOfValue(WheelValues.hours, this.alarm.getHours());
		int mIndex = AudioUtils.indexOfValue(WheelValues.minutes, this.alarm.getMinutes());
		int sIndex = AudioUtils.indexOfValue(WheelValues.seconds, this.alarm.getSeconds());

		// A negative index means the stored value isn't in that wheel's array. Hours and minutes
		// then fall back to item 0 and seconds to item 10, the same items setWheelsToMinInterval
		// picks. The labels still show the alarm's stored values, so in that case they can differ
		// from the wheels.
		hIndex = (hIndex < 0) ? 0 : hIndex;
		mIndex = (mIndex < 0) ? 0 : mIndex;
		sIndex = (sIndex < 0) ? 10 : sIndex;

		this.hoursWheel.setCurrentItem(hIndex, animate);
		this.minsWheel.setCurrentItem(mIndex, animate);
		this.secsWheel.setCurrentItem(sIndex, animate);

		setHmsText(this.alarm.getHours(), this.alarm.getMinutes(), this.alarm.getSeconds());
	}

	private void setWheelsToMinInterval(boolean animate) {
		this.hoursWheel.setCurrentItem(0, animate);
		this.minsWheel.setCurrentItem(0, animate);
		this.secsWheel.setCurrentItem(10, animate);
	}

	private void setHmsText(int h, int m, int s) {
		this.textHrs.setText(getString(R.string.h_number, h));
		this.textMins.setText(getString(R.string.m_number, m));
		this.textSecs.setText(getString(R.string.s_number, s));
	}

	final void updateNightModeIndicator() {
		// The indicator shows only when night mode is active and the alarm is scheduled, and each
		// showing sends a tracking event. INVISIBLE rather than GONE keeps the indicator's layout
		// space.
		if (isReallyInNightMode() && this.alarm.isAlarmScheduled()) {
			this.nightModeIndicator.setVisibility(View.VISIBLE);
			ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Night mode", "Detect", "Yes", null);
		} else {
			this.nightModeIndicator.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isReallyInNightMode() {
		return AudioUtils.isNightModeActive(getActivity(), ServiceLocator.getInstance().getSettings(getActivity()), this.nmDAO);
	}

	private void addListeners() {
		this.onOffButton.setOnClickListener(new ReminderToggleListener(this));
		this.hoursWheel.addScrollingListener(new HoursScrollListener(this));
		this.minsWheel.addScrollingListener(new MinsScrollListener(this));
		this.secsWheel.addScrollingListener(new SecsScrollListener(this));
	}

	final void scrollingFinished() {
		// Skips all work when the fragment isn't attached, since saveAlarm and the indicator need
		// getActivity and getString.
		if (isAdded()) {
			// A stopped alarm stays stopped, and the new wheel position is saved only when the
			// toggle turns the alarm on. A running alarm is saved and restarted without a toast.
			if (this.alarm.isAlarmScheduled()) {
				if (saveAlarm(false)) {
					startAlarm(false);
				}
			}
			updateNightModeIndicator();
		}
	}

	final void startAlarm(boolean showMsg) {
		// Both the toggle and the wheel paths start the scheduler the same way; showMsg only
		// controls the toast.
		this.alarm.startAlarm(true);
		if (showMsg) {
			Toast.makeText(getActivity(), getString(R.string.alarm_on_interval, this.alarm.getHours(), this.alarm.getMinutes(), this.alarm.getSeconds()), Toast.LENGTH_SHORT).show();
		}
	}

	final boolean saveAlarm(boolean ifChanged) {
		boolean result = false;
		// Reads each wheel's selected value, then converts the three with TimeUtils.toMillisHMS to
		// compare against the scheduler's interval and the 10000 floor.
		int hours = AudioUtils.getWheelSelectedItem(this.hoursWheel, WheelValues.hours);
		int minutes = AudioUtils.getWheelSelectedItem(this.minsWheel, WheelValues.minutes);
		int seconds = AudioUtils.getWheelSelectedItem(this.secsWheel, WheelValues.seconds);
		long newInterval = TimeUtils.toMillisHMS(hours, minutes, seconds);
		// With ifChanged set and the interval unchanged, nothing is saved and false is returned.
		// Below 10000, a toast names the minimum and false is returned. Otherwise the result is
		// true only when saveInterval succeeds, after the labels are updated.
		if (ifChanged && newInterval == this.alarm.getInterval()) {
			// interval unchanged, nothing to save
		} else if (newInterval < 10000L) {
			Toast.makeText(getActivity(), getString(R.string.min_interval_is, 10), Toast.LENGTH_SHORT).show();
		} else {
			if (this.alarm.saveInterval(hours, minutes, seconds)) {
				setHmsText(hours, minutes, seconds);
				result = true;
			} else {
				Toast.makeText(getActivity(), getString(R.string.could_not_set_interval), Toast.LENGTH_LONG).show();
			}
		}
		return result;
	}

	/**
	 * Returns false, with a toast, when AudioUtils reports the notification sound as not shorter
	 * than its limit, or when reading it throws any exception.
	 */
	final boolean checkNotificationSoundDuration() {
		boolean result = true;
		try {
			if (!AudioUtils.isSoundShorterThanLimit(getActivity(), ServiceLocator.getInstance().getSettings(getActivity()).getNotificationUri())) {
				Toast.makeText(getActivity(), getString(R.string.notification_sound_duration_must_be_below, AudioUtils.getFormattedLimit()), Toast.LENGTH_LONG).show();
				result = false;
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.could_not_read_media_file), Toast.LENGTH_SHORT).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onEvent(Event event) {
		// Matches the exact class; other event types arriving here are ignored.
		if (SecondaryEvent.class == event.getClass()) {
			updateNightModeIndicator();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every handled item; unknown ids go to the superclass.
		boolean processed = true;
		switch (item.getItemId()) {
		case R.id.menu_main_ads:
			AdsManager.getInstance().showAds(getActivity());
			break;
		case R.id.menu_main_share:
			ServiceLocator.getInstance().getAppConfig(getActivity()).share(getActivity());
			break;
		case R.id.menu_main_settings:
			SettingsLauncher.launch(getActivity());
			break;
		case R.id.menu_main_exit:
			// Calls finish on the host activity, so MainActivity's pending-ad logic runs.
			getActivity().finish();
			break;
		case R.id.menu_main_help:
			HelpLauncher.launchReminder(getActivity());
			ServiceLocator.getInstance().getVolumeHelper(getActivity()).trackEvent("Help", "Open", "Reminder", null);
			break;
		case R.id.menu_main_rate:
			ServiceLocator.getInstance().getAppConfig(getActivity()).rateApp(getActivity());
			break;
		case R.id.menu_main_feedback:
			ServiceLocator.getInstance().getAppConfig(getActivity()).sendFeedback(getActivity());
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}
}
