/*
 * Base class for the app's Robolectric tests. Before every test, newProcess clears the app's
 * static singletons, moves the clock forward and sets the AsyncTask executor. It also builds one
 * in-memory SQLite database whose tables answer the contacts, SMS, MMS and call-log authorities
 * through SystemProviders. Tests seed those tables with addContact and addRow, then drive the UI
 * with startApp, selectTab, clickMenu and clickContextMenu, which all end by idling the main
 * looper so posted work and AsyncTask results land before the next assertion. A test may call
 * newProcess again to act out a restart; the system tables then come back new and empty.
 */
package wlock.mobile.android.elephant;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.notifier.NotifyService;
import wlock.mobile.android.elephant.notifier.RingtonePlayer;
import wlock.mobile.android.elephant.notifier.VibrationController;
import wlock.mobile.android.elephant.util.TimeUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs as a new process of the app, with the system's contacts, SMS, MMS and call-log
 * providers played by small tables.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The application under test, fetched again by every newProcess.
     */
    protected Application app;
    /**
     * The in-memory database behind all four system authorities. Tests write to it directly,
     * because the provider's own insert, update and delete always throw.
     */
    protected SQLiteDatabase system;

    /**
     * The steps run in order: statics are cleared first, so nothing created by the previous test
     * reaches this one through a singleton.
     */
    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps static fields from test to test; a process of the app starts without.
        for (Class<?> type : Arrays.<Class<?>>asList(ElephantDatabase.class, ServiceLocator.class, EventBus.class,
                RingtonePlayer.class, VibrationController.class)) {
            // Each listed class must declare a static field named instance; if one does not,
            // getDeclaredField throws and setup fails for every test.
            setStatic(type, "instance", null);
        }
        // The counter is found by name, like instance, so both field names in ElephantDatabase are
        // tied to this line.
        setStatic(ElephantDatabase.class, "instanceCount", 0);
        // The ORMLite helper cache and its private counter are cleared together, so the next
        // helper request starts from nothing.
        OpenHelperManager.setHelper(null);
        setStatic(OpenHelperManager.class, "instanceCount", 0);

        app = RuntimeEnvironment.getApplication();
        // A phone has been on for a while; Robolectric's clock starts near zero.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // Lists load in AsyncTasks; their background work runs at once, their results on idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new provider means a new in-memory database, so rows added before a second newProcess
        // are gone and must be added again.
        SystemProviders providers = new SystemProviders();
        system = providers.db;
        // One row holds both the contact and its number, so a lookup by id and a lookup by phone
        // number both read the same table.
        system.execSQL("CREATE TABLE contacts (_id INTEGER, lookup TEXT, display_name TEXT, sort_key TEXT,"
                + " photo_thumb_uri TEXT, starred INTEGER, number TEXT)");
        // The table names follow the rule in SystemProviders.query: the authority with dots turned
        // into underscores, then "_" and the URI's last segment. For example, sms/inbox becomes
        // sms_inbox.
        system.execSQL("CREATE TABLE sms_inbox (address TEXT, read INTEGER, seen INTEGER)");
        system.execSQL("CREATE TABLE mms_inbox (_id INTEGER, read INTEGER, seen INTEGER)");
        system.execSQL("CREATE TABLE mms_addr (msg_id INTEGER, address TEXT, type INTEGER)");
        system.execSQL("CREATE TABLE call_log_calls (number TEXT, type INTEGER, new INTEGER)");
        // One provider instance serves all four authorities; query tells them apart by authority.
        for (String authority : new String[] { "com.android.contacts", "sms", "mms", "call_log" }) {
            ShadowContentResolver.registerProviderInternal(authority, providers);
        }
    }

    /**
     * Reflection with setAccessible reaches private fields, and passing null as the target works
     * only for static fields. An int field accepts the boxed Integer 0 by unboxing it.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected Uri addContact(long id, String name, String number, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("lookup", "key" + id);
        values.put("display_name", name);
        values.put("sort_key", name);
        values.put("starred", starred ? 1 : 0);
        values.put("number", number);
        system.insert("contacts", null, values);
        return Uri.parse("content://com.android.contacts/contacts/" + id);
    }

    /**
     * Arguments alternate column, value, column, value; an odd count throws
     * ArrayIndexOutOfBoundsException. Every value is stored as text through String.valueOf, and
     * SQLite's INTEGER affinity turns numeric text such as "0" back into an integer.
     */
    protected void addRow(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        system.insert(table, null, values);
    }

    /** Installs an app of the given package that opens the intent. */
    protected void installAppFor(Intent intent, String packageName) {
        // Only the package and an activity name derived from it are filled in; that is enough for
        // the package manager to report one activity that handles the intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Tells Robolectric's media player how long a sound is, as a phone knows it. */
    protected void sound(Uri uri, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * Runs every task on the main looper's queue that is due now, including the onPostExecute of
     * AsyncTasks whose background part already ran in place.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startApp() {
        // setup() runs create, start, postCreate, resume and makes the activity visible; the idle
        // that follows delivers the list results queued during it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void selectTab(SherlockFragmentActivity activity, int index) {
        // The index counts tabs from 0 in the order that MainScreenTest checks, so 1 is the Silent
        // mode tab, 3 VIP and 4 Ignore list.
        activity.getSupportActionBar().setSelectedNavigationItem(index);
        idle();
    }

    /** Picks an item of the options menu, as a tap on it does. */
    protected static void clickMenu(Activity activity, int itemId) {
        // The RoboMenuItem carries only the id, so handlers that read more than getItemId see
        // default values.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
        idle();
    }

    /** Adds an active night mode that covers every hour of the week. */
    protected void addAllDayNightMode() throws Exception {
        NightMode always = new NightMode();
        always.setName("Always");
        always.setStatus(1);
        always.setDuration(TimeUtils.MILLIS_PER_DAY);
        DaoFactory.createNightModeDao(app).createNightMode(always, Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY,
                Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY));
    }

    /** Picks an item of a list row's context menu, as a long press and a tap on it do. */
    protected static void clickContextMenu(FragmentActivity activity, ListView list, int position, int itemId) {
        // getChildAt counts visible children, so position matches the adapter position only while
        // the list is scrolled to the top.
        View row = list.getChildAt(position);
        // True only when the fragment filled the context menu.
        assertTrue(row.performLongClick());
        // The menu info is built here and returned from an overridden getMenuInfo, so the handler
        // sees the row's view, its position and its adapter id just as a real long press would
        // give them.
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    /**
     * Chooses the silent mode behaviour and its ringer mode on the Silent mode tab, then silences
     * the phone and turns its screen off.
     */
    protected void silentModeFilter(MainActivity activity, int behaviour, int ringerMode) {
        // Tab 1 holds both spinners; selecting it first makes the views findable.
        selectTab(activity, 1);
        ((Spinner) activity.findViewById(R.id.silentModeSpinner)).setSelection(behaviour);
        ((Spinner) activity.findViewById(R.id.silentModeRingerModeSpinner)).setSelection(ringerMode);
        // Lets the spinners' selection callbacks, which Android can post, run before the ringer
        // changes.
        idle();
        // The silenced ringer plus an off screen are the state in which the chosen behaviour is
        // meant to apply.
        setRinger(AudioManager.RINGER_MODE_SILENT);
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setState(Display.STATE_OFF);
    }

    /** Changes the ringer mode, and the system tells the app. */
    protected void setRinger(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        // The broadcast that follows the change is sent by hand with the new mode as its extra, so
        // the app's receivers react; idle delivers it.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode));
        idle();
    }

    /** Runs the NotifyService start that the app asked for last, as Android does. */
    protected ServiceController<NotifyService> runStartedService() {
        // Each call takes one recorded service start off Robolectric's queue, so repeated calls
        // walk through the starts one by one.
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class, intent).create();
        // Flags 0 and start id 1 stand for a first, plain start.
        service.startCommand(0, 1);
        idle();
        return service;
    }

    /**
     * The system providers: contacts looked up by id or phone number, and the SMS, MMS and call-log
     * tables, each queried with the app's own selection.
     */
    static class SystemProviders extends ContentProvider {
        /**
         * create(null) makes a database that lives only in memory and only as long as this
         * provider.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Nothing to prepare: the database already exists once the provider is built.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            String table = uri.getAuthority().replace('.', '_') + "_" + path.get(path.size() - 1);
            List<String> allArgs = new ArrayList<String>();
            String where = selection;
            // For contacts the app's selection is dropped; the URI alone picks the row. For
            // example, .../phone_lookup/5550107 gives number = '5550107', and .../contacts/7 gives
            // _id = '7'.
            if ("com.android.contacts".equals(uri.getAuthority())) {
                table = "contacts";
                where = "phone_lookup".equals(path.get(0)) ? "number = ?" : "_id = ?";
                allArgs.add(uri.getLastPathSegment());
            } else if ("mms".equals(uri.getAuthority()) && "addr".equals(uri.getLastPathSegment())) {
                table = "mms_addr";
                where = "msg_id = ? AND " + selection;
                // The URI's argument goes first, because its placeholder comes first in the built
                // where clause.
                allArgs.add(path.get(0));
            }
            // The caller's arguments follow in their own order, so they line up with the
            // placeholders of the caller's selection.
            if (args != null) {
                allArgs.addAll(Arrays.asList(args));
            }
            return db.query(table, projection, where, allArgs.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only; tests fill its tables through the system field instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }
}
