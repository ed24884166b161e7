package com.lanvenix.droidslator.dictbundle;

import org.json.JSONObject;

/**
 * Results of a human (JSON, null on error) or machine translation request, on the UI thread.
 */
public interface OnTranslationServiceListener {
	void onReceivedHumanTranslationResult(JSONObject result);

	void onReceivedComputerTranslationResult(String result, String question, String languageFrom, String languageTo);
}
