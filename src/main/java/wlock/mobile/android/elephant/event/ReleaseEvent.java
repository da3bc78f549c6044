package wlock.mobile.android.elephant.event;

/**
 * Indicates that resources held by the publisher have been released.
 */
public class ReleaseEvent extends Event {

}
