package wlock.mobile.android.elephant.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wlock.mobile.android.elephant.database.ElephantDatabase;
import wlock.mobile.android.elephant.db.orm.NightMode;
import wlock.mobile.android.elephant.db.orm.NightModeInterval;
import wlock.mobile.android.elephant.util.DebugLog;
import wlock.mobile.android.elephant.util.TimeUtils;

/**
 * Provides access to stored night modes and their intervals.
 */
public class NightModeDao {

	private static final String tag = NightModeDao.class.getName();

	private Dao<NightMode, Integer> nightModes;
	private Dao<NightModeInterval, Void> intervals;

	public NightModeDao(Context context) {
		try {
			// Like BaseContactDao, this needs acquireInstance to have run first.
			ElephantDatabase database = ElephantDatabase.peekInstance(context);
			this.nightModes = database.getDao(NightMode.class);
			this.intervals = database.getDao(NightModeInterval.class);
		} catch (SQLException e) {
			DebugLog.errorWithThrowable(tag, "Could not instantiate " + getClass().getName(), e);
			throw new RuntimeException(e);
		}
	}

	public List<NightMode> getAllNightModes() throws SQLException {
		List<NightMode> list = nightModes.queryForAll();
		for (NightMode nightMode : list) {
			loadIntervals(nightMode);
		}
		return list;
	}

	public NightMode getNightMode(Integer id) throws SQLException {
		NightMode nightMode = nightModes.queryForId(id);
		if (nightMode != null) {
			loadIntervals(nightMode);
		}
		return nightMode;
	}

	private void loadIntervals(NightMode nightMode) throws SQLException {
		nightMode.setIntervals(intervals.queryForEq("NIGHT_MODE_ID", nightMode.getId()));
	}

	/**
	 * Stores the night mode, which gets its id, with an interval for each of the days, given as
	 * java.util.Calendar numbers.
	 */
	public void createNightMode(NightMode nightMode, List<Integer> days) throws SQLException {
		nightModes.create(nightMode);
		createIntervals(nightMode, days);
		DebugLog.info(tag, "Created " + nightMode);
	}

	/**
	 * Stores the night mode's changes and replaces its intervals. Returns its id.
	 */
	public Integer updateNightMode(NightMode nightMode, List<Integer> days) throws SQLException {
		nightModes.update(nightMode);
		deleteIntervals(nightMode.getId());
		createIntervals(nightMode, days);
		DebugLog.info(tag, "Updated " + nightMode);
		return nightMode.getId();
	}

	public void updateStatus(Integer id, int status) throws SQLException {
		UpdateBuilder<NightMode, Integer> update = nightModes.updateBuilder();
		update.updateColumnValue("STATUS", status).where().eq("_ID", id);
		update.update();
	}

	public void deleteNightMode(int id) throws SQLException {
		deleteIntervals(id);
		int rows = nightModes.deleteById(id);
		DebugLog.info(tag, "Removed night mode with id=" + id + ", rows removed=" + rows);
	}

	private void deleteIntervals(Integer nightModeId) throws SQLException {
		DeleteBuilder<NightModeInterval, Void> delete = intervals.deleteBuilder();
		delete.where().eq("NIGHT_MODE_ID", nightModeId);
		delete.delete();
	}

	/**
	 * Each day gets the part of the mode up to its end or to midnight (span 0); a mode passing
	 * midnight goes on the next day up to its end (span 1).
	 */
	private void createIntervals(NightMode nightMode, List<Integer> days) throws SQLException {
		List<NightModeInterval> created = new ArrayList<NightModeInterval>();
		long end = nightMode.getStartTime() + nightMode.getDuration();
		for (Integer calendarDay : days) {
			int day = TimeUtils.fromCalendarDay(calendarDay);
			created.add(new NightModeInterval(created.size(), nightMode.getId(), day,
					nightMode.getStartTime(), Math.min(end, TimeUtils.MILLIS_PER_DAY), 0));
			if (end > TimeUtils.MILLIS_PER_DAY) {
				created.add(new NightModeInterval(created.size(), nightMode.getId(), (day + 1) % 7,
						0, end - TimeUtils.MILLIS_PER_DAY, 1));
			}
		}
		intervals.create(created);
		nightMode.setIntervals(created);
	}

	/**
	 * True when an active night mode has an interval on that day of the week that holds the time
	 * of day.
	 */
	public boolean isInNightMode(long millis) throws SQLException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		String timeOfDay = String.valueOf(TimeUtils.calendarToMillis(calendar));
		long matches = intervals.queryRawValue("SELECT COUNT(*) FROM NIGHT_MODE_INTERVAL i"
				+ " JOIN NIGHT_MODE m ON m._ID = i.NIGHT_MODE_ID"
				+ " WHERE m.STATUS = ? AND i.DAY_OF_WEEK = ? AND i.START_TIME <= ? AND ? < i.END_TIME",
				"1", String.valueOf(TimeUtils.fromCalendarDay(calendar.get(Calendar.DAY_OF_WEEK))),
				timeOfDay, timeOfDay);
		return matches > 0;
	}
}
