package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts whose kind is given as text: "" or "1" a short toast, "3" (or any other) a long one.
 */
public class CustomToast {

	public static void makeText(Context context, String text, String kind) {
		int length = (kind == null || kind.equals("") || kind.equals("1")) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		Toast.makeText(context, text, length).show();
	}

	/** The "press BACK again to exit" toast: short, to match the 2 s exit window. */
	public static void makeTextWithExit(Activity activity, String text, String kind) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
