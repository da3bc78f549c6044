package wlock.mobile.android.elephant.event;

/**
 * Wraps a single String.
 */
public class StringEvent extends Event {

	/**
	 * getValue returns the String as given, which may be null or empty.
	 */
	public StringEvent(String stringValue) {
		super(stringValue);
	}

}
