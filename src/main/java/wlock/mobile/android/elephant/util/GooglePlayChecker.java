/*
 * Runs off the main thread to test whether the Play Store URL answers a HEAD request with status
 * 200, then passes the outcome to an optional callback. doInBackground and onPostExecute only
 * delegate to checkConnectivity and notifyResult, which hold the logic. No network connection, an
 * IOException or any status other than 200 all yield false.
 */
package wlock.mobile.android.elephant.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.params.HttpConnectionParams;

public class GooglePlayChecker extends AsyncTask<Context, Object, Boolean> {
	private static final String LOG_TAG = GooglePlayChecker.class.getName();

	/**
	 * Read only when the result is delivered, so it must be set before the task finishes; if it is
	 * null, the result is dropped.
	 */
	private BooleanCallback callback;

	public void setCallback(BooleanCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Context... params) {
		return checkConnectivity(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		notifyResult(result);
	}

	protected Boolean checkConnectivity(Context... params) {
		// Only the first Context is used; executing with no arguments throws an
		// ArrayIndexOutOfBoundsException here.
		return isGooglePlayReachable(params[0]);
	}

	protected void notifyResult(Boolean result) {
		if( callback != null ) {
			// A null result is reported as false.
			callback.onCheckComplete(result == null ? false : result);
		}
	}
	
	private boolean isGooglePlayReachable(Context context) {
		if (AudioUtils.isNetworkConnected(context)) {
			boolean reachable = false;
			// Get an HTTP client set up for making requests
			final String userAgent = AudioUtils.getUserAgent(context);
			DebugLog.debug(
					LOG_TAG,
					"Creating client with user agent: "
							+ userAgent);
			final AndroidHttpClient androidHttpClient = AndroidHttpClient
					.newInstance(userAgent);

			// Gives 4 seconds to connect and 3 seconds of socket read time, so an unreachable host
			// fails quickly instead of holding the worker thread.
			HttpConnectionParams.setConnectionTimeout(
							androidHttpClient.getParams(), 4 * 1000);
			HttpConnectionParams.setSoTimeout(
							androidHttpClient.getParams(), 3 * 1000);

			try {
				final String googlePlayUrl = AudioUtils.getPlayStoreUrl(context);

				DebugLog.debug(LOG_TAG, "Connecting to: "
						+ googlePlayUrl);
				final HttpResponse response = androidHttpClient
						.execute(new HttpHead(googlePlayUrl));

				DebugLog.debug(LOG_TAG, "Response status line: "
						+ response.getStatusLine());

				// Only an exact 200 counts as reachable; redirects and every other code give
				// false.
				reachable = response.getStatusLine() != null
						&& response.getStatusLine().getStatusCode() == 200;
			} catch (IOException e) {
				DebugLog.errorWithThrowable(LOG_TAG,
						"Could not connect to Google Play", e);
			} finally {
				// Close the client
				if( androidHttpClient != null ) {
					// Runs in finally, so the client is released even when execute throws.
					androidHttpClient.close();
				}
			}

			return reachable;
		} else {
			DebugLog.warning(LOG_TAG, "Not connected to network");
		}

		return false;
	}
}
