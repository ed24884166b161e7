package com.lanvenix.droidslator.dictbundle.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;

import com.lanvenix.droidslator.dictbundle.R;

/**
 * Status-bar notifications: copy-to-translate results (with Bookmark and Speak actions, which
 * work on the clipboard text), the Google Translate offer, and the practice-goal notices.
 */
public class CMNotification {

	private static final String CHANNEL_ID = "droidslator";

	/**
	 * A word and its meaning; a tap opens target with extras "quick_translation" (read by a new
	 * main screen) and EXTRA_TEXT (read by a running one's onNewIntent) = title, so the main
	 * screen searches it. idStr tells notifications apart.
	 */
	public static void setBigTextStyleNotification(Context context, int icon, String title, String idStr, String text, Class<?> target) {
		int id = idStr.hashCode();
		Intent intent = new Intent(context, target);
		intent.putExtra("quick_translation", title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		NotificationCompat.Builder builder = builder(context, icon, title, text, activityIntent(context, id, intent))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.addAction(icon, "Bookmark", broadcast(context, id, "CMBookmarkReceiver"))
				.addAction(icon, "Speak", broadcast(context, id, "CMTTSReceiver"));
		manager(context).notify(id, builder.build());
	}

	/** A tap opens Google Translate (app or web page) on title, English to Thai. */
	public static void setGoogleTranslationNotification(Context context, int icon, String title, String idStr, String text) {
		int id = idStr.hashCode();
		Uri uri = new Uri.Builder().scheme("http").authority("translate.google.com").path("/m/translate")
				.appendQueryParameter("q", title).appendQueryParameter("tl", "th").appendQueryParameter("sl", "en").build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		manager(context).notify(id, builder(context, icon, title, text, activityIntent(context, id, intent)).build());
	}

	/**
	 * A notice shown at most once a day per prefKey (the day is kept in that preference); a tap
	 * opens target.
	 */
	public static void notify(Context context, int icon, String title, String prefKey, String text, Class<?> target) {
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		if (today.equals(GlobalVariable.getPrefData(prefKey, context)))
			return;
		GlobalVariable.setPreData(prefKey, today, context);
		int id = prefKey.hashCode();
		PendingIntent pi = activityIntent(context, id, new Intent(context, target));
		manager(context).notify(id, builder(context, icon, title, text, pi).build());
	}

	private static NotificationCompat.Builder builder(Context context, int icon, String title, String text, PendingIntent pi) {
		return new NotificationCompat.Builder(context, CHANNEL_ID).setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setContentIntent(pi).setAutoCancel(true);
	}

	private static PendingIntent activityIntent(Context context, int id, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** An explicit broadcast to the app's receiver of that simple name. */
	private static PendingIntent broadcast(Context context, int id, String receiver) {
		Intent intent = new Intent().setClassName(context, "com.lanvenix.droidslator.dictbundle." + receiver);
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static NotificationManager manager(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		return nm;
	}
}
