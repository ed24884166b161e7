package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lazy image loader for chat stickers: shows a stub, then the image from the FileCache, downloading
 * it first when it is not there.
 */
public class ChatImageDownloader {

	private final FileCache mFileCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// The last URL asked for each view, so a recycled row never shows an older image.
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ChatImageDownloader(Context context) {
		mFileCache = new FileCache(context);
	}

	/**
	 * stickerID, index and type name the sticker (pack id, "0", GlobalVariable.TYPE_STICKER_*);
	 * the URL alone decides what is shown.
	 */
	public void DisplayImage(final String url, final ImageView imageView, int stubId, String stickerID, String index, int type) {
		mImageViews.put(imageView, url);
		imageView.setImageResource(stubId);
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = mFileCache.getFile(url);
				if (!file.exists() && !FileCache.download(url, file)) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (bitmap != null && url.equals(mImageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
