package wlock.mobile.android.elephant.util;

import java.util.Calendar;

/**
 * Bunch of useful methods that manipulates time and makes
 * switching between time representations and units easier.
 */
public class TimeUtils {
	public static long MILLIS_PER_SECOND = 1000l;
	/**
	 * Each constant is built from the one above, e.g. MILLIS_PER_HOUR is 3,600,000.
	 */
	public static long MILLIS_PER_MINUTE = 60l * MILLIS_PER_SECOND;
	public static long MILLIS_PER_HOUR = 60l * MILLIS_PER_MINUTE;
	public static long MILLIS_PER_DAY = 24l * MILLIS_PER_HOUR;
	public static long MILLIS_PER_WEEK = 7l * MILLIS_PER_DAY;
	
	/**
	 * Calculating time in milliseconds starting with  
	 * hours and minutes and storing the result 
	 * into long primitive.
	 * 
	 * @param hours
	 * @param minutes
	 * 
	 * @return total milliseconds of time defined with hours and minutes.
	 */
	public static long toMillisHM(int hours, int minutes) {
		return toMillis(0, hours, minutes, 0, 0);
	}
	
	/**
	 * Calculating time in milliseconds starting with 
	 * hours, minutes and seconds (no regard to milliseconds).
	 * 
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * 
	 * @return total milliseconds of time defined with hours, minutes and seconds.
	 */
	public static long toMillisHMS(int hours, int minutes, int seconds) {
		return toMillis(0, hours, minutes, seconds, 0);
	}

	/**
	 * Calculating time in milliseconds starting with days, hours,
	 * minutes, seconds and milliseconds.
	 * 
	 * @param days
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @param millis
	 * 
	 * @return total milliseconds of time passed in time frame.
	 */
	public static long toMillis(
			int days, int hours, int minutes, int seconds, int millis) {
		// Each int is multiplied by a long constant, so products are long and do not overflow int;
		// toMillis(0, 1, 30, 0, 0) is 5,400,000.
		return days * MILLIS_PER_DAY + hours * MILLIS_PER_HOUR +
			minutes * MILLIS_PER_MINUTE + seconds * MILLIS_PER_SECOND +
			millis;
	}
	
	/**
	 * If argument is negative MILLIS_PER_DAY is added to it,
	 * else if is value 0, its converted to MILLIS_PER_DAY but anything
	 * else positives left intact. 
	 */
	public static long wrapToDay(long millis) {
		// E.g. -3,600,000 becomes 82,800,000 (23:00) and 0 becomes a full day, 86,400,000. Only
		// one day is ever added.
		return (millis == 0 ?
				MILLIS_PER_DAY :
				millis < 0 ? MILLIS_PER_DAY + millis : millis);
	}
	
	/**
	 * Ensuring that {@code millis} argument is subtracted by {@code MILLIS_PER_DAY}
	 * if the argument is at least that.
	 */
	public static long reduceToDay(long millis) {
		// Subtracts at most one day; exactly MILLIS_PER_DAY becomes 0 (midnight).
		return millis >= MILLIS_PER_DAY ? millis - MILLIS_PER_DAY : millis;
	}
	
	/**
	 * Calculating time in milliseconds using only data stored in calendar.
	 * 
	 * @param cal Structure that has time represented with hours, minutes, seconds and milliseconds
	 *            which is converted to returned value. 
	 */
	public static long calendarToMillis(Calendar cal) {
		// Uses only the time-of-day fields and ignores the date; 13:45:10.250 gives 49,510,250.
		return cal.get(Calendar.HOUR_OF_DAY) * MILLIS_PER_HOUR +
				cal.get(Calendar.MINUTE) * MILLIS_PER_MINUTE +
				cal.get(Calendar.SECOND) * MILLIS_PER_SECOND +
				cal.get(Calendar.MILLISECOND);
	}
	
	/**
	 * Converting week day representation into convention used in {@link Calendar}. <br>
	 * Mapping: <br>
	 * 0 - {@link Calendar#SUNDAY} <br>
	 * 1 - {@link Calendar#MONDAY} <br>
	 * 2 - {@link Calendar#TUESDAY} <br>
	 * 3 - {@link Calendar#WEDNESDAY} <br>
	 * 4 - {@link Calendar#THURSDAY} <br>
	 * 5 - {@link Calendar#FRIDAY} <br>
	 * 6 - {@link Calendar#SATURDAY} <br>
	 * <br>
	 * 
	 * @param dayFromBeginningOfWeek day counted from the beginning of the week (0-6).
	 * 
	 * @return day as it is represented in {@link Calendar} convention
	 */
	public static int toCalendarDay(int dayFromBeginningOfWeek) {
		// The initial value is overwritten by every case; anything outside 0-6 throws an unchecked
		// exception instead.
		int calDay = Calendar.SUNDAY;
		
		switch( dayFromBeginningOfWeek ) {
		case 0:
			calDay = Calendar.SUNDAY;
			break;
			
		case 1:
			calDay = Calendar.MONDAY;
			break;
			
		case 2:
			calDay = Calendar.TUESDAY;
			break;
			
		case 3:
			calDay = Calendar.WEDNESDAY;
			break;
			
		case 4:
			calDay = Calendar.THURSDAY;
			break;
			
		case 5:
			calDay = Calendar.FRIDAY;
			break;
			
		case 6:
			calDay = Calendar.SATURDAY;
			break;
			
		default:
			throw new RuntimeException(
					"Broj dana od pocetka nedelje moze biti "
					+ "[0-6], pronasao: " + dayFromBeginningOfWeek);
		}
		
		return calDay;
	}
	
	/**
	 * Method {@link TimeUtils#toCalendarDay(int)} does vice versa.
	 * 
	 * @param dayAsInCalendar Day of the week, this value should be the same as the ones
	 *                    used by {@link Calendar#get} method with {@link Calendar#DAY_OF_WEEK} constant.
	 * @return day counted from the beginning of the week (0-6)
	 */
	public static int fromCalendarDay(int dayAsInCalendar) {
		// Inverse of toCalendarDay: Sunday maps to 0 and Saturday to 6; other values throw.
		int dayFromBeginningOfWeek = 0;
		
		switch( dayAsInCalendar ) {
		case Calendar.SUNDAY:
			dayFromBeginningOfWeek = 0;
			break;
			
		case Calendar.MONDAY:
			dayFromBeginningOfWeek = 1;
			break;
			
		case Calendar.TUESDAY:
			dayFromBeginningOfWeek = 2;
			break;
			
		case Calendar.WEDNESDAY:
			dayFromBeginningOfWeek = 3;
			break;
			
		case Calendar.THURSDAY:
			dayFromBeginningOfWeek = 4;
			break;
			
		case Calendar.FRIDAY:
			dayFromBeginningOfWeek = 5;
			break;
			
		case Calendar.SATURDAY:
			dayFromBeginningOfWeek = 6;
			break;
			
		default:
			throw new RuntimeException("Dan nedelje: " + dayAsInCalendar
					+ " ne postoji u " + Calendar.class.getName());
		}
		
		return dayFromBeginningOfWeek;
	}
}
