/*
 * Copies vocab.db and wordnet30.db from the assets into DB_PATH, then fills the "translate" column
 * of each vocab row with its WordNet definitions. A first pass reads every word into a list of
 * ContentValues; a second pass queries the synsets of each word by exact lemma and updates the
 * row. Errors are printed and the loop moves on to the next word.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;

import java.util.ArrayList;

public class WordNetHandler {

	public static void handler(Context context) {
		CMAssetBundle CMassetBundle = new CMAssetBundle();

		CMassetBundle.copyAssetFile(GlobalVariable.DB_PATH, "vocab.db", GlobalVariable.DB_PATH + "/vocab.db", false, context);
		CMassetBundle.copyAssetFile(GlobalVariable.DB_PATH, "wordnet30.db", GlobalVariable.DB_PATH + "/wordnet30.db", false, context);

		SQLiteDatabase vocabDB = SQLiteDatabase.openDatabase(GlobalVariable.DB_PATH + "/vocab.db", null, SQLiteDatabase.OPEN_READWRITE);
		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();

		Cursor cursor = null;
		String[] vocab_table_attributes = { "vocab" };
		try {
			cursor = vocabDB.query("vocab", vocab_table_attributes, null, null, null, null, null);
			// On an empty table, moveToFirst fails, getString throws, and the exception is caught,
			// leaving the list empty.
			cursor.moveToFirst();
			do {
				ContentValues values = new ContentValues();
				String key = cursor.getString(cursor.getColumnIndex("vocab"));
				values.put("vocab", key);
				arrayList.add(values);
			} while (cursor.moveToNext());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			cursor.close();
		}

		SQLiteDatabase wordnetDB = SQLiteDatabase.openDatabase(GlobalVariable.DB_PATH + "/wordnet30.db", null, SQLiteDatabase.OPEN_READWRITE);
		
		int count= 0;
		for (ContentValues values : arrayList) {
			try {
				String vocab = values.getAsString("vocab");

				// A word with no WordNet match also throws on getString; it is caught, so that row
				// keeps its old translate value.
				cursor = wordnetDB
						.rawQuery(
								"select synset.definition from synset  join sense on  sense.synsetid =  synset.synsetid join word on sense.wordid = word.wordid where word.lemma=?",
								new String[] { vocab });
				cursor.moveToFirst();
				// A word with several senses is updated once per definition, each added on its own
				// line, so the row keeps every definition returned.
				do {
					String definition = cursor.getString(0);
					Log.i("codemobiels", "vocab: " + definition);
					// For definitions A then B, the column becomes "A" and then "A\nB"; the row is
					// written again after each definition.
					values.put("translate", values.containsKey("translate") ? values.getAsString("translate") + "\n" + definition : definition);
					vocabDB.update("vocab", values, "vocab=?", new String[] { vocab });
				} while (cursor.moveToNext());
				
				arrayList.set(count, values);
				count++;
			} catch (Exception e) {
				System.out.println(e.getMessage());
			} finally {
				cursor.close();
			}
		}
	}
}
