/*
 * Looks up the three forms v1, v2 and v3 of an English verb in the dictionary table of an
 * irregular-verb database and stores them in the IrregularBean held by DataFactory. open() copies
 * the cm3.db asset to GlobalVariable.DATABASE_IRREGULAR and then opens that file, so it must run
 * before searchIrregular. A few special verbs are first mapped to the spelling the table uses;
 * when no row matches, regular past forms are built by spelling rules.
 */
package com.lanvenix.droidslator.dicts;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.IrregularBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;

import java.io.IOException;

/**
 * sutup and start connection with external Irregular Dictionary
 * 
 */
public class DBIrregular {

	private CMAssetBundle cmBundle;
	
	final private String IRREGULAR_V1 = "v1";
	final private String IRREGULAR_V2 = "v2";
	final private String IRREGULAR_V3 = "v3";
	
	private SQLiteDatabase db;
	
	public DBIrregular(){

	}
	
	/**
	 * Reuses one CMAssetBundle across calls; the asset copy runs on every open, before the file is
	 * opened read-write.
	 */
	public  DBIrregular open(Context pContext) throws Exception{
		if(cmBundle == null) cmBundle = new CMAssetBundle();
		
		cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "cm3.db", GlobalVariable.DATABASE_IRREGULAR, false, pContext);
		
		db = SQLiteDatabase.openDatabase(GlobalVariable.DATABASE_IRREGULAR, null, SQLiteDatabase.OPEN_READWRITE);		
		return this;
	}
	
	public void close(){
		DBUtil.safeCloseDataBase(db);
	}
	
	public void searchIrregular(String str_input, Context pContext) throws IOException {

		// All three fields are reset to empty first, because an empty v1 afterwards is how a miss
		// is detected.
		IrregularBean irr = DataFactory.getInstance().getIrregularBn();
		irr.setV1Str("");
		irr.setV2Str("");
		irr.setV3Str("");
		
		str_input = setSpecialVocab(str_input, pContext);
		
		// LIKE patterns for cells holding two forms separated by " / ": the first matches the
		// input before the slash, the second after it; for input got they are got / %% and %% /
		// got. The doubled % matches the same as a single one.
		String str_query = str_input + " / %%";
		String str_query2 = "%% / " + str_input;

		String[] columns = new String[] { IRREGULAR_V1, IRREGULAR_V2, IRREGULAR_V3 };
		String[] args = new String[] { str_input, str_input, str_input, str_query, str_query, str_query2, str_query2 };
		
		// The seven placeholders take args in order: exact match on v1, v2 and v3, then the first
		// pattern on v2 and v3, then the second pattern on v2 and v3.
		Cursor cursor = db.query("dictionary", columns, "v1=? OR v2=? OR v3=? OR v2 LIKE ? OR v3 LIKE ? OR v2 LIKE ? OR v3 LIKE ?", args, null, null, null);
		
		int _v1 = cursor.getColumnIndex(IRREGULAR_V1);
		int _v2 = cursor.getColumnIndex(IRREGULAR_V2);
		int _v3 = cursor.getColumnIndex(IRREGULAR_V3);

		cursor.moveToFirst();
		// Each matching row overwrites the bean, so when several rows match, the last one returned
		// wins.
		while (!cursor.isAfterLast()) {
			irr.setV1Str(cursor.getString(_v1));
			irr.setV2Str(cursor.getString(_v2));
			irr.setV3Str(cursor.getString(_v3));
			cursor.moveToNext();
		}
		// Regular fallback: v1 becomes the possibly remapped input and v2 and v3 both get the same
		// -ed form.
		if (irr.getV1Str().equals("")) {
			String regularPast = setNonIrregular(str_input);
			irr.setV1Str(str_input);
			irr.setV2Str(regularPast);
			irr.setV3Str(regularPast);
		}

		cursor.close();
	}
	
	/**
	 * Maps forms of be, was or were, and two verbs whose text comes from string resources to the
	 * text stored in the table; e.g. am becomes be (is, am, are). Any other input is returned
	 * unchanged.
	 */
	private String setSpecialVocab(String input , Context pContext){
		String output = "";
		if(input.equals("be")|| input.equals("is") || input.equals("am") || input.equals("are")){
			output = "be (is, am, are)";
		} else if (input.equals("was") || input.equals("were"))
			output = "was, were";
		else if (input.equals("bitten"))
			output = pContext.getString(R.string.bitten);
		else if (input.equals("dove"))
			output = pContext.getString(R.string.dove);
		else
			output = input;
		
		return output;
	}
	
	/**
	 * Builds a regular past form: walk gives walked, bake gives baked, play gives played because a
	 * vowel precedes y, carry gives carried. Input must be non-empty, and at least two characters
	 * long when it ends in y, or substring throws StringIndexOutOfBoundsException.
	 */
	private String setNonIrregular(String str_input){
		String last_char = str_input.substring(str_input.length()-1, str_input.length());
		String secondLast_char;
		String out = "";
	// check for "e"
		if (last_char.equals("e")){
			out = str_input+"d";
		} else if (last_char.equals("y")){
			secondLast_char = str_input.substring(str_input.length()-2, str_input.length()-1);
			if (secondLast_char.equals("a") || secondLast_char.equals("e") 
					|| secondLast_char.equals("i") || secondLast_char.equals("o")
					|| secondLast_char.equals("u")) {
				out = str_input+"ed";
			} else {
				str_input= str_input.substring(0, str_input.length()-1);
				out = str_input+"ied";
			}
		}else
			out = str_input+"ed";
		return out;
	}
	
	public static class DBUtil{
		public static void safeCloseDataBase(SQLiteDatabase db){ 
			if(db != null) db.close();
		}

		public static void safeCloseCursor(Cursor cursor){
			if(cursor != null) cursor.close();
		}
	}
}
