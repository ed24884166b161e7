/*
 * Callback for creating a sticker and for sending one by its ID; sendSticker may throw
 * JSONException.
 */
package com.lanvenix.droidslator.dictbundle;

import org.json.JSONException;

public interface StickerCallBack {
	public void createSticker();

	public void sendSticker(String stickerID) throws JSONException;
}
