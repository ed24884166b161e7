package com.lanvenix.droidslator.dictbundle.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.URLUtil;

import com.lanvenix.droidslator.dictbundle.beans.ChatMessageBean;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DBChatAdapter {

	private SQLiteDatabase sqLiteDatabase;

	public DBChatAdapter(Context _context) {
	}

	public synchronized void openToRead() {
		if (sqLiteDatabase == null) {
			sqLiteDatabase = SQLiteDatabase.openDatabase(GlobalVariable.DB_CHAT, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	public synchronized void openToWrite() {
		if (sqLiteDatabase == null) {
			sqLiteDatabase = SQLiteDatabase.openDatabase(GlobalVariable.DB_CHAT, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
	}

	public synchronized void close() {
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
			sqLiteDatabase = null;
		}
	}

	// ####################################//
	// ##### Chat Message #######//
	// ####################################//

	public synchronized ArrayList<ChatMessageBean> getMessage(String room, String offset, String join, Context context) throws IOException {
		ArrayList<ChatMessageBean> al_result = new ArrayList<ChatMessageBean>();
		Cursor cDB = null;
		try {
			// open connection
			openToRead();
			String query = "SELECT * FROM messages WHERE room = ? ORDER BY timestamp DESC LIMIT " + offset + " OFFSET " + join;

			cDB = sqLiteDatabase.rawQuery(query, new String[] { room });

			String last = "";
			DataFactory.getInstance().setLastTimeStamp("");
			
			int index_writter = cDB.getColumnIndex("writter");
			int index_msg = cDB.getColumnIndex("message");
			int index_timestamp = cDB.getColumnIndex("timestamp");
			int index_sticker_code = cDB.getColumnIndex("sticker_code");
			int index_link = cDB.getColumnIndex("extra_msg1");
			int index_msg_id = cDB.getColumnIndex("msg_id");

			// loop for add to arraylist chat Bean
			for (cDB.moveToFirst(); !cDB.isAfterLast(); cDB.moveToNext()) {
				ChatMessageBean cBean = new ChatMessageBean();
				String writter = cDB.getString(index_writter);
				cBean.setExtra_msg1(checkNULL(cDB.getString(index_link)));
				cBean.setMsgID(checkNULL(cDB.getString(index_msg_id)));
				cBean.setPhotoLink("http://graph.facebook.com/" + writter + "/picture?type=normal");
				String timestamp = cDB.getString(index_timestamp);
				if (cDB.isFirst()) {
					DataFactory.getInstance().setLastTimeStamp(timestamp);
				}
				// add time stamp bean
				if (!last.equals("") && StringUtil.isAddTime(last, timestamp)) {
					ChatMessageBean bean = new ChatMessageBean();
					bean.setType(GlobalVariable.ITEM_CHAT_SMS_DATE_HEADER);
					bean.setTimeOrg(last);
					bean.setTime(StringUtil.convertTimestamp2ChatFormat(last));
					al_result.add(0, bean);
				}
				cBean.setTimeOrg(timestamp);
				cBean.setTime(StringUtil.getTimestamp2TimeChat(timestamp));
				String fbID = GlobalVariable.getPrefData("FB_ID_KEY", context);
				cBean.setWriter(writter);
				cBean.setWriter_alias(cDB.getString(cDB.getColumnIndex("writter_alias")));
				if (writter.equals(fbID)) {
					// message mine
					cBean.setMine(true);
					if (cDB.getString(index_msg).equals("{sticker}")) {
						// type = sticker
						cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_STICKER);
						cBean.setMsg(GlobalVariable.URL_STICKER + cDB.getString(index_sticker_code));
					} else {
						String msg = cDB.getString(index_msg);
						if (URLUtil.isValidUrl(msg) && StringUtil.isURLofImage(msg)) {
							// type = picture
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_IMAGE);
							cBean.setMsg(msg);
						} else if (URLUtil.isValidUrl(msg) && !StringUtil.getYoutubeVideoId(msg).equals("")) {
							// type = youtube
							String youtubeVDOID = StringUtil.getYoutubeVideoId(msg);
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_YOUTUBE);
							cBean.setMsg(youtubeVDOID);

						} else if (StringUtil.isAudioURL(msg)) {
							// type = audio
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_AUDIO);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallRequest(msg)) {
							// type = call
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_CALL_REQUEST);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallAccept(msg)) {
							// type = call accepted
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_ACCEPT);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallDeny(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_DENY);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallCharger(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_CHARGER);
							cBean.setMsg(msg);
						} else {
							// type = text
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_MESSAGE);
							cBean.setMsg(msg);
						}
					}
				} else {
					// message other
					cBean.setMine(false);
					if (cDB.getString(index_msg).equals("{sticker}")) {
						cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_STICKER);
						cBean.setMsg(GlobalVariable.URL_STICKER + cDB.getString(index_sticker_code));
					} else {
						String msg = cDB.getString(index_msg);
						if (URLUtil.isValidUrl(msg) && StringUtil.isURLofImage(msg)) {
							// type = picture
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_IMAGE);
							cBean.setMsg(msg);
						} else if (URLUtil.isValidUrl(msg) && !StringUtil.getYoutubeVideoId(msg).equals("")) {
							// type = youtube
							String youtubeVDOID = StringUtil.getYoutubeVideoId(msg);
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_YOUTUBE);
							cBean.setMsg(youtubeVDOID);
						} else if (StringUtil.isAudioURL(msg)) {
							// type = audio
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_AUDIO);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallRequest(msg)) {
							// type = call
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_CALL_REQUEST);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallAccept(msg)) {
							// type = call accepted
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_ACCEPT);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallDeny(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_DENY);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallCharger(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_CHARGER);
							cBean.setMsg(msg);
						} else {
							// type = text
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_MESSAGE);
							cBean.setMsg(msg);
						}
					}

				}
				// add bean to list
				al_result.add(0, cBean);
				last = timestamp;
			}
			if(cDB.getCount()!=0){
				// add last bean
				ChatMessageBean bean = new ChatMessageBean();
				bean.setType(GlobalVariable.ITEM_CHAT_SMS_DATE_HEADER);
				bean.setTime(StringUtil.convertTimestamp2ChatFormat(last));
				bean.setTimeOrg(last);
				al_result.add(0, bean);
			}
		} catch (Exception e) {
		} finally {
			// close connection
			if (cDB != null) {
				cDB.close();
			}
			close();
		}
		return al_result;
	}

	public synchronized void updateMessage(HashMap<String, String> data) throws IOException {
		try {
			// open connection
			openToWrite();
			// Open data
			ContentValues value = new ContentValues();
			value.put("msg_id", data.get("local_msg_id"));
			value.put("extra_msg1", data.get("extra_msg1"));
			// perform update
			sqLiteDatabase.update("messages", value, "msg_id=? ", new String[] { data.get("local_msg_id") });
		} catch (Exception e) {
		} finally {
			// close connection
			close();
		}
	}

	public synchronized void saveMessage(HashMap<String, String> data) throws IOException {
		try {
			// open connection
			openToWrite();
			// Open data
			ContentValues value = new ContentValues();
			value.put("msg_id", data.get("local_msg_id"));
			value.put("timestamp", data.get("timestamp"));
			value.put("type", data.get("type"));
			value.put("message", data.get("message"));
			value.put("room", data.get("room"));
			value.put("writter", data.get("writter"));
			value.put("read", "0");
			value.put("token", "token");
			value.put("extra_msg1", "");
			value.put("sticker_code", data.get("message").equals("{sticker}") ? data.get("sticker_code") : "no");
			value.put("writter_alias", data.get("writter_alias"));

			// perform insert
			sqLiteDatabase.insert("messages", null, value);
		} catch (Exception e) {
		} finally {
			// close connection
			close();
		}
	}

	// ####################################//
	// ##### Chat Room #######//
	// ####################################//

	public synchronized ArrayList<ChatMessageBean> getRoom(String room, Context context) throws IOException {
		ArrayList<ChatMessageBean> al_result = new ArrayList<ChatMessageBean>();
		Cursor cDB = null;
		try {
			// open connection
			openToRead();
			String query = "SELECT * FROM room_messages WHERE room = ? ORDER BY timestamp DESC";
				
			cDB = sqLiteDatabase.rawQuery(query, new String[] { room });

			String last = "";
			DataFactory.getInstance().setLastTimeStamp("");
			
			int index_writter = cDB.getColumnIndex("writter");
			int index_writter_alias = cDB.getColumnIndex("writter_alias");
			int index_msg_id = cDB.getColumnIndex("msg_id");
			int index_msg = cDB.getColumnIndex("message");
			int index_timestamp = cDB.getColumnIndex("timestamp");
			int index_stamp = cDB.getColumnIndex("sticker_code");
			int index_like_count = cDB.getColumnIndex("like_count");
			int index_do_like = cDB.getColumnIndex("do_you_like");
			int index_comment_count = cDB.getColumnIndex("comment_count");
			
			FeedChatParser.getInstance().getChatHeaderMessageBeanList().clear();

			// loop for add to arraylist chat Bean
			for (cDB.moveToFirst(); !cDB.isAfterLast(); cDB.moveToNext()) {
				ChatMessageBean cBean = new ChatMessageBean();
				String writter = cDB.getString(index_writter);
				String writter_alias = cDB.getString(index_writter_alias);
				cBean.setPhotoLink("http://graph.facebook.com/" + writter + "/picture?type=normal");
				String timestamp = cDB.getString(index_timestamp);
				if (cDB.isFirst()) {
					DataFactory.getInstance().setLastTimeStamp(timestamp);
				}
				// add time stamp bean
				if (!last.equals("") && StringUtil.isAddTime(last, timestamp)) {	
					ChatMessageBean bean = new ChatMessageBean();
					bean.setType(GlobalVariable.ITEM_CHAT_SMS_DATE_HEADER);
					bean.setTimeOrg(last);
					bean.setTime(StringUtil.convertTimestamp2ChatFormat(last));
					al_result.add(0, bean);
				}
				cBean.setTimeOrg(timestamp);
				cBean.setTime(StringUtil.getTimestamp2TimeChat(timestamp));
				String fbID = GlobalVariable.getPrefData("FB_ID_KEY", context);
				cBean.setWriter(writter);
				cBean.setWriter_alias(writter_alias);
				cBean.setMsgID(checkNULL(cDB.getString(index_msg_id)));
				cBean.setLikeCount(checkNULL(cDB.getString(index_like_count)));
				cBean.setDoYouLike(checkNULL(cDB.getString(index_do_like)));
				if (writter.equals(fbID)) {
					// message mine
					if (cDB.getString(index_msg).equals("{sticker}")) {
						// type = sticker
						cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_STICKER);
						cBean.setMsg(GlobalVariable.URL_STICKER + cDB.getString(index_stamp));
					} else {
						String msg = cDB.getString(index_msg);
						if (URLUtil.isValidUrl(msg) && StringUtil.isURLofImage(msg)) {
							// type = picture
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_IMAGE);
							cBean.setMsg(msg);
						} else if (URLUtil.isValidUrl(msg) && !StringUtil.getYoutubeVideoId(msg).equals("")) {
							// type = youtube
							String youtubeVDOID = StringUtil.getYoutubeVideoId(msg);
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_YOUTUBE);
							cBean.setMsg(youtubeVDOID);

						} else if (StringUtil.isAudioURL(msg)) {
							// type = audio
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_AUDIO);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallRequest(msg)) {
							// type = call
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_CALL_REQUEST);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallAccept(msg)) {
							// type = call accepted
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_ACCEPT);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallDeny(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_DENY);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallCharger(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_CHARGER);
							cBean.setMsg(msg);
						} else {
							// type = text
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_MINE_MESSAGE);
							cBean.setMsg(msg);
						}
					}
					cBean.setMine(true);
				} else {
					// message other
					if (cDB.getString(index_msg).equals("{sticker}")) {
						cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_STICKER);
						cBean.setMsg(GlobalVariable.URL_STICKER + cDB.getString(index_stamp));
					} else {
						String msg = cDB.getString(index_msg);
						if (URLUtil.isValidUrl(msg) && StringUtil.isURLofImage(msg)) {
							// type = picture
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_IMAGE);
							cBean.setMsg(msg);
						} else if (URLUtil.isValidUrl(msg) && !StringUtil.getYoutubeVideoId(msg).equals("")) {
							// type = youtube
							String youtubeVDOID = StringUtil.getYoutubeVideoId(msg);
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_YOUTUBE);
							cBean.setMsg(youtubeVDOID);
						} else if (StringUtil.isAudioURL(msg)) {
							// type = audio
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_AUDIO);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallRequest(msg)) {
							// type = call
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_CALL_REQUEST);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallAccept(msg)) {
							// type = call accepted
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_ACCEPT);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallDeny(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_DENY);
							cBean.setMsg(msg);
						} else if (StringUtil.isCallCharger(msg)) {
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_CHARGER);
							cBean.setMsg(msg);
						} else {
							// type = text
							cBean.setType(GlobalVariable.ITEM_CHAT_SMS_OTHER_MESSAGE);
							cBean.setMsg(msg);
						}
					}
					cBean.setMine(false);
				}
				// /if text message header
				if (cBean.getMsg().contains("<HEADLINE>")) {
					FeedChatParser.getInstance().getChatHeaderMessageBeanList().add(cBean);
				}
				al_result.add(0, cBean);
				last = timestamp;
			}
			if(cDB.getCount()!=0){
				// add last bean
				ChatMessageBean bean = new ChatMessageBean();
				bean.setType(GlobalVariable.ITEM_CHAT_SMS_DATE_HEADER);
				bean.setTime(StringUtil.convertTimestamp2ChatFormat(last));
				bean.setTimeOrg(last);
				al_result.add(0, bean);
			}
		} catch (Exception e) {
		} finally {
			// close connection
			if (cDB != null) {
				cDB.close();
			}
			close();
		}
		return al_result;
	}

	public synchronized void saveRoom(HashMap<String, String> data) throws IOException {
		try {
			// open connection
			openToWrite();
			// Open data
			ContentValues value = new ContentValues();
			value.put("timestamp", data.get("timestamp"));
			value.put("type", data.get("type"));
			value.put("msg_id", data.get("msg_id"));
			value.put("message", data.get("message"));
			value.put("room", data.get("room"));
			value.put("writter", data.get("writter"));
			value.put("like_count", data.get("like_count"));
			value.put("do_you_like", data.get("do_you_like"));
			value.put("comment_count", data.get("comment_count"));
			value.put("read", "0");
			value.put("token", "token");
			value.put("sticker_code", data.get("message").equals("{sticker}") ? data.get("sticker_code") : "no");
			value.put("writter_alias", data.get("writter_alias"));
			// perform insert
			sqLiteDatabase.insert("room_messages", null, value);
		} catch (Exception e) {
		} finally {
			// close connection
			close();
		}
	}

	public synchronized void deleteRoom(String room) {
		try {
			// open connection
			openToWrite();
			// perform delete
			sqLiteDatabase.delete("room_messages", "room=?", new String[] { room });
		} catch (Exception e) {
		} finally {
			// close connection
			close();
		}
	}

	// ####################################//
	// ##### Unread #######//
	// ####################################//

	public synchronized void addUnread(String writer) throws IOException {
		Cursor cDB = null;
		try {
			// open connection
			openToWrite();
			String query = "SELECT * FROM unread WHERE writter = ?";
			cDB = sqLiteDatabase.rawQuery(query, new String[] { writer });
			if (cDB.getCount() > 0) {
				sqLiteDatabase.execSQL("UPDATE unread SET unread=unread+1 WHERE writter = ?", new Object[] { writer });
			} else {
				// Open data
				ContentValues value = new ContentValues();
				value.put("writter", writer);
				value.put("unread", "1");
				// perform insert
				sqLiteDatabase.insert("unread", null, value);
			}
		} catch (Exception e) {
		} finally {
			// close connection
			if (cDB != null) {
				cDB.close();
			}
			close();
		}
	}

	public synchronized void deleteUnread(String writter) throws IOException {
		try {
			// open connection
			openToWrite();
			// perform delete
			sqLiteDatabase.delete("unread", "writter=?", new String[] { writter });
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	// ####################################//
	// ##### All data #######//
	// ####################################//

	public synchronized void clearData() throws IOException {
		try {
			// open connection
			openToWrite();
			// perform delete
			sqLiteDatabase.delete("messages", null, null);
			sqLiteDatabase.delete("room_messages", null, null);
			sqLiteDatabase.delete("unread", null, null);
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	// ####################################//
	// ##### Unread #######//
	// ####################################//

	public synchronized boolean haveUnread() {
		boolean result = false;
		Cursor cDB = null;
		try {
			// open connection
			openToRead();
			String query = "SELECT * FROM unread";
			cDB = sqLiteDatabase.rawQuery(query, null);
			if (cDB.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		} finally {
			// close connection
			if (cDB != null) {
				cDB.close();
			}
			close();
		}
		return result;
	}

	public synchronized int checkCountUnread(String writter) {
		int countUnread = 0;
		Cursor cDB = null;
		try {
			// open connection
			openToRead();
			String query = "SELECT * FROM unread WHERE writter = ?";
			cDB = sqLiteDatabase.rawQuery(query, new String[] { writter });

			int index_unread = cDB.getColumnIndex("unread");
			// read the unread count of the writer
			for (cDB.moveToFirst(); !cDB.isAfterLast(); cDB.moveToNext()) {
				countUnread = cDB.getInt(index_unread);
			}
		} catch (Exception e) {
		} finally {
			// close connection
			if (cDB != null) {
				cDB.close();
			}
			close();
		}
		return countUnread;
	}

	/** ############# TOOL CHECK NULL ############### **/

	private String checkNULL(String data) {
		if (data == null) {
			return "";
		} else {
			return data;
		}
	}
}
