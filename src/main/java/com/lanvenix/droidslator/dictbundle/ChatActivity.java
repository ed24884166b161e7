package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.adapter.ChatAdapter;
import com.lanvenix.droidslator.dictbundle.adapter.StickerChatAdapter;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.chat.ChatCallBack;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.util.CMCallRequestUtil;
import com.lanvenix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat with another user over the chat socket. The peer comes from the extras
 * mLastClientID, mAppID, mAlias (type TYPE_ADHOC, from the push popup and notification), or from
 * the tutor list row "index" (type TYPE_TUTOR), where a call request can be sent as well. The
 * history is read from the local messages table into FeedChatParser's message list, which
 * ChatAdapter draws; sent and received messages are saved there too.
 */
public class ChatActivity extends CMBaseListActivity implements ChatCallBack, StickerCallBack {

	private static final int MESSAGE_LIMIT = 100;

	protected DBChatAdapter dbChatAdapter;
	protected ChatAdapter adapter;
	protected EditText editText;
	/** The other user's FB id, or the room id in ChatRoomActivity. */
	protected String destID;
	protected String mAppID, mAlias;
	private View stickerPanel;
	private StickerHorizontalLayout stickerBar;
	private ListView stickerListView;
	/** Messages written before the socket joined; sent on "pending_messages". */
	private ArrayList<String> pendingList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbChatAdapter = getCMApplication().getChatDBAdapter();
		setupChat();

		editText = (EditText) findViewById(R.id.editText);
		// a link shared into the app waits in the input, to be sent or edited
		String shared = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (shared != null)
			editText.setText(shared);
		stickerPanel = findViewById(R.id.stickerPanel);
		stickerBar = (StickerHorizontalLayout) findViewById(R.id.stickerBar);
		stickerBar.setDelegate(this);
		stickerListView = (ListView) findViewById(R.id.stickerListView);

		adapter = new ChatAdapter(this, destID, editText);
		reloadMessages();
		setListAdapter(adapter);

