package com.lanvenix.droidslator.dictbundle.util;

/**
 * Called when online speech fails, so the caller speaks with the device TTS instead.
 */
public interface OnUseTTSOffline {
	void onUseTTSOffline();
}
