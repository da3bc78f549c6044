/*
 * Callback the EventBus invokes once for each event delivered to it.
 */
package wlock.mobile.android.elephant.event.bus;

import wlock.mobile.android.elephant.event.Event;

/**
 * Consumes Events
 */
public interface Subscriber {

	void onEvent(Event event);

}
