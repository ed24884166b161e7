package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Remote files (chat and translation voice clips) fetched once into the FileCache and handed back
 * as a local Uri on the UI thread.
 */
public class CMFileCache {

	private final FileCache mFileCache;

	public CMFileCache(Context context) {
		mFileCache = new FileCache(context);
	}

	/**
	 * Downloads url unless it is cached, then calls the listener on the UI thread. A failed
	 * download calls nothing.
	 */
	public void getFile(final String url, final CMFileCacheListener listener) {
		final File file = mFileCache.getFile(url);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (file.exists() || FileCache.download(url, file)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onDidFinishFindingPath(Uri.fromFile(file));
						}
					});
				}
			}
		}).start();
	}
}
