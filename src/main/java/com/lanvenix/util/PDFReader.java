package com.lanvenix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a PDF (an article's manual) in the device's PDF viewer, or in the browser when none is
 * installed.
 */
public class PDFReader {

	public static void openManual(Activity activity, String url) {
		Uri uri = Uri.parse(url);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(activity, "No application can open this PDF.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
