/*
 * Lists the users who joined a chat item titled by GlobalVariable.joinerTitle. onCreate binds the
 * views and adapter and shows the list. It then picks the pro or lite app id from the purchase
 * preference and asks FeedChatParser for the joiner feed, with this activity as the callback. A
 * finished feed refreshes the list and a failed one shows a toast. Leaving the app closes the
 * shared ChatSocket, and destroying the screen clears FeedChatParser's static instance.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.ChatJoinerAdapter;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ChatJoinerActivity extends CMBaseActivity implements FeedChatParserCallBack {
	protected static final String tag = "ChatJoinerActivity";
	private RelativeLayout header;
	private ListView joinerListView;
	private ImageView back_button, appBackIcon;
	private TextView headerText;
	private ChatJoinerAdapter joiner_adapter;
	public FeedChatParserCallBack mDelegate = this;
	private AdView adView;
	private String appid;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_liker);

		// Must run before setupLikerMode, which uses the adapter and views created here.
		bindWidgets();
		setWidgetListener();

		/* Feed Chat */
		setupLikerMode();

		// Only the exact value ACTIVE selects the pro app id; any other stored value gets the lite
		// one.
		if (GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE"))
			appid = GlobalVariable.cmthaidict_pro_android;
		else
			appid = GlobalVariable.cmthaidict_lite_android;

		// Feed Chat
		FeedChatParser.feedChatJoiner(this, this, appid, GlobalVariable.joinerTitle);

		/* Create Admob */
		createAdmob();

		prepareForTablet();
	}

	/**
	 * Looks only at the most recent task. It returns true when that task's top activity belongs to
	 * another package, as when the user has switched apps, and false for an empty list or when
	 * this app is still on top.
	 */
	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pause caused by moving to another screen of this app keeps the chat connection open.
		if (isApplicationBroughtToBackground()) {
			ChatSocket.getInstance().closeConnection();
		}
	}

	private void prepareForTablet() {
		if (DisplayUtil.isTablet(this)) {
			// Layout sizes are in pixels, while the header text is set in sp.
			header.getLayoutParams().height = 100;
			back_button.getLayoutParams().width = 40;
			appBackIcon.getLayoutParams().width = 60;
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		}
	}

	private void createAdmob() {
		// Guarded so the ad view is looked up and requested only once.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	private void setupLikerMode() {
		joinerListView.setAdapter(joiner_adapter);
		joiner_adapter.notifyDataSetChanged();
		headerText.setText("Joiner (" + GlobalVariable.joinerTitle + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static parser reference when this screen goes away.
		if (FeedChatParser.instance != null) {
			FeedChatParser.instance = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindWidgets() {
		header = (RelativeLayout) findViewById(R.id.header);
		back_button = (ImageView) findViewById(R.id.back_button);
		appBackIcon = (ImageView) findViewById(R.id.appBackIcon);
		headerText = (TextView) findViewById(R.id.headerText);
		joinerListView = (ListView) findViewById(R.id.list);

		joiner_adapter = new ChatJoinerAdapter(this);
	}

	private void setWidgetListener() {
	}

	/**
	 * The code argument is not used; the list is simply redrawn.
	 */
	@Override
	public void didFinishedChatFeeding(int error) {
		joiner_adapter.notifyDataSetChanged();
	}

	@Override
	public void didFailedChatFeeding(int error) {
		switch (error) {
		// Only a failed feed is given a message; other codes are ignored.
		case FeedChatParser.STATUS_FEEDS_FAILED:
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
			break;
		}

	}

	public void onCloseActivity(View v) {
		finish();
	}

}
