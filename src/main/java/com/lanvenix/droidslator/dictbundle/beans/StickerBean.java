/*
 * Groups private string fields, all starting empty except unread, which starts at "0".
 */
package com.lanvenix.droidslator.dictbundle.beans;

public class StickerBean {
	private String fbUserID = "";
	private String alias = "";
	private String date = "";

	private String description = "";

	private String full_page_link = "";
	private String appID = "";

	/** Mark it for unread message */
	private String unread = "0";
}
