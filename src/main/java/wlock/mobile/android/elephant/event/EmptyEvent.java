package wlock.mobile.android.elephant.event;

/**
 * The event without any value besides the type.
 */
public class EmptyEvent extends Event {

}
