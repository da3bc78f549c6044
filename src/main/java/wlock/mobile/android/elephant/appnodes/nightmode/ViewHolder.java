/*
 * Holds the views of one inflated night mode row, one label per weekday, so that rebinding a
 * recycled row skips the findViewById lookups.
 */
package wlock.mobile.android.elephant.appnodes.nightmode;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder {
    TextView    fromTime;
    TextView    toTime;
    TextView    fromAmPm;
    TextView    toAmPm;
    TextView    title;
    CheckBox    activeCheckBox;

    TextView    sundayView;
    TextView    mondayView;
    TextView    tuesdayView;
    TextView    wednesdayView;
    TextView    thursdayView;
    TextView    fridayView;
    TextView    saturdayView;
}
