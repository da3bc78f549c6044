/*
 * Valueless event type, delivered only to subscribers of exactly this class.
 */
package wlock.mobile.android.elephant.event;

public class SecondaryEvent extends Event {

}
