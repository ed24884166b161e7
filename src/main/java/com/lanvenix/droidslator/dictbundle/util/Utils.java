package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanvenix.util.CMUIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers: the shared progress dialog (CMUIUtility's), the network test, stream copy.
 */
public class Utils {

	public static void showLoadingDialog(Context context) {
		CMUIUtility.showLoadingDialog2(context);
	}

	/** May be called from any thread. */
	public static void hideLoadingDialog(Context context) {
		CMUIUtility.hideLoadingDialog(context);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Copies everything from is to os; closes neither. */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
	}
}
