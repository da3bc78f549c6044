package wlock.mobile.android.elephant.event;

/**
 * Event
 * <p/>
 * Transmits information about significant occurrences to interested parties.
 */
public abstract class Event {

	private Object value;

	public Event() {
	}

	public Event(Object value) {
		this.value = value;
	}

	/**
	 * The only data of interest.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Prints only the class name, so the value never appears in log output.
	 */
	public String toString() {
		return getClass().getName();
	}

}
