/*
 * Plain holder for one tutor comment. Every field is a String and stays null until its setter
 * runs, so readers must handle null for any value the feed did not supply.
 */
package com.lanvenix.droidslator.dictbundle.beans;

/**
 * One comment on a tutor: who wrote it, the score 0-5, the text and its timestamp.
 */
public class ChatTutorCommentBean {
	private String alias;
	private String commentor_fbUserID;
	private String tutor_fbUserID;
	/**
	 * Text, not a number; callers convert it when they need the 0-5 value.
	 */
	private String score;
	private String comment;
	private String timestamp;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCommentor_fbUserID() {
		return commentor_fbUserID;
	}

	public void setCommentor_fbUserID(String commentor_fbUserID) {
		this.commentor_fbUserID = commentor_fbUserID;
	}

	public void setTutor_fbUserID(String tutor_fbUserID) {
		this.tutor_fbUserID = tutor_fbUserID;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
