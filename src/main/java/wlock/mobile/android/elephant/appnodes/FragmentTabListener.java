/*
 * Swaps one tab's fragment into the shared main_fragment_container: selecting replaces whatever is
 * there, unselecting removes this fragment, and reselecting does nothing. The same Fragment
 * instance is reused each time its tab is selected.
 */
package wlock.mobile.android.elephant.appnodes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;

import wlock.mobile.android.elephant.R;

class FragmentTabListener implements TabListener {
	private Fragment fragment;
	private String tag;

	public FragmentTabListener(Fragment fragment, String tag) {
		this.fragment = fragment;
		this.tag = tag;
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ft.replace(R.id.main_fragment_container, this.fragment, this.tag);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		ft.remove(this.fragment);
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
}
