package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Files of downloaded URLs, kept in the app's cache directory under a name made from the URL.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "filecache");
		cacheDir.mkdirs();
	}

	/**
	 * The file that holds url; it does not exist until something is downloaded into it.
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * Downloads url into file (through a temporary file, so a broken download leaves no file).
	 * Blocks; call it off the UI thread.
	 */
	static boolean download(String url, File file) {
		File temp = new File(file.getPath() + ".part");
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			os.close();
			is.close();
			return temp.length() > 0 && temp.renameTo(file);
		} catch (Exception e) {
			temp.delete();
			return false;
		}
	}
}