		ChatSocket socket = ChatSocket.getInstance();
		socket.setContext(getCMApplication());
		socket.registerNetworkListener(this);
		if (!socket.isOpen())
			socket.openConnection();
		else if (socket.isJoin())
			markRead();
	}

	/** Sets the layout and the chat partner. */
	protected void setupChat() {
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		if (intent.getIntExtra("type", GlobalVariable.TYPE_ADHOC) == GlobalVariable.TYPE_TUTOR) {
			ChatMainBean tutor = FeedChatParser.getInstance().getChatTutorBeanList().get(intent.getIntExtra("index", 0));
			destID = tutor.getFbUserID();
			mAppID = tutor.getAppID();
			mAlias = tutor.getAlias();
			findViewById(R.id.callRequestButton).setVisibility(View.VISIBLE);
		} else {
			destID = intent.getStringExtra("mLastClientID");
			mAppID = intent.getStringExtra("mAppID");
			mAlias = intent.getStringExtra("mAlias");
		}
		((TextView) findViewById(R.id.headerText)).setText(mAlias);
	}

	protected void reloadMessages() {
		try {
			FeedChatParser.getInstance().setChatMessageBeanList(dbChatAdapter.getMessage(destID, "" + MESSAGE_LIMIT, "0", this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	/** Clears the unread count and tells the other user that their messages were read. */
	protected void markRead() {
		try {
			dbChatAdapter.deleteUnread(destID);
			JSONObject json = new JSONObject();
			json.put("type", "i_msg_read_update");
			json.put("fbuserid", destID);
			json.put("from_fbuserid", GlobalVariable.getPrefData("FB_ID_KEY", this));
			sendJson(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean isForThisChat(JSONObject json) {
		return json.optString("type").equals("i_msg") && json.optString("from_fbuserid").equals(destID);
	}

	/** The socket message for text or a sticker ("{sticker}" with its code). */
	protected JSONObject buildMessage(String message, String stickerCode) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appid", GlobalVariable.getPrefData("purchase", this).equals("ACTIVE") ? GlobalVariable.cmthaidict_pro_android : GlobalVariable.cmthaidict_lite_android);
		json.put("type", "i_msg");
		json.put("roomid", "general");
		json.put("from_alias", GlobalVariable.getPrefData("FB_NAME_KEY", this));
		json.put("from_fbuserid", GlobalVariable.getPrefData("FB_ID_KEY", this));
		json.put("fbuserid", destID);
		json.put("udid", StringUtil.getDeviceID(this));
		json.put("message", message);
		json.put("otherAppID", mAppID);
		json.put("sticker_code", stickerCode);
		return json;
	}

	/** Keeps the sent message in the local history (room messages come back from the server instead). */
	protected void onSent(String message, String stickerCode) {
		String writter = GlobalVariable.getPrefData("FB_ID_KEY", this);
		HashMap<String, String> msgData = new HashMap<String, String>();
		msgData.put("timestamp", StringUtil.getTimestampChat());
		msgData.put("type", "i_msg");
		msgData.put("message", message);
		msgData.put("room", destID);
		msgData.put("writter", writter);
		msgData.put("sticker_code", stickerCode);
		msgData.put("writter_alias", GlobalVariable.getPrefData("FB_NAME_KEY", this));
		msgData.put("local_msg_id", StringUtil.md5(StringUtil.getTimestampChat() + writter + message));
		try {
			dbChatAdapter.saveMessage(msgData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GlobalVariable.setPreData("CMDICT_CHAT_LASTMSG_" + destID, message, this);
		reloadMessages();
	}

	private void send(String message, String stickerCode) {
		try {
			sendJson(buildMessage(message, stickerCode).toString());
			onSent(message, stickerCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void sendJson(String json) {
		if (ChatSocket.getInstance().isJoin()) {
			ChatSocket.getInstance().sendMessage(json);
		} else {
			pendingList.add(json);
			if (!ChatSocket.getInstance().isOpen())
				ChatSocket.getInstance().openConnection();
		}
	}

	/** Sends a message of this user's (text or a call-request JSON); called by ChatAdapter too. */
	public void sumitMessage(String message) {
		send(message, "no");
	}

	/** Stores a call-request row's new state ("ACCEPT", "DENY", "SUBMIT"). */
	public void updateMessagePress(String msgID, String state) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("local_msg_id", msgID);
		data.put("extra_msg1", state);
		try {
			dbChatAdapter.updateMessage(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMessageReceived(String msg) {
		// null is a read update of the other user's: redraw the read marks
		if (msg == null) {
			adapter.notifyDataSetChanged();
			return;
		}
		try {
			JSONObject json = new JSONObject(msg);
			if (json.getString("type").equals("pending_messages")) {
				for (String pending : pendingList)
					ChatSocket.getInstance().sendMessage(pending);
				pendingList.clear();
				markRead();
			} else if (isForThisChat(json)) {
				reloadMessages();
				markRead();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// a pack may have been downloaded meanwhile
		if (stickerPanel.getVisibility() == View.VISIBLE)
			setupStickerBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChatSocket.getInstance().removeNetworkListener(this);
	}

	public void sendClick(View v) {
		String text = editText.getText().toString().trim();
		if (text.equals(""))
			return;
		sumitMessage(text);
		editText.setText("");
	}

	public void backClick(View v) {
		finish();
	}

	public void stickerClick(View v) {
		if (stickerPanel.getVisibility() == View.VISIBLE) {
			stickerPanel.setVisibility(View.GONE);
		} else {
			stickerPanel.setVisibility(View.VISIBLE);
			setupStickerBar();
		}
	}

	public void stickerStoreClick(View v) {
		startActivity(new Intent(this, StickerListActivity.class));
	}

	/** One icon for the history and each installed pack of the "MySticker" list. */
	private void setupStickerBar() {
		stickerBar.removeAll();
		String packs = GlobalVariable.getPrefData(GlobalVariable.KEY_MY_STICKER, this);
		for (String id : (packs.equals("") ? "history" : packs).split(","))
			stickerBar.add(id);
		createSticker();
	}

	@Override
	public void createSticker() {
		String id = GlobalVariable.getPrefData(GlobalVariable.KEY_MY_STICKER_TAG, this);
		stickerListView.setAdapter(new StickerChatAdapter(this, id.equals("") ? "history" : id, this));
	}

	@Override
	public void sendSticker(String stickerID) throws JSONException {
		send("{sticker}", stickerID);
	}

	/** Asks the tutor for a phone lesson: topic, the student's number and a time, once the credit check passes. */
	public void callRequestClick(View v) {
		final View form = getLayoutInflater().inflate(R.layout.dialog_call_request, null);
		new AlertDialog.Builder(this).setTitle("Call request").setView(form).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String topic = ((EditText) form.findViewById(R.id.callTopicEditText)).getText().toString();
						final String way = ((EditText) form.findViewById(R.id.callMobileEditText)).getText().toString();
						final String time = ((EditText) form.findViewById(R.id.callTimeEditText)).getText().toString();
						CMCallRequestUtil.callRequestCheckCredit("", "", ChatActivity.this, new OnCallRequestServiceListener() {
							@Override
							public void onReceivedCallRequestResult(JSONObject jsonObject) {
								if (jsonObject == null || !jsonObject.optString("result").equals("OK")) {
									CustomToast.makeText(ChatActivity.this, "Not enough credit for a call request.", "3");
									return;
								}
								try {
									JSONObject request = new JSONObject();
									request.put("CALL_REQ", "" + (1000 + new Random().nextInt(9000)));
									request.put("WAY", way);
									request.put("TOPIC", topic);
									request.put("TIME", time);
									sumitMessage(request.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onReceivedCallChargCreditResult(JSONObject jsonObject) {
							}
						});
					}
				}).show();
	}
}
