/*
 * Forwards the end of a minutes-wheel scroll to ReminderFragment.scrollingFinished, which rereads
 * all three wheels. The start of a scroll is ignored.
 */
package wlock.mobile.android.elephant.appnodes;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class MinsScrollListener implements OnWheelScrollListener {
	
	final ReminderFragment reminder;
	
	MinsScrollListener(ReminderFragment reminder) {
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
