/*
 * Checks that silent-mode choices survive a restart: on the tab at index 1 the test sets the two
 * spinners to positions 2 and 1, expects the alarm volume bar to be hidden, and sets the music bar
 * to 5. It then restarts through newProcess and expects all three values back. startApp,
 * selectTab, idle and newProcess come from AppTestCase.
 */
package wlock.mobile.android.elephant;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;

import wlock.mobile.android.elephant.appnodes.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SilentModeTest extends AppTestCase {

    private MainActivity silentModeTab() {
        MainActivity activity = startApp();
        selectTab(activity, 1);
        return activity;
    }

    @Test
    public void spinnersAndVolumeBarAreStoredAndReadBack() throws Exception {
        MainActivity activity = silentModeTab();
        ((Spinner) activity.findViewById(R.id.silentModeSpinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.silentModeRingerModeSpinner)).setSelection(1);
        idle();
        // Music is the silent mode stream from Lollipop on, so its bar is the one shown.
        SeekBar music = (SeekBar) activity.findViewById(R.id.silentModeMusicVolumeSeekBar);
        assertEquals(View.GONE, activity.findViewById(R.id.silentModeAlarmVolumeSeekBar).getVisibility());
        music.setProgress(5);
        // setProgress does not count as the end of a drag, so the listener's stop-tracking call is
        // made by hand, as a finished touch would make it; the value is expected to be saved at
        // that point.
        shadowOf(music).getOnSeekBarChangeListener().onStopTrackingTouch(music);

        newProcess();
        activity = silentModeTab();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.silentModeSpinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.silentModeRingerModeSpinner)).getSelectedItemPosition());
        assertEquals(5, ((SeekBar) activity.findViewById(R.id.silentModeMusicVolumeSeekBar)).getProgress());
    }
}
