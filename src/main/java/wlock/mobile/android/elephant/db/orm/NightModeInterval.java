package wlock.mobile.android.elephant.db.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The part of a night mode that falls on one day of the week (0 Sunday to 6 Saturday), from start
 * to end time (ms of day). Span 0 is a day the mode starts on, span 1 the next day, which a mode
 * passing midnight reaches. _ID numbers the intervals within their night mode.
 */
@DatabaseTable(tableName = "NIGHT_MODE_INTERVAL")
public class NightModeInterval {

   @DatabaseField(canBeNull = false, columnName = "_ID")
   private Integer index;

   @DatabaseField(canBeNull = false, columnName = "NIGHT_MODE_ID")
   private Integer nightModeId;

   @DatabaseField(canBeNull = false, columnName = "DAY_OF_WEEK")
   private Integer dayOfWeek;

   @DatabaseField(canBeNull = false, columnName = "START_TIME")
   private long startTime;

   @DatabaseField(canBeNull = false, columnName = "END_TIME")
   private long endTime;

   @DatabaseField(canBeNull = false, columnName = "SPAN")
   private Integer span;

   NightModeInterval() {
      // for ORMLite
   }

   public NightModeInterval(Integer index, Integer nightModeId, Integer dayOfWeek, long startTime, long endTime, Integer span) {
      this.index = index;
      this.nightModeId = nightModeId;
      this.dayOfWeek = dayOfWeek;
      this.startTime = startTime;
      this.endTime = endTime;
      this.span = span;
   }

   public Integer getDayOfWeek() {
      return dayOfWeek;
   }

   public Integer getSpan() {
      return span;
   }

   @Override
   public String toString() {
      return "[day=" + dayOfWeek + ", " + startTime + "-" + endTime + ", span=" + span + "]";
   }
}
