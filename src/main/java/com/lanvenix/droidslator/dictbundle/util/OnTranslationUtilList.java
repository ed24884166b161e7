package com.lanvenix.droidslator.dictbundle.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results of the human translation service: a request, the feed of requests, a credit payment.
 */
public interface OnTranslationUtilList {
	void onReceivedHumanTranslationResult(JSONObject object);

	void onReceivedHumanTranslationFeedResult(JSONArray array);

	void onReceivedHumanTranslationPayCreditResult(JSONObject object);
}
