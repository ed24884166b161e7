/*
 * Shows a row of sticker-pack icons and lets the user pick which pack is current. add() appends a
 * pack id to itemList and then builds its ImageView, whose tag is that id; imageList stays
 * parallel to itemList, one view per id. Each icon is a StateListDrawable built from
 * icon_normal.png and icon_focus.png under the pack's folder, or from built-in drawables for the
 * "history" entry. The id saved under the "MyStickerTag" preference is drawn focused and disabled.
 * A click either saves a new id and redraws every icon through resetButton, which then notifies
 * the delegate, or opens StickerDetailActivity for a pack whose files are absent.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;

import java.io.File;
import java.util.ArrayList;

public class StickerHorizontalLayout extends LinearLayout {
	/**
	 * Sticker ids in display order; entry i matches imageList entry i, and add() and removeAll()
	 * keep the two lists in step.
	 */
	ArrayList<String> itemList = new ArrayList<String>();
	ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	Context myContext;
	/**
	 * Must be set before any click that selects a pack, because resetButton calls createSticker()
	 * on it without a null check.
	 */
	private StickerCallBack delegate;	
	
	public StickerHorizontalLayout(Context context) {
		super(context);
		myContext = context;
	}

	public StickerHorizontalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
	}

	public StickerHorizontalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
	}

	public StickerCallBack getDelegate() {
		return delegate;
	}

	public void setDelegate(StickerCallBack delegate) {
		this.delegate = delegate;
	}
	
	void add(String str) {
		// The id is appended before getImageView runs because that method reads
		// itemList.get(index); with this order, index is always the last valid position.
		int index = itemList.size();
		itemList.add(str);
		ImageView imgView = getImageView(index);
		imageList.add(imgView);
		
		addView(imgView);
	}
	
	void removeAll() {
		itemList.clear();
		imageList.clear();
		removeAllViews();
	}
	
	ImageView getImageView(int index) {
		File dir;

		// Packs are read from a fixed folder under the storage root when DB_PATH equals "mounted",
		// otherwise from the app cache directory; the click listener repeats the same test and
		// passes its dir on to resetButton.
		if (GlobalVariable.DB_PATH.equals("mounted")) {
			dir = new File(Environment.getExternalStorageDirectory(),
					"/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
		} else {
			dir = myContext.getCacheDir();
		}
		
		// Bitmaps are decoded near sticker_width by sticker_height, while the view itself is sized
		// sticker_image_width by sticker_image_height; CENTER_INSIDE then fits the bitmap inside
		// the view without cropping.
		int image_width = (int)myContext.getResources().getDimension(R.dimen.sticker_width);
		int image_height = (int)myContext.getResources().getDimension(R.dimen.sticker_height);
		int image_real_width = (int)myContext.getResources().getDimension(R.dimen.sticker_image_width);
		int image_real_height = (int)myContext.getResources().getDimension(R.dimen.sticker_image_height);
		
        Drawable drawable1;
        Drawable drawableDefault;

		drawable1 = drawableDefault = null;

		int len = itemList.size();
		
		// When called from add() this always holds, since the id was just appended.
		if (index < len) {
			String stickerObjID = itemList.get(index);
			if (stickerObjID.equals("history")) {
				drawableDefault = getResources().getDrawable(R.drawable.chat_sticker_history_normal);
				drawable1 = getResources().getDrawable(R.drawable.chat_sticker_history_focus);
			}
			else {
		    	String path0 = dir.getPath() + "/" + stickerObjID + "/icon_normal.png";
		    	String path1 = dir.getPath() + "/" + stickerObjID + "/icon_focus.png";
		    	Bitmap bmp0 = decodeSampledBitmapFromUri(path0, image_width, image_height);
		    	Bitmap bmp1 = decodeSampledBitmapFromUri(path1, image_width, image_height);
				drawableDefault = new BitmapDrawable(getResources(), bmp0);
				drawable1 = new BitmapDrawable(getResources(), bmp1);
			}
		}

		ImageView img = new ImageView(myContext);
		img.setLayoutParams(new LinearLayout.LayoutParams(image_real_width, image_real_height));
		img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		img.setTag(itemList.get(index));
		

		// Unselected look: the focus icon while pressed or focused, the normal icon otherwise. The
		// empty state set must come last, because a StateListDrawable uses the first entry that
		// matches and an empty set matches every state.
		StateListDrawable imgStateDrawable0 = new StateListDrawable();
		imgStateDrawable0.addState(new int[] { android.R.attr.state_pressed },drawable1);
		imgStateDrawable0.addState(new int[] { android.R.attr.state_focused }, drawable1);
		imgStateDrawable0.addState(new int[] { }, drawableDefault); // default
		
		// Selected look: the focus icon in every state.
		StateListDrawable imgStateDrawable1 = new StateListDrawable();
		imgStateDrawable1.addState(new int[] { android.R.attr.state_pressed },drawable1);
		imgStateDrawable1.addState(new int[] { android.R.attr.state_focused }, drawable1);
		imgStateDrawable1.addState(new int[] { }, drawable1); // default
		
		String cur_sticker_id = GlobalVariable.getPrefData("MyStickerTag", myContext);

		// The current pack is disabled so it cannot be clicked again; all other icons stay
		// clickable.
		if(img.getTag().toString().equals(cur_sticker_id)) {
			img.setImageDrawable(imgStateDrawable1);
			img.setEnabled(false);
		}
		else {
			img.setImageDrawable(imgStateDrawable0);
			img.setEnabled(true);
		}
		
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir;
				
				if (GlobalVariable.DB_PATH.equals("mounted")) {
					dir = new File(Environment.getExternalStorageDirectory(), 
							"/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
				}
				else {
					dir = myContext.getCacheDir();
				}
				
				if(v.getTag().toString().equals("history")) {
					GlobalVariable.setPreData("MyStickerTag", "history", myContext);
					resetButton((ImageView)v, dir);
				}
				else {
					// A pack counts as installed only when its folder holds a "sticker" entry;
					// having the icon files is not enough.
					File sticker_path = new File(dir.getPath() + "/" + v.getTag().toString() + "/sticker");
					if(!sticker_path.exists()) {
						// Sticker not downloaded yet: open its detail page
						FeedChatParser.getInstance().setStickerBean(null);
						// Unlike the list screen, which hands over a JSON bean, this path clears
						// the shared bean and passes only the id in the "id" extra.
						Intent intent = new Intent(myContext, StickerDetailActivity.class); 
						intent.putExtra("id", v.getTag().toString());
						myContext.startActivity(intent);
					}
					else {
						GlobalVariable.setPreData("MyStickerTag", v.getTag().toString(), myContext);
						resetButton((ImageView)v, dir);
					}
				}
			}
		});

		return img;
	}
	
	/**
	 * Redraws every icon as unselected and enabled, decoding both icon files of each pack again.
	 * It then draws obj with its focus icon in every state, disables it and calls
	 * delegate.createSticker(). obj should be one of imageList's views, and its tag id should
	 * already be saved as the preference, as the click listener does before calling this.
	 */
	public void resetButton(ImageView obj, File dir) {
		
		int image_width = (int)myContext.getResources().getDimension(R.dimen.sticker_width);
		int image_height = (int)myContext.getResources().getDimension(R.dimen.sticker_height);
        
		for(int i = 0 ; i < imageList.size() ; i++) {
			
	        Drawable drawable1;
	        Drawable drawableDefault;

			drawable1 = drawableDefault = null;

			int len = itemList.size();
			
			if (i < len) {
				String stickerObjID = itemList.get(i);
				if (stickerObjID.equals("history")) {
					drawableDefault = getResources().getDrawable(R.drawable.chat_sticker_history_normal);
					drawable1 = getResources().getDrawable(R.drawable.chat_sticker_history_focus);
				}
				else {
			    	String path0 = dir.getPath() + "/" + stickerObjID + "/icon_normal.png";
			    	String path1 = dir.getPath() + "/" + stickerObjID + "/icon_focus.png";
			    	Bitmap bmp0 = decodeSampledBitmapFromUri(path0, image_width, image_height);
			    	Bitmap bmp1 = decodeSampledBitmapFromUri(path1, image_width, image_height);
			    	
					drawableDefault = new BitmapDrawable(getResources(), bmp0);
					drawable1 = new BitmapDrawable(getResources(), bmp1);
				}
			}
			
			StateListDrawable imgStateDrawable0 = new StateListDrawable();
			imgStateDrawable0.addState(new int[] { android.R.attr.state_pressed },drawable1);
			imgStateDrawable0.addState(new int[] { android.R.attr.state_focused }, drawable1);
			imgStateDrawable0.addState(new int[] { }, drawableDefault); // default
			
			StateListDrawable imgStateDrawable1 = new StateListDrawable();
			imgStateDrawable1.addState(new int[] { android.R.attr.state_pressed },drawable1);
			imgStateDrawable1.addState(new int[] { android.R.attr.state_focused },drawable1);
			imgStateDrawable1.addState(new int[] { }, drawable1); // default
			
			// Every view is reset and re-enabled, including obj, which is restyled after the loop.
			imageList.get(i).setImageDrawable(imgStateDrawable0);
			imageList.get(i).setEnabled(true);
		}
		
		Drawable drawable;
		String stickerObjID = obj.getTag().toString();
		if (stickerObjID.equals("history")) {
			drawable = getResources().getDrawable(R.drawable.chat_sticker_history_focus);
		}
		else {
			Bitmap bmp = decodeSampledBitmapFromUri(
					dir.getPath() + "/" + stickerObjID + "/icon_focus.png",
					image_width, image_height);
			drawable = new BitmapDrawable(getResources(), bmp);
		}
		
		StateListDrawable imgStateDrawable = new StateListDrawable();
		imgStateDrawable.addState(new int[] { android.R.attr.state_pressed },drawable);
		imgStateDrawable.addState(new int[] { android.R.attr.state_focused },drawable);
		imgStateDrawable.addState(new int[] { }, drawable); // default
		
		obj.setImageDrawable(imgStateDrawable);
		obj.setEnabled(false);
		
		// Runs only after the views already show the new selection.
		delegate.createSticker();
	}
	
    /**
     * Decodes in two passes. The first, with inJustDecodeBounds set, only fills outWidth and
     * outHeight. calculateInSampleSize turns those into a subsampling factor, and the second pass
     * decodes the pixels at roughly 1/inSampleSize of each side, keeping memory close to the
     * requested size.
     */
    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns 1 unless the image is larger than the request on either side; otherwise it divides
     * the shorter side by its requested size and rounds. Example: a 400x200 image with a 100x100
     * request has width > height, so the result is round(200/100) = 2 and the decode yields
     * 200x100. A 400x40 image gives round(40/100) = 0, which BitmapFactory treats as 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }
	
}
