/*
 * Checks the reminder switch on the main screen. Turning it on saves the interval from the minute
 * and second wheels as a repeating alarm, and refuses notification sounds that are too long or
 * cannot be read. fireAlarm takes the next scheduled alarm from the AlarmManager shadow and starts
 * NotifyService with the intent saved in its PendingIntent, so it must run after the switch has
 * scheduled one. The last test follows the Night mode and silent mode indicators across tabs.
 */
package wlock.mobile.android.elephant;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.notifier.NotifyService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestCase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Clicks the on/off toggle and returns it so the caller can check whether it stayed on; a
     * refused sound leaves it unchecked.
     */
    private ToggleButton switchOn(MainActivity activity) {
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.onOfftoggleButton);
        toggle.performClick();
        idle();
        return toggle;
    }

    @Test
    public void toggleSavesTheIntervalOfTheWheels() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        ((WheelView) activity.findViewById(R.id.minsWheel)).setCurrentItem(2, false);
        ((WheelView) activity.findViewById(R.id.secsWheel)).setCurrentItem(30, false);

        assertTrue(switchOn(activity).isChecked());
        assertEquals(150000L, alarms().peekNextScheduledAlarm().interval);
        assertEquals("Reminder on, every 0 h 2 m 30 s", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragOnAWheelWhileOnSavesTheNewInterval() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        switchOn(activity);
        WheelView secs = (WheelView) activity.findViewById(R.id.secsWheel);

        long now = SystemClock.uptimeMillis();
        // The drag goes from y 500 up to y -5000, far past the wheel's end, while the reminder is
        // already on.
        secs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
        secs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, -5000, 0));
        secs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, -5000, 0));
        idle();

        // The drag stops at the wheel's last item.
        assertEquals(59, secs.getCurrentItem());
        // With the minutes left at 0, 59 s gives 59 000 ms, saved without toggling again.
        assertEquals(59000L, alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void toggleRefusesASoundAtTheLimitOrUnreadable() {
        // An 8 500 ms sound is refused because the limit itself is not allowed, and no alarm is
        // scheduled.
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 8500);
        MainActivity activity = startApp();
        assertFalse(switchOn(activity).isChecked());
        assertEquals("The notification sound must be shorter than 8.5 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(alarms().peekNextScheduledAlarm());

        // Robolectric's player knows no other sound, so this one cannot be read.
        ServiceLocator.getInstance().getSettings(app).setNotificationUri("content://media/internal/audio/media/999");
        assertFalse(switchOn(activity).isChecked());
        assertEquals("Could not read the notification sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmRemindsOfMissedCallsOnlyWhileThereAreSome() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        switchOn(startApp());
        // The display is set off for both alarm runs below.
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setState(Display.STATE_OFF);

        // With no missed call yet, the service stops itself.
        ServiceController<NotifyService> service = fireAlarm();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // One row of type 3, the call log's missed-call type, with new set to 1.
        addRow("call_log_calls", "number", "5550100", "type", 3, "new", 1);
        service = fireAlarm();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The foreground notification uses the default notification sound and a vibrate pattern of
        // no delay followed by 1 000 ms.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);
        assertArrayEquals(new long[] { 0, 1000 }, notification.vibrate);
    }

    @Test
    public void indicatorsShowNightModeAndSilentModeFilter() throws Exception {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        switchOn(activity);
        // The indicator is hidden before any night mode exists.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nmIndicatorView).getVisibility());
        addAllDayNightMode();
        selectTab(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.smfIndicatorViewNightMode).getVisibility());

        // Turning the filter on shows the night mode indicator on tab 0 and hides the filter
        // indicator on tab 2.
        silentModeFilter(activity, 1, 0);
        selectTab(activity, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nmIndicatorView).getVisibility());
        selectTab(activity, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.smfIndicatorViewNightMode).getVisibility());
    }

    /**
     * Builds NotifyService from the intent saved in the next scheduled alarm, creates it and
     * delivers one start command with flags 0 and start id 1.
     */
    private ServiceController<NotifyService> fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        ServiceController<NotifyService> service = Robolectric
                .buildService(NotifyService.class, shadowOf(alarm.operation).getSavedIntent()).create();
        service.startCommand(0, 1);
        idle();
        return service;
    }
}
