/*
 * Activity that hosts SettingsFragment for Android 3.0 and later, while the fragment owns the
 * SettingsManager and its listeners. It holds a database instance from onCreate until onDestroy,
 * sets the notification volume stream and places the fragment over the content area. It re-applies
 * the stream whenever a SecondaryEvent is published. The volume helper is told about start and
 * stop and gets this activity as its context on each resume.
 */
package wlock.mobile.android.elephant.appnodes.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import wlock.mobile.android.elephant.appnodes.ui.ActionBarUtils;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragmentContainerActivity extends SherlockActivity
        implements Subscriber {
    private static final String TAG = SettingsFragmentContainerActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "Creating settings fragment activity (Android version >= 3.0).");

        super.onCreate(savedInstanceState);

        ElephantDatabase.acquireInstance(this);
        AudioUtils.useNotificationVolumeStream(this,
                ServiceLocator.getInstance().getSettings(this));

        ActionBarUtils.enableHomeUp(this);

        // replace puts the fragment into android.R.id.content, the activity's root content area,
        // so no layout file is needed.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        // Subscribed after the fragment transaction is committed; unsubscribed in onDestroy before
        // the database is released.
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

        ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        ElephantDatabase.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean informed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                informed = true;
                break;
            default:
                informed = super.onOptionsItemSelected(item);
        }
        return informed;
    }

    @Override
    public void onEvent(Event event) {
        Class<? extends Event> eventType = event.getClass();
        // Exact class match, as in SettingsActivity; subclasses of SecondaryEvent are ignored.
        if (SecondaryEvent.class == eventType) {
            AudioUtils.useNotificationVolumeStream(this,
                    ServiceLocator.getInstance().getSettings(this));
        }
    }
}
