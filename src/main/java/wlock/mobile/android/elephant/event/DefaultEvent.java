/*
 * Valueless event type; the bus routes it to subscribers by class name alone.
 */
package wlock.mobile.android.elephant.event;

public class DefaultEvent extends Event {

}
