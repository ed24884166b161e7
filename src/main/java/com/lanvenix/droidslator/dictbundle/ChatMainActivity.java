package com.lanvenix.droidslator.dictbundle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.adapter.ChatMainAdapter;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.chat.ChatCallBack;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;
import com.lanvenix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Chat home: tabs of all users, friends and invites, rooms and tutors. A row opens the chat with
 * that user or room, a long press on a user opens the profile. A link or image shared into the app
 * (EXTRA_TEXT / EXTRA_STREAM) is handed on to the first chat opened from here. Invite answers are
 * sent on the chat socket once the adapter has opened it.
 */
public class ChatMainActivity extends CMChatBaseActivity implements ChatMainActivityInterface,
		FeedChatParserCallBack, ChatCallBack {

	private ListView listView;
	private TextView[] tabs;
	private ChatMainAdapter[] adapters;
	private static final int[] TYPES = { GlobalVariable.TYPE_ALL, GlobalVariable.TYPE_FRIEND,
			GlobalVariable.TYPE_ROOM, GlobalVariable.TYPE_TUTOR };
	private int current = 0;
	private final HashSet<Integer> loading = new HashSet<Integer>();
	private ProgressDialog reqProgressDialog;
	private int keptPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);

		listView = (ListView) findViewById(R.id.list);
		tabs = new TextView[] { (TextView) findViewById(R.id.chat_tab_all), (TextView) findViewById(R.id.chat_tab_friends),
				(TextView) findViewById(R.id.chat_tab_rooms), (TextView) findViewById(R.id.chat_tab_tutors) };
		adapters = new ChatMainAdapter[TYPES.length];
		for (int i = 0; i < TYPES.length; i++)
			adapters[i] = new ChatMainAdapter(this, TYPES[i], this);

		reqProgressDialog = new ProgressDialog(this);
		// The adapter opens the socket without a context; the socket needs it for the join and the DB.
		ChatSocket.getInstance().setContext(getCMApplication());

		setWidgetListener();
		showTab(0);

		FeedChatParser.pageChatAll = 1;
		FeedChatParser.isCanLoadChatAll = true;
		FeedChatParser.pageChatTutor = 1;
		FeedChatParser.isCanLoadChatTutor = true;
		feed(GlobalVariable.TYPE_ALL);
		feed(GlobalVariable.TYPE_ROOM);
		feed(GlobalVariable.TYPE_TUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatSocket.getInstance().registerNetworkListener(this);
		// Friends are read again each time: unread counts and last messages change in the chats.
		FeedChatParser.pageChatFriends = 1;
		FeedChatParser.isCanLoadChatFriends = true;
		feed(GlobalVariable.TYPE_FRIEND);
		adapters[current].notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ChatSocket.getInstance().removeNetworkListener(this);
	}

	private void feed(int type) {
		if (!loading.add(type))
			return;
		// The parser refills its lists on a worker thread: the shown list leaves the screen until
		// the feed is done, or its layout would meet a changed list.
		if (type == TYPES[current]) {
			keptPosition = listView.getFirstVisiblePosition();
			listView.setAdapter(null);
		}
		if (type == GlobalVariable.TYPE_ALL)
			feedAllList(this, "");
		else if (type == GlobalVariable.TYPE_FRIEND)
			FeedChatParser.feedChatFriend(this, this, "");
		else if (type == GlobalVariable.TYPE_ROOM)
			FeedChatParser.feedChatRoom(this, this);
		else
			FeedChatParser.feedChatTutor(this, this, "");
	}

	private void setWidgetListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ChatMainBean bean = list().get(position);
				if (bean.getType() != GlobalVariable.TYPE_ALL && bean.getType() != GlobalVariable.TYPE_FRIEND)
					return false;
				GlobalVariable.chatGeneralInfoBn_friendToProfile = bean;
				startActivity(new Intent(ChatMainActivity.this, ChatFriendsProfileActivity.class));
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				if (total > 0 && first + visible >= total)
					loadMore();
			}
		});
	}

	/** Next page of the shown list, while the last page came back full. */
	private void loadMore() {
		int type = TYPES[current];
		if (loading.contains(type))
			return;
		if (type == GlobalVariable.TYPE_ALL && FeedChatParser.isCanLoadChatAll) {
			FeedChatParser.pageChatAll++;
		} else if (type == GlobalVariable.TYPE_FRIEND && FeedChatParser.isCanLoadChatFriends) {
			FeedChatParser.pageChatFriends++;
		} else if (type == GlobalVariable.TYPE_TUTOR && FeedChatParser.isCanLoadChatTutor) {
			FeedChatParser.pageChatTutor++;
		} else {
			return;
		}
		feed(type);
	}

	private ArrayList<ChatMainBean> list() {
		FeedChatParser parser = FeedChatParser.getInstance();
		switch (current) {
		case 0:
			return parser.getChatAllBeanList();
		case 1:
			return parser.getChatFriendsBeanList();
		case 2:
			return parser.getChatRoomsBeanList();
		default:
			return parser.getChatTutorBeanList();
		}
	}

	private void openChat(int position) {
		ChatMainBean bean = list().get(position);
		Intent intent;
		if (bean.getType() == GlobalVariable.TYPE_ROOM || bean.getType() == GlobalVariable.TYPE_ROOM_STUDY) {
			GlobalVariable.setPreData("LAST_ROOM_JOIN", bean.getFull_page_link(), this);
			intent = new Intent(this, ChatRoomActivity.class);
			intent.putExtra("index", position);
		} else if (bean.getType() == GlobalVariable.TYPE_ALL || bean.getType() == GlobalVariable.TYPE_FRIEND) {
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("mLastClientID", bean.getFbUserID());
			intent.putExtra("mAppID", bean.getAppID());
			intent.putExtra("mAlias", bean.getAlias());
			intent.putExtra("type", GlobalVariable.TYPE_ADHOC);
		} else {
			return;
		}
		// A shared link or image goes with the first chat opened, once.
		Intent shared = getIntent();
		if (shared.hasExtra(Intent.EXTRA_TEXT) || shared.hasExtra(Intent.EXTRA_STREAM)) {
			intent.putExtra(Intent.EXTRA_TEXT, shared.getStringExtra(Intent.EXTRA_TEXT));
			intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) shared.getParcelableExtra(Intent.EXTRA_STREAM));
			shared.removeExtra(Intent.EXTRA_TEXT);
			shared.removeExtra(Intent.EXTRA_STREAM);
		}
		startActivity(intent);
	}

	/** A tutor's photo opens the tutor's page (the row itself only holds the learn button). */
	public void tutorDetailClick(View v) {
		startActivity(new Intent(this, ChatTutorDetailActivity.class).putExtra("index", listView.getPositionForView(v)));
	}

	public void tutorApplyClick(View v) {
		startActivity(new Intent(this, ChatTutorApplyActivity.class));
	}

	public void tabClick(View v) {
		for (int i = 0; i < tabs.length; i++)
			if (tabs[i] == v)
				showTab(i);
	}

	private void showTab(int index) {
		current = index;
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setBackgroundColor(Color.parseColor(i == index ? "#B9B9B9" : "#D9D9D9"));
		findViewById(R.id.tutorApplyButton).setVisibility(TYPES[index] == GlobalVariable.TYPE_TUTOR ? View.VISIBLE : View.GONE);
		listView.setAdapter(loading.contains(TYPES[index]) ? null : adapters[index]);
	}

	public void backClick(View v) {
		finish();
	}

	@Override
	public ProgressDialog getReqProgressDialog() {
		return reqProgressDialog;
	}

	@Override
	public void didFinishedChatFeeding(int type) {
		loading.remove(type);
		if (type == TYPES[current] && listView.getAdapter() == null) {
			listView.setAdapter(adapters[current]);
			listView.setSelection(keptPosition);
		}
	}

	@Override
	public void didFailedChatFeeding(int error) {
		if (error == FeedChatParser.STATUS_FEEDS_FAILED) {
			// The parser does not say which feed failed; only a failed request leaves it loading.
			loading.clear();
			if (listView.getAdapter() == null)
				listView.setAdapter(adapters[current]);
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Invite answers: the adapter stores the request in GlobalVariable and opens the socket; once
	 * joined ("pending_messages") the request is sent, and its acknowledgement ("pong") ends it.
	 */
	@Override
	public void onMessageReceived(String msg) {
		if (msg == null)
			return;
		try {
			String type = new JSONObject(msg).getString("type");
			if (type.equals("pending_messages") && GlobalVariable.isAcceptedFriend) {
				JSONObject req = new JSONObject();
				req.put("appid", GlobalVariable.getPrefData("purchase", this).equals("ACTIVE")
						? GlobalVariable.cmthaidict_pro_android : GlobalVariable.cmthaidict_lite_android);
				req.put("type", GlobalVariable.reqType);
				req.put("roomid", "general");
				req.put("from_alias", GlobalVariable.getPrefData("FB_NAME_KEY", this));
				req.put("from_fbuserid", GlobalVariable.getPrefData("FB_ID_KEY", this));
				req.put("fbuserid", GlobalVariable.reqID);
				req.put("udid", StringUtil.getDeviceID(this));
				ChatSocket.getInstance().sendMessage(req.toString());
			} else if (type.equals("pong") && GlobalVariable.isAcceptedFriend) {
				GlobalVariable.isAcceptedFriend = false;
				ChatSocket.getInstance().closeConnection();
				reqProgressDialog.dismiss();
				FeedChatParser.pageChatFriends = 1;
				feed(GlobalVariable.TYPE_FRIEND);
			} else if (type.equals("i_msg")) {
				FeedChatParser.pageChatFriends = 1;
				feed(GlobalVariable.TYPE_FRIEND);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
