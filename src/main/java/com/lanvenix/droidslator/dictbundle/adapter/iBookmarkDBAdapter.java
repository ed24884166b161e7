/*
 * Keeps bookmarks in a table named bookmark inside an existing SQLite file whose path is given at
 * construction. Each operation opens the database, runs its statement and closes it again. query
 * loads every row into iBookmarkList as JSONObjects and totals viewedSum, and sortBookmarkViewed
 * reorders that same list. delete and updateReadBookmark empty the list, so callers must query
 * again to see current rows.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.LearningDataAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;
import com.lanvenix.util.CMLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class iBookmarkDBAdapter {

	public final static String COL_BOOKMARK_ID = "bookmark_id";
	public final static String COL_BOOKMARK_TITLE = "bookmark_title";
	public final static String COL_BOOKMARK_INPUT = "bookmark_input";
	public final static String COL_BOOKMARK_TIMESTAMP = "bookmark_timestamp";
	public final static String COL_SEARCH_TAG = "search_tag";
	public final static String COL_META_VERSION = "format_version";
	public final static String COL_META_FORMAT = "format_type";
	public final static String COL_AUTHOR_NAME = "author_name";
	public final static String COL_AUTHOR_FBID = "author_fbid";
	public final static String COL_AUTHOR_EMAIL = "author_email";
	public final static String COL_AUTHOR_URL = "author_website";
	public final static String COL_AUTHOR_DESC = "author_description";

	public final static String COL_VIEWED_TAG = "viewed";
	
	/**
	 * Static, so every instance shares one total; each query resets it and adds each row's viewed
	 * value that parses as an integer.
	 */
	public static int viewedSum = 0;
	/**
	 * query returns this same instance, not a copy.
	 */
	public ArrayList<JSONObject> iBookmarkList;

	private String dbName;
	private SQLiteDatabase db;

	public iBookmarkDBAdapter(String dbName, Context context) {
		this.dbName = dbName;

		iBookmarkList = new ArrayList<JSONObject>();
	}

	/**
	 * open the db
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws Exception
	 */
	public iBookmarkDBAdapter open() throws Exception {
		// Without the create flag the file must already exist, or openDatabase throws.
		db = SQLiteDatabase.openDatabase(dbName, null,
				SQLiteDatabase.OPEN_READWRITE);

		return this;
	}

	/** close the db */
	public void close() {
		DBUtil.safeCloseDataBase(db);
	}

	// save
	public long save(ContentValues values, boolean needClean) {

		// Stays -1 if anything throws before the insert; insert itself returns -1 on failure,
		// otherwise the new rowid.
		long result = -1;
		try {

			this.open();

			// Removes rows matching either the id or the title, so a save replaces earlier
			// duplicates; the delete count is then overwritten by the insert result.
			if (needClean) {
				String _id = values.getAsString("bookmark_id");
				String _title = values.getAsString(COL_BOOKMARK_TITLE);
				result = db.delete("bookmark", COL_BOOKMARK_ID + "=? or "
						+ COL_BOOKMARK_TITLE + "=?", new String[] { _id,
						_title });
			}

			result = db.insert("bookmark", null, values);
			this.close();

		} catch (Exception e) {
			CMLog.log("lanvenix", e.getMessage());
		}

		return result;
	}

	// delete
	public void delete(String bookmark_id) {
		try {
			iBookmarkList.clear();
			this.open();
			String sqlstmt = String.format("DELETE FROM %s WHERE %s=?",
					"bookmark", "bookmark_id");
			db.execSQL(sqlstmt, new Object[] { bookmark_id });

			this.close();
		} catch (Exception e) {
		}
	}

	// update
	public void updateReadBookmark(String bookmark_title, String viewed_score) {
		try {
			iBookmarkList.clear();
			this.open();
			// Matches on title, not id, so every row sharing the title is bumped.
			String sqlstmt = String
					.format("Update %s set %s = %s + ? WHERE %s=?",
							"bookmark", COL_VIEWED_TAG, COL_VIEWED_TAG,
							"bookmark_title");
			db.execSQL(sqlstmt, new Object[] { viewed_score, bookmark_title });

			this.close();

			// Integer division: "2500" gives 2 and updates practice, while "999" gives 0 and skips
			// it; a non-numeric score throws here after the SQL update already ran.
			int update_score = Integer.valueOf(viewed_score) / 1000;

			if (update_score > 0) {
				LearningDataAdapter.updatePractice_score(
						"PRACTICE_VOCAB", update_score);
			}
		} catch (Exception e) {
		}
	}

	// sort by viewed count, ascending
	public void sortBookmarkViewed() {
		if (iBookmarkList != null && iBookmarkList.size() > 1) {

			Collections.sort(iBookmarkList, new Comparator<JSONObject>() {
				public int compare(JSONObject m1, JSONObject m2) {

					// A missing or non-integer viewed value makes the pair compare equal, so the
					// stable sort keeps their relative order.
					int result = 0;
					try {
						if (Integer.valueOf(m1.getString(COL_VIEWED_TAG)) < Integer
								.valueOf(m2.getString(COL_VIEWED_TAG)))
							result = -1;
						else if (Integer.valueOf(m1.getString(COL_VIEWED_TAG)) > Integer
								.valueOf(m2.getString(COL_VIEWED_TAG)))
							result = 1;
					} catch (Exception e) {
					}

					return result;
				}
			});

		}
	}

	// query
	public ArrayList<JSONObject> query(String query, Context context) {
		try {
			viewedSum = 0;
			iBookmarkList.clear();
			this.open();
			String sqlstmt = String.format("SELECT * FROM %s ORDER BY rowid DESC", "bookmark");

			Cursor cursor = db.rawQuery(sqlstmt, null);

			// On an empty table the loop is skipped and the list stays empty.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				// getColumnIndex returns -1 for a missing column, and reading index -1 throws into
				// the outer catch.
				final String bm_id = cursor.getString(cursor
						.getColumnIndex(COL_BOOKMARK_ID));

				final String bm_title = cursor.getString(cursor
						.getColumnIndex(COL_BOOKMARK_TITLE));

				final String bm_input = cursor.getString(cursor
						.getColumnIndex(COL_BOOKMARK_INPUT));

				final String term = cursor.getString(cursor
						.getColumnIndex(COL_SEARCH_TAG));

				final String author_name = cursor.getString(cursor
						.getColumnIndex(COL_AUTHOR_NAME));

				final String author_fbid = cursor.getString(cursor
						.getColumnIndex(COL_AUTHOR_FBID));

				final String author_web = cursor.getString(cursor
						.getColumnIndex(COL_AUTHOR_URL));

				JSONObject item = new JSONObject();

				item.put(COL_BOOKMARK_ID, bm_id);
				// Title and input go under GlobalVariable feed keys rather than column names.
				item.put(GlobalVariable.TAG_FEED_TITLE, bm_title);
				item.put(GlobalVariable.TAG_FEED_DESCRIPTION, bm_input);
				item.put(COL_AUTHOR_NAME, author_name);
				item.put(COL_AUTHOR_FBID, author_fbid);
				item.put(COL_SEARCH_TAG, term);
				item.put(COL_AUTHOR_URL, author_web);
							
				// If viewed is missing, the first row adds the column with default 0; the cursor's
				// columns do not change, so later rows fail again, the repeated ALTER throws, and
				// each row still gets 0. A non-numeric viewed value also ends here and is replaced
				// by 0.
				try {
					String viewed = cursor.getString(cursor
							.getColumnIndex(COL_VIEWED_TAG));
					item.put(COL_VIEWED_TAG, viewed);
					
					viewedSum +=Integer.valueOf(viewed);

				} catch (Exception e) {
					// older databases lack the viewed column
					try {
						db.execSQL("ALTER TABLE \"main\".\"bookmark\" ADD COLUMN \"viewed\" INTEGER DEFAULT 0");
						item.put(COL_VIEWED_TAG, 0);
					} catch (Exception e2) {
						item.put(COL_VIEWED_TAG, 0);
					}
				}
				
				iBookmarkList.add(item);

				cursor.moveToNext();
			}

			cursor.close();
			close();

		} catch (Exception e) {
			// A missing column on the first row triggers copyAssetFile for ibookmark.db; the error
			// is still logged.
			if (e.getMessage().contains("Couldn't read row 0, col -1 ")) {
				close();
				new CMAssetBundle().copyAssetFile(GlobalVariable.DB_PATH,
						"ibookmark.db",
						GlobalVariable.DB_IBOOKMARK_ARCHIVE, true, context);

			}
			CMLog.log("lanvenix", e.getMessage());
		}

		// After a failure the list holds only the rows added before it.
		return iBookmarkList;
	}

	/**
	 * Close helpers that do nothing when given null.
	 */
	public static class DBUtil {
		public static void safeCloseCursor(final Cursor cursor) {
			if (cursor != null)
				cursor.close();
		}

		public static void safeCloseDataBase(final SQLiteDatabase db) {
			if (db != null)
				db.close();
		}

	}
}
