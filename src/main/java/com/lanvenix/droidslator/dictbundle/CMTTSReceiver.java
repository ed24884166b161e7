/*
 * On broadcast, sends users whose purchase preference is not ACTIVE to the upgrade screen, and
 * otherwise speaks the current clipboard text through VoiceTranslator.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;

public class CMTTSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!GlobalVariable.getPrefData("purchase", context).equals("ACTIVE")) {
			Intent i = new Intent(context, UpgradeActivity.class);
			// Needed because a receiver's context is not an activity, and starting an activity
			// from it requires a new task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			// An empty clipboard has no text to read aloud.
			if (clipboard.getText() == null) {
				return;
			}
			String str = clipboard.getText().toString();

			// Both completion callbacks are left empty, so nothing happens here after playback.
			VoiceTranslator.speakWithCachingV2(true, str, context, new OnUseTTSOffline() {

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
