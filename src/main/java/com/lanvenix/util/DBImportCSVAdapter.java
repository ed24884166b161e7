/*
 * Stores dictionary rows and a version marker in the SQLite database whose path is
 * GlobalVariable.DATABASE_NAME. Each method opens its own connection with localized collators
 * turned off, so the methods share no state except the database file. The marker is the etlex_a
 * row with _id 'cmthai_dict_version', and its tentry column holds the revision as text.
 * saveRevision reads that row first to choose between an insert and an update, and
 * isUpdateToDateDictDB compares it numerically with a given version.
 */
package com.lanvenix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

public class DBImportCSVAdapter {
	public DBImportCSVAdapter() {
	}

	/**
	 * Inserts one row of column values into the named table. The row id or error code returned by
	 * insert is not checked here.
	 */
	public static void addNewVocab(String tableName, ContentValues args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		db.insert(tableName, null, args);
		db.close();
	}

	public static void saveRevision(String version) {
		String strSQL;
		String currentRevisionVersion;
		SQLiteDatabase db;
		// Read before this method opens its own connection. "0" means no marker row was found or
		// the read threw, and that selects an insert instead of an update.
		currentRevisionVersion = getCurrentDictDBRevision();

		db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		if (currentRevisionVersion.equals("0")) {
			// VALUES has no column list, so the table must have exactly these seven columns: the
			// id, the version in tentry, 'PRON' and four NULLs.
			strSQL = "insert into 'etlex_a' VALUES('cmthai_dict_version',?,'PRON',NULL,NULL,NULL,NULL);";
		} else {
			strSQL = "update 'etlex_a' SET tentry=? where _id = 'cmthai_dict_version';";

		}

		db.execSQL(strSQL, new Object[] { version });
		db.close();
	}

	public static boolean isUpdateToDateDictDB(String version) {
		Cursor myCursor;
		SQLiteDatabase db;

		db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		myCursor = db.rawQuery(String.format("select tentry from etlex_a where _id = 'cmthai_dict_version';"), null);

		if (myCursor != null && myCursor.getCount() > 0) {
			myCursor.moveToFirst();
			String localVersion = myCursor.getString(myCursor.getColumnIndex("tentry"));
			db.close();
			// Both strings are parsed as decimal integers, so server "12" beats local "9" where a
			// string comparison would not. A non-numeric value throws NumberFormatException to the
			// caller.
			if (Integer.valueOf(version) > Integer.valueOf(localVersion)) {
				// case: need to update database
				return true;
			}
		}
		return false;
	}

	public static String getCurrentDictDBRevision() {

		try {
			Cursor myCursor;
			String retValue;
			SQLiteDatabase db;

			db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			myCursor = db.rawQuery(String.format("select tentry from etlex_a where _id = 'cmthai_dict_version';"), null);

			// With no marker row this returns "0", and so does a missing table or an unopenable
			// file through the catch below.
			if (myCursor != null && myCursor.getCount() > 0) {
				myCursor.moveToFirst();
				retValue = myCursor.getString(myCursor.getColumnIndex("tentry"));
				db.close();
				return retValue;
			} else {
				return "0";
			}
		} catch (Exception e) {
			return "0";
		}

	}
}
