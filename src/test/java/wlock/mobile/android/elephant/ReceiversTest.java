/*
 * Sends system broadcasts into the app under Robolectric: boot, SMS, typed MMS push, phone state,
 * ringer changes and audio becoming noisy. Each test then checks what follows: scheduled alarms,
 * NotifyService stopping itself or playing, audio focus, vibration, dialogs and toasts.
 * AppTestCase helpers set a sound, open the app, add contacts and turn on a silent mode filter,
 * and runStartedService hands back the started NotifyService for inspection. Audio focus and
 * vibration are read from the AudioManager and Vibrator shadows, so a null last focus request
 * means no focus was asked for.
 */
package wlock.mobile.android.elephant;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import wlock.mobile.android.elephant.appnodes.MainActivity;
import wlock.mobile.android.elephant.appnodes.silentmode.SilentModeDialogActivity;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.notifier.NotifyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReceiversTest extends AppTestCase {

    /** A GSM SMS-DELIVER from +31641600986. */
    private static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private ShadowAudioManager.AudioFocusRequest lastFocus() {
        return shadowOf(audio()).getLastAudioFocusRequest();
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Turns the hex constant into bytes, two hex digits per byte, so 2n characters give n bytes. A
     * pair such as "FF" parses to 255 and the cast makes it -1. The bytes are then broadcast as
     * the single PDU of an SMS_RECEIVED intent.
     */
    private void receiveSms() {
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
        idle();
    }

    /**
     * Called twice within one test, so each write pairs acquireInstance with release of the
     * database.
     */
    private void setRunOnReboot(boolean on) {
        ElephantDatabase.acquireInstance(app);
        ServiceLocator.getInstance().getSettings(app).setRunOnReboot(on);
        ElephantDatabase.release();
    }

    @Test
    public void bootRestartsAnActiveReminderOnlyWithRunOnReboot() {
        // The reminder is marked active with a 5-minute interval in the default preferences before
        // any boot broadcast is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.spkey_reminder_active), true)
                .putInt(app.getString(R.string.spkey_notify_interval_m), 5).commit();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        setRunOnReboot(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With run-on-reboot off, the boot broadcast must schedule nothing.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        setRunOnReboot(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // 310 000 ms is the stored 5 × 60 000 ms plus 10 000 ms.
        assertEquals(310000L, shadowOf(alarmManager).peekNextScheduledAlarm().interval);
    }

    @Test
    public void incomingSmsPlaysAndVibratesUnlessTheSenderIsIgnored() throws Exception {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        // The sender of the PDU is put on the ignore list with id 1, so the first SMS must end
        // with the service stopping itself and taking no audio focus.
        DaoFactory.createIgnoreListDao(activity).insertContact(addContact(1, "Ann", "+31641600986", false));
        silentModeFilter(activity, 1, 2);

        receiveSms();
        assertTrue(shadowOf(runStartedService().get()).isStoppedBySelf());
        assertNull(lastFocus());

        // Once that contact is deleted, the same SMS takes focus on STREAM_MUSIC and vibrates.
        DaoFactory.createIgnoreListDao(activity).deleteById(1);
        receiveSms();
        assertFalse(shadowOf(runStartedService().get()).isStoppedBySelf());
        assertEquals(AudioManager.STREAM_MUSIC, lastFocus().streamType);
        assertTrue(vibrating());
    }

    @Test
    public void incomingMmsVibratesInVibrateMode() throws Exception {
        MainActivity activity = startApp();
        silentModeFilter(activity, 1, 1);

        // Robolectric's receivers drop the data type of the manifest's filter, so the receivers
        // that the package manager resolves for the typed push get it, as on a phone.
        Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                .setType("application/vnd.wap.mms-message").putExtra("data", new byte[] { 1 });
        // Each resolved receiver class is instantiated by reflection and called directly with the
        // typed intent, which needs a public no-argument constructor on every such receiver.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(push, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, push);
        }
        idle();
        // The service keeps running and vibrates, but takes no audio focus.
        ServiceController<NotifyService> service = runStartedService();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(vibrating());
        assertNull(lastFocus());
    }

    @Test
    public void incomingCallRingsUntilThePhoneIsIdle() {
        sound(Settings.System.DEFAULT_RINGTONE_URI, 3000);
        MainActivity activity = startApp();
        silentModeFilter(activity, 1, 0);

        // While ringing, focus is requested with AUDIOFOCUS_GAIN and is not abandoned.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100"));
        idle();
        ServiceController<NotifyService> service = runStartedService();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, lastFocus().durationHint);
        assertNull(shadowOf(audio()).getLastAbandonedAudioFocusListener());

        // The idle state stops NotifyService, but the focus is given up only once the service is
        // destroyed.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNotNull(shadowOf(audio()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void silencingShowsTheDialogUntilItIsTurnedOff() {
        MainActivity activity = startApp();
        silentModeFilter(activity, 1, 0);
        // Turning the filter on starts SilentModeDialogActivity, read from the application's
        // started activities.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(SilentModeDialogActivity.class.getName(), dialog.getComponent().getClassName());

        SilentModeDialogActivity shown = Robolectric.buildActivity(SilentModeDialogActivity.class, dialog).setup().get();
        ((CheckBox) shown.findViewById(R.id.silentModeDialogDontShowAgainCB)).setChecked(true);
        shown.onClickOk(null);
        assertTrue(shown.isFinishing());

        // Ringer goes to normal and back to silent to set off the filter a second time.
        setRinger(AudioManager.RINGER_MODE_NORMAL);
        setRinger(AudioManager.RINGER_MODE_SILENT);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Elephant: Silent mode filter is active", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void becomingNoisyHalvesTheMusicWhileAMessagePlaysOnIt() {
        sound(Settings.System.DEFAULT_NOTIFICATION_URI, 1500);
        MainActivity activity = startApp();
        silentModeFilter(activity, 1, 0);
        receiveSms();
        runStartedService();
        // Music is set to its maximum, and the noisy broadcast must bring it to max / 2 with
        // integer division; for example, a maximum of 15 would become 7.
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(max / 2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
