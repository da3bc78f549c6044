/*
 * Opens two screens directly: the silent mode dialog started while the keyguard is in restricted
 * input mode, and the pre-Honeycomb SettingsActivity, which looks preferences up through the
 * deprecated activity-level findPreference.
 */
package wlock.mobile.android.elephant;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import wlock.mobile.android.elephant.appnodes.silentmode.SilentModeLockedActivity;
import wlock.mobile.android.elephant.appnodes.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestCase {

    @Test
    public void lockedPhoneGetsTheDialogThatShowsOverTheLockScreen() {
        // Restricted input mode makes the phone count as locked, and the filter then starts
        // SilentModeLockedActivity.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        silentModeFilter(startApp(), 2, 0);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SilentModeLockedActivity.class.getName(), started.getComponent().getClassName());

        SilentModeLockedActivity dialog = Robolectric.buildActivity(SilentModeLockedActivity.class, started).setup().get();
        // onAttachedToWindow is called by hand before the flags are read; FLAG_SHOW_WHEN_LOCKED is
        // then tested as a bit of the window's flags mask.
        dialog.onAttachedToWindow();
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertEquals("VIP only", ((TextView) dialog.findViewById(R.id.silentModeDialogModeName)).getText().toString());
        assertEquals("Music", ((TextView) dialog.findViewById(R.id.silentModeDialogStreamName)).getText().toString());
        assertEquals("Silent mode filter is active",
                ((TextView) dialog.findViewById(R.id.silentModeDialogMessage)).getText().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void preHoneycombSettingsScreenFindsEveryPreference() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Music", ((ListPreference) settings.findPreference(settings.getString(R.string.spkey_smf_audio_stream)))
                .getSummary());
        // The logcat dump preference is absent from this screen.
        assertNull(settings.findPreference(settings.getString(R.string.spkey_dump_logcat)));
    }
}
