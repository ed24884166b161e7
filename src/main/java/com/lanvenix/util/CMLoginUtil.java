/*
 * Shows a modal prompt asking the user to log in, with a button that requests login and one that
 * closes the prompt.
 */
package com.lanvenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

public class CMLoginUtil {
	public static void showRequiredLoginDialog(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Warning");
		alert.setMessage("Please login first.");

		alert.setPositiveButton("Go to login", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The method opens no login screen itself; it only sets this global flag and
				// finishes the current activity.
				GlobalVariable.isLoginRequested = true;
				activity.finish();

			}
		});

		alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Close only dismisses the dialog and leaves the activity and the login flag
				// untouched.
				dialog.dismiss();
			}
		});

		alert.create().show();
	}
}
