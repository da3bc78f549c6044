/*
 * Drives the Night mode tab of MainActivity under Robolectric and checks the list, the stored
 * NightMode and its intervals. Modes are added or edited in AddNightModeActivity, whose result is
 * handed back to the tab, or written straight through NightModeDao. The form must be built from
 * the Intent the tab started, because save delivers the result against that same Intent. Tests
 * that write through the DAO leave the tab and come back to it before reading the list, so the
 * list is read again after the direct write.
 */
package wlock.mobile.android.elephant;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.appnodes.nightmode.AddNightModeActivity;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NightModeTest extends AppTestCase {

    /**
     * Opens the app and selects tab index 2, which every test here uses as the Night mode tab.
     */
    private MainActivity nightModeTab() {
        MainActivity activity = startApp();
        selectTab(activity, 2);
        return activity;
    }

    private ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.nightmodeListView);
    }

    /**
     * Sets a time the way a user would: the click on the field opens a TimePickerDialog, which is
     * fetched after idle() as the latest dialog shown. Its positive button is then clicked, and
     * the second idle() lets that confirmation reach the form before the caller goes on.
     */
    private static void setTime(AddNightModeActivity form, int field, int hours, int minutes) {
        form.findViewById(field).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hours, minutes);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the form and hands its result to the Night mode tab. */
    private static void save(MainActivity activity, Intent started, AddNightModeActivity form) {
        // onClickOk must end with RESULT_OK, and that result intent is then delivered to the tab
        // as the answer to started, the Intent that launched the form.
        form.onClickOk(null);
        ShadowActivity shadow = shadowOf(form);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadow.getResultIntent());
        idle();
    }

    /**
     * Stores an active mode through the DAO without the form: it starts at fromHour:00, lasts the
     * given hours and runs on Monday and Friday. For example, sleep(a, 22, 8) runs from 22:00 to
     * 06:00. Later code reads the id from the returned object.
     */
    private NightMode sleep(MainActivity activity, int fromHour, int hours) throws Exception {
        NightMode mode = new NightMode();
        mode.setName("Sleep");
        mode.setStatus(1);
        mode.setStartTime(TimeUtils.toMillisHM(fromHour, 0));
        mode.setDuration(TimeUtils.toMillisHM(hours, 0));
        DaoFactory.createNightModeDao(activity).createNightMode(mode, Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY));
        return mode;
    }

    @Test
    public void addValidatesTheFormAndAFreshStartListsTheMode() throws Exception {
        MainActivity activity = nightModeTab();
        clickMenu(activity, R.id.menu_night_mode_add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddNightModeActivity form = Robolectric.buildActivity(AddNightModeActivity.class, started).setup().get();

        // An empty form is refused first for the missing times, then, once the times are set, for
        // the missing day, and the form stays open after the second refusal.
        form.onClickOk(null);
        assertEquals("Set both the start and the end time", ShadowToast.getTextOfLatestToast());
        setTime(form, R.id.addNmFromEditView, 22, 0);
        // 22:00 to 06:30 crosses midnight: 2 h up to midnight plus 6 h 30 m after it gives the 8 h
        // 30 m duration checked after the restart.
        setTime(form, R.id.addNmToEditView, 6, 30);
        form.onClickOk(null);
        assertEquals("Pick at least one day of the week", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.addNmTitleEditText)).setText("Sleep");
        ((ToggleButton) form.findViewById(R.id.addNmMondayToggle)).setChecked(true);
        save(activity, started, form);
        assertEquals(1, list(activity).getAdapter().getCount());

        // After newProcess the tab is opened again, so the single row, its title and its 8 h 30 m
        // duration are read back from what was saved rather than from the earlier list.
        newProcess();
        ListView list = list(nightModeTab());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sleep", ((TextView) list.getChildAt(0).findViewById(R.id.nightmodeTitle)).getText().toString());
        NightMode stored = (NightMode) list.getAdapter().getItem(0);
        assertEquals(TimeUtils.toMillisHM(8, 30), stored.getDuration());
    }

    @Test
    public void editAndTapAreStored() throws Exception {
        MainActivity activity = nightModeTab();
        // Mode at 22:00 for 8 h on Monday and Friday, stored with status 1.
        NightMode mode = sleep(activity, 22, 8);
        selectTab(activity, 0);
        selectTab(activity, 2);
        ListView list = list(activity);

        // A tap on the row flips the stored status from 1 to 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NightModeDao dao = DaoFactory.createNightModeDao(activity);
        assertEquals(Integer.valueOf(0), dao.getNightMode(mode.getId()).getStatus());

        clickContextMenu(activity, list, 0, R.id.menu_nm_context_edit);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddNightModeActivity form = Robolectric.buildActivity(AddNightModeActivity.class, started).setup().get();
        EditText title = (EditText) form.findViewById(R.id.addNmTitleEditText);
        assertEquals("Sleep", title.getText().toString());
        // The edit form opens filled in from the stored mode, Friday included; the name is then
        // changed and Friday unchecked before saving.
        assertTrue(((ToggleButton) form.findViewById(R.id.addNmFridayToggle)).isChecked());
        title.setText("Nap");
        ((ToggleButton) form.findViewById(R.id.addNmFridayToggle)).setChecked(false);
        save(activity, started, form);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Nap", ((NightMode) list.getAdapter().getItem(0)).getName());
        // Monday's span 0 and its span 1 into Tuesday are left.
        assertEquals(2, dao.getNightMode(mode.getId()).getIntervals().size());
    }

    @Test
    public void aModeEndingAtMidnightKeepsThatEndThroughAnEdit() throws Exception {
        // The 24-hour setting makes the end time print as 00:00 instead of in 12-hour form.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        MainActivity activity = nightModeTab();
        // The mode is rewritten to start at 20:00 and last 4 h on Monday only, so it ends exactly
        // at midnight.
        NightMode mode = sleep(activity, 22, 8);
        mode.setStartTime(TimeUtils.toMillisHM(20, 0));
        mode.setDuration(TimeUtils.toMillisHM(4, 0));
        DaoFactory.createNightModeDao(activity).updateNightMode(mode, Arrays.asList(Calendar.MONDAY));
        selectTab(activity, 0);
        selectTab(activity, 2);
        ListView list = list(activity);
        assertEquals("00:00", ((TextView) list.getChildAt(0).findViewById(R.id.nightmodeTo)).getText().toString());

        clickContextMenu(activity, list, 0, R.id.menu_nm_context_edit);
        Intent started = shadowOf(activity).getNextStartedActivity();
        AddNightModeActivity form = Robolectric.buildActivity(AddNightModeActivity.class, started).setup().get();
        // The end picker is opened and confirmed without a change. The stored duration must still
        // be 4 h, that is from 20:00 to the following 00:00.
        form.findViewById(R.id.addNmToEditView).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        save(activity, started, form);
        assertEquals(TimeUtils.toMillisHM(4, 0), DaoFactory.createNightModeDao(activity).getNightMode(mode.getId()).getDuration());
    }

    @Test
    public void deleteRemovesTheModeAndItsIntervals() throws Exception {
        MainActivity activity = nightModeTab();
        sleep(activity, 22, 8);
        selectTab(activity, 0);
        selectTab(activity, 2);

        // Deleting from the context menu must empty the list and the mode table, and the
        // NIGHT_MODE_INTERVAL table as well, which is queried directly so that the check does not
        // go through the DAO.
        clickContextMenu(activity, list(activity), 0, R.id.menu_nm_context_delete);
        assertEquals(0, list(activity).getAdapter().getCount());
        NightModeDao dao = DaoFactory.createNightModeDao(activity);
        assertTrue(dao.getAllNightModes().isEmpty());
        Cursor intervals = ElephantDatabase.peekInstance(app).getReadableDatabase()
                .rawQuery("SELECT * FROM NIGHT_MODE_INTERVAL", null);
        assertEquals(0, intervals.getCount());
        intervals.close();
    }
}
