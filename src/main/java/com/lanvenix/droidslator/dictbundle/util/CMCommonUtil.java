/*
 * Static helpers with no shared state: unpackZip writes each zip entry under a directory, and
 * getDateFromString parses timestamps with a fixed US-locale pattern.
 */
package com.lanvenix.droidslator.dictbundle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzipping the dictionary bundle and reading chat timestamps.
 */
public class CMCommonUtil {

	/**
	 * Extracts path + zipname into path (which ends with "/"); false on any error.
	 */
	public static boolean unpackZip(String path, String zipname) {
		ZipInputStream zis = null;
		try {
			// Canonical form, so the containment check below compares resolved paths.
			File dir = new File(path).getCanonicalFile();
			zis = new ZipInputStream(new FileInputStream(path + zipname));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dir, entry.getName()).getCanonicalFile();
				// Skips entries that resolve outside dir, such as "../x"; the added separator
				// keeps "/a/dirx" from passing for "/a/dir".
				if (!out.getPath().startsWith(dir.getPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// An entry's folders may have no directory entry of their own.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					// Copies only the current entry, because the stream reports its end; zis stays
					// open for getNextEntry.
					Utils.CopyStream(zis, os);
				} finally {
					os.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zis != null)
					zis.close();
			} catch (IOException e) {
			}
		}
	}

	/** Parses a "yyyy-MM-dd HH:mm:ss" timestamp. */
	public static Date getDateFromString(String timestamp) throws ParseException {
		// A new formatter each call, so no instance is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timestamp);
	}
}
