package wlock.mobile.android.elephant.util;

import android.content.Context;
import android.text.format.DateFormat;

import wlock.mobile.android.elephant.R;

/**
 * Only format sets the text fields, so formatTime and getAmPmMarker need format to run first.
 */
public class TimeOfDay {
	private long hours;
	private long minutes;
	private long displayHour;
	
	private String timeText;
	private String amPmMarker;
	private boolean is24Hour;
	
	public TimeOfDay() {
	}
	
	/**
	 * Constructor 
	 * 
	 * @param millis time of day in milliseconds
	 */
	public TimeOfDay(long millis) {
		setTimeMillis(millis);
	}
	
	public TimeOfDay(long hours, long minutes) {
		setHoursAndMinutes(hours, minutes);
	}
	
	/**
	 * Setting the time using the time in milliseconds first deducing number of hours 
	 * from time in milliseconds, deducting that from the time  
	 * and then number minutes.
	 * 
	 * @param millis time in milliseconds
	 */
	private void setTimeMillis(long millis) {
		hours = millis / TimeUtils.MILLIS_PER_HOUR;
		// Seconds are dropped, e.g. 5,430,000 ms gives 1 h 30 min. Hours are not wrapped at a day.
		minutes = (millis - (hours * TimeUtils.MILLIS_PER_HOUR)) / TimeUtils.MILLIS_PER_MINUTE;
	}
	
	private void setHoursAndMinutes(long hours, long minutes) {
		this.hours = hours;
		this.minutes = minutes;
	}
	
	/**
	 * Set all the values that time of day have from time in milliseconds
	 * and then return object that represents time of day.
	 * 
	 * @param millis time in milliseconds
	 * @param context
	 * 
	 * @return this object, formatted
	 */
	public TimeOfDay fromMillis(long millis, Context context) {
		setTimeMillis(millis);
		
		return format(context);
	}
	
	/**
	 * Format time so that it is same as what would user set/see in date&time settings.
	 * 24 hour format: hours and minutes in form HH:mm <br>
	 * 12 hour format: hours and minutes in form HH:mm (ie. 01:00 - 12:59) and also
	 * special marker to differ between AM and PM.
	 * 
	 * @param context
	 * 
	 * @return this object
	 */
	public TimeOfDay format(Context context) {
		
		// Read on every format call, so a change of the system setting shows only after formatting
		// again.
		is24Hour = DateFormat.is24HourFormat(context);
		
		if( is24Hour ) {
			amPmMarker = "";
			displayHour = hours;
			timeText = (String.format("%02d", displayHour) + ":" 
					+ String.format("%02d", minutes));
		} else {
			// midnight
			if( hours == 0 || hours == 24 ) {
				amPmMarker = context.getString(R.string.am);
				displayHour = 12;
			}
			// noon
			else if( hours == 12 ) {
				amPmMarker = context.getString(R.string.pm);
				displayHour = hours;
			}
			// AM
			else if( 1 <= hours && hours <= 11 ) {
				amPmMarker = context.getString(R.string.am);
				displayHour = hours;
			}
			// PM
			else {
				amPmMarker = context.getString(R.string.pm);
				// E.g. 13 becomes 01 PM.
				displayHour = hours - 12;
			}
			
			timeText = (String.format("%02d", displayHour) + ":" 
					+ String.format("%02d", minutes));
		}
		
		return this;
	}

	public long getMinutes() {
		return minutes;
	}
	
	public long getHours() {
		return hours;
	}
	
	/**
	 * @param includeAmPm Whether or not time format should be formatted with 
	 * special AM/PM marker
	 * @return time formated in convenient to user fashion.
	 */
	public String formatTime(boolean includeAmPm) {
		// The 24-hour text never gets a marker, whatever includeAmPm says.
		return (includeAmPm && !is24Hour ? new StringBuilder(timeText).append(" ").
				append(amPmMarker).toString() : timeText);
	}
	
	/**
	 * @return AM/PM Marker
	 */
	public String getAmPmMarker() {
		return amPmMarker;
	}
}
