/*
 * Shows the form for creating a new night mode or editing a stored one: a title, a from and a to
 * time, and the days of the week. onCreate reads an optional "id" extra, loads that entity through
 * NightModeDao, binds the views and fills them in. The nested TimePickerFragment reads the
 * activity's hour and minute fields to seed its dialog and writes the picked time back through
 * setFromTime or setToTime. onClickOk checks the input, turns the times into a start and a
 * duration, inserts or updates the entity, and returns its id to the caller. The database instance
 * and the event bus subscription are taken in onCreate and given back in onDestroy.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.core.ServiceLocator;
import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.database.dao.DaoFactory;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.db.orm.NightModeInterval;
import wlock.mobile.android.elephant.appnodes.ui.ActionBarUtils;
import wlock.mobile.android.elephant.appnodes.ui.RestorableTimePickerDialog;
import wlock.mobile.android.elephant.event.Event;
import wlock.mobile.android.elephant.event.SecondaryEvent;
import wlock.mobile.android.elephant.event.bus.EventBus;
import wlock.mobile.android.elephant.event.bus.Subscriber;
import wlock.mobile.android.elephant.util.AudioUtils;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.TimeOfDay;
import wlock.mobile.android.elephant.util.TimeUtils;

public class AddNightModeActivity extends SherlockFragmentActivity implements Subscriber {

    private static final String TAG = AddNightModeActivity.class.getName();

    /**
     * Null while creating a new night mode; once loaded or inserted, saving updates this entity
     * instead of making another.
     */
    private NightModeDao nightModeDao;
    private NightMode nightMode;

    /**
     * Both pickers are the same class; the tag given when each is shown tells the fragment which
     * time it edits.
     */
    private TimePickerFragment fromTimePicker;
    private TimePickerFragment toTimePicker;

    private EditText titleEdit;
    private EditText fromEdit;
    private EditText toEdit;
    private ToggleButton sundayToggle;
    private ToggleButton mondayToggle;
    private ToggleButton tuesdayToggle;
    private ToggleButton wednesdayToggle;
    private ToggleButton thursdayToggle;
    private ToggleButton fridayToggle;
    private ToggleButton saturdayToggle;

    /**
     * The value -1 means the user has not picked this time yet, and isValidTime treats any
     * negative value as unset. These fields are package-private so TimePickerFragment can read
     * them directly.
     */
    int fromHours = -1;
    int fromMinutes = -1;
    int toHours = -1;
    int toMinutes = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(TAG, "Creating add night mode activity");
        super.onCreate(savedInstanceState);
        // Paired with ElephantDatabase.release() in onDestroy.
        ElephantDatabase.acquireInstance(this);
        // Set the audio stream to be controlled
        AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance().getSettings(this));
        setContentView(R.layout.add_nightmode_view);
        // Setup Night mode objects
        this.nightModeDao = DaoFactory.createNightModeDao(this);
        // Without an "id" extra this is -1, so loadNightMode skips the query, nightMode stays null
        // and the form works in create mode.
        int nightModeId = getIntent().getIntExtra("id", -1);
        loadNightMode(nightModeId);
        ActionBarUtils.enableHomeUp(this);
        // bindViews has to run before populateFields, which writes into the view fields it sets.
        bindViews();
        populateFields();
        fromTimePicker = new TimePickerFragment();
        toTimePicker = new TimePickerFragment();
        // Lets onEvent re-apply the volume stream when a SecondaryEvent is posted; unsubscribed in
        // onDestroy.
        EventBus.getInstance().subscribe(this, SecondaryEvent.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the shared volume helper sees each visible period
        // of this activity.
        ServiceLocator.getInstance().getVolumeHelper(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceLocator.getInstance().getVolumeHelper(this).activityStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceLocator.getInstance().getVolumeHelper(this).setContext(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unsubscribe(this, SecondaryEvent.class);
        ElephantDatabase.release();
        super.onDestroy();
    }

    private void bindViews() {
        titleEdit = (EditText) findViewById(R.id.addNmTitleEditText);
        fromEdit = (EditText) findViewById(R.id.addNmFromEditView);
        toEdit = (EditText) findViewById(R.id.addNmToEditView);
        sundayToggle = (ToggleButton) findViewById(R.id.addNmSundayToggle);
        mondayToggle = (ToggleButton) findViewById(R.id.addNmMondayToggle);
        tuesdayToggle = (ToggleButton) findViewById(R.id.addNmTuesdayToggle);
        wednesdayToggle = (ToggleButton) findViewById(R.id.addNmWednesdayToggle);
        thursdayToggle = (ToggleButton) findViewById(R.id.addNmThursdayToggle);
        fridayToggle = (ToggleButton) findViewById(R.id.addNmFridayToggle);
        saturdayToggle = (ToggleButton) findViewById(R.id.addNmSaturdayToggle);
    }

    private void populateFields() {
        if (nightMode != null) {
            // There is an entity, populate fields
            long endTime = TimeUtils.reduceToDay(nightMode.getStartTime() + nightMode.getDuration());
            TimeOfDay localFrom = new TimeOfDay(nightMode.getStartTime()).format(this);
            TimeOfDay localTo = new TimeOfDay(endTime).format(this);

            titleEdit.setText(nightMode.getName());
            fromEdit.setText(localFrom.formatTime(true));
            toEdit.setText(localTo.formatTime(true));

            // Seeding the hour and minute fields from the stored times lets the pickers open on
            // them, and lets OK save without picking again.
            fromHours = (int) localFrom.getHours();
            fromMinutes = (int) localFrom.getMinutes();
            toHours = (int) localTo.getHours();
            toMinutes = (int) localTo.getMinutes();

            // Find the days and select them
            for (NightModeInterval interval : nightMode.getIntervals()) {
                // Check if the interval does not span days
                if (interval.getSpan() == 0) {
                    // Stored day values are mapped to Calendar constants before matching, and any
                    // value that matches no case sets no toggle.
                    switch (TimeUtils.toCalendarDay(interval.getDayOfWeek())) {
                        case Calendar.SUNDAY:
                            sundayToggle.setChecked(true);
                            break;
                        case Calendar.MONDAY:
                            mondayToggle.setChecked(true);
                            break;
                        case Calendar.TUESDAY:
                            tuesdayToggle.setChecked(true);
                            break;
                        case Calendar.WEDNESDAY:
                            wednesdayToggle.setChecked(true);
                            break;
                        case Calendar.THURSDAY:
                            thursdayToggle.setChecked(true);
                            break;
                        case Calendar.FRIDAY:
                            fridayToggle.setChecked(true);
                            break;
                        case Calendar.SATURDAY:
                            saturdayToggle.setChecked(true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState; unset times are saved as
        // -1 and so come back unset.
        outState.putString("title", titleEdit.getText().toString());
        outState.putInt("fromHrs", fromHours);
        outState.putInt("fromMins", fromMinutes);
        outState.putInt("toHrs", toHours);
        outState.putInt("toMins", toMinutes);
        outState.putBoolean("sun", sundayToggle.isChecked());
        outState.putBoolean("mon", mondayToggle.isChecked());
        outState.putBoolean("tue", tuesdayToggle.isChecked());
        outState.putBoolean("wed", wednesdayToggle.isChecked());
        outState.putBoolean("thu", thursdayToggle.isChecked());
        outState.putBoolean("fri", fridayToggle.isChecked());
        outState.putBoolean("sat", saturdayToggle.isChecked());
        // An id is saved only for an entity that already exists in the database.
        if (nightMode != null && nightMode.getId() != null) {
            outState.putInt("nightModeId", nightMode.getId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this after onCreate, so the values restored here overwrite what
        // populateFields loaded from the database.
        super.onRestoreInstanceState(savedInstanceState);
        titleEdit.setText(savedInstanceState.getString("title"));
        setFromTime(savedInstanceState.getInt("fromHrs"), savedInstanceState
                .getInt("fromMins"));
        setToTime(savedInstanceState.getInt("toHrs"), savedInstanceState
                .getInt("toMins"));

        sundayToggle.setChecked(savedInstanceState.getBoolean("sun"));
        mondayToggle.setChecked(savedInstanceState.getBoolean("mon"));
        tuesdayToggle.setChecked(savedInstanceState.getBoolean("tue"));
        wednesdayToggle.setChecked(savedInstanceState.getBoolean("wed"));
        thursdayToggle.setChecked(savedInstanceState.getBoolean("thu"));
        fridayToggle.setChecked(savedInstanceState.getBoolean("fri"));
        saturdayToggle.setChecked(savedInstanceState.getBoolean("sat"));

        // Without a saved id, getInt returns -1 and nightMode keeps whatever onCreate loaded.
        loadNightMode(savedInstanceState.getInt("nightModeId", -1));
    }

    private void loadNightMode(int id) {
        // Any SQLException is logged and rethrown unchecked, so a failed load propagates out of
        // the lifecycle callback that asked for it.
        if (id != -1) {
            try {
                nightMode = nightModeDao.getNightMode(Integer.valueOf(id));
            } catch (SQLException e) {
                DebugLog.errorWithThrowable(TAG, "Error while getting Night mode by id:" + id, e);
                throw new RuntimeException(e);
            }
        }
    }

    private void setFromTime(int hrs, int mins) {
        // The fields are always assigned, even to -1, but the text is changed only for a valid
        // time, so restoring an unset time leaves the empty field as it is.
        fromHours = hrs;
        fromMinutes = mins;
        if (isValidTime(hrs, mins)) {
            fromEdit.setText(new TimeOfDay(hrs, mins).format(this).formatTime(true));
        }
    }

    private void setToTime(int hrs, int mins) {
        toHours = hrs;
        toMinutes = mins;
        if (isValidTime(hrs, mins)) {
            toEdit.setText(new TimeOfDay(hrs, mins).format(this).formatTime(true));
        }
    }

    private boolean isValidTime(int hrs, int mins) {
        // Only the -1 sentinel side is tested; no upper bound on hours or minutes is checked here.
        return hrs > -1 && mins > -1;
    }

    /**
     * TimePickerFragment calls this to decide whether to open on the stored from time or on the
     * current time.
     */
    final boolean hasFromTime() {
        return isValidTime(fromHours, fromMinutes);
    }

    final boolean hasToTime() {
        return isValidTime(toHours, toMinutes);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing without setResult makes the caller receive RESULT_CANCELED, so the
                // list is left unchanged.
                finish();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void showTimeFromDialog(View view) {
        // This tag is what TimePickerFragment compares against to know it is editing the from
        // time.
        fromTimePicker.show(getSupportFragmentManager(), TimePickerFragment.TIME_PICKER_FROM_FRAGMENT);
    }

    public void showTimeToDialog(View view) {
        toTimePicker.show(getSupportFragmentManager(), TimePickerFragment.TIME_PICKER_TO_FRAGMENT);
    }

    /**
     * Function called when OK button is clicked in the Activity
     * 
     * @param view
     */
    public void onClickOk(View view) {
        // Validate that the FROM and TO times are set
        if (!isIntervalSet()) {
            // The interval is checked first, so when neither the times nor any day are set, only
            // the interval message appears.
            Toast.makeText(this, R.string.interval_not_properly_set, Toast.LENGTH_SHORT).show();
        } else if (!isAnyDaySelected()) {
            Toast.makeText(this, R.string.pick_at_least_one_day_of_week, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // There is at least one day of week set and from-to is set,
            // proceed with setting the night mode
            long startTime = TimeUtils.toMillisHM(fromHours, fromMinutes);
            long endTime = TimeUtils.toMillisHM(toHours, toMinutes);
            // The stored entity keeps only the start and this duration, computed as end minus
            // start passed through TimeUtils.wrapToDay.
            long duration = TimeUtils.wrapToDay(endTime - startTime);
            try {
                if (nightMode == null) {
                    // Only inserts are reported to the volume helper's trackEvent; updates are
                    // not.
                    nightMode = createNightMode(startTime, duration);
                    ServiceLocator.getInstance().getVolumeHelper(this)
                            .trackEvent("Night mode", "Insert", null, null);
                } else {
                    updateNightMode(startTime, duration);
                }
                Intent result = new Intent();
                // The id is read after create, so it must already be set on the entity by the DAO
                // call. The list fragment uses it to fetch the saved row and put it in place.
                result.putExtra("id", nightMode.getId().intValue());
                // A duration of exactly one day is flagged with the extra duration24h, so the list
                // fragment can show a toast about it.
                if (duration == TimeUtils.MILLIS_PER_DAY) {
                    result.putExtra("duration24h", true);
                }
                setResult(RESULT_OK, result);
                finish();
            } catch (SQLException e) {
                // On a database error the failure is only logged, no result is set and the
                // activity stays open.
                DebugLog.errorWithThrowable(TAG, "Greska prilikom inserta Night Moda", e);
            }
        }
    }

    public void onClickCancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private boolean isIntervalSet() {
        // The same test as hasFromTime() && hasToTime(): all four values must be non-negative.
        return fromHours >= 0 && fromMinutes >= 0 && toHours >= 0 && toMinutes >= 0;
    }

    private boolean isAnyDaySelected() {
        return sundayToggle.isChecked() || mondayToggle.isChecked() || tuesdayToggle.isChecked()
                || wednesdayToggle.isChecked() || thursdayToggle.isChecked()
                || fridayToggle.isChecked() || saturdayToggle.isChecked();
    }

    private NightMode createNightMode(long timeFrom, long duration) throws SQLException {
        NightMode nMode = new NightMode();
        nMode.setName(titleEdit.getText().toString());
        nMode.setStartTime(timeFrom);
        nMode.setDuration(duration);
        // Status 1 is set only for new entities; updateNightMode leaves the stored status as it
        // is.
        nMode.setStatus(1);
        nightModeDao.createNightMode(nMode, getSelectedDays());
        return nMode;
    }

    private Integer updateNightMode(long timeFrom, long duration) throws SQLException {
        nightMode.setName(titleEdit.getText().toString());
        nightMode.setStartTime(timeFrom);
        nightMode.setDuration(duration);
        // The edited entity and the days currently selected both go to the DAO, which receives
        // them as Calendar constants.
        return nightModeDao.updateNightMode(nightMode, getSelectedDays());
    }

    private List<Integer> getSelectedDays() {
        // Days are added in Calendar constant form, from Sunday to Saturday; an empty list is
        // impossible here because onClickOk requires a day.
        List<Integer> selectedDays = new ArrayList<Integer>();
        if (sundayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.SUNDAY));
        }
        if (mondayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.MONDAY));
        }
        if (tuesdayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.TUESDAY));
        }
        if (wednesdayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.WEDNESDAY));
        }
        if (thursdayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.THURSDAY));
        }
        if (fridayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.FRIDAY));
        }
        if (saturdayToggle.isChecked()) {
            selectedDays.add(Integer.valueOf(Calendar.SATURDAY));
        }
        return selectedDays;
    }

    @Override
    public void onEvent(Event event) {
        Class<? extends Event> eventClass = event.getClass();
        // The exact class is compared, so subclasses of SecondaryEvent do not match.
        if (SecondaryEvent.class == eventClass) {
            // Update the audio control stream
            AudioUtils.useNotificationVolumeStream(this, ServiceLocator.getInstance()
                    .getSettings(this));
        }
    }

    /**
     * A static nested fragment with no state of its own, so the framework can recreate it.
     * Everything it needs comes from its tag and from the host activity's fields.
     */
    public static class TimePickerFragment extends SherlockDialogFragment implements
            TimePickerDialog.OnTimeSetListener {

        public static final String TIME_PICKER_FROM_FRAGMENT = "time-picker-from-fragment";
        public static final String TIME_PICKER_TO_FRAGMENT = "time-picker-to-fragment";

        /**
         * Creates a new instance of time picker dialog
         * 
         * @param savedInstanceState
         *            The last saved instance state of the Fragment, or null if this is a freshly
         *            created Fragment.
         * 
         * @return a new instance of time picker dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The cast requires the host to be AddNightModeActivity.
            AddNightModeActivity hostActivity = (AddNightModeActivity) getActivity();
            int hrs, mins;
            // The stored time is used only when this picker's time is set; otherwise the dialog
            // opens on the current time.
            if (TIME_PICKER_FROM_FRAGMENT.equals(getTag()) && hostActivity.hasFromTime()) {
                // Show time from dialog
                hrs = hostActivity.fromHours;
                mins = hostActivity.fromMinutes;
            } else if (TIME_PICKER_TO_FRAGMENT.equals(getTag()) && hostActivity.hasToTime()) {
                // Show time to dialog
                hrs = hostActivity.toHours;
                mins = hostActivity.toMinutes;
            } else {
                // No time is set for this picker yet, use the current time
                final Calendar c = Calendar.getInstance();
                hrs = c.get(Calendar.HOUR_OF_DAY);
                mins = c.get(Calendar.MINUTE);
            }
            // Create the time dialog instance
            RestorableTimePickerDialog timePickerDialog = new RestorableTimePickerDialog(
                    hostActivity,
                    this,
                    hrs,
                    mins,
                    DateFormat.is24HourFormat(hostActivity));
            // The dialog itself serves as the listener for the OK button, while the cancel button
            // has no listener and so changes none of the activity's fields.
            timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    timePickerDialog);
            timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            return timePickerDialog;
        }

        @Override
        public void onTimeSet(TimePicker view, int hrs, int mins) {
            AddNightModeActivity hostActivity = (AddNightModeActivity) getActivity();
            // The tag decides which time is written, and a tag that matches neither constant is
            // ignored.
            if (TIME_PICKER_FROM_FRAGMENT.equals(getTag())) {
                // Set the from time
                hostActivity.setFromTime(hrs, mins);
            } else if (TIME_PICKER_TO_FRAGMENT.equals(getTag())) {
                // Set the to time
                hostActivity.setToTime(hrs, mins);
            }
        }
    }
}
