package wlock.mobile.android.elephant.appnodes.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A TimePickerDialog that restores hour and minute from its saved state.
 */
public class RestorableTimePickerDialog extends TimePickerDialog {

    /**
     * @see TimePickerDialog#TimePickerDialog(Context, android.app.TimePickerDialog.OnTimeSetListener, int, int, boolean)
     */
    public RestorableTimePickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourView) {
        // Theme 0 leaves the choice of dialog theme to the superclass.
        this(context, 0, callback, hourOfDay, minute, is24HourView);
    }

    /**
     * @see TimePickerDialog#TimePickerDialog(Context, int, android.app.TimePickerDialog.OnTimeSetListener, int, int, boolean)
     */
    public RestorableTimePickerDialog(Context context, int theme, OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourView) {
        super(context, theme, callback, hourOfDay, minute, is24HourView);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only hour and minute come back, and the superclass restore is not called. The keys must
        // match those in the saved bundle. A missing key reads as 0.
        updateTime(savedInstanceState.getInt("hour"), savedInstanceState.getInt("minute"));
    }

}
