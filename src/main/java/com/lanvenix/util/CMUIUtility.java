package com.lanvenix.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.R;

/**
 * The one "please wait" progress dialog of the app (also behind Utils.show/hideLoadingDialog).
 * Show it on the UI thread; hide it from any thread. BACK closes it.
 */
public class CMUIUtility {

	private static Dialog loadingDialog;

	public static void showLoadingDialog2(Context context) {
		hideNow();
		loadingDialog = new Dialog(context, R.style.ThemeDialog_Not_BG_Custom);
		loadingDialog.setContentView(R.layout.dialog_progress);
		((TextView) loadingDialog.findViewById(R.id.deteilTextView)).setText("Please wait...");
		loadingDialog.show();
	}

	/** Same dialog; closing it with BACK also interrupts the given thread (if any). */
	public static void showLoadingDialogDismiss(Activity activity, final Thread thread) {
		showLoadingDialog2(activity);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (thread != null)
					thread.interrupt();
			}
		});
	}

	public static void hideLoadingDialog(Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			hideNow();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					hideNow();
				}
			});
		}
	}

	private static void hideNow() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				// the window may already be gone with its activity
			}
			loadingDialog = null;
		}
	}
}
