/*
 * Plain holder filled by the chat parser and read by the chat list. Most string fields start as
 * "", so their getters return empty text rather than null when the feed lacks a value; type starts
 * at 0.
 */
package com.lanvenix.droidslator.dictbundle.beans;

/**
 * One chat row: a message (text, URL, YouTube id, sticker URL or call JSON) or a date header.
 * type is the row kind 0..18 (GlobalVariable.ITEM_CHAT_SMS_*); timeOrg is the raw
 * "yyyy-MM-dd HH:mm:ss" timestamp and time the text shown.
 */
public class ChatMessageBean {
	private int type;
	private String msg = "";
	private String msgID = "";
	private String time = "";
	private String timeOrg = "";
	private String photoLink = "";
	private String writer = "";
	/**
	 * Unlike its neighbours, this has no default and is null until set.
	 */
	private String writer_alias;
	/**
	 * Kept as text as received, not as a number.
	 */
	private String likeCount = "";
	private String doYouLike = "";
	/**
	 * Extra text stored alongside msg.
	 */
	private String extra_msg1 = "";
	private boolean mine;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeOrg() {
		return timeOrg;
	}

	public void setTimeOrg(String timeOrg) {
		this.timeOrg = timeOrg;
	}

	public String getPhotoLink() {
		return photoLink;
	}

	public void setPhotoLink(String photoLink) {
		this.photoLink = photoLink;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getWriter_alias() {
		return writer_alias;
	}

	public void setWriter_alias(String writer_alias) {
		this.writer_alias = writer_alias;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public void setDoYouLike(String doYouLike) {
		this.doYouLike = doYouLike;
	}

	public String getExtra_msg1() {
		return extra_msg1;
	}

	public void setExtra_msg1(String extra_msg1) {
		this.extra_msg1 = extra_msg1;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}
}
