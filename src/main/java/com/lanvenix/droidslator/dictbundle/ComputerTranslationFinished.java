/*
 * Callback with one method that receives a computer translation's raw response body as a string.
 */
package com.lanvenix.droidslator.dictbundle;

public interface ComputerTranslationFinished {
	void onReceivedComputerTranslationResult(String responseBody);
}
