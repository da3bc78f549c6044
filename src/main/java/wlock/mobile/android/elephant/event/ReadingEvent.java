package wlock.mobile.android.elephant.event;

/**
 * Wraps reading values.
 */
public class ReadingEvent extends Event {

	/**
	 * Subscribers must cast getValue back to Reading to read its stream and volume fraction.
	 */
	public ReadingEvent(Reading reading) {
		super(reading);
	}

}
