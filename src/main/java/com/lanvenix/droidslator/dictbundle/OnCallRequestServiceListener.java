package com.lanvenix.droidslator.dictbundle;

import org.json.JSONObject;

/**
 * Results of the tutor call-request calls (JSON, null on error).
 */
public interface OnCallRequestServiceListener {
	void onReceivedCallRequestResult(JSONObject result);

	void onReceivedCallChargCreditResult(JSONObject result);
}
