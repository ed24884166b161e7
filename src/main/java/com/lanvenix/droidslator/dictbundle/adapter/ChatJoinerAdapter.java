/*
 * Draws one list row per ChatMainBean in a list owned by FeedChatParser, read through getList on
 * every call so the rows always match the parser's current list. The constructor takes the image
 * loader and rounded-photo options from the activity's application. getView fills the recycled row
 * with the user's photo, alias and a status icon chosen by online state and app id.
 * ChatLikerAdapter changes only getList.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.CMBaseActivity;
import com.lanvenix.droidslator.dictbundle.ChatJoinerActivity;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the users who joined a room (FeedChatParser's joiner list): photo, alias and the
 * online/offline icon of their app, in the all-users row layout. ChatLikerAdapter shows the likers
 * the same way.
 */
public class ChatJoinerAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ChatJoinerAdapter(ChatJoinerActivity activity) {
		// The joiner activity serves both as inflating context and as the source of the
		// application.
		this(activity, activity);
	}

	/** Rows are inflated from context; the image loader comes from the activity's application. */
	protected ChatJoinerAdapter(Context context, CMBaseActivity activity) {
		this.context = context;
		imageLoader = activity.getCMApplication().getImageLoader();
		options = activity.getCMApplication().getImageRoundedOption(R.drawable.facebook_photo, 50);
	}

	/**
	 * The single hook subclasses override; count, items and views all read through it.
	 */
	protected ArrayList<ChatMainBean> getList() {
		return FeedChatParser.getInstance().getChatJoinerBeanList();
	}

	public int getCount() {
		return getList().size();
	}

	public Object getItem(int position) {
		return getList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every view below is set on each call to keep
		// old values from showing.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_main_all, null);

		ChatMainBean bean = getList().get(position);
		imageLoader.displayImage("http://graph.facebook.com/" + bean.getFbUserID() + "/picture?type=normal",
				(ImageView) convertView.findViewById(R.id.all_imageView), options);
		((TextView) convertView.findViewById(R.id.all_nameTextView)).setText(bean.getAlias());

		// An app id containing "iphone" picks the iphone icons; any other id, or the online flag,
		// picks the android pair.
		boolean iphone = bean.getAppID().contains("iphone");
		int icon;
		if (bean.getIsOnline())
			icon = iphone ? R.drawable.status_online_iphone : R.drawable.status_online_andrio;
		else
			icon = iphone ? R.drawable.status_offline_iphone : R.drawable.status_offline_andrio;
		((ImageView) convertView.findViewById(R.id.all_statusImageView)).setImageResource(icon);

		return convertView;
	}
}
