/*
 * Records practice time as rows of type, seconds and local timestamp in the summary_practice
 * table, and reads them back for a daily goal notification and a six-day graph. init must run
 * first, because open uses the stored database path and the notification code uses the stored
 * context; later init calls are ignored. Each of updatePractice_score, queryPracticeToday and
 * queryPracticeGraphScore opens the shared static db handle itself, so callers need not open it.
 * updatePractice_score inserts one row, then asks queryPracticeToday for the percentage of the
 * daily goal and picks a notification tier from it. queryPracticeGraphScore refills the shared
 * mPractice_scores list and raises YMaxBound for the chart's vertical range.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.util.CMNotification;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.jjoe64.graphview.GraphView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LearningDataAdapter {

	/**
	 * Set once by init; getInstance returns null until then.
	 */
	private static LearningDataAdapter instance = null;
	private static String dbName = null;
	public static final String TABLE_SUMMARY = "summary_practice";
	private static SQLiteDatabase db;
	private static Context mContext;


	public static LearningDataAdapter getInstance() {
		return instance;
	}

	/**
	 * Only the first call takes effect; a later call with another path or context changes nothing.
	 */
	public static void init(String dbName, Context context) {
		if (instance == null) {
			LearningDataAdapter.dbName = dbName;
			mContext = context;
			instance = new LearningDataAdapter();
		}
	}

	/**
	 * Opens the path stored by init in read-write mode and replaces the shared handle, so it must
	 * follow init.
	 */
	public static void open() throws Exception {
		db = SQLiteDatabase.openDatabase(dbName, null, SQLiteDatabase.OPEN_READWRITE);
	}

	public static void close() {
		DBUtil.safeCloseDataBase(db);
	}

	public static final String COL_PRAC_TYPE = "practice_type";
	public static final String COL_PRAC_SCORE = "practice_score"; // in second
	public static final String COL_TIMESTAMP= "timestamp";
	
	/**
	 * Formats the current local time as yyyy-MM-dd HH:mm:ss, where text order equals time order,
	 * which lets queryPracticeToday compare timestamps as strings with BETWEEN.
	 */
	private static String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    return dateFormat.format(new Date());
	}
	
	// Practice types
	public static final String PRACTICE_VOCAB = "PRACTICE_VOCAB"; 
	public static final String PRACTICE_CONVERSATION = "PRACTICE_CONVERSATION";
	public static final String PRACTICE_READ = "PRACTICE_READ";
	public static final String PRACTICE_LISTEN = "PRACTICE_LISTEN";
	
	/** Stores a practice score ( in seconds ) and notifies about today's progress toward the goal. */
	
	public static void updatePractice_score(String practiceType, int addScore) {
		try {
			open();
			ContentValues values = new ContentValues();
			values.put(COL_PRAC_TYPE, 	practiceType);
			values.put(COL_PRAC_SCORE, 	addScore);
			values.put(COL_TIMESTAMP, 	getDateTime());
			
			db.insert(TABLE_SUMMARY, null, values);
			// The database is closed before the query because queryPracticeToday opens it again on
			// its own.
			close();
			
			
			String pref_practice = "KEY_PRACTICE";
			// The daily goal is in minutes, and it is 30 when the preference is unset.
			int prefGoal = GlobalVariable.getPrefInt(pref_practice, 30, mContext);
			
			int score_percent = queryPracticeToday(prefGoal, mContext);
			String title = null;
			String pref_title = null; 
			int icon = 0;
			boolean isSend = false;
			// Percent of goal picks the tier: 100 or more, 50 to 99, 30 to 49 and 15 to 29 each
			// send a notification with their own key and icon, while below 15 nothing is sent. For
			// example, 900 seconds against a 30-minute goal gives 50, which selects the 50 tier.
			if (score_percent >= 100) {
				title = mContext.getString(R.string.PRACTICE_SCORE_100);
				pref_title = "PRACTICE_SCORE_100";
				icon = R.drawable.ic_stat_percent_100;
				isSend = true;
			} else if (score_percent >= 50) {
				title = mContext.getString(R.string.PRACTICE_SCORE_50);
				pref_title = "PRACTICE_SCORE_50";
				icon = R.drawable.ic_stat_percent_50;
				isSend = true;
			} else if (score_percent >= 30) {
				title = mContext.getString(R.string.PRACTICE_SCORE_30);
				pref_title = "PRACTICE_SCORE_30";
				icon = R.drawable.ic_stat_percent_30;
				isSend = true;
			} else if (score_percent < 15) {
				title = "Excellent, you hit the target";
				pref_title = "PRACTICE_SCORE_30";
				icon = 0;
				isSend = false;
			} else {
				title = mContext.getString(R.string.PRACTICE_SCORE_15);
				pref_title = "PRACTICE_SCORE_15";
				icon = R.drawable.ic_stat_percent_15;
				isSend = true;
			}
			
			if (isSend) {
				String TITLE = "CMThaiDict - Practice";
				
				CMNotification.notify(mContext, icon, TITLE, pref_title, title, DroidslatorActivity.class);	
			}
		} catch (Exception e) {
		}
	}
	
	
	public static void updatePractice_reading() {
		
	}
	
	public static void updatePractice_listening() {
		
	}
		
	/** Return : today's progress toward the goal (in minutes) as 0 - 100 */
	public static int queryPracticeToday(int goal, Context context) {
		int toDayScore = 0;
		// Scores are stored in seconds and the goal is in minutes, so a 30-minute goal needs 1800
		// seconds.
		int target = (goal*60);
		try {
			open();
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// TODAY
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
			String today = sdf.format(calendar.getTime());
			
			// Today's rows are bounded by midnight and 23:59:59, as strings in the same format
			// getDateTime writes.
			String SQL = String.format("SELECT SUM(practice_score) AS score FROM summary_practice WHERE "
					+ "timestamp BETWEEN '%s' AND '%s'", today + " 00:00:00", today + " 23:59:59");
			Cursor cursor = db.rawQuery(SQL, null);
			
			// SUM yields one row. With no rows today it is NULL, so Integer.parseInt throws and
			// the catch leaves the score at 0.
			for (cursor.moveToFirst() ; !cursor.isAfterLast() ; cursor.moveToNext() ){
				toDayScore += Integer.parseInt(cursor.getString(cursor.getColumnIndex("score")));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Results are capped at 100. A goal of 0 gives a target of 0, so any non-negative total
		// returns 100 here before the division. Otherwise 900 seconds of an 1800 target gives
		// (100/1800)*900 = 50, truncated toward zero.
		if (toDayScore >= target) return 100;
		return (int) (((float)100/target)*toDayScore);
	}
	
	/**
	 * Builds one graph point per day, from five days ago through today, in minutes, for the given
	 * practice type. The returned list is the shared mPractice_scores, cleared and refilled on
	 * each call, so an earlier result changes too. If open fails on the first call, null is
	 * returned.
	 */
	public static ArrayList<GraphView.GraphViewData> queryPracticeGraphScore(String practiceType) {
		try {
		
			open();
			if (mPractice_scores == null) {
				mPractice_scores = new ArrayList<GraphView.GraphViewData>();
			} else {
				mPractice_scores.clear();
			}

			// last six days up to today
			DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.add(Calendar.DAY_OF_YEAR, -5 ); // backing
			String dayFiveBefore = fmt.format(calendar.getTime());
			
			String FROM = dayFiveBefore;
			// The calendar is back on today here; the steps below move it back four days and then
			// forward one day at a time for the in-between dates.
			calendar.add(Calendar.DAY_OF_YEAR, 5); // to today
			String TO = fmt.format(calendar.getTime());
			// The upper bound gets 23:59:59 appended so that all of today falls inside it.
			String SQL = "SELECT SUM(practice_score) AS score, date(timestamp) AS date FROM summary_practice WHERE practice_type=? AND date BETWEEN ? AND ? GROUP BY date(timestamp)";
			
			Cursor cursor = db.rawQuery(SQL, new String[] { String.valueOf(practiceType), FROM, TO + " 23:59:59" });
			Map<Date, String> hashMap = new HashMap<Date, String>();
			for (cursor.moveToFirst() ; !cursor.isAfterLast() ; cursor.moveToNext() ){
				String score = cursor.getString(cursor.getColumnIndex("score"));
				// Keys are dates parsed at local midnight, the same as the fill-in keys below, so
				// lookups match.
				hashMap.put(fmt.parse(cursor.getString(cursor.getColumnIndex("date"))), score);
			}
			
			// From today, -4 makes day_1 four days ago, and each +1 gives day_2 to day_4, ending
			// at yesterday.
			calendar.add(Calendar.DAY_OF_YEAR, -4);
			String day_1 = fmt.format(calendar.getTime());
			
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			String day_2 = fmt.format(calendar.getTime());
			
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			String day_3 = fmt.format(calendar.getTime());
			
			calendar.add(Calendar.DAY_OF_YEAR, 1);
			String day_4 = fmt.format(calendar.getTime());
			
			// days without practice get a zero score
			if (hashMap.get(fmt.parse(dayFiveBefore)) == null) hashMap.put(fmt.parse(dayFiveBefore), "0");
			if (hashMap.get(fmt.parse(day_1)) == null) hashMap.put(fmt.parse(day_1), "0");
			if (hashMap.get(fmt.parse(day_2)) == null) hashMap.put(fmt.parse(day_2), "0");
			if (hashMap.get(fmt.parse(day_3)) == null) hashMap.put(fmt.parse(day_3), "0");
			if (hashMap.get(fmt.parse(day_4)) == null) hashMap.put(fmt.parse(day_4), "0");
			if (hashMap.get(fmt.parse(TO)) == null) hashMap.put(fmt.parse(TO), "0");
			
			// The TreeMap orders the dates ascending, so points are added oldest first.
			Map<Date, String> treeMap = new TreeMap<Date, String>(hashMap);
			Set<?> set = treeMap.keySet();
			Iterator<?> iterator = set.iterator();
			while( iterator.hasNext() ) {
				Date currDate = (Date )iterator.next();
				// convert the currDate to calendar
				calendar = Calendar.getInstance();
				calendar.setTime(currDate);
				
				// Seconds become minutes: 150 seconds gives 2.5.
				double score = Double.parseDouble(hashMap.get(currDate))/60;
				String pref_practice = "KEY_PRACTICE";
				int p_score = GlobalVariable.getPrefInt(pref_practice, 30, mContext);
				
				// cap at one and a half times the goal
				if (p_score > 0) {
					// The half uses integer division: a 30-minute goal caps at 45, and a 25-minute
					// goal caps at 37.
					double maxp1half = p_score+(p_score/2);
					if (score > maxp1half) score = maxp1half;
				}
				
				// This method only ever raises YMaxBound, so it holds the largest capped score
				// seen across calls, not just in this one.
				if (score > YMaxBound) {
					YMaxBound = score;
				}
				
				// The x value is the day's local-midnight time in milliseconds.
				final GraphView.GraphViewData data = new GraphView.GraphViewData(calendar.getTimeInMillis(), score);
				mPractice_scores.add(data);
			}
			cursor.close();
			close();
			
		} catch (Exception e) {
		}
		return mPractice_scores;
	}
	
	
	
	public static ArrayList<GraphView.GraphViewData> mPractice_scores;
	public static double YMaxBound = 0f;
	/**
	 * Close helpers that skip null arguments.
	 */
	public static class DBUtil {
		public static void safeCloseCursor(Cursor cursor) {
			if (cursor != null) {
				cursor.close();
			}
		}

		public static void safeCloseDataBase(SQLiteDatabase db) {
			if (db != null) {
				db.close();
			}
		}
	}
}
