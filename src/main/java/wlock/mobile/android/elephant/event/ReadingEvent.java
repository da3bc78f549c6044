package wlock.mobile.android.elephant.event;

/**
 * Wraps reading values.
 */
public class ReadingEvent extends Event {

	/**
	 * Subscribers must cast getValue back to Reading to read its value and weight.
	 */
	public ReadingEvent(Reading reading) {
		super(reading);
	}

}
