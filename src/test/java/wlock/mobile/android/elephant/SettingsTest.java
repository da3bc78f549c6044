/*
 * Opens settings from the main menu, reaches the PreferenceFragment it hosts and taps preferences
 * the way a user would. The tests then check the stored values through ServiceLocator and their
 * effects on toasts, logs, notifications and the main tabs. Taps go through the fragment's
 * ListView rows rather than setting values directly, so each preference's own click and change
 * handling runs.
 */
package wlock.mobile.android.elephant;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.appnodes.help.HelpActivity;
import wlock.mobile.android.elephant.appnodes.settings.SettingsFragmentContainerActivity;
import wlock.mobile.android.elephant.core.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    /**
     * The fragment is looked up under android.R.id.content only after idle(), then cast to
     * PreferenceFragment.
     */
    private PreferenceFragment openSettings(MainActivity activity) {
        clickMenu(activity, R.id.menu_main_settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SettingsFragmentContainerActivity settings =
                Robolectric.buildActivity(SettingsFragmentContainerActivity.class, started).setup().get();
        idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(PreferenceFragment settings, int key) {
        Preference preference = settings.findPreference(settings.getString(key));
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    @Test
    public void settingsFindEveryPreferenceAndTheStreamHelpOpensItsPage() {
        PreferenceFragment settings = openSettings(startApp());
        int[] keys = { R.string.spkey_reminder_sms, R.string.spkey_reminder_mms, R.string.spkey_reminder_calls,
                R.string.spkey_reminder_when_screen_on, R.string.spkey_run_on_reboot, R.string.spkey_sound_and_vibration,
                R.string.spkey_notification_uri, R.string.spkey_stream_switch_dialog, R.string.spkey_smf_audio_stream,
                R.string.spkey_treat_starred_as_vip, R.string.spkey_ignore_uknown_numbers, R.string.spkey_show_status_icon,
                R.string.spkey_google_analytics };
        for (int key : keys) {
            // The key string is the failure message, so a missing preference is named in the
            // report.
            assertNotNull(settings.getString(key), settings.findPreference(settings.getString(key)));
        }
        assertNull(settings.findPreference(settings.getString(R.string.spgkey_debug)));
        Preference stream = settings.findPreference(settings.getString(R.string.spkey_smf_audio_stream));
        assertEquals("Music", stream.getSummary());

        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // A row view is built for the stream preference and its help button clicked; the started
        // intent must open HelpActivity on the bundled help page.
        stream.getView(null, list).findViewById(R.id.smfHelpButton).performClick();
        Intent help = shadowOf(settings.getActivity()).getNextStartedActivity();
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("file:///android_asset/HelpSMFAudioStream.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.helpWebView)).getLastLoadedUrl());
    }

    @Test
    public void remindWhenScreenOnClearsTheActiveFlag() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        activity.findViewById(R.id.onOfftoggleButton).performClick();
        // Switching the reminder on marks it active first, so the later false shows the setting
        // cleared it.
        assertTrue(ServiceLocator.getInstance().getReminderPreferences(app).isReminderActive());

        tap(openSettings(activity), R.string.spkey_reminder_when_screen_on);
        assertTrue(ServiceLocator.getInstance().getSettings(app).isReminderWhenScreenOn());
        assertFalse(ServiceLocator.getInstance().getReminderPreferences(app).isReminderActive());
    }

    @Test
    public void theLastReminderTypeCannotBeUnchecked() {
        PreferenceFragment settings = openSettings(startApp());
        // MMS and calls are tapped off first, so tapping SMS would leave none on. That tap is
        // refused with a toast, SMS stays on and calls stay off.
        tap(settings, R.string.spkey_reminder_mms);
        tap(settings, R.string.spkey_reminder_calls);
        tap(settings, R.string.spkey_reminder_sms);
        assertEquals("At least one of SMS, MMS and calls must stay on", ShadowToast.getTextOfLatestToast());
        assertTrue(ServiceLocator.getInstance().getSettings(app).isSmsReminder());
        assertFalse(ServiceLocator.getInstance().getSettings(app).isCallReminder());
    }

    @Test
    public void analyticsSwitchTurnsTheLogLinesOnAndOff() {
        MainActivity activity = startApp();
        assertFalse(ShadowLog.getLogsForTag(VolumeHelper.TAG).isEmpty());
        PreferenceFragment settings = openSettings(activity);

        tap(settings, R.string.spkey_google_analytics);
        // Logs are cleared after the tap, so only what the switch to tab 2 writes is counted, and
        // with analytics off that is nothing.
        ShadowLog.clear();
        selectTab(activity, 2);
        assertTrue(ShadowLog.getLogsForTag(VolumeHelper.TAG).isEmpty());

        // The count of 2 covers every line since the clear, from this second tap and the switch to
        // tab 3.
        tap(settings, R.string.spkey_google_analytics);
        selectTab(activity, 3);
        assertEquals(2, ShadowLog.getLogsForTag(VolumeHelper.TAG).size());
    }

    @Test
    public void chosenSilentModeStreamIsStoredAndShown() {
        MainActivity activity = startApp();
        PreferenceFragment settings = openSettings(activity);
        tap(settings, R.string.spkey_smf_audio_stream);
        // Item 0 of the stream dialog is the alarm stream, shown as Alarm, and tab 1 then shows
        // the alarm volume bar.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(AudioManager.STREAM_ALARM, ServiceLocator.getInstance().getSettings(app).getSmfAudioStream());
        assertEquals("Alarm", settings.findPreference(settings.getString(R.string.spkey_smf_audio_stream)).getSummary());

        selectTab(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.silentModeAlarmVolumeSeekBar).getVisibility());
    }

    @Test
    public void pickedNotificationSoundIsStored() {
        PreferenceFragment settings = openSettings(startApp());
        tap(settings, R.string.spkey_notification_uri);
        Intent picker = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picker answers with RESULT_OK and the picked URI, which must be stored in its string
        // form.
        shadowOf(settings.getActivity()).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), ServiceLocator.getInstance().getSettings(app).getNotificationUri());
    }

    @Test
    public void statusIconSwitchHidesAndShowsTheReminderNotification() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        activity.findViewById(R.id.onOfftoggleButton).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 shows the interval, 0 h 0 m 10 s, since the wheels were not touched
        // before switching on.
        assertEquals("0 h 0 m 10 s", shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString());

        PreferenceFragment settings = openSettings(activity);
        // Each tap toggles the status icon preference: the first removes notification 1 and the
        // second posts it again.
        tap(settings, R.string.spkey_show_status_icon);
        assertNull(shadowOf(notifications).getNotification(1));
        tap(settings, R.string.spkey_show_status_icon);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
