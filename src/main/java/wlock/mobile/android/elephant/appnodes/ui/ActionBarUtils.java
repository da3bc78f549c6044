package wlock.mobile.android.elephant.appnodes.ui;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Allows back navigation via the app icon of the action bar.
 */
public class ActionBarUtils {

	/**
	 * Enables navigation back by clicking on the app icon.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void enableHomeUp(SherlockActivity activity) {
		// Each overload only fetches the support action bar. They all share one null-tolerant
		// setter.
		setHomeUpEnabled(activity.getSupportActionBar());
	}

	/**
	 * Enables navigation back by clicking on the app icon.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void enableHomeUp(SherlockFragmentActivity activity) {
		setHomeUpEnabled(activity.getSupportActionBar());
	}

	/**
	 * Enables navigation back by clicking on the app icon.
	 * 
	 * @param activity
	 *            the activity
	 */
	public static void enableHomeUp(SherlockPreferenceActivity activity) {
		setHomeUpEnabled(activity.getSupportActionBar());
	}

	private static void setHomeUpEnabled(ActionBar actionBar) {
		// An activity without an action bar is left unchanged, with no error.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

}
