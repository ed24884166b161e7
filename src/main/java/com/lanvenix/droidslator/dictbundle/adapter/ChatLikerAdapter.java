package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;

import com.lanvenix.droidslator.dictbundle.ChatLikerActivity;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;

import java.util.ArrayList;

/**
 * Lists the users who liked a room message (FeedChatParser's liker list), drawn like the joiners.
 * The caller passes the application context, so the image loader is taken from the activity.
 */
public class ChatLikerAdapter extends ChatJoinerAdapter {

	public ChatLikerAdapter(Context context, ChatLikerActivity activity) {
		super(context, activity);
	}

	@Override
	protected ArrayList<ChatMainBean> getList() {
		return FeedChatParser.getInstance().getChatLikersBeanList();
	}
}
