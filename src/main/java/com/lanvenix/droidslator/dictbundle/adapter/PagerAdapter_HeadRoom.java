/*
 * A view pager adapter that shows chat header messages, one page each, taken from the
 * FeedChatParser singleton's header list. Each page loads the writer's profile picture into an
 * image view through the application's image loader and its options. It also puts the HTML-escaped
 * message into a web view, with image URLs turned into inline images. getItemPosition returns
 * POSITION_NONE, so a data-set change makes the pager rebuild every page.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.CMBaseListActivity;
import com.lanvenix.droidslator.dictbundle.ChatRoomActivity;
import com.lanvenix.droidslator.dictbundle.R;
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

import org.json.JSONObject;

public class PagerAdapter_HeadRoom extends PagerAdapter {

	private Activity mContext;
	private ArrayList<JSONObject> mItemsList;
	private Activity mActivity;

	static class ViewHolder
	{
		public WebView mHeadRoomWebView;
		public ImageView mHeadRoomImageView;

	}

	/**
	 * A shared field overwritten for each page built, so it holds the writer of the most recently
	 * instantiated page.
	 */
	private String imageName;

	private Activity context;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsLogo, options;
	/**
	 * One listener instance serves every page; it records which image URIs have already faded in.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private MediaPlayer mediaPlayer;

	private ChatRoomActivity chatRoomActivity;


	@Override
	public int getCount() {
		// The count comes from the parser's shared list, which is the same list instantiateItem
		// indexes by position.
		return FeedChatParser.getInstance().getChatHeaderMessageBeanList().size();
	}


	public PagerAdapter_HeadRoom(Activity activity, ArrayList<JSONObject> itemsList)
	{
		super();
		this.mActivity = activity;
		this.mItemsList = itemsList;
		this.mContext = activity;
		this.context = activity;
		// These casts sit outside any try block, so the activity must be both a ChatRoomActivity
		// and a CMBaseListActivity or construction throws ClassCastException.
		this.chatRoomActivity = (ChatRoomActivity) activity;
		this.imageLoader = ((CMBaseListActivity)activity).getCMApplication().getImageLoader();
	
		options = ((CMBaseListActivity)context).getCMApplication().getImageDefaultOption(R.drawable.default_image_icon);

	}

	@Override
	public Object instantiateItem(View collection, int position)
	{
		View layout=null;
		try {
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.item_chat_room_head_details, null);

			holder.mHeadRoomImageView = (ImageView) layout.findViewById(R.id.headRoom_ImageView);
			holder.mHeadRoomWebView = (WebView) layout.findViewById(R.id.headRoom_webView);
			// Color 0 gives a fully transparent background, and the view renders on a software
			// layer.
			holder.mHeadRoomWebView.setBackgroundColor(0);
			holder.mHeadRoomWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			String txtBody = "";
			// When the list is empty, no image is requested and the body stays empty.
			if(FeedChatParser.getInstance().getChatHeaderMessageBeanList().size() > 0){
				txtBody = FeedChatParser.getInstance().getChatHeaderMessageBeanList().get(position).getMsg();
				imageName = FeedChatParser.getInstance().getChatHeaderMessageBeanList().get(position).getWriter();
				// The picture URL is built from the writer value and asks for a 200 by 200 image.
				String fb_conver_image_url = "http://graph.facebook.com/" + imageName + "/picture?width=200&height=200";
				imageLoader.displayImage(fb_conver_image_url, holder.mHeadRoomImageView, options, animateFirstListener);

				
				}

			// Escaping happens before the image replacement, so the message's own markup shows as
			// text and only the inserted tags are live.
			txtBody = TextUtils.htmlEncode(txtBody);

			// image links in the message are shown as inline images
			txtBody =  txtBody.replaceAll("(https://|http://).+?(png|PNG|jpg|jpeg|JPG|JPEG|gif|GIF)/{0,1}","<a href=\"$0\"><br><br><center><img width=\"200\" src=\"$0\" /></center><br></a>");

			holder.mHeadRoomWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			holder.mHeadRoomWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			holder.mHeadRoomWebView.getSettings().setJavaScriptEnabled(true);
			holder.mHeadRoomWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


			String HTML_START = "<html><head></head><body><p>";

			String HTML_END = "</font>"  + "</body></html>";


			
			// The font tag opened here is closed by HTML_END.
			txtBody = HTML_START + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <font color=\"#ffffff\">   " + txtBody + HTML_END;

			holder.mHeadRoomWebView.loadDataWithBaseURL("http://nada", txtBody, "text/html", "utf8", "");


			((ViewPager) collection).addView(layout, 0);

		}catch (Exception e){}

		return layout;
	}


	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return (arg0 == ((View) arg1));
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks every existing page as stale on notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}



	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading with a non-null
	 * bitmap. The static synchronized list is shared by all instances, so later loads of the same
	 * URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
