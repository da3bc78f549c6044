package wlock.mobile.android.elephant;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import wlock.mobile.android.elephant.appnodes.FeedbackActivity;
import wlock.mobile.android.elephant.core.ReminderPreferences;
import wlock.mobile.android.elephant.util.AudioUtils;

/**
 * The app's share, rate and feedback actions.
 */
public class AppConfig {

    private ReminderPreferences preferences;

    public AppConfig(ReminderPreferences preferences) {
        this.preferences = preferences;
    }

    public void share(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, AudioUtils.getPlayStoreUrl(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    /**
     * Returns false when nothing can open the store page.
     */
    public boolean rateApp(Activity activity) {
        return startIfHandled(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(AudioUtils.getMarketUrl(activity))));
    }

    /**
     * Returns false when nothing can send the e-mail.
     */
    public boolean sendFeedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        return startIfHandled(activity, intent);
    }

    private boolean startIfHandled(Activity activity, Intent intent) {
        boolean handled = intent.resolveActivity(activity.getPackageManager()) != null;
        if (handled) {
            activity.startActivity(intent);
        }
        return handled;
    }

    public void disableFeedback() {
        preferences.setFeedbackDialogEnabled(false);
    }

    /**
     * Opens the rating prompt.
     */
    public void recordDismissal(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }
}
