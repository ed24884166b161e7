/*
 * Shows one image in a zoomable TouchImageView, loaded through the application's shared image
 * loader from the URL in the "url" extra, with a default icon while loading.
 */
package com.lanvenix.droidslator.dictbundle;

import android.os.Bundle;

import com.lanvenix.util.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ChatViewImageActivity extends CMBaseActivity{
	
	private TouchImageView mImageView = null;
	private DisplayImageOptions options;	
	 /**
	  * The launching intent must carry extras; without a "url" entry the loader is given a null
	  * URL.
	  */
	 public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_chat_view_image);
			
			options = getCMApplication().getImageDefaultOption(R.drawable.default_image_icon);
			
			Bundle bundle = getIntent().getExtras();
			mImageView = (TouchImageView) findViewById(R.id.zoomableImage);
			String url = bundle.getString("url");
			
			getCMApplication().getImageLoader().displayImage(url, mImageView, options);
			
		}

}
