/*
 * Keeps one ongoing status-bar notification showing the reminder interval and, when set, the
 * silent-mode label, and dispatches bus events by exact class. Posting and cancelling share
 * notification id 1, so each post replaces the previous notification instead of adding another.
 * The handlers differ in what they check before posting: some check the show-status-icon
 * preference, some check whether the alarm is scheduled, and some check both.
 */
package wlock.mobile.android.elephant.appnodes;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.AlarmScheduler;
import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.core.SettingsPreferences;
import wlock.mobile.android.elephant.event.BooleanEvent;
import wlock.mobile.android.elephant.event.DefaultEvent;
import wlock.mobile.android.elephant.event.EmptyEvent;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.IntEvent;
import wlock.mobile.android.elephant.event.PayloadEvent;
import wlock.mobile.android.elephant.event.StringEvent;
import wlock.mobile.android.elephant.event.TertiaryEvent;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;

public class ReminderNotifier implements Subscriber {

	private Context context;
	private ReminderPreferences store;
	private SettingsPreferences settings;

	public ReminderNotifier(Context context, ReminderPreferences prefsStore, SettingsPreferences settings) {
		this.context = context;
		this.store = prefsStore;
		this.settings = settings;
	}

	/**
	 * Posts from the scheduler carried by the event, only when the status icon is enabled, and
	 * without checking whether that alarm is scheduled.
	 */
	private void updateFromAlarm(AlarmScheduler alarm) {
		if (this.store.isShowStatusIcon()) {
			postNotification(buildNotificationText(alarm));
		}
	}

	private void clearNotification() {
		cancelNotification();
	}

	/**
	 * Enabling posts only if the scheduler reports the alarm as scheduled; disabling always
	 * cancels.
	 */
	private void onAlarmToggled(boolean enabled) {
		if (enabled) {
			AlarmScheduler alarm = ServiceLocator.getInstance().getAlarmScheduler(this.context);
			if (alarm.isAlarmScheduled()) {
				postNotification(buildNotificationText(alarm));
			}
		} else {
			cancelNotification();
		}
	}

	private void onSilentModeChanged() {
		refreshNotification();
	}

	private void onPreferenceChanged() {
		refreshNotification();
	}

	private void onStatusChanged() {
		refreshNotification();
	}

	/**
	 * Silent-mode, preference and status events all end here. When the icon is off or the alarm
	 * isn't scheduled, nothing is posted and any existing notification is left as it is.
	 */
	private void refreshNotification() {
		if (this.store.isShowStatusIcon()) {
			AlarmScheduler alarm = ServiceLocator.getInstance().getAlarmScheduler(this.context);
			if (alarm.isAlarmScheduled()) {
				postNotification(buildNotificationText(alarm));
			}
		}
	}

	private String buildNotificationText(AlarmScheduler alarm) {
		// Produces the formatted hours/minutes/seconds text, then appends " | " and the
		// silent-mode label when getSilentModeValue returns non-null.
		String text = this.context.getString(R.string.hms, alarm.getHours(), alarm.getMinutes(), alarm.getSeconds());
		String silentMode = AudioUtils.getSilentModeValue(this.context, this.settings);
		if (silentMode != null) {
			text += " | " + AudioUtils.getSilentModeLabel(this.context, silentMode);
		}
		return text;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void postNotification(String text) {
		Intent targetIntent = new Intent(this.context, MainActivity.class);
		// Request code 3 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each post, with
		// its extras replaced rather than a new one created.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context, 3, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Marked ongoing so the user can't swipe it away; only cancelNotification removes it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context).setContentIntent(contentIntent).setContentTitle(this.context.getString(R.string.app_name)).setContentText(text)
				.setColor(this.context.getResources().getColor(R.color.notif_status_icon_accent_color)).setOngoing(true);
		
		// Lock-screen visibility and the status category are set only on Lollipop or when it is
		// simulated; @TargetApi covers these calls.
		if (AudioUtils.isLollipopOrSimulated(this.context)) {
			builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			builder.setCategory(NotificationCompat.CATEGORY_STATUS);
		}
		
		if (AudioUtils.isSimulateA5Enabled(this.context)) {
			builder.setSmallIcon(AudioUtils.getReminderIndicatorIconId(this.context));
		} else {
			builder.setSmallIcon(R.drawable.ic_reminder_indicator);
		}
		
		NotificationManager notifManager = (NotificationManager) this.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifManager.notify(1, builder.build());
	}

	private void cancelNotification() {
		NotificationManager notifManager = (NotificationManager) this.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifManager.cancel(1);
	}

	@Override
	public void onEvent(Event event) {
		if (PayloadEvent.class == event.getClass()) {
			// The payload is cast to AlarmScheduler, so a PayloadEvent carrying anything else
			// throws ClassCastException.
			updateFromAlarm((AlarmScheduler) event.getValue());
		} else if (DefaultEvent.class == event.getClass()) {
			clearNotification();
		} else if (BooleanEvent.class == event.getClass()) {
			// Null values are ignored rather than unboxed.
			if (event.getValue() != null) {
				onAlarmToggled(((Boolean) event.getValue()).booleanValue());
			}
		} else if (StringEvent.class == event.getClass()) {
			// StringEvent and IntEvent both count as silent-mode changes.
			onSilentModeChanged();
		} else if (IntEvent.class == event.getClass()) {
			onSilentModeChanged();
		} else if (TertiaryEvent.class == event.getClass()) {
			onPreferenceChanged();
		} else if (EmptyEvent.class == event.getClass()) {
			onStatusChanged();
		}
	}
}
