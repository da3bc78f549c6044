/*
 * Event whose value is a Boolean, or null when built without an argument.
 */
package wlock.mobile.android.elephant.event;

/**
 * Carries a Boolean value.
 */
public class BooleanEvent extends Event {

	public BooleanEvent() {
	}

	public BooleanEvent(Boolean booleanValue) {
		super(booleanValue);
	}

}
