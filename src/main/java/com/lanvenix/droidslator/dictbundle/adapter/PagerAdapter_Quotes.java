/*
 * Builds one ViewPager page per JSON object, showing its release date and an image that Picasso
 * loads from the link field. Each page is added at index 0 and removed in destroyItem, and the
 * view itself serves as the page key. playAudio keeps a single MediaPlayer, releasing the previous
 * one before each new play.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagerAdapter_Quotes extends PagerAdapter implements View.OnClickListener {

	
	private Activity mActivity;
	private ArrayList<JSONObject> mItemsList;

	@Override
	public int getCount() {
		return mItemsList.size();
	}

	public PagerAdapter_Quotes(Activity context, ArrayList<JSONObject> itemList) {
		mActivity = context;
		mItemsList = itemList;
		
	}
	

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = null;
		try {
			// A holder is local to each page; nothing else keeps it.
			ViewHolder holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_seequotes_details, null);
			
			holder.dateText = (TextView) view.findViewById(R.id.dateText);
			holder.showPic = (ImageView) view.findViewById(R.id.quoteImageview);

			mItemsList.get(position).getString(GlobalVariable.TAG_FEED_TITLE);
			// Each '-' becomes '/', e.g. "1-2-3" shows as "1/2/3".
			String dateTxt = mItemsList.get(position).getString(GlobalVariable.TAG_FEED_RELEASE_DATE).replace("-", "/");

			String linkUrl = mItemsList.get(position).getString( GlobalVariable.TAG_FEED_LINK_URL);

			

			holder.dateText.setText(dateTxt);
			// The placeholder stays until the image loads.
			Picasso.with(mActivity)
					.load(linkUrl)
					.placeholder(R.drawable.default_image_icon)
					.into(holder.showPic);

			((ViewPager) collection).addView(view, 0);

		} catch (Exception ignore) {
		}

		return view;
	}
	
	static class ViewHolder {
		private TextView dateText;
		public ImageView showPic;

	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	
	
	/**
	 * Prepares synchronously, so the calling thread blocks until the stream is ready; any
	 * exception stops playback silently.
	 */
	public void playAudio(String url) {
	    try {
	      killMediaPlayer();
	      mediaPlayer=new MediaPlayer();
	      mediaPlayer.setDataSource(url);
	      mediaPlayer.prepare();
	      mediaPlayer.start();
	    } catch(Exception e) {

	    }
	  }
	
	private MediaPlayer mediaPlayer;

	 
	/**
	 * Releases the player and sets the field to null, so the next playAudio creates a fresh one.
	 */
	private  void killMediaPlayer() {
	    if(mediaPlayer!=null) {
	      try {
	        mediaPlayer.release();
	        mediaPlayer=null;
	      } catch(Exception e) {
	        e.printStackTrace();
	      }
	    }
	  }


	@Override
	public void onClick(View v) {
		v.getId();
	}

}
