package wlock.mobile.android.elephant.event;

/**
 * Carries an arbitrary payload.
 */
public class PayloadEvent extends Event {

	/**
	 * Any object is accepted, including null; no check is made.
	 */
	public PayloadEvent(Object contents) {
		super(contents);
	}

}
