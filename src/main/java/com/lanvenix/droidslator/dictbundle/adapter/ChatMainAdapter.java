/*
 * Supplies the rows of a chat list from one of four lists held by the FeedChatParser singleton,
 * chosen by the type given to the constructor. getCount and getView read the same shared list, so
 * a row position is only valid for the list as it stood when the count was taken. getView inflates
 * one row layout per adapter type and caches its views in a ViewHolder. It then binds each row by
 * the bean's own type, so a friend or room list can mix headers, invites and ordinary rows. Invite
 * buttons write request details into GlobalVariable, show the activity's progress dialog and open
 * the ChatSocket connection, while other buttons start ChatActivity or ChatJoinerActivity.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.CMBaseActivity;
import com.lanvenix.droidslator.dictbundle.ChatActivity;
import com.lanvenix.droidslator.dictbundle.ChatJoinerActivity;
import com.lanvenix.droidslator.dictbundle.ChatMainActivityInterface;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance serves a single list type for its whole life: type is private and set only in the
 * constructor, so every recycled row passed back to getView has the layout that type inflated.
 */
public class ChatMainAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/** The activity that built this adapter; rows are inflated and activities started from it. */
	private Context context;
	/**
	 * The listener object belongs to this adapter, but its record of already shown URIs is static
	 * and so is shared by every adapter instance.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Rounded option with corner 50 and the facebook_photo placeholder, used for every person and
	 * room picture.
	 */
	private DisplayImageOptions options;
	/**
	 * Plain option with the university logo placeholder, used only for the tutor badge image.
	 */
	private DisplayImageOptions optionsLogo;
	public ImageLoader imageLoader;
	/**
	 * One of GlobalVariable.TYPE_ALL, TYPE_FRIEND, TYPE_ROOM or TYPE_TUTOR; any other value gives
	 * zero rows from getCount.
	 */
	private int type;
	
	/**
	 * Supplies the request progress dialog that the invite buttons show before opening the socket.
	 */
	private ChatMainActivityInterface activity;
	
	/**
	 * The context must be a CMBaseActivity, because it is cast to one to reach the application's
	 * loader and image options; any other Context throws ClassCastException here.
	 */
	public ChatMainAdapter(Context context, int type, ChatMainActivityInterface activity) {
		this.type = type;
		this.context = context;
		this.activity = activity;
		
		imageLoader = ((CMBaseActivity)context).getCMApplication().getImageLoader();
		options = ((CMBaseActivity)context).getCMApplication().getImageRoundedOption(R.drawable.facebook_photo, 50);
		optionsLogo = ((CMBaseActivity)context).getCMApplication().getImageDefaultOption(R.drawable.tutor_univerrsity_logo);
	}

	/**
	 * The size is read from FeedChatParser on every call, so the count follows the shared list
	 * after notifyDataSetChanged. An unknown type returns 0, so getView is never asked for a row
	 * when there is no list to read it from.
	 */
	public int getCount() {
		if (type == GlobalVariable.TYPE_ALL) {
			return FeedChatParser.getInstance().getChatAllBeanList().size();	
		} else if (type == GlobalVariable.TYPE_FRIEND) {
			return FeedChatParser.getInstance().getChatFriendsBeanList().size();
		} else if (type == GlobalVariable.TYPE_ROOM) {
			return FeedChatParser.getInstance().getChatRoomsBeanList().size();
		} else if(type == GlobalVariable.TYPE_TUTOR){
			return FeedChatParser.getInstance().getChatTutorBeanList().size();
		}
		
		return 0;
	}

	/**
	 * No item object or id is exposed. Code that needs a row's data reads the FeedChatParser list
	 * by position, as getView and its click handlers do.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		ChatMainBean bean = null;

		// Inflation runs only for a fresh row. Each branch fills only the holder fields of its own
		// layout, and the holder is kept on the view's tag so a recycled row skips the
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			mInflater = LayoutInflater.from(context);
			
			if(type == GlobalVariable.TYPE_ALL) {
				convertView = mInflater.inflate(R.layout.item_chat_main_all, null);
				holder.all_imageView = (ImageView)convertView.findViewById(R.id.all_imageView);
				holder.all_nameTextView = (TextView)convertView.findViewById(R.id.all_nameTextView);
				holder.all_statusImageView = (ImageView)convertView.findViewById(R.id.all_statusImageView);
			} else if(type == GlobalVariable.TYPE_FRIEND) {
				convertView = mInflater.inflate(R.layout.item_chat_main_friends, null);
				holder.friend_layout = (RelativeLayout)convertView.findViewById(R.id.friend_layout);
				holder.invite_layout = (RelativeLayout)convertView.findViewById(R.id.invite_layout);
				holder.headerTextView = (TextView)convertView.findViewById(R.id.headerTextView);
				holder.friend_lastMsgTextView = (TextView)convertView.findViewById(R.id.friend_lastMessageTextView);
				holder.friend_statusIcon = (ImageView)convertView.findViewById(R.id.friend_statusIcon);
				holder.friend_imageView = (ImageView)convertView.findViewById(R.id.friend_imageView);
				holder.friend_nameTextView = (TextView)convertView.findViewById(R.id.friend_nameTextView);
				holder.friend_statusImageView = (ImageView)convertView.findViewById(R.id.friend_statusImageView);
				holder.friend_countTextView = (TextView)convertView.findViewById(R.id.friend_countTextView);
				
				holder.invite_imageView = (ImageView)convertView.findViewById(R.id.invite_imageView);
				holder.invite_frameImageView = (ImageView)convertView.findViewById(R.id.invite_frameImageView);
				holder.invite_nameTextView = (TextView)convertView.findViewById(R.id.invite_nameTextView);
				holder.invite_accept = (Button)convertView.findViewById(R.id.invite_accept);
				holder.invite_deny = (Button)convertView.findViewById(R.id.invite_deny);
				holder.invite_cancel = (Button)convertView.findViewById(R.id.invite_cancel);
			} else if(type == GlobalVariable.TYPE_ROOM) {
				convertView = mInflater.inflate(R.layout.item_chat_main_room, null);
				holder.headerTextView = (TextView)convertView.findViewById(R.id.headerTextView);
				holder.room_layout = (RelativeLayout)convertView.findViewById(R.id.room_layout);
				holder.roomRightLayout = (LinearLayout)convertView.findViewById(R.id.roomRightLayout);
				holder.room_imageView = (ImageView)convertView.findViewById(R.id.room_imageView);
				holder.room_nameTextView = (TextView)convertView.findViewById(R.id.room_nameTextView);
				holder.room_descTextView = (TextView)convertView.findViewById(R.id.room_descTextView);
				holder.room_joinCountTextView = (TextView)convertView.findViewById(R.id.room_joinCountTextView);
				holder.room_joinTimestamp = (TextView)convertView.findViewById(R.id.room_joinTimeTextView);
				holder.room_joinLastImage = (ImageView)convertView.findViewById(R.id.room_lastJoinImageView);
				
			} else if(type == GlobalVariable.TYPE_TUTOR) {
				convertView = mInflater.inflate(R.layout.item_chat_main_tutor, null);
				holder.tutor_imageView = (ImageView)convertView.findViewById(R.id.tutor_imageView);
				holder.tutor_nicknameTextView = (TextView)convertView.findViewById(R.id.tutor_nicknameTextView);
				holder.tutor_nameTextView = (TextView)convertView.findViewById(R.id.tutor_nameTextView);
				holder.tutor_ProvinceTextView = (TextView)convertView.findViewById(R.id.tutor_ProvinceTextView);
				holder.tutor_universityTextView = (TextView)convertView.findViewById(R.id.tutor_universityTextView);
				holder.tutorLogo_imageView = (ImageView)convertView.findViewById(R.id.tutor_logo_imageView);
				holder.tutor_detailTextView = (TextView)convertView.findViewById(R.id.tutor_detailTextView);
				holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
				holder.button_learn_tutor = (Button)convertView.findViewById(R.id.button_learn_tutor);
			}
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The bean comes from the list matching the adapter type, at the same position getCount
		// counted.
		if (type == GlobalVariable.TYPE_ALL) {
			bean = FeedChatParser.getInstance().getChatAllBeanList().get(position);
		} else if (type == GlobalVariable.TYPE_FRIEND) {
			bean = FeedChatParser.getInstance().getChatFriendsBeanList().get(position);
		} else if (type == GlobalVariable.TYPE_ROOM) {
			bean = FeedChatParser.getInstance().getChatRoomsBeanList().get(position);
		} else if(type == GlobalVariable.TYPE_TUTOR) {
			// The tutor button's tag is rewritten on every bind, so a recycled button reports the
			// row it now shows rather than the row it was first made for.
			holder.button_learn_tutor.setTag(position);
			bean = FeedChatParser.getInstance().getChatTutorBeanList().get(position);
		}
		
		// The branch is chosen by the bean's type, not the adapter's, and branches are tried in
		// order. The header branches also test the adapter type, because headers occur in both
		// friend and room lists, and those lists' holders fill different views.
		if(bean.getType() == GlobalVariable.TYPE_ALL) {
			convertView.setClickable(false);
			// Profile picture from the Graph API for the user id, shown rounded and faded in on
			// first display.
			String imageUrl = "http://graph.facebook.com/"+bean.getFbUserID()+"/picture?type=normal";
			imageLoader.displayImage(imageUrl, holder.all_imageView, options, animateFirstListener);
			holder.all_nameTextView.setText(bean.getAlias());
			
			// Four status icons: online or offline, crossed with whether the app id contains
			// "iphone". Any other app id gets the Android icon, e.g. an online user whose app id
			// is "android_v2" gets status_online_andrio.
			if (bean.getIsOnline()) {
				if(bean.getAppID().contains("iphone"))		{
					
					holder.all_statusImageView.setImageResource(R.drawable.status_online_iphone);
					
				}
				else	{
					holder.all_statusImageView.setImageResource(R.drawable.status_online_andrio);
				}
			}else{
				if(bean.getAppID().contains("iphone"))		{
					holder.all_statusImageView.setImageResource(R.drawable.status_offline_iphone);
				}
				else	{
					holder.all_statusImageView.setImageResource(R.drawable.status_offline_andrio);
				}
			}
		} else if(bean.getType() == GlobalVariable.TYPE_TUTOR) {
			
			// swallow clicks on the row itself; only the learn button acts
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});
			
			// An uploaded image URL is used unless it is null or the "-" marker; otherwise the
			// Graph picture at 200×200 is used.
			if(bean.getUploadedImage() != null && !bean.getUploadedImage().equals("-")){
				imageLoader.displayImage(bean.getUploadedImage(), holder.tutor_imageView, options, animateFirstListener);	
			} else {
				String imageUrl = "http://graph.facebook.com/"+bean.getFbUserID()+"/picture?width=200&height=200";
				
				imageLoader.displayImage(imageUrl, holder.tutor_imageView, options, animateFirstListener);
			}
			
			imageLoader.displayImage(bean.getEducation_main_badge(), holder.tutorLogo_imageView, optionsLogo, animateFirstListener);
			
			holder.tutor_nameTextView.setText(bean.getReal_name()+" "+bean.getReal_lastName());
			holder.tutor_nicknameTextView.setText(bean.getNickname());
			holder.tutor_ProvinceTextView.setText(bean.getProvince());
			holder.tutor_universityTextView.setText(bean.getEductaion_bachelor_degree());
			// Only the text before the first "/" is parsed, and it is read as a score out of 100
			// and mapped to five stars: "80/100" gives 80, and 80/100*5 = 4.0 stars. Text with no
			// "/" is parsed whole, and non-numeric text throws NumberFormatException.
			float score = Float.parseFloat(bean.getTutor_rating_score().split("/")[0]);
			holder.ratingBar.setRating((float)(score/100d*5d));
			holder.tutor_detailTextView.setText(bean.getWorking_experience());
			
			// The listener reads the row index from the button's tag at click time, not from
			// position, and starts ChatActivity with "index" and "type" extras.
			holder.button_learn_tutor.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("index", ((Integer)v.getTag()).intValue());
					intent.putExtra("type", GlobalVariable.TYPE_TUTOR);
					context.startActivity(intent);
					
				}
			});
			
		} else if(bean.getType() == GlobalVariable.TYPE_FRIEND) {
			// Friend, invite and header views share one inflated layout, so each branch shows its
			// own block and hides the others. Without these resets a recycled row could show two
			// blocks at once.
			holder.friend_layout.setVisibility(View.VISIBLE);
			holder.invite_layout.setVisibility(View.GONE);
			holder.headerTextView.setVisibility(View.GONE);
			
			convertView.setClickable(false);
			String imageUrl = "http://graph.facebook.com/"+bean.getFbUserID()+"/picture?type=normal";
			imageLoader.displayImage(imageUrl, holder.friend_imageView, options, animateFirstListener);
			holder.friend_nameTextView.setText(bean.getAlias());
			holder.friend_lastMsgTextView.setText(bean.getLastMessage());
			// The small status icon is hidden on every friend row; only friend_statusImageView
			// carries the online state.
			holder.friend_statusIcon.setVisibility(View.GONE);
			
			if (bean.getIsOnline()) {
				if(bean.getAppID().contains("iphone"))		{
					
					holder.friend_statusImageView.setImageResource(R.drawable.status_online_iphone);
					
				}
				else	{
					holder.friend_statusImageView.setImageResource(R.drawable.status_online_andrio);
				}
			}else{
				if(bean.getAppID().contains("iphone"))		{
					holder.friend_statusImageView.setImageResource(R.drawable.status_offline_iphone);
				}
				else	{
					holder.friend_statusImageView.setImageResource(R.drawable.status_offline_andrio);
				}
			}
			
			// Any unread value other than exactly "0" is shown as it is, e.g. "3". For "0" the
			// badge is made INVISIBLE, which keeps its space so the rest of the row does not
			// shift.
			String unread = bean.getUnread();
			if (!unread.equals("0")) {
				holder.friend_countTextView.setText(unread);
				holder.friend_countTextView.setVisibility(View.VISIBLE);
			} else {
				holder.friend_countTextView.setVisibility(View.INVISIBLE);
			}
		} else if(bean.getType() == GlobalVariable.TYPE_INVITE) {
			
			// Invite and header rows are made clickable, so they take touches themselves and the
			// list's item click does not fire for them. Friend and all-user rows are left
			// non-clickable, so the list handles their clicks.
			convertView.setClickable(true);
			holder.friend_layout.setVisibility(View.GONE);
			holder.invite_layout.setVisibility(View.VISIBLE);
			holder.headerTextView.setVisibility(View.GONE);
			
			String imageUrl = "http://graph.facebook.com/"+bean.getFbUserID()+"/picture?type=normal";
			imageLoader.displayImage(imageUrl, holder.invite_imageView, options, animateFirstListener);
			
			// The frame is chosen by string comparison against the GlobalVariable level constants.
			// Any level that matches none of them falls back to the beginner frame.
			if (bean.getLevel().equals(GlobalVariable.LEVEL_ADMIN)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_admin);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_BEGINNER)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_beginner);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_JUNIOR)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_junior);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_SENIOR)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_senior);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_CONTRIBUTOR)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_contributor);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_TEACHER)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_teacher);
			} else if (bean.getLevel().equals(GlobalVariable.LEVEL_MOD)) {
				holder.invite_frameImageView.setImageResource(R.drawable.level_mod);
			} else {
				holder.invite_frameImageView.setImageResource(R.drawable.level_beginner);
			}
			
			holder.invite_nameTextView.setText(bean.getAlias());
			
			// A "WaitingForResponse" status shows only the cancel button; any other status shows
			// accept and deny. INVISIBLE keeps each button's space in the row.
			if(bean.getStatus().equals("WaitingForResponse")) {
				holder.invite_accept.setVisibility(View.INVISIBLE);
				holder.invite_deny.setVisibility(View.INVISIBLE);
				holder.invite_cancel.setVisibility(View.VISIBLE);
			} else {
				holder.invite_accept.setVisibility(View.VISIBLE);
				holder.invite_deny.setVisibility(View.VISIBLE);
				holder.invite_cancel.setVisibility(View.INVISIBLE);
			}
			
			// The bean is copied into a final local so the anonymous listeners capture this row's
			// bean at bind time. The next bind of a recycled row sets new listeners, replacing
			// these.
			final ChatMainBean selectedBean = bean;
			
			holder.invite_accept.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The friend's id, alias and request kind are written to GlobalVariable first,
					// then the progress dialog is shown, then the ChatSocket connection is opened.
					// The globals are therefore set before the connection starts.
					GlobalVariable.isAcceptedFriend = true;
					GlobalVariable.reqID = selectedBean.getFbUserID();
					GlobalVariable.reqAlias = selectedBean.getAlias();
					GlobalVariable.reqType = "accept_friend_req";
					
					activity.getReqProgressDialog().setMessage("Waiting...");
					activity.getReqProgressDialog().show();
					
					ChatSocket.getInstance().openConnection();
				}
			});
			
			holder.invite_deny.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same sequence as accept, with the request kind "deny_friend_req".
					GlobalVariable.isAcceptedFriend = true;
					GlobalVariable.reqID = selectedBean.getFbUserID();
					GlobalVariable.reqAlias = selectedBean.getAlias();
					GlobalVariable.reqType = "deny_friend_req";
					
					activity.getReqProgressDialog().setMessage("Waiting...");
					activity.getReqProgressDialog().show();
					
					ChatSocket.getInstance().openConnection();
				}
			});
			
			holder.invite_cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same sequence again; cancel sends the same request kind as deny.
					GlobalVariable.isAcceptedFriend = true;
					GlobalVariable.reqID = selectedBean.getFbUserID();
					GlobalVariable.reqAlias = selectedBean.getAlias();
					GlobalVariable.reqType = "deny_friend_req";
					
					activity.getReqProgressDialog().setMessage("Waiting...");
					activity.getReqProgressDialog().show();
					
					ChatSocket.getInstance().openConnection();
				}
			});
			
		} else if(type == GlobalVariable.TYPE_FRIEND && bean.getType() == GlobalVariable.TYPE_HEADER) {
			// Friend-list header: only the header text stays visible.
			convertView.setClickable(true);
			holder.friend_layout.setVisibility(View.GONE);
			holder.invite_layout.setVisibility(View.GONE);
			holder.headerTextView.setVisibility(View.VISIBLE);
			
			holder.headerTextView.setText(bean.getHeader());
		} else if(type == GlobalVariable.TYPE_ROOM && bean.getType() == GlobalVariable.TYPE_HEADER) {
			// Room-list header: besides room_layout, the timestamp and last-joiner image are
			// hidden on their own, since the header branch hides them separately from that layout.
			convertView.setClickable(true);
			holder.headerTextView.setVisibility(View.VISIBLE);
			holder.room_layout.setVisibility(View.GONE);
			holder.room_joinTimestamp.setVisibility(View.GONE);
			holder.room_joinLastImage.setVisibility(View.GONE);
			
			holder.headerTextView.setText(bean.getHeader());
		} else if (bean.getType() == GlobalVariable.TYPE_ROOM || bean.getType() == GlobalVariable.TYPE_ROOM_STUDY) {
			convertView.setClickable(false);
			holder.headerTextView.setVisibility(View.GONE);
			holder.room_joinTimestamp.setVisibility(View.VISIBLE);
			holder.room_joinLastImage.setVisibility(View.VISIBLE);
			holder.room_layout.setVisibility(View.VISIBLE);
			holder.room_joinCountTextView.setVisibility(View.VISIBLE);
			// The room picture URL is GlobalVariable.URL_BASE followed by the bean's image link.
			// The call below passes no listener, so room pictures do not fade in.
			String imageUrl = GlobalVariable.URL_BASE + bean.getImage_link();
			
			imageLoader.displayImage(imageUrl, holder.room_imageView, options);
			
			// highlight the room the user joined last; other rooms take the layout's colour again
			holder.room_nameTextView.setTextColor(context.getResources().getColor(R.color.text_dark));
			holder.room_descTextView.setTextColor(context.getResources().getColor(R.color.text_dark));
			// When nothing is stored under LAST_ROOM_JOIN the value is null and no room is
			// highlighted. Otherwise only the room whose full page link exactly equals it gets the
			// two highlight colours.
			String lastRoom = GlobalVariable.getPrefData("LAST_ROOM_JOIN", context);
			if (lastRoom != null) {
				if (bean.getFull_page_link().equals(lastRoom)) {
					holder.room_nameTextView.setTextColor(Color.parseColor("#AC1E24"));
					holder.room_descTextView.setTextColor(Color.parseColor("#8E5398"));
				}
			}
			
			
			holder.room_nameTextView.setText(bean.getTitle());
			// replaceAll takes a regular expression, but "<HEADLINE>" has no special characters,
			// so every literal occurrence is removed from the description.
			holder.room_descTextView.setText(bean.getDescription().replaceAll("<HEADLINE>", ""));
			
			// The whole join count is underlined and set in bold by spanning from 0 to its full
			// length.
			SpannableString content = new SpannableString(bean.getCountJoin());
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
			holder.room_joinCountTextView.setText(content);
			
			String lastJoinImageUrl = "http://graph.facebook.com/"+bean.getLastJoinFbuserID()+"/picture?type=normal";
			imageLoader.displayImage(lastJoinImageUrl, holder.room_joinLastImage, options, animateFirstListener);
			
			// The last-join time is formatted by StringUtil.convertTimestamp2HHMM.
			holder.room_joinTimestamp.setText(StringUtil.convertTimestamp2HHMM(bean.getLastJoinTimestamp()));
		
			// On click, the title is looked up by the captured position in the room list as it
			// stands then and stored in GlobalVariable.joinerTitle. Only then is
			// ChatJoinerActivity started, so the title is already set when the new activity runs.
			holder.roomRightLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GlobalVariable.joinerTitle = FeedChatParser.getInstance().getChatRoomsBeanList().get(position).getTitle();
					
					Intent intent = new Intent(context, ChatJoinerActivity.class);
					context.startActivity(intent);
				}
			});
		
		}

		return convertView;
	}
	
	/**
	 * One holder class serves all four row layouts. Only the fields for the adapter's type are
	 * filled and the rest stay null. headerTextView is filled by both the friend and the room
	 * layouts.
	 */
	static class ViewHolder {
		public ImageView all_imageView;
		public TextView all_nameTextView;
		public ImageView all_statusImageView;
		
		public RelativeLayout friend_layout;
		public TextView friend_lastMsgTextView;
		public ImageView friend_statusIcon;
		public ImageView friend_imageView;
		public TextView friend_nameTextView;
		public ImageView friend_statusImageView;
		public TextView friend_countTextView;
		
		public RelativeLayout invite_layout;
		public ImageView invite_imageView;
		public ImageView invite_frameImageView;
		public TextView invite_nameTextView;
		public Button invite_accept;
		public Button invite_deny;
		public Button invite_cancel;
		
		public TextView headerTextView;
		
		public RelativeLayout room_layout;
		public LinearLayout roomRightLayout;
		public ImageView room_imageView;
		public TextView room_nameTextView;
		public TextView room_descTextView;
		public TextView room_joinCountTextView;
		public TextView room_joinTimestamp;
		public ImageView room_joinLastImage;
		
		public ImageView tutor_imageView;
		public TextView tutor_nicknameTextView;
		public TextView tutor_nameTextView;
		public TextView tutor_universityTextView;
		public TextView tutor_ProvinceTextView;
		public ImageView tutorLogo_imageView;
		public Button button_learn_tutor;
		public TextView tutor_detailTextView;
		public RatingBar ratingBar;
	}
	
	static class ViewHolderOfTutorMain {
		public RelativeLayout all_layout;
		public ImageView all_imageView;
		public TextView all_nameTextView;
		public ImageView all_statusImageView;
	}

	/**
	 * Fades a picture in over 500 ms only when its load completes with a bitmap and its URI is not
	 * yet recorded. Example: if the same URL appears in two rows, the first completion fades in
	 * and records the URI, and the second shows at once. The static list only grows, so this holds
	 * across all adapters for as long as the process lives.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored and not recorded, so a later successful load of the same
			// URI still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
