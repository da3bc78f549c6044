/*
 * Shows the feedback prompt and routes its four buttons. "Like it" starts an asynchronous
 * GooglePlayChecker whose result goes to FeedbackListener, "needs work" sends feedback, "never"
 * disables the prompt, and "later" just closes. The database instance is acquired in onCreate and
 * released in onDestroy, where any checker still held is also cancelled.
 */
package wlock.mobile.android.elephant.appnodes;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.GooglePlayChecker;

public class FeedbackActivity extends Activity {
	
	/**
	 * Log tag, shared with FeedbackListener.
	 */
	static final String TAG = FeedbackActivity.class.getName();
	
	private TextView messageView;
	private GooglePlayChecker googlePlayChecker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ElephantDatabase.acquireInstance(this);
		super.onCreate(savedInstanceState);
		AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
		setContentView(R.layout.feedback_dialog_activity);
		setupMessage();
	}

	@Override
	public void onDestroy() {
		ElephantDatabase.release();
		if (googlePlayChecker != null) {
			googlePlayChecker.cancel(true);
		}
		super.onDestroy();
	}
	
	private void setupMessage() {
		messageView = (TextView) findViewById(R.id.feedbackMessage);
		messageView.setMovementMethod(new ScrollingMovementMethod());
		// Setting the text to the default colour of its ColorStateList pins it to one colour for
		// every view state.
		if (messageView.getTextColors() != null) {
			messageView.setTextColor(messageView.getTextColors().getDefaultColor());
		}
	}
	
	public void onClickLikeIt(View view) {
		// Cancels the checker from an earlier tap before the field is overwritten, since onDestroy
		// can only cancel the one the field still holds.
		if (this.googlePlayChecker != null) {
			this.googlePlayChecker.cancel(true);
		}
		this.googlePlayChecker = new GooglePlayChecker();
		this.googlePlayChecker.setCallback(new FeedbackListener(this));
		this.googlePlayChecker.execute(this);
	}
	
	public void onClickNeedsWork(View view) {
		// The prompt stays open when sendFeedback returns false.
		if (ServiceLocator.getInstance().getAppConfig(this).sendFeedback(this)) {
			finish();
		}
	}
	
	public void onClickLater(View view) {
		finish();
	}
	
	public void onClickNever(View view) {
		ServiceLocator.getInstance().getAppConfig(this).disableFeedback();
		finish();
	}

}
