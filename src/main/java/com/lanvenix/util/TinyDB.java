package com.lanvenix.util;

import android.content.Context;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.util.ArrayList;

/**
 * String lists kept in the default preferences (GlobalVariable's JSON-array helpers).
 */
public class TinyDB {

	private final Context context;

	public TinyDB(Context context) {
		this.context = context;
	}

	/** The stored list, empty when none. */
	public ArrayList<String> getList(String key) {
		return GlobalVariable.getStringArrayPref(context, key);
	}

	public void putList(String key, ArrayList<String> list) {
		GlobalVariable.setStringArrayPref(context, key, list);
	}
}
