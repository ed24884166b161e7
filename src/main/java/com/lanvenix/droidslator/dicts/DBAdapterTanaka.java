/*
 * Finds rows of the "sentences" table in a SQLite database whose Field_1 equals any given string,
 * and fills the list from DataFactory with one TanakaDetailBean per row. Call open() before
 * searchTanaka and close() afterwards. DBUtil closes a cursor or database only when it is
 * non-null.
 */
package com.lanvenix.droidslator.dicts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.beans.TanakaDetailBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.IOException;
import java.util.List;

public class DBAdapterTanaka {

	private SQLiteDatabase db;

	/** Table column **/
	private final String SENTENCES_ID = "rowid";
	private final String SENTENCES_FIELD_1 = "Field_1";
	private final String SENTENCES_FIELD_3 = "Field_3";

	/** Database Operation **/

	public DBAdapterTanaka() {
	}

	public DBAdapterTanaka open() throws Exception {
		// Opens read-write the file whose path is in GlobalVariable, replacing any earlier handle
		// in db.
		db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_TANAKA, null, SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	public void close() {
		DBUtil.safeCloseDataBase(db);
	}


	public void searchTanaka(String[] dataList) throws IOException {
		String column;

		List<TanakaDetailBean> tempList = DataFactory.getInstance().getTanakaDetailList();
		// Results are not returned but left in this list, so it is cleared first to hold only this
		// search's rows.
		tempList.clear();

		String[] columns = new String[] { SENTENCES_ID, SENTENCES_FIELD_1,
				SENTENCES_FIELD_3 };
		// One "Field_1=?" clause per search value, joined with OR
		column = SENTENCES_FIELD_1 + "=?";
		// Starts at 1 because the first clause already exists; three values give "Field_1=? OR
		// Field_1=? OR Field_1=?", one placeholder per bound argument.
		for (int i = 1; i < dataList.length; i++) {
			column = column + " OR " + SENTENCES_FIELD_1 + "=?";
		}
		Cursor cursor = db.query("sentences", columns, column, dataList,
				null, null, null);
		cursor.getColumnIndex(SENTENCES_ID);
		int field1 = cursor.getColumnIndex(SENTENCES_FIELD_1);
		int field3 = cursor.getColumnIndex(SENTENCES_FIELD_3);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TanakaDetailBean tanakaDetailBean = new TanakaDetailBean();
			// Field_1 becomes the number string and Field_3 the detail string.
			tanakaDetailBean.setNumberStr(cursor.getString(field1));
			tanakaDetailBean.setDetailStr(cursor.getString(field3));
			tempList.add(tanakaDetailBean);

		}

		cursor.close();

	}

	/** Internal Class **/
	public static class DBUtil {

		public static void safeCloseCursor(Cursor cur) {
			if (cur != null)
				cur.close();
		}

		public static void safeCloseDataBase(SQLiteDatabase db) {
			if (db != null)
				db.close();
		}

	}

}
