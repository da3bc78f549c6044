/*
 * Hosts the five feature tabs, wires the event bus to the reminder notifier and the silent-mode
 * controller, and manages ads. onCreate acquires the shared database and subscribes listeners, and
 * onDestroy undoes both, so each subscribe needs a matching unsubscribe there. onResume and
 * onPause keep launch counters in ReminderPreferences. The overridden finish asks AdHelper for a
 * pending action, then shows an interstitial or records a feedback dismissal before closing.
 */
package wlock.mobile.android.elephant.appnodes;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import wlock.mobile.android.elephant.AdHelper;
import wlock.mobile.android.elephant.AdsManager;
import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ignorelist.IgnoreListFragment;
import wlock.mobile.android.elephant.appnodes.nightmode.NightModeFragment;
import wlock.mobile.android.elephant.appnodes.silentmode.SilentModeController;
import wlock.mobile.android.elephant.appnodes.silentmode.SilentModeFragment;
import wlock.mobile.android.elephant.appnodes.vip.VIPFragment;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.BooleanEvent;
import wlock.mobile.android.elephant.event.DefaultEvent;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.PayloadEvent;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.StringEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;

public class MainActivity extends SherlockFragmentActivity implements
		Subscriber {

	private EventBus eventBus;

	/**
	 * Holds the tab navigation that setupTabs fills and selectTab drives.
	 */
	private ActionBar actionBar;
	private ReminderNotifier notifier;

	private SilentModeController silentModeController;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Acquired before super.onCreate, which recreates saved fragments, and released in
		// onDestroy.
		ElephantDatabase.acquireInstance(this);
		super.onCreate(savedInstanceState);
		// Applies the stream choice from settings; onEvent repeats this when a SecondaryEvent
		// arrives.
		AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
		this.eventBus = EventBus.getInstance();
		this.notifier = ServiceLocator.getInstance().getReminderNotifier(this);
		this.silentModeController = ServiceLocator.getInstance().getSilentModeManager(this);
		// The notifier takes payload, default, boolean and string events. StringEvent also goes to
		// the silent-mode controller, and the activity itself listens for SecondaryEvent.
		this.eventBus.subscribe(this.notifier, PayloadEvent.class);
		this.eventBus.subscribe(this.notifier, DefaultEvent.class);
		this.eventBus.subscribe(this.notifier, BooleanEvent.class);
		this.eventBus.subscribe(this.silentModeController, StringEvent.class);
		this.eventBus.subscribe(this.notifier, StringEvent.class);
		this.eventBus.subscribe(this, SecondaryEvent.class);
		// With false, the XML defaults are written only if they have never been applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		setContentView(R.layout.main_activity);
		setupTabs(savedInstanceState);

		initAds();
	}

	@Override
	public void onPause() {
		// A pause that isn't finishing undoes the onResume increment, so leaving and returning
		// nets zero. For example, open +1, switch away −1, return +1, then exit via finish 0,
		// which leaves one counted launch.
		if (!isFinishing()) {
			ServiceLocator.getInstance().getReminderPreferences(this).decrementLaunchCounters();
		}
		// findViewById returns null when the layout has no bottomBanner, hence this null check and
		// the ones in onResume and onDestroy.
		if (this.bannerAd != null) {
			this.bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ServiceLocator.getInstance().getReminderPreferences(this).incrementLaunchCounters();
		if (this.bannerAd != null) {
			this.bannerAd.resume();
		}
		// Hands the volume helper this instance on every resume, so after recreation it holds the
		// current activity.
		ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
	}

	@Override
	public void onDestroy() {
		// Each pair mirrors a subscribe call in onCreate, with the same subscriber and the same
		// event class.
		this.eventBus.unsubscribe(this.notifier, PayloadEvent.class);
		this.eventBus.unsubscribe(this.notifier, DefaultEvent.class);
		this.eventBus.unsubscribe(this.notifier, BooleanEvent.class);
		this.eventBus.unsubscribe(this.silentModeController, StringEvent.class);
		this.eventBus.unsubscribe(this.notifier, StringEvent.class);
		this.eventBus.unsubscribe(this, SecondaryEvent.class);
		if (this.bannerAd != null) {
			this.bannerAd.destroy();
		}
		ElephantDatabase.release();
		super.onDestroy();
	}

	private void setupTabs(Bundle savedInstanceState) {
		this.actionBar = getSupportActionBar();
		this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(new ReminderFragment(), getString(R.string.reminder));
		addTab(new SilentModeFragment(), getString(R.string.silent_mode_behavior));
		addTab(new NightModeFragment(), getString(R.string.night_mode));
		addTab(new VIPFragment(), getString(R.string.vip));
		addTab(new IgnoreListFragment(), getString(R.string.ignore_list));
		// A restored index reselects the tab shown before recreation, defaulting to 0. Without
		// saved state, the first tab added stays selected.
		if (savedInstanceState != null) {
			selectTab(savedInstanceState.getInt("lastSelectedTabIndex", 0));
		}
	}

	private void selectTab(int index) {
		this.actionBar.setSelectedNavigationItem(index);
	}

	private void addTab(Fragment fragment, String label) {
		Tab tab = this.actionBar.newTab().setText(label);
		// The fragment's class name becomes its transaction tag, so each tab's fragment can be
		// found by class.
		FragmentTabListener tl = new FragmentTabListener(fragment, fragment.getClass().getName());
		tab.setTabListener(tl);
		this.actionBar.addTab(tab);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back by setupTabs under the same key.
		outState.putInt("lastSelectedTabIndex", getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void onEvent(Event event) {
		// Matches the exact class, so subclasses of SecondaryEvent are not handled.
		if (SecondaryEvent.class == event.getClass()) {
			AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
		}
	}

	private void initAds() {
		this.bannerAd = (AdView) findViewById(R.id.bottomBanner);
		// The interstitial is created and loaded here so that finish can show it later.
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(getString(R.string.main_interstitial_uid));
		AdsManager.getInstance().loadBanner(this.bannerAd);
		AdsManager.getInstance().loadInterstitial(this.interstitialAd);
	}

	@Override
	public void finish() {
		// The interstitial is marked done only if it actually showed, so it is retried on a later
		// finish; the feedback prompt is always marked done; other values do nothing. super.finish
		// always runs.
		int pendingAction = ServiceLocator.getInstance().getAdHelper(this).getPendingAction(this);
		switch (pendingAction) {
		case AdHelper.ACTION_INTERSTITIAL:
			if (AdsManager.getInstance().showInterstitial(this.interstitialAd)) {
				ServiceLocator.getInstance().getAdHelper(this).markActionDone(pendingAction);
			}
			break;
		case AdHelper.ACTION_FEEDBACK:
			ServiceLocator.getInstance().getAppConfig(this).recordDismissal(this);
			ServiceLocator.getInstance().getAdHelper(this).markActionDone(pendingAction);
			break;
		}
		super.finish();
	}
}
