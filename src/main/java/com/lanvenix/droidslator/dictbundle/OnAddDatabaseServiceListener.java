package com.lanvenix.droidslator.dictbundle;

import org.json.JSONObject;

/**
 * Results of adding a word (the server's text, null on error) and of a dictionary update.
 */
public interface OnAddDatabaseServiceListener {
	void onReceivedAddVocabResult(String result);

	void onReceivedAddDatabaseResult(JSONObject result);
}
