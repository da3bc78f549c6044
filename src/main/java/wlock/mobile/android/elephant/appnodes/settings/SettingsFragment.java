/*
 * Shows the preference screen as a fragment for Android 3.0 and later and acts as the SettingsHost
 * for its SettingsManager. It follows the same lifecycle pairing as SettingsActivity: preference
 * listeners from onCreate to onDestroy, value listeners from onResume to onPause. Its view setup
 * strips padding from the preference list and from every ancestor view.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.util.DebugLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment implements SettingsHost {
	private static final String TAG = SettingsFragment.class.getName();

	private SettingsManager settingsMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		// Created after addPreferencesFromResource so that the manager's lookups by key find
		// inflated preferences.
		settingsMan = new SettingsManager(this);
		settingsMan.registerPrefsListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		View list = rootView.findViewById(android.R.id.list);

		removePadding(list);

		return rootView;
	}

	/**
	 * Zeroes padding on the given view, then recurses through each parent while that parent is a
	 * View, up to the top of the hierarchy; a null view ends the recursion at once.
	 */
	private void removePadding(View v) {
		if (v != null) {
			DebugLog.verbose(TAG, "Removing padding from: " + v);
			v.setPadding(0, 0, 0, 0);

			if (v.getParent() != null && (v.getParent() instanceof View)) {
				removePadding( (View) v.getParent() );
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	    settingsMan.refreshStreamSwitch();
	    settingsMan.registerListeners();
	  }

	  @Override
	public void onPause() {
	    super.onPause();
	    settingsMan.unregisterListeners();
	  }

	  @Override
	public Context getContext() {
	    return getActivity();
	  }

	  @Override
	public void onDestroy() {
	    settingsMan.unregisterPrefsListeners();
	    super.onDestroy();
	  }
}
