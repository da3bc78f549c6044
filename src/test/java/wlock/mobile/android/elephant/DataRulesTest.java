/*
 * Checks data-layer rules without the UI. These cover NightModeDao's answer for moments in the
 * week, which SMS, MMS and call records the system-provider sources still report as missed, and
 * the Parcel round trip of MissedDetails. The sources read the in-memory tables that AppTestCase
 * registers, so each row added here is what the app's query sees.
 */
package wlock.mobile.android.elephant;

import android.os.Parcel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.orm.MissedDetails;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.util.TimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataRulesTest extends AppTestCase {

    /**
     * Moves the current date to the given weekday, hour and minute and zeroes the seconds and
     * milliseconds. The week comes from today's date and the default locale's first weekday, so
     * only day, hour and minute are fixed.
     */
    private static long at(int dayOfWeek, int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Both times go through TimeUtils.toMillisHM with 0 minutes. For example, create(dao, 22, 8,
     * MONDAY) spans Monday 22:00 to Tuesday 06:00.
     */
    private static NightMode create(NightModeDao dao, int fromHours, int hours, Integer... days) throws Exception {
        NightMode mode = new NightMode();
        mode.setName("Mode");
        mode.setStatus(1);
        mode.setStartTime(TimeUtils.toMillisHM(fromHours, 0));
        mode.setDuration(TimeUtils.toMillisHM(hours, 0));
        dao.createNightMode(mode, Arrays.asList(days));
        return mode;
    }

    @Test
    public void nightModeHoldsItsSpanOnItsDaysWhileActive() throws Exception {
        // No activity is started in this test, so the database instance is acquired directly
        // before a DAO is made.
        ElephantDatabase.acquireInstance(app);
        NightModeDao dao = DaoFactory.createNightModeDao(app);
        NightMode overnight = create(dao, 22, 8, Calendar.MONDAY);
        create(dao, 20, 4, Calendar.WEDNESDAY);

        // The start is inclusive: 21:59 is outside and 22:00 is inside.
        assertFalse(dao.isInNightMode(at(Calendar.MONDAY, 21, 59)));
        assertTrue(dao.isInNightMode(at(Calendar.MONDAY, 22, 0)));
        // The end is exclusive: 22:00 plus 8 hours is 06:00, so Tuesday 05:59 is inside and 06:00
        // is outside.
        assertTrue(dao.isInNightMode(at(Calendar.TUESDAY, 5, 59)));
        assertFalse(dao.isInNightMode(at(Calendar.TUESDAY, 6, 0)));
        // The overnight mode starts only on Monday, so Tuesday evening is free.
        assertFalse(dao.isInNightMode(at(Calendar.TUESDAY, 22, 30)));
        // Ending at midnight gives no span into the next day.
        assertTrue(dao.isInNightMode(at(Calendar.WEDNESDAY, 23, 59)));
        assertFalse(dao.isInNightMode(at(Calendar.THURSDAY, 0, 0)));

        // Status 0 switches the mode off, so its span stops counting.
        dao.updateStatus(overnight.getId(), 0);
        assertFalse(dao.isInNightMode(at(Calendar.MONDAY, 23, 0)));
        // The week wraps: Saturday's night goes on into Sunday.
        create(dao, 23, 2, Calendar.SATURDAY);
        assertTrue(dao.isInNightMode(at(Calendar.SUNDAY, 0, 30)));
    }

    /**
     * Also asserts each record's type. A hidden record is listed as "hidden", so the count and
     * order of hidden entries show too.
     */
    private static List<String> numbers(List<MissedDetails> missed, String type) {
        List<String> numbers = new ArrayList<String>();
        for (MissedDetails details : missed) {
            assertEquals(type, details.getType());
            numbers.add(details.getHidden() ? "hidden" : details.getPhoneNumber());
        }
        return numbers;
    }

    @Test
    public void sourcesReadWhatIsStillMissed() {
        // A is unread but seen, B is unread and unseen, and C is read.
        addRow("sms_inbox", "address", "A", "read", 0, "seen", 1);
        addRow("sms_inbox", "address", "B", "read", 0, "seen", 0);
        addRow("sms_inbox", "address", "C", "read", 1, "seen", 1);
        // Message 5 is unread and unseen with two address rows; message 6 is unread but seen and
        // has no address rows.
        addRow("mms_inbox", "_id", 5, "read", 0, "seen", 0);
        addRow("mms_addr", "msg_id", 5, "address", "me", "type", 151);
        addRow("mms_addr", "msg_id", 5, "address", "X", "type", 137);
        addRow("mms_inbox", "_id", 6, "read", 0, "seen", 1);
        // N1 is new with type 3, N2 is not new, N3 has type 1, and the last call has an empty
        // number.
        addRow("call_log_calls", "number", "N1", "type", 3, "new", 1);
        addRow("call_log_calls", "number", "N2", "type", 3, "new", 0);
        addRow("call_log_calls", "number", "N3", "type", 1, "new", 1);
        addRow("call_log_calls", "number", "", "type", 3, "new", 1);

        Object resolver = app.getContentResolver();
        // With false, every unread message counts (A and B); with true, only the unseen one (B)
        // does.
        assertEquals(Arrays.asList("A", "B"), numbers(DaoFactory.createByType(1, resolver).getMissedDetails(false), MissedDetails.TYPE_SMS));
        assertEquals(Arrays.asList("B"), numbers(DaoFactory.createByType(1, resolver).getMissedDetails(true), MissedDetails.TYPE_SMS));
        // Of message 5's two address rows only X, the one with type 137, is reported. Message 6,
        // which has no address row, comes out hidden.
        assertEquals(Arrays.asList("X", "hidden"), numbers(DaoFactory.createByType(2, resolver).getMissedDetails(false), MissedDetails.TYPE_MMS));
        assertEquals(Arrays.asList("X"), numbers(DaoFactory.createByType(2, resolver).getMissedDetails(true), MissedDetails.TYPE_MMS));
        // Only N1 and the empty-number call are reported, the latter as hidden; N2 and N3 are left
        // out.
        assertEquals(Arrays.asList("N1", "hidden"), numbers(DaoFactory.createByType(3, resolver).getMissedDetails(true), MissedDetails.TYPE_CALL));
    }

    @Test
    public void missedDetailsSurviveTheParcelToNotifyService() {
        // hidden is never set, so the null check below shows that an unset value stays null
        // through the parcel.
        MissedDetails details = new MissedDetails();
        details.setPhoneNumber("5550100");
        details.setType(MissedDetails.TYPE_CALL);
        Parcel parcel = Parcel.obtain();
        details.writeToParcel(parcel, 0);
        // The read position must go back to 0, or createFromParcel would start reading past what
        // was just written.
        parcel.setDataPosition(0);
        MissedDetails read = MissedDetails.CREATOR.createFromParcel(parcel);
        assertEquals("5550100", read.getPhoneNumber());
        assertEquals(MissedDetails.TYPE_CALL, read.getType());
        assertNull(read.getHidden());
        parcel.recycle();
    }
}
