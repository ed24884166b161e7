/*
 * Feeds a list of tutor comments into a ListView, and takes its rows from the FeedChatParser
 * singleton rather than from data passed to the adapter. Both getCount and getView ask the
 * singleton for its current list, so callers refresh the list by replacing the parser's data and
 * calling notifyDataSetChanged. Each row shows the commenter's Facebook profile picture through
 * the application's shared ImageLoader, along with the alias, date, comment text and a star
 * rating. AnimateFirstDisplayListener fades a picture in only the first time its URI finishes
 * loading.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.CMFragmentBaseActivity;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.ChatTutorCommentBean;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatTutorCommentAdapter extends BaseAdapter {

	/**
	 * Reassigned from the parser on every getView call, so it points at whatever list the parser
	 * held when the last row was bound.
	 */
	private ArrayList<ChatTutorCommentBean> mBeanList;
	private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions optionsLogo;
	private DisplayImageOptions options;
	public ImageLoader imageLoader;

	/**
	 * The context must be a CMFragmentBaseActivity, because the cast gives access to the
	 * application's ImageLoader and display options; any other Context makes the cast throw
	 * ClassCastException.
	 */
	public ChatTutorCommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		CMFragmentBaseActivity mActivity = (CMFragmentBaseActivity) context;

		this.imageLoader = mActivity.getCMApplication().getImageLoader();
		// The display options come from the application, with R.drawable.facebook_photo passed in.
		this.options = mActivity.getCMApplication().getImageDefaultOption(R.drawable.facebook_photo);

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be attached before the parser has any
		// comments.
		if (FeedChatParser.getInstance().getChatTutorCommentBeanList() == null) {
			return 0;
		} else {
			return FeedChatParser.getInstance().getChatTutorCommentBeanList().size();
		}

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_chat_tutor_detail_comment, null);
			holder = new ViewHolder();
			holder.mTutorNameComment = (TextView) convertView.findViewById(R.id.tutor_NameComment);
			holder.mTutorDateComment = (TextView) convertView.findViewById(R.id.tutor_dateComment);
			holder.mTutorTextComment = (TextView) convertView.findViewById(R.id.tutor_textComment);
			holder.mTutorImagecomment = (ImageView) convertView.findViewById(R.id.tutor_Imagecomment);
			holder.mRatingBarSetComment = (RatingBar) convertView.findViewById(R.id.ratingBar_setComment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mBeanList = FeedChatParser.getInstance().getChatTutorCommentBeanList();
		String getTimestamp = mBeanList.get(position).getTimestamp();
		// Only the part before the first space is shown, with hyphens turned into slashes, so a
		// timestamp shaped like yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd; a timestamp with no space
		// is shown whole.
		String[] split = getTimestamp.split(" ");

		// Builds a 200 by 200 Facebook Graph profile-picture URL from the commenter's Facebook
		// user ID.
		String profilePhotoURL = "http://graph.facebook.com/" + mBeanList.get(position).getCommentor_fbUserID() + "/picture?width=200&height=200";
		imageLoader.displayImage(profilePhotoURL, holder.mTutorImagecomment, options, animateFirstListener);

		holder.mTutorNameComment.setText(mBeanList.get(position).getAlias());
		holder.mTutorDateComment.setText(split[0].replaceAll("-", "/"));
		// Two leading tab characters indent the comment text.
		holder.mTutorTextComment.setText("\t\t" + mBeanList.get(position).getComment());
		// The score string must parse as a float; otherwise Float.parseFloat throws
		// NumberFormatException and the row is not bound.
		float parseFloatRate = Float.parseFloat(mBeanList.get(position).getScore());
		holder.mRatingBarSetComment.setRating(parseFloatRate);
		return convertView;
	}

	static class ViewHolder {
		public TextView mTutorNameComment;
		public TextView mTutorDateComment;
		public TextView mTutorTextComment;
		public ImageView mTutorImagecomment;
		public RatingBar mRatingBarSetComment;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every adapter instance and every loader callback share one
		 * record of the URIs that have already faded in; entries are added but never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A null bitmap skips the animation. The first completed load of a URI fades in
				// over 500 ms, and later loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
