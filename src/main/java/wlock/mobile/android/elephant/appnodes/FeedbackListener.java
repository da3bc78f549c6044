/*
 * Receives the GooglePlayChecker result for FeedbackActivity. On success it opens the rating flow
 * and closes the activity only if that flow reports success; on failure it shows an alert and
 * leaves the activity open.
 */
package wlock.mobile.android.elephant.appnodes;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.BooleanCallback;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.GooglePlayChecker;

class FeedbackListener implements BooleanCallback {
	
	final FeedbackActivity activity;
	
	FeedbackListener(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckComplete(boolean hasTheApp) {
		DebugLog.debug(FeedbackActivity.TAG, GooglePlayChecker.class.getSimpleName() + " returned: " + hasTheApp);
		if (hasTheApp) {
			if (ServiceLocator.getInstance().getAppConfig(this.activity).rateApp(this.activity)) {
				activity.finish();
			}
		} else {
			// The activity stays open so the user can still pick another button.
			AudioUtils.showAlertDialog(activity, R.string.app_name, R.string.failed_to_connect_to_google_play);
		}
	}

}
