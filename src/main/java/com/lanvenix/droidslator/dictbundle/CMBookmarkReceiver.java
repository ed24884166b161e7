/*
 * On a broadcast, sends a user whose "purchase" preference is not "ACTIVE" to UpgradeActivity.
 * Otherwise it adds the current clipboard text to the "bookmark" preference, which keeps entries
 * joined by "|" with the newest first.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;

public class CMBookmarkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!GlobalVariable.getPrefData(
				"purchase", context).equals(
				"ACTIVE")) {
			Intent upIntent = new Intent(context, UpgradeActivity.class);
			// A receiver's context is not an Activity, so starting an activity from it without
			// FLAG_ACTIVITY_NEW_TASK would throw.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(upIntent);
		} else {
			ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// getText() returns null on an empty clipboard, which has nothing to bookmark.
			if (clipboardManager.getText() == null) {
				return;
			}
			String copyTxt = clipboardManager.getText().toString();
	
			String Prebookmarks = GlobalVariable.getPrefData("bookmark", context);
			// contains is a substring test on the whole stored string, so with "apple|" stored,
			// copying "app" counts as already bookmarked.
			if(!Prebookmarks.contains(copyTxt)){
				GlobalVariable.setPreData("bookmark", copyTxt+"|"+Prebookmarks, context);
			}
			else {
				Toast.makeText(context, "Already Bookmarked",
						Toast.LENGTH_LONG).show();
			}
			VoiceTranslator.speakWithCachingV2(true, "Already Bookmarked",context, new OnUseTTSOffline() {
				
				@Override
				public void onUseTTSOffline() {
					
				}
			}, new OnTTSOnline() {
				
				@Override
				public void onOnlineTTSPlayFinished() {
					
				}
			});
		}
	}

}
