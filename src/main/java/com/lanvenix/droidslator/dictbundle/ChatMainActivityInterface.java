/*
 * Lets an activity hand its request progress dialog to code that calls it.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.ProgressDialog;

public interface ChatMainActivityInterface {
	ProgressDialog getReqProgressDialog();
}
