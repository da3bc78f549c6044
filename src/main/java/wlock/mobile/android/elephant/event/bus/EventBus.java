/*
 * Routes events to subscribers registered under the event's exact class name, so subscribing to a
 * superclass does not receive subclass events. A single lazily created instance holds a map from
 * class name to a list of subscribers. subscribe adds a subscriber once per type, compared by
 * reference, and unsubscribe removes it and drops lists that become empty. publish delivers to a
 * snapshot of the matching list and logs a warning when nobody listens; deliver skips the map and
 * calls the named subscribers directly.
 */
package wlock.mobile.android.elephant.event.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.util.DebugLog;

/**
 * A simple repository of Subscribers.
 */
public final class EventBus {

	//*********************************************************************************************
	// Fields
	//*********************************************************************************************

	private final static String tag = EventBus.class.getName();
	private static EventBus instance = null;

	/**
	 * Keys are the strings produced by classKey; the lists keep subscription order, which is also
	 * the delivery order.
	 */
	private Map<String, List<Subscriber>> subscribers;


	//*********************************************************************************************
	// Methods
	//*********************************************************************************************

	private EventBus() {
		subscribers = new HashMap<String, List<Subscriber>>();
	}

	public static EventBus getInstance() {
		// Created on first use; the shown code has no locking around this check.
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	private String eventKey(Event event) {
		return classKey(event.getClass());
	}

	private String classKey(Class<?> clazz) {
		return clazz.getName();
	}

	/**
	 * A simple reference comparator for the given Subscriber.
	 */
	private boolean containsSubscriber(List<Subscriber> subs, Subscriber subscriber) {
		boolean found = false;
		for (Subscriber candidate : subs) {
			// Reference equality, so two distinct subscribers that are equal by equals are both
			// kept.
			if (candidate == subscriber) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean removeSubscriber(List<Subscriber> subs, Subscriber subscriber) {
		boolean result = false;
		if (subs != null && subscriber != null) {
			int c = 0;
			for (Subscriber candidate : subs) {
				if (candidate == subscriber) {
					// Removes by index and then breaks straight away, so the for-each loop never
					// advances over the list it has just changed.
					if (subs.remove(c) != null) {
						result = true;
					} else {
						DebugLog.error(tag, "Could not remove subscriber: " + subscriber);
					}
					break;
				}
				c++;
			}
		}
		return result;
	}

	/**
	 * Posts the event to all of its subscribers.
	 */
	public void publish(Event event) {
		// dispatch returns false when no list exists or the list is empty.
		if (!dispatch(event)) {
			DebugLog.warning(tag, "No subscribers found for event " + event);
		}
	}

	/**
	 * Posts the event to the specified subscribers.
	 */
	public void deliver(Event event, Subscriber...subscribers) {
		// Ignores registrations entirely; with no subscribers passed, nothing happens and nothing
		// is logged.
		for (Subscriber subscriber : subscribers) {
			DebugLog.verbose(tag, "Delivering " + event + " to subscriber " + subscriber);
			subscriber.onEvent(event);
		}
	}

	private boolean dispatch(Event event) {
		// Looked up by the event's runtime class, so a ReleaseEvent reaches only subscribers
		// registered for ReleaseEvent itself.
		List<Subscriber> subs = subscribers.get(eventKey(event));
		if (subs != null && !subs.isEmpty()) {
			// A copy, since a subscriber may unsubscribe while it handles the event, as
			// ServiceLocator does on ReleaseEvent.
			for (Subscriber subscriber : new ArrayList<Subscriber>(subs)) {
				DebugLog.verbose(tag, "Delivering " + event + " to subscriber " + subscriber);
				subscriber.onEvent(event);
			}
			return true;
		}
		return false;
	}

	/**
	 * Adds the subscriber to the specified event listeners list.
	 */
	public void subscribe(Subscriber subscriber, Class<? extends Event> eventType) {
		List<Subscriber> subscribers = this.subscribers.get(classKey(eventType));
		if (subscribers == null) {
			subscribers = new ArrayList<Subscriber>();
			// eventType.getName() is the same string classKey returns, so later lookups find this
			// list.
			this.subscribers.put(eventType.getName(), subscribers);
			subscribers.add(subscriber);
		} else if (!containsSubscriber(subscribers, subscriber)) {
			subscribers.add(subscriber);
		}
		DebugLog.verbose(tag, "Subscribed " + subscriber + " to event " + eventType);
	}

	/**
	 * Removes the subscriber from the specified event listeners list.
	 */
	public void unsubscribe(Subscriber subscriber, Class<? extends Event> eventType) {
		List<Subscriber> subscribers = this.subscribers.get(classKey(eventType));
		if (removeSubscriber(subscribers, subscriber)) {
			DebugLog.verbose(tag, "Unsubscribed " + subscriber + " from event " + eventType);
			// Removing empty lists keeps the map from growing with unused types; dispatch also
			// treats an empty list as no subscribers.
			if (subscribers.isEmpty()) {
				this.subscribers.remove(classKey(eventType));
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces "className:[subscribers]" entries joined by "; ", in the map's iteration order.
		Iterator<Map.Entry<String, List<Subscriber>>> ir = subscribers.entrySet().iterator();
		while(ir.hasNext()) {
			Map.Entry<String, List<Subscriber>> entry = ir.next();
			sb.append(entry.getKey()).append(":").append(entry.getValue());
			if (ir.hasNext()) {
				sb.append("; ");
			}
		}
		return sb.toString();
	}
}
