/*
 * Tests the VIP and ignore-list tabs end to end: adding through the contact picker, refusing
 * duplicates, listing after a restart, and deleting through the context menu. It also checks the
 * load-error toast when a list's table is gone, and how MissedNotificationChecker weighs VIP,
 * ignored, unknown, starred and night-mode numbers. The restart is acted out with newProcess: the
 * system contacts vanish and are added again, while the app's stored entry is expected to remain.
 */
package wlock.mobile.android.elephant;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;


import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.notifier.MissedNotificationChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactListsTest extends AppTestCase {

    /** Adds, refuses the duplicate of, lists and deletes a picked contact on one list tab. */
    private void addRefuseListDelete(int tab, int addItem, int listId, int nameId, int deleteItem, String duplicateToast)
            throws Exception {
        MainActivity activity = startApp();
        selectTab(activity, tab);
        // The picker's result carries the contact URI as its data, as a real contact pick returns
        // it.
        Intent picked = new Intent().setData(addContact(7, "Bea", "5550107", false));
        // The same contact is picked twice; the first pick stores it and the second must be
        // refused with a toast.
        for (int i = 0; i < 2; i++) {
            clickMenu(activity, addItem);
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // receiveResult hands the picked contact to the activity as the answer to the recorded
            // ACTION_PICK.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
            idle();
        }
        // Only the latest toast is read, so this checks the refusal from the second pick.
        assertEquals(duplicateToast, ShadowToast.getTextOfLatestToast());

        // The restart drops the system tables but not the app's own list.
        newProcess();
        // The same id and number as before, so the stored entry resolves to Bea again.
        addContact(7, "Bea", "5550107", false);
        activity = startApp();
        selectTab(activity, tab);
        ListView list = (ListView) activity.findViewById(listId);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bea", ((TextView) list.getChildAt(0).findViewById(nameId)).getText().toString());

        // Row 0 is the first visible row, and with one entry it is the only one.
        clickContextMenu(activity, list, 0, deleteItem);
        assertEquals(0, list.getAdapter().getCount());
        // Leaving the tab and coming back reloads the list from storage, so this shows the delete
        // was saved and not only removed from the adapter.
        selectTab(activity, 0);
        selectTab(activity, tab);
        assertEquals(0, ((ListView) activity.findViewById(listId)).getAdapter().getCount());
    }

    @Test
    public void vipTabAddsRefusesListsAndDeletes() throws Exception {
        // Tab 3 is VIP.
        addRefuseListDelete(3, R.id.menu_vip_add, R.id.vipListView, R.id.vipListDisplayName, R.id.vip_context_delete,
                "The contact is already in the VIP list");
    }

    @Test
    public void ignoreListTabAddsRefusesListsAndDeletes() throws Exception {
        // Tab 4 is Ignore list.
        addRefuseListDelete(4, R.id.menu_ignore_list_add, R.id.ignoreListView, R.id.ignoreListDisplayName,
                R.id.ignore_context_delete, "The contact is already ignored");
    }

    @Test
    public void nightModeAndIgnoreListTabsShowTheLoadErrorWhenTheirTableCannotBeRead() throws Exception {
        // The lists load on a thread of their own, as on a phone.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        MainActivity activity = startApp();
        // The tables are dropped after startup, so the first load succeeded and only the loads
        // after each tab switch fail.
        ElephantDatabase.peekInstance(activity).getWritableDatabase().execSQL("DROP TABLE NIGHT_MODE");
        ElephantDatabase.peekInstance(activity).getWritableDatabase().execSQL("DROP TABLE IGNORED");
        // Tab 2 is Night mode and tab 4 is Ignore list.
        for (int tab : new int[] { 2, 4 }) {
            // Cleared first, so a toast left by the previous tab cannot satisfy the check.
            ShadowToast.reset();
            selectTab(activity, tab);
            assertEquals("tab " + tab, activity.getString(R.string.data_load_error), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds an SMS record with only a type and a number, the two fields the checker is given
     * here.
     */
    private static MissedDetails sms(String number) {
        MissedDetails details = new MissedDetails();
        details.setType(MissedDetails.TYPE_SMS);
        details.setPhoneNumber(number);
        return details;
    }

    @Test
    public void checkerDecidesForVipIgnoredUnknownAndNightModeNumbers() throws Exception {
        MainActivity activity = startApp();
        Uri vip = addContact(1, "Vip", "5550001", false);
        Uri ignored = addContact(2, "Ignored", "5550002", false);
        addContact(3, "Known", "5550003", false);
        addContact(4, "Star", "5550004", true);
        DaoFactory.createVipDao(activity).insertContact(vip);
        DaoFactory.createIgnoreListDao(activity).insertContact(ignored);
        // The VIP is also put on the ignore list, so the later checks show that VIP status wins.
        DaoFactory.createIgnoreListDao(activity).insertContact(vip);
        // Behaviour 1 with ringer choice 0, after which the phone is silent and its screen is off.
        silentModeFilter(activity, 1, 0);
        MissedNotificationChecker checker = ServiceLocator.getInstance().getMissedNotificationChecker(activity);

        // Reminder filter: the ignore list holds back all but VIPs; unknown numbers count only
        // when they are to be ignored.
        assertTrue(checker.shouldNotifyUser(sms("5550001")));
        assertFalse(checker.shouldNotifyUser(sms("5550002")));
        assertTrue(checker.shouldNotifyUser(sms("5550003")));
        // 5559999 matches no contact, so it counts as an unknown number.
        assertTrue(checker.shouldNotifyUser(sms("5559999")));
        ServiceLocator.getInstance().getSettings(activity).setIgnoreUnknownNumbers(true);
        assertFalse(checker.shouldNotifyUser(sms("5559999")));

        // An active night mode now holds back all but VIPs.
        addAllDayNightMode();
        assertTrue(checker.shouldNotifyUser(sms("5550001")));
        assertFalse(checker.shouldNotifyUser(sms("5550003")));

        // VIP-only filter: stored VIPs, and starred contacts while they count as VIP.
        setRinger(AudioManager.RINGER_MODE_NORMAL);
        silentModeFilter(activity, 2, 0);
        assertTrue(checker.shouldNotifyUser(sms("5550001")));
        // 5550004 is starred but not stored as a VIP.
        assertFalse(checker.shouldNotifyUser(sms("5550004")));
        ServiceLocator.getInstance().getSettings(activity).setTreatStarredAsVip(true);
        assertTrue(checker.shouldNotifyUser(sms("5550004")));
        // An empty number never passes the VIP-only filter.
        assertFalse(checker.shouldNotifyUser(sms("")));
    }
}
