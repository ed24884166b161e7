/*
 * Keeps one process-wide TCP chat connection, parses each JSON line the server sends, stores chat
 * messages in the chat database and passes them to registered ChatCallBack listeners through a
 * static Handler. openConnection starts connectTask, which creates a TCPClient and blocks in its
 * read loop on a background thread, publishing every line to onProgressUpdate, which branches on
 * the "type" field. A "welcome" line is answered with a join request for the "general" room, and
 * isJoin turns true when the number of "pending_messages" replies matches the number of joins
 * sent. getInstance must run before setContext, and setContext before messages arrive, because it
 * supplies the database adapter and the preference context.
 */
package com.lanvenix.droidslator.dictbundle.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvenix.droidslator.dictbundle.UILApplication;
import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.StringUtil;
import com.google.android.c2dm.C2DMessaging;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatSocket{
	
	/**
	 * True once a pending_messages reply balances the joins sent; cleared by closeConnection and
	 * by the disconnect callback.
	 */
	private boolean isJoin = false;
	/**
	 * Set as soon as connectTask is started, before the socket has connected.
	 */
	private boolean isOpen = false;
	
	public static ChatSocket instance;
	public UILApplication context;
	private TCPClient tcpClient;
	/**
	 * Static so the static mHandler can reach the listeners without an instance.
	 */
	public static ArrayList<ChatCallBack> delegateList;
	/**
	 * countOfSend counts welcomes answered with a join and countOfReceive counts pending_messages
	 * replies; openConnection resets both to zero.
	 */
	private int countOfSend, countOfReceive;
	
	public Context getContext() {
		return context;
	}
	
	public void setContext(UILApplication context) {
		this.context = context;
		// Reads the adapter through the singleton field, so getInstance must already have created
		// it.
		dbChatAdapter = instance.context.getChatDBAdapter();
	}
	
	public TCPClient getTcpClient() {
		return tcpClient;
	}
	
	public void setTcpClient(TCPClient tcpClient) {
		this.tcpClient = tcpClient;
	}
	
	public ArrayList<ChatCallBack> getDelegateList() {
		return delegateList;
	}
	
	public void setDelegateList(ArrayList<ChatCallBack> delegateList) {
		ChatSocket.delegateList = delegateList;
	}
	
	public boolean isJoin() {
		return isJoin;
	}
	
	public void setJoin(boolean isJoin) {
		this.isJoin = isJoin;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	
	/**
	 * Creates the singleton on first use with an empty listener list; later calls return the same
	 * object.
	 */
	public static ChatSocket getInstance()
	{
		if(instance == null)
		{
			instance = new ChatSocket();
			instance.setDelegateList(new ArrayList<ChatCallBack>());
		}
		
		return instance;
	}
	
	/**
	 * contains uses equals, so registering the same callback twice leaves a single entry.
	 */
	public void registerNetworkListener(ChatCallBack callback)
	{
		if(delegateList.contains(callback))
			return;
		
		delegateList.add(callback);
	}
	
	public void removeNetworkListener(ChatCallBack callback)
	{
		delegateList.remove(callback);
	}
	
	/**
	 * execute returns at once, so the flags and counters are reset while the connection is still
	 * being made.
	 */
	public void openConnection()
	{
		new connectTask().execute("");
		isOpen = true;
		countOfSend = 0;
		countOfReceive = 0;
	}
	
	/**
	 * Closing the socket ends the blocked read in TCPClient.run, which lets connectTask finish.
	 */
	public void closeConnection() {
		if (tcpClient != null) {
			tcpClient.stopClient();
			tcpClient = null;
		}

		isJoin = false;
		isOpen = false;
		
	}
	
	/**
	 * Returns true whenever a client object exists, even before its writer is ready;
	 * TCPClient.sendMessage skips the write when the writer is missing or in error.
	 */
	public boolean sendMessage(String msg) {
		if (tcpClient != null) {
			tcpClient.sendMessage(msg);
			return true;
		}
		return false;

	}
	
	
	public static int UPDATE_UI;
	/**
	 * A message with what == -1 passes null to every listener, and any other message passes the
	 * Bundle's "msg" string, in registration order.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(delegateList != null)
			{
				for(int i = 0; i < delegateList.size(); i++)
				{
					if(msg.what==-1){
						delegateList.get(i).onMessageReceived(null);
					}else{
						delegateList.get(i).onMessageReceived(msg.getData().getString("msg"));
					}
					
				}
			}
		}
	};
	
	
	
	/**
	 * doInBackground holds its worker thread for the whole life of the connection, and
	 * publishProgress hands each line to onProgressUpdate on the UI thread.
	 */
	public class connectTask extends AsyncTask<String,String,TCPClient> {

        @Override
        protected TCPClient doInBackground(String... message) {

            // Stored in the field before run() blocks, so sendMessage and closeConnection can
            // reach the client while it reads.
            tcpClient = new TCPClient(new TCPClient.OnMessageReceived() {
                @Override
                //here the messageReceived method is implemented
                public void messageReceived(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }

                @Override
                public void disconnected() {
					isOpen = false;
					isJoin = false;
                }
            });
            // Blocks until the server closes the stream or an error occurs; the returned null is
            // never used.
            tcpClient.run();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            //response received from server

            try {
				// Each line must be a JSON object with a string "type"; otherwise the outer catch
				// drops the line.
				final JSONObject mainObject = new JSONObject(values[0]);
				
				final String type = mainObject.getString("type");

	            if (type.equals("i_msg")) {

					// Database writes run on their own thread, and the handler message is sent
					// only after the row is saved.
					new Thread(){
						public void run() {
							try {
								//add message to DB
								String msg, roomId, writter, writterAlias, sticker;
								String timestamp = StringUtil.getTimestampChat();
								
								msg = mainObject.getString("message");
								// For a direct message the room id is the sender's id.
								roomId = mainObject.getString("from_fbuserid");
								writter = mainObject.getString("from_fbuserid");
								writterAlias = mainObject.getString("from_alias");
								sticker = "no";
								
								// A "{sticker}" body means the sticker is in "sticker_code"; other
								// messages store "no".
								if (msg.equals("{sticker}")) {
									sticker = mainObject.getString("sticker_code");
								}
								
								HashMap<String, String> mhash = new HashMap<String, String>();
								mhash.put("timestamp", timestamp);
								mhash.put("type", type);
								mhash.put("message", msg);
								mhash.put("room", roomId);
								mhash.put("writter", writter);
								mhash.put("sticker_code", sticker);
								mhash.put("writter_alias", writterAlias);
								String local_msg_id = StringUtil.md5(StringUtil.getTimestampChat()+writter+msg);
								mhash.put("local_msg_id", local_msg_id);
								// The same id goes into the saved row and the JSON forwarded to
								// listeners, so they can match the two.
								mainObject.put("local_msg_id", local_msg_id);
								dbChatAdapter.saveMessage(mhash);
								dbChatAdapter.addUnread(writter);
								
								
								Message message = mHandler.obtainMessage();
								Bundle bundle = new Bundle();

								bundle.putString("msg", mainObject.toString());
								
								message.setData(bundle);

								message.sendToTarget();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
					
					

	            } else if (type.equals("g_msg")) {
					
					// Group messages are saved with saveRoom, start with a comment count of "0"
					// and are forwarded as the original line, without a local id.
					new Thread(){
						public void run() {
							try {
								//add message to DB
								String msgId, msg, roomId, writter, writterAlias, sticker;
								String timestamp = StringUtil.getTimestampChat();
								
								msgId = mainObject.getString("msgID");
								msg = mainObject.getString("message");
								roomId = mainObject.getString("roomid");
								writter = mainObject.getString("from_fbuserid");
								writterAlias = mainObject.getString("from_alias");
								String likeCount = mainObject.getString("likeCount");
								String doYouLike = mainObject.getString("doYouLike");
								sticker = "no";
								if (msg.equals("{sticker}")) {
									sticker = mainObject.getString("sticker_code");
								}
								
								HashMap<String, String> mhash = new HashMap<String, String>();
								mhash.put("timestamp", timestamp);
								mhash.put("type", type);
								mhash.put("msg_id", msgId);
								mhash.put("message", msg);
								mhash.put("room", roomId);
								mhash.put("writter", writter);
								mhash.put("sticker_code", sticker);
								mhash.put("writter_alias", writterAlias);
								mhash.put("like_count", likeCount);
								mhash.put("do_you_like", doYouLike);
								mhash.put("comment_count", "0");
								
								dbChatAdapter.saveRoom(mhash);
								
								Message message = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								
								bundle.putString("msg", values[0]);
								
								message.setData(bundle);
								
								message.sendToTarget();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
					

	            } else if (type.equals("pending_messages")){
	            	// With one welcome answered, countOfSend is 1, so the first pending_messages
	            	// makes countOfReceive 1 and sets isJoin; the line is forwarded either way.
	            	countOfReceive++;
	            	if(countOfSend==countOfReceive){
	            		ChatSocket.getInstance().setJoin(true);
	            	}
	            	Message message = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					
					bundle.putString("msg", values[0]);
					
					message.setData(bundle);
					
					message.sendToTarget();
	            } else if (type.equals("welcome")) {
					
					countOfSend++;
					
					String chatAppID;
					// The "purchase" preference selects the pro app id when it is "ACTIVE" and the
					// lite id otherwise.
					if (GlobalVariable.getPrefData("purchase",context).equals("ACTIVE")) {
						chatAppID = GlobalVariable.cmthaidict_pro_android;
					} else {
						chatAppID = GlobalVariable.cmthaidict_lite_android;
					}

					String fbuserid = GlobalVariable.getPrefData("FB_ID_KEY",
							context);
					String push_token = C2DMessaging.getRegistrationId(context);
					String udid = StringUtil.getDeviceID(context);
					
					final JSONObject mObject = new JSONObject();
					
					mObject.put("appid", chatAppID);

					mObject.put("type", "join");

					mObject.put("roomid", "general");

					mObject.put("fbuserid", fbuserid);

					mObject.put("udid", udid);

					mObject.put("push_token", push_token);
					
					// onProgressUpdate runs on the main thread, where Android forbids network
					// writes, so the join is sent from a new thread.
					new Thread(){
						public void run() {
							ChatSocket.getInstance().sendMessage(mObject.toString());
						};
					}.start();

				} else if (type.equals("i_msg_read_update")) {
					
					new Thread(){
						public void run() {
							try {
								// Records the time of the sender's read receipt under "readit_by_"
								// plus their id, and the -1 message tells every listener to
								// refresh with null.
								GlobalVariable.setPreData("readit_by_"+mainObject.getString("from_fbuserid"), StringUtil.getTimestampChat(), context);
								mHandler.sendEmptyMessage(-1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
					
				} else if (type.equals("pong")) {
					
					Message message = mHandler.obtainMessage();
					Bundle bundle = new Bundle();
					
					bundle.putString("msg", values[0]);
					
					message.setData(bundle);
					
					message.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

        }
    }
	
	/**
	 * Assigned only in setContext and used by the i_msg and g_msg threads.
	 */
	private DBChatAdapter dbChatAdapter;
}
