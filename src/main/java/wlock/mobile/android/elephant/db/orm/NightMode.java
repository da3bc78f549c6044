package wlock.mobile.android.elephant.db.orm;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named span of the day, from its start time (ms of day) for its duration, on the days its
 * intervals name. Status 1 is active. Sorted by start time; equal by id.
 */
@DatabaseTable(tableName = "NIGHT_MODE")
public class NightMode implements Comparable<NightMode> {

   @DatabaseField(columnName = "_ID", generatedId = true)
   private Integer id;

   @DatabaseField(canBeNull = false, columnName = "NAME")
   private String name;

   @DatabaseField(canBeNull = false, columnName = "STATUS")
   private Integer status;

   @DatabaseField(canBeNull = false, columnName = "START_TIME")
   private long startTime;

   @DatabaseField(canBeNull = false, columnName = "DURATION")
   private long duration;

   /**
    * Filled by NightModeDao from NIGHT_MODE_INTERVAL.
    */
   private List<NightModeInterval> intervals = new ArrayList<NightModeInterval>();

   public Integer getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Integer getStatus() {
      return status;
   }

   public void setStatus(Integer status) {
      this.status = status;
   }

   public long getStartTime() {
      return startTime;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public long getDuration() {
      return duration;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public List<NightModeInterval> getIntervals() {
      return intervals;
   }

   public void setIntervals(List<NightModeInterval> intervals) {
      this.intervals = intervals;
   }

   @Override
   public int compareTo(NightMode another) {
      return startTime < another.startTime ? -1 : (startTime == another.startTime ? 0 : 1);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof NightMode && id != null && id.equals(((NightMode) o).id);
   }

   @Override
   public int hashCode() {
      return id == null ? 0 : id.hashCode();
   }

   @Override
   public String toString() {
      return "NightMode [id=" + id + ", name=" + name + ", status=" + status + ", startTime=" + startTime
               + ", duration=" + duration + ", intervals=" + intervals + "]";
   }
}
