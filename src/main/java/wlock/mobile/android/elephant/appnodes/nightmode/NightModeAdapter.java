/*
 * Lists night mode entries as rows, each with a name, an on/off checkbox, start and end times with
 * AM/PM markers, and seven weekday labels whose color shows which days the entry covers. getView
 * inflates a row once, caches its views in a ViewHolder stored as the row tag, then calls bindItem
 * to fill the times and day colors, and attaches a ToggleStatusListener to the checkbox. The
 * adapter shares its dao and item lookup with that listener, which writes status changes and asks
 * the adapter to redraw. Two TimeOfDay instances are reused for every row, so each row's AM/PM
 * markers depend on the formatter having just been filled for that row.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;

import wlock.mobile.android.elephant.R;
import wlock.mobile.android.elephant.appnodes.ui.listsupport.SortedListAdapter;
import wlock.mobile.android.elephant.database.dao.NightModeDao;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.db.orm.NightModeInterval;
import wlock.mobile.android.elephant.util.TimeOfDay;
import wlock.mobile.android.elephant.util.TimeUtils;

public class NightModeAdapter extends SortedListAdapter<NightMode> {
    static final String TAG = NightModeAdapter.class.getName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * True until the first row is inflated; captureTextColors then copies the default text colors
     * once and clears this flag.
     */
    private boolean colorsPending;
    /**
     * Shared by all rows; fromMillis must be called on it before getAmPmMarker, because the marker
     * is read back from this same object.
     */
    private TimeOfDay startTimeFormatter;
    private TimeOfDay endTimeFormatter;

    /**
     * Text colors of the first inflated Monday label, reused on every row to clear day marks; null
     * until the first getView inflates a row.
     */
    private ColorStateList defaultTextColors;
    private int dayOfWeekColor = 0;
    private int sundayColor = 0;

    /**
     * Package-visible so that ToggleStatusListener can write status changes through it.
     */
    NightModeDao dao;

    public NightModeAdapter(Context context, NightModeDao dao) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dao = dao;

        // Both mark colors are resolved once here, while Sunday's reset color is looked up again
        // on every bind.
        dayOfWeekColor = context.getResources().getColor(R.color.nm_day_of_week_mark);
        sundayColor = context.getResources().getColor(R.color.nm_sunday_mark);

        colorsPending = true;

        startTimeFormatter = new TimeOfDay();
        endTimeFormatter = new TimeOfDay();
    }

    @Override
	public long getItemId(int idx) {
		// Returns the stored entry's id rather than the list position.
		return getItemAt(idx).getId();
	}

    private void captureTextColors(TextView view) {
        if (colorsPending) {
            colorsPending = false;
            defaultTextColors = view.getTextColors();
        }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nightmode_list_item, null);
            holder = new ViewHolder();
            holder.fromTime = (TextView) convertView.findViewById(R.id.nightmodeFrom);
            holder.toTime = (TextView) convertView.findViewById(R.id.nightmodeTo);
            holder.fromAmPm = (TextView) convertView.findViewById(R.id.nmAmpmFrom);
            holder.toAmPm = (TextView) convertView.findViewById(R.id.nmAmpmTo);
            holder.title = (TextView) convertView.findViewById(R.id.nightmodeTitle);
            holder.activeCheckBox = (CheckBox) convertView.findViewById(R.id.nightmodeActive);

            holder.sundayView = (TextView) convertView.findViewById(R.id.nmSunday);
            holder.mondayView = (TextView) convertView.findViewById(R.id.nmMonday);
            holder.tuesdayView = (TextView) convertView.findViewById(R.id.nmTuesday);
            holder.wednesdayView = (TextView) convertView.findViewById(R.id.nmWednesday);
            holder.thursdayView = (TextView) convertView.findViewById(R.id.nmThursday);
            holder.fridayView = (TextView) convertView.findViewById(R.id.nmFriday);
            holder.saturdayView = (TextView) convertView.findViewById(R.id.nmSaturday);

            // Only the first inflated row supplies the default colors, because later calls find
            // colorsPending already false. This runs before bindItem, so applyDefaultColor has
            // colors to use from the very first row.
            captureTextColors(holder.mondayView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindItem(getItemAt(position), holder);

        holder.title.setText(getItemAt(position).getName());
        // Checked only when the status equals the Integer 1; 0 or any other value leaves the box
        // unchecked.
        holder.activeCheckBox.setChecked(getItemAt(position).getStatus().equals(1));
        // A fresh listener is attached on each bind because a recycled row can show a different
        // position, and the listener keeps only the index.
        bindToggleListener(position, holder);

        return convertView;
    }

    private void bindToggleListener(int idx, ViewHolder holder) {
        holder.activeCheckBox.setOnClickListener(new ToggleStatusListener(this, idx));
    }

    private void bindItem(NightMode nm, ViewHolder holder) {
        // Rows are recycled, so day marks left over from a previously bound entry must be cleared
        // before new ones are applied.
        resetDayColors(holder);

        long startTime = nm.getStartTime();
        long endTime = TimeUtils.reduceToDay(startTime + nm.getDuration());

        holder.fromTime.setText(startTimeFormatter.fromMillis(startTime, context).formatTime(false));
        holder.toTime.setText(endTimeFormatter.fromMillis(endTime, context).formatTime(false));
        // Read after fromMillis was called above, so the marker belongs to this row's start time
        // and not to the previous row's.
        holder.fromAmPm.setText(startTimeFormatter.getAmPmMarker());
        holder.toAmPm.setText(endTimeFormatter.getAmPmMarker());

        for (NightModeInterval nmi : nm.getIntervals()) {
            // Only intervals with a span of 0 mark a day; any other span leaves that day in its
            // reset color.
            if (nmi.getSpan().intValue() != 0) { continue; }
            // day numbers run from 1 (Sunday) to 7 (Saturday)
            switch(TimeUtils.toCalendarDay(nmi.getDayOfWeek())) {
                // Sunday gets its own mark color; a day value that matches none of these cases
                // marks nothing.
                case Calendar.SUNDAY:
                    applySundayMark(holder.sundayView); break;
                case Calendar.MONDAY:
                    applyDayMark(holder.mondayView); break;
                case Calendar.TUESDAY:
                    applyDayMark(holder.tuesdayView); break;
                case Calendar.WEDNESDAY:
                    applyDayMark(holder.wednesdayView); break;
                case Calendar.THURSDAY:
                    applyDayMark(holder.thursdayView); break;
                case Calendar.FRIDAY:
                    applyDayMark(holder.fridayView); break;
                case Calendar.SATURDAY:
                    applyDayMark(holder.saturdayView); break;
            }
        }
    }

    private void resetDayColors(ViewHolder holder) {
        // Sunday resets to its own resource color, and the other six days reset to the captured
        // default colors.
        applySundayTextColor(holder.sundayView);
        applyDefaultColor(holder.mondayView);
        applyDefaultColor(holder.tuesdayView);
        applyDefaultColor(holder.wednesdayView);
        applyDefaultColor(holder.thursdayView);
        applyDefaultColor(holder.fridayView);
        applyDefaultColor(holder.saturdayView);
    }

    private void applySundayMark(TextView view) {
        view.setTextColor(sundayColor);
    }

    private void applyDayMark(TextView view) {
        view.setTextColor(dayOfWeekColor);
    }

    private void applyDefaultColor(TextView view) {
        view.setTextColor(defaultTextColors);
    }

    private void applySundayTextColor(TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.text_color_sunday));
    }
}
