/*
 * Decides whether a data file still has to be fetched and, if so, starts CMDownloadFileActivity
 * with the archive name to download. It can also empty the app's data folder and request that
 * download again.
 */
package com.lanvenix.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.CMDownloadFileActivity;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.File;

public class CMDownloadFileUtil {

	public static void install(String desFile, String checkPath, Context context) {
		if (!haveAlreadyFile(checkPath))
		{
			Intent intent = new Intent(context, CMDownloadFileActivity.class);
			intent.putExtra("_DESFILE", desFile);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns true only when both the file's folder and the file exist. A missing folder is
	 * created and gives false. If the folder exists but the file does not, delete is called on the
	 * folder, which removes it only if it is empty, and false is returned.
	 */
	public static Boolean haveAlreadyFile(String path) {
		String pathFile = getPathFile(path);
		File f = new File(pathFile);
		if (!f.exists()) {
			f.mkdirs();
			return false;
		} else if (new File(path).exists())
			return true;
		else
			f.delete();
		return false;
	}

	/**
	 * Drops the last path segment, so /sdcard/app/data.db gives /sdcard/app; replace removes every
	 * occurrence of /data.db, not only the final one.
	 */
	public static String getPathFile(String path) {
		String[] strs = path.split("/");
		String fileName = "/" + strs[(strs.length - 1)];

		String filePath = path.replace(fileName, "");
		return filePath;
	}

	public static void resetAllData(Context context) {
		File dir = new File(GlobalVariable.SDCARD_DROIDSLATOR_PATH);

		// Deletes the direct children and then the folder; delete cannot remove a non-empty
		// subfolder, so one would survive and keep dir in place.
		if (dir.exists()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();
			}
			dir.delete();
		}

		// Requests the database archive again; the download activity starts unless a file already
		// exists at DATABASE_NAME.
		install(GlobalVariable.DATABASE_ZIP, GlobalVariable.DATABASE_NAME, context);

		Toast.makeText(context, "System going reset all data.", Toast.LENGTH_LONG).show();
	}
}
