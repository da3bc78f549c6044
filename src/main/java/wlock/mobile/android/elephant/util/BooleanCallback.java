/*
 * Receives the boolean outcome of an asynchronous check once it completes.
 */
package wlock.mobile.android.elephant.util;

public interface BooleanCallback {
	
	void onCheckComplete(boolean result);
}
