/*
 * Specialises the shared chat screen for one group room. setupChat picks the room from
 * FeedChatParser's list and requests its history with this activity as callback. When that feed
 * finishes, reloadMessages reads the room from the local database into the parser's shared message
 * list and refreshes the list and the headline pager. buildMessage turns outgoing messages into
 * room messages, and isForThisChat filters incoming JSON by type and room. The room title held in
 * destID keys all of these, so it must be set first.
 */
package com.lanvenix.droidslator.dictbundle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapter_HeadRoom;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat room: the room of FeedChatParser's room list at the extra "index", keyed by its title.
 * The server's history is synced into the local room_messages table, "<HEADLINE>" messages show
 * in the pager above the list, messages go out as "g_msg" and come back from the server with
 * their msgID (for likes). ChatAdapter fills the public profile panel when an avatar is tapped.
 */
public class ChatRoomActivity extends ChatActivity implements FeedChatParserCallBack {

	/**
	 * Views of the profile panel: addFriendClick greys out and disables the add button, and
	 * closeProfileClick hides the panel.
	 */
	public ImageView dialog_imageView, dialog_frameImageView, dialog_add_button;
	public TextView dialog_nameTextView, dialog_numberTextView;
	public View dialog_layout;
	private ViewPager headRoomPager;
	private PagerAdapter_HeadRoom headRoomAdapter;

	@Override
	protected void setupChat() {
		setContentView(R.layout.activity_chat_room);
		// The index extra defaults to 0, so a missing extra opens the first room in the parser's
		// list.
		ChatMainBean room = FeedChatParser.getInstance().getChatRoomsBeanList().get(getIntent().getIntExtra("index", 0));
		// The title doubles as the database key, the outgoing roomid and the incoming filter
		// value.
		destID = room.getTitle();
		GlobalVariable.setPreData("LAST_ROOM_JOIN", room.getFull_page_link(), this);
		((TextView) findViewById(R.id.headerText)).setText(destID);

		dialog_layout = findViewById(R.id.dialog_layout);
		dialog_imageView = (ImageView) findViewById(R.id.dialog_imageView);
		dialog_frameImageView = (ImageView) findViewById(R.id.dialog_frameImageView);
		dialog_add_button = (ImageView) findViewById(R.id.dialog_add_button);
		dialog_nameTextView = (TextView) findViewById(R.id.dialog_nameTextView);
		dialog_numberTextView = (TextView) findViewById(R.id.dialog_numberTextView);

		headRoomPager = (ViewPager) findViewById(R.id.headRoomPager);
		// The adapter gets null here; reloadMessages notifies it after each database read.
		headRoomAdapter = new PagerAdapter_HeadRoom(this, null);
		headRoomPager.setAdapter(headRoomAdapter);

		// On success didFinishedChatFeeding reloads from the database; on failure
		// didFailedChatFeeding shows a toast.
		FeedChatParser.feedChatRoomHistory(this, this, destID);
	}

	@Override
	protected void reloadMessages() {
		try {
			// If the database read throws, the previous list stays in the parser, and the adapters
			// below are still notified.
			FeedChatParser.getInstance().setChatMessageBeanList(dbChatAdapter.getRoom(destID, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		headRoomAdapter.notifyDataSetChanged();
		// The headline pager takes no space when the room has no header messages.
		headRoomPager.setVisibility(FeedChatParser.getInstance().getChatHeaderMessageBeanList().isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void markRead() {
	}

	@Override
	protected boolean isForThisChat(JSONObject json) {
		// optString gives "" for a missing key, so JSON without a type or roomid never matches
		// this room.
		return json.optString("type").equals("g_msg") && json.optString("roomid").equals(destID);
	}

	@Override
	protected JSONObject buildMessage(String message, String stickerCode) throws JSONException {
		// The base message is reused; only the room type and id are added, and the private-chat
		// keys are dropped.
		JSONObject json = super.buildMessage(message, stickerCode);
		json.put("type", "g_msg");
		json.put("roomid", destID);
		json.remove("fbuserid");
		json.remove("otherAppID");
		return json;
	}

	@Override
	protected void onSent(String message, String stickerCode) {
	}

	@Override
	public void didFinishedChatFeeding(int status) {
		reloadMessages();
	}

	@Override
	public void didFailedChatFeeding(int status) {
		// Every failure status gets the same message.
		Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
	}

	/** Friend request to the writer whose profile the panel shows. */
	public void addFriendClick(View v) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "add_friend_req");
			json.put("from_fbuserid", GlobalVariable.getPrefData("FB_ID_KEY", this));
			json.put("from_alias", GlobalVariable.getPrefData("FB_NAME_KEY", this));
			// The friend is the writer of the parser's current message bean, the message whose
			// profile the panel shows.
			json.put("friendID", FeedChatParser.getInstance().getChatMessageBean().getWriter());
			sendJson(json.toString());
			// The button is disabled once the request is sent, so repeated taps send nothing more.
			dialog_add_button.setImageResource(R.drawable.add_user_button_request);
			dialog_add_button.setEnabled(false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void closeProfileClick(View v) {
		dialog_layout.setVisibility(View.GONE);
		// The message list is re-enabled when the panel closes.
		getListView().setEnabled(true);
	}
}
