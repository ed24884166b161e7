/*
 * Shows a friend's profile as a list, built from the profile data held in GlobalVariable.
 */
package com.lanvenix.droidslator.dictbundle;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanvenix.droidslator.dictbundle.adapter.ChatMainProfileAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

public class ChatFriendsProfileActivity extends CMBaseActivity {

	private ListView mProfileListView;
	private ChatMainProfileAdapter mAdapterProfile;

	private String fbuserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main_friends_profile);

		bindWidgets();
		setWidgetListener();

		// Reads the static chatGeneralInfoBn_friendToProfile, so it must be set before this screen
		// is created; bindWidgets must have run first so the list view exists.
		mAdapterProfile = new ChatMainProfileAdapter(this, GlobalVariable.chatGeneralInfoBn_friendToProfile, fbuserID);

		mProfileListView.setAdapter(mAdapterProfile);
	}

	public void backClick(View v) {
		finish();
	}

	private void bindWidgets() {
		mProfileListView = (ListView) findViewById(R.id.ProfileListView);
	}

	private void setWidgetListener() {

	}
}
