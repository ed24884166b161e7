package com.lanvenix.droidslator.dictbundle;

/**
 * Called when an online speech clip has finished playing.
 */
public interface OnTTSOnline {
	void onOnlineTTSPlayFinished();
}
