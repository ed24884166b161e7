package com.lanvenix.droidslator.dictbundle;

import org.json.JSONObject;

/**
 * Result of the profile (general info) request: JSON, or null when not signed in or on error.
 */
public interface OnProfileServiceListener {
	void onReceivedResult(JSONObject result);
}
