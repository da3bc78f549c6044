/*
 * Forwards to android.util.Log only when a boolean resource flag enables it, otherwise doing
 * nothing and returning 0 in place of the Log result. The flag is shared static state, so a single
 * initDebugLogging call switches logging for every caller.
 */
package wlock.mobile.android.elephant.util;

import android.content.Context;
import android.util.Log;

import wlock.mobile.android.elephant.R;

/**
 * Same functionality as {@link android.util.Log} but logging is enabled/disabled
 * based on preference read from resources.
 */
public final class DebugLog {
	/**
	 * Stays false until initDebugLogging runs, so any message logged before that call is dropped.
	 */
	private static boolean debugLogging = false;

	public static void initDebugLogging(Context context) {
		// Reads the flag once; later changes need another call.
		debugLogging = context.getResources().getBoolean(
				R.bool.debug_logging);
	}

	public static int verbose(String tag, String msg) {
		return debugLogging ? Log.v(tag, msg) : 0;
	}

	public static int debug(String tag, String msg) {
		return debugLogging ? Log.d(tag, msg) : 0;
	}

	public static int debug(String tag, String msg, Throwable tr) {
		return debugLogging ? Log.d(tag, msg, tr) : 0;
	}

	public static int info(String tag, String msg) {
		return debugLogging ? Log.i(tag, msg) : 0;
	}

	public static int warning(String tag, String msg) {
		return debugLogging ? Log.w(tag, msg) : 0;
	}

	public static int warningWithThrowable(String tag, String msg, Throwable tr) {
		return debugLogging ? Log.w(tag, msg, tr) : 0;
	}

	public static int error(String tag, String msg) {
		return debugLogging ? Log.e(tag, msg) : 0;
	}

	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
		return debugLogging ? Log.e(tag, msg, tr) : 0;
	}
}
