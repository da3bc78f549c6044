/*
 * Forwards the end of an hours-wheel scroll to ReminderFragment.scrollingFinished, which rereads
 * all three wheels. The start of a scroll is ignored.
 */
package wlock.mobile.android.elephant.appnodes;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class HoursScrollListener implements OnWheelScrollListener {
	
	final ReminderFragment reminder;
	
	HoursScrollListener(ReminderFragment reminder) {
		this.reminder = reminder;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	// Saves the new interval once the wheel stops
	@Override
	public void onScrollingFinished(WheelView wheel) {
		this.reminder.scrollingFinished();
	}

}
