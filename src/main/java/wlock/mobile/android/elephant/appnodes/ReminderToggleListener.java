/*
 * Handles the on/off toggle. Turning on saves and starts the alarm only after the sound-duration
 * check passes, and unchecks the button when either step fails while no alarm is running. Turning
 * off stops the alarm, and the night-mode indicator is refreshed in both cases.
 */
package wlock.mobile.android.elephant.appnodes;

import android.view.View;
import android.widget.ToggleButton;

class ReminderToggleListener implements View.OnClickListener {
	
	final ReminderFragment reminder;
	
	ReminderToggleListener(ReminderFragment reminder) {
		this.reminder = reminder;
	}
	
	@Override
	public void onClick(View v) {
		if  (((ToggleButton) v).isChecked()) {
			if (this.reminder.checkNotificationSoundDuration() && this.reminder.saveAlarm(false)) {
				reminder.startAlarm(true);
			} else if (!this.reminder.alarm.isAlarmScheduled()) {
				((ToggleButton) v).setChecked(false);
			}
		} else {
			this.reminder.alarm.stopAlarm();
		}
		reminder.updateNightModeIndicator();
	}
}
