/*
 * Event whose value is the given int, boxed to an Integer.
 */
package wlock.mobile.android.elephant.event;

/**
 * Carries integer value.
 */
public class IntEvent extends Event {

	public IntEvent(int integerValue) {
		super(integerValue);
	}

}
