/*
 * Listener for ChatSocket messages; a null argument means a read-receipt update arrived.
 */
package com.lanvenix.droidslator.dictbundle.chat;

public interface ChatCallBack{
	public void onMessageReceived(String msg);
}
