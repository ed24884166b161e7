/*
 * Shows one chat user's profile as a fixed list of seven rows, all read from a single
 * ChatMainBean. The constructor takes the shared ImageLoader and display options from the host
 * activity's application. getView inflates or reuses one row layout that holds three sections,
 * then shows exactly one of them by position: row 0 has the picture and alias, row 1 the level,
 * and rows 2 to 6 a label with a value. Picture loads report to a listener that fades an image in
 * only the first time its URL finishes loading.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.CMBaseActivity;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChatMainProfileAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ChatMainBean mChatBn;

	/**
	 * Holds no per-adapter state; the record of already-faded URLs lives in the listener class's
	 * static list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The caller must pass a CMBaseActivity as ctx, or both casts throw ClassCastException. The
	 * options are built by the application from the facebook_photo drawable.
	 */
	public ChatMainProfileAdapter(Context ctx, ChatMainBean chatData, String userID) {
		this.mInflater = LayoutInflater.from(ctx);
		this.mChatBn = chatData;
		imageLoader = ((CMBaseActivity) ctx).getCMApplication().getImageLoader();
		options = ((CMBaseActivity) ctx).getCMApplication().getImageDefaultOption(R.drawable.facebook_photo);
	}
		
	@Override
	public int getCount() {
		// The row count is fixed, and getView has a branch for each position from 0 to 6, so
		// changing this needs a matching branch there.
		return 7;
	}

	@Override
	public Object getItem(int i) {
		// Returns the boxed position, because rows carry no item objects and each row reads from
		// the one bean.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return (long) i;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// The row is inflated without a parent. A recycled view brings its tagged ViewHolder, so
		// findViewById runs only once per inflated view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chat_main_frisnds_profile, null);
			holder = new ViewHolder();
			holder.mItemName = (LinearLayout)convertView.findViewById(R.id.Item_name);
			holder.mImageProfile = (ImageView)convertView.findViewById(R.id.ImageProfile);
			holder.mNameProfile = (TextView)convertView.findViewById(R.id.nameProfile);
			
			holder.mItem_Level = (LinearLayout)convertView.findViewById(R.id.Item_Level);
			holder.mImageLevel = (ImageView)convertView.findViewById(R.id.ImageLevel);
			holder.mDeteilLevel_1 = (TextView)convertView.findViewById(R.id.deteil_Level_1);
			holder.mDeteilLevel_2 = (TextView)convertView.findViewById(R.id.deteil_Level_2);
			
			holder.mItem_Text2row = (LinearLayout)convertView.findViewById(R.id.Item_Text2row);
			holder.mDeteilText_1 = (TextView)convertView.findViewById(R.id.deteilText_1);
			holder.mDeteilText_2 = (TextView)convertView.findViewById(R.id.deteilText_2);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each branch sets all three sections' visibility because a recycled view keeps whatever
		// its last position showed. For example, a view first bound as row 0 and then reused for
		// row 3 would otherwise still show the picture.
		if(position == 0){
			holder.mItemName.setVisibility(View.VISIBLE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.GONE);
			
			// The picture address is built from the bean's Facebook user ID with a 200 by 200 size
			// request.
			String imageUrl = "http://graph.facebook.com/"+mChatBn.getFbUserID()+"/picture?width=200&height=200";
			
			// The image loads asynchronously; when it completes, animateFirstListener decides
			// whether the bitmap fades in.
			imageLoader.displayImage(imageUrl, holder.mImageProfile, options, animateFirstListener);
			holder.mNameProfile.setText(mChatBn.getAlias());

			
		} else if(position == 1){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.VISIBLE);
			holder.mItem_Text2row.setVisibility(View.GONE);
			
			// In the level section this row hides the icon and uses only the two text lines.
			holder.mImageLevel.setVisibility(View.GONE);
			holder.mDeteilLevel_1.setText("Level");
			
			holder.mDeteilLevel_2.setText(mChatBn.getLevel());
			
		} else if(position == 2){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.VISIBLE);
			
			holder.mDeteilText_1.setText("Status Message");
			holder.mDeteilText_2.setText(mChatBn.getUserStatusMsg());
			
		} else if(position == 3){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.VISIBLE);
			
			holder.mDeteilText_1.setText("Like / Dislike");
			// Rows 3 to 5 fill the value line with fixed strings rather than bean fields.
			holder.mDeteilText_2.setText("000");

			
		} else if(position == 4){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.VISIBLE);
			
			holder.mDeteilText_1.setText("Gender");
			holder.mDeteilText_2.setText("0000");

			
		} else if(position == 5){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.VISIBLE);
			
			holder.mDeteilText_1.setText("Age");
			holder.mDeteilText_2.setText("0000");

			
		} else if(position == 6){
			holder.mItemName.setVisibility(View.GONE);
			holder.mItem_Level.setVisibility(View.GONE);
			holder.mItem_Text2row.setVisibility(View.VISIBLE);		
			
			holder.mDeteilText_1.setText("Province");
			holder.mDeteilText_2.setText(mChatBn.getProvince());

			
		}

		
		return convertView;
	}
	
	/**
	 * Caches the children of the three row sections (name with picture, level, and two-line text)
	 * once per inflated view.
	 */
	static class ViewHolder {
		public LinearLayout mItemName;
		public ImageView mImageProfile;
		public TextView mNameProfile;

		public LinearLayout mItem_Level;
		public ImageView mImageLevel;
		public TextView mDeteilLevel_1;
		public TextView mDeteilLevel_2;

		public LinearLayout mItem_Text2row;
		public TextView mDeteilText_1;
		public TextView mDeteilText_2;
		
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so every adapter instance in the process shares it. Once any adapter
		 * has faded in a URL, later loads of that URL show at once everywhere.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load gives a null bitmap, which gets no animation and is not recorded, so a
			// later successful load of that URL still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The second argument is the fade duration in milliseconds. The URI is
					// recorded only after the animation starts, so each URI fades at most once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
