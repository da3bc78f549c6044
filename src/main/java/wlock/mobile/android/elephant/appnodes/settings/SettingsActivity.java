/*
 * Hosts the settings screen as a preference activity, the path chosen for Android versions before
 * 3.0. It inflates the preference XML and builds a SettingsManager over itself as SettingsHost. It
 * ties the manager's two listener pairs to the lifecycle: preference-screen listeners run from
 * onCreate to onDestroy, and value listeners from onResume to onPause. It also holds a database
 * instance for its lifetime and re-applies the notification volume stream whenever a
 * SecondaryEvent arrives.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.ActionBarUtils;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

@SuppressWarnings ("deprecation")
public class SettingsActivity extends SherlockPreferenceActivity
        implements SettingsHost, Subscriber {
    private static final String TAG = SettingsActivity.class.getName();

    private SettingsManager settingsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "Creating settings activity (Android version < 3.0).");

        super.onCreate(savedInstanceState);

        // Balanced by ElephantDatabase.release() in onDestroy.
        ElephantDatabase.acquireInstance(this);
        AudioUtils.useNotificationVolumeStream(this,
                ServiceLocator.getInstance().getSettings(this));

        ActionBarUtils.enableHomeUp(this);

        addPreferencesFromResource(R.xml.preferences);

        // Must follow addPreferencesFromResource, since the SettingsManager constructor looks up
        // every preference by key and casts it, which needs the inflated screen.
        settingsManager = new SettingsManager(this);
        settingsManager.registerPrefsListeners();
        EventBus.getInstance().subscribe(this, SecondaryEvent.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        ServiceLocator.getInstance().getVolumeHelper(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceLocator.getInstance().getVolumeHelper(this).activityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stream-switch checkbox is re-read from stored state on each resume, before the value
        // listeners are attached again.
        settingsManager.refreshStreamSwitch();
        settingsManager.registerListeners();

        ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        settingsManager.unregisterListeners();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Undoes registerPrefsListeners and the event subscription before releasing the database
        // and calling super.
        settingsManager.unregisterPrefsListeners();
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        ElephantDatabase.release();
        super.onDestroy();
    }

    @Override
    public void onEvent(Event event) {
        Class<? extends Event> eventType = event.getClass();
        // An exact class comparison, so subclasses of SecondaryEvent do not trigger the stream
        // update.
        if (SecondaryEvent.class == eventType) {
            AudioUtils.useNotificationVolumeStream(this,
                    ServiceLocator.getInstance().getSettings(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean informed = false;
        switch (item.getItemId()) {
            // The action bar's home button closes this screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                informed = true;
                break;
            default:
                informed = super.onOptionsItemSelected(item);
        }
        return informed;
    }
}
