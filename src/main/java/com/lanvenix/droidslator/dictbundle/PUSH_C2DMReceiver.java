/*
 * Turns incoming cloud push messages into user-facing notifications and local state. onMessage
 * reads the default preferences, and when the push preference (default true) is on it handles one
 * kind of payload, checked in order: titled messages, a version-update flag, vocabulary updates,
 * e-learning or quote items, then chat messages. Title and e-learning pushes go through
 * generateNotification and may set flags in GlobalVariable preferences. Chat pushes may open a
 * popup, then on a worker thread post a per-sender notification via notifyMessage and store the
 * message in the chat database. getBitmap and decodeFile supply a cached, downscaled sender
 * picture for that notification.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.FileCache;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.util.StringUtil;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * Receiver for processing C2DM messages.
 */
public class PUSH_C2DMReceiver extends C2DMBaseReceiver {
	/**
	 * Copied from preferences at the start of every onMessage call, and only that call reads it.
	 */
	boolean _isPushNotification;
	SharedPreferences _sp;

	/**
	 * Passes the configured sender id to the base receiver.
	 */
	public PUSH_C2DMReceiver() {
		super(PUSH_Configuration.SENDER_ID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
	}

	@Override
	public void onUnregistered(Context context) {
	}

	/**
	 * Errors are reported only by broadcasting the UI-update action; nothing is retried here.
	 */
	@Override
	public void onError(Context context, String errorId) {
		// ... Notify UI
		Intent updateUI = new Intent("com.google.ctp.UPDATE_UI");
		context.sendBroadcast(updateUI);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		_sp = PreferenceManager.getDefaultSharedPreferences(context);
		_isPushNotification = _sp
				.getBoolean(context.getString(R.string.pushPref), true);
		// A message without extras is dropped entirely.
		if (extras != null) {
			String title = (String) extras.get("title");
			String sel = (String) extras.get("sel");
			String updateVocab = (String) extras.get("update_vocab");
			String addSingleVocab = (String) extras.get("add_single_vocab");
			String elearning = (String) extras.get("add_news_elearning");
			String chat_message = (String) extras.get("chat_message");

			// The first non-null key in this chain wins, so a push carrying both a title and
			// chat_message is handled only as a titled push.
			if (_isPushNotification) {
				if (title != null) {
					if (elearning == null) {
						// A title containing "Software Update" opens the store page in a new task;
						// any other title opens the main activity.
						if (title.contains("Software Update")) {
							Intent intentShow = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=com.lanvenix.droidslator.dictbundle"));
							intentShow.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							this.generateNotification(context, title,
									"CMThaiDict", intentShow, true);
						} else {
							this.generateNotification(context, title,
									"CMThaiDict", new Intent(context,
											DroidslatorActivity.class), true);
						}

						// An exact match with the localized upgrade string also marks the purchase
						// preference as ACTIVE, on top of the notification above.
						if (title
								.equals(context
										.getString(R.string.push_upgrade_message))) {
							GlobalVariable.setPreData(
									"purchase",
									"ACTIVE", context);
						}
					} else {
						// When both a title and an e-learning payload are present, the e-learning
						// text becomes the notification body and the title is not shown.
						Intent i = new Intent(context,
								DroidslatorActivity.class);
						i.putExtra("elearning", elearning);
						// Text containing "quote" in any letter case sets the new-quotes flag;
						// other text sets the new-e-learning flag.
						if (elearning != null
								&& elearning.toLowerCase().contains(
										"quote")) {
							GlobalVariable.setPreBoolean(
									"IS_THERE_NEW_QUOTES",
									true, context);
						} else if (elearning != null) {
							GlobalVariable
									.setPreBoolean(
											"IS_THERE_NEW_ELEARNING",
											true, context);
						}
						this.generateNotification(context, elearning,
								"CMThaiDict", i, true);
					}
				} else if (sel != null) {
					this.generateNotification(
							context,
							"Update new version",
							"Droidslator Push Notification",
							new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.lanvenix.droidslator.dictbundle")),
							true);
				} else if (updateVocab != null || addSingleVocab != null) {
				} else if (elearning != null) {
					// An untitled e-learning push uses the same quote or e-learning flag choice as
					// above, but its notification is labeled Droidslator instead of CMThaiDict.
					Intent intt = new Intent(context,
							DroidslatorActivity.class);
					intt.putExtra("elearning", elearning);
					if (elearning.toLowerCase().contains("quote")) {
						GlobalVariable
								.setPreBoolean(
										"IS_THERE_NEW_QUOTES",
										true, context);
					} else {
						GlobalVariable
								.setPreBoolean(
										"IS_THERE_NEW_ELEARNING",
										true, context);
					}
					this.generateNotification(context, elearning,
							"Droidslator", intt, true);
				} else if (chat_message != null) {
					// The popup opens unless soundStatus is "Off" in any case. The sound flag
					// passed later needs an exact "On", so other values show the popup without
					// that flag.
					String soundStatus = GlobalVariable.getPrefData(
							"soundStatus", context);
					if (!soundStatus.equalsIgnoreCase("Off")) {
						Intent popupChatIntent = new Intent(context,
								ChatPopupDialogActivity.class);
						popupChatIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						popupChatIntent.putExtra("push_msg",
								chat_message.trim());
						// Starting an activity from this non-activity context relies on
						// FLAG_ACTIVITY_NEW_TASK, set above.
						this.startActivity(popupChatIntent);
					}
					final String chatmessage = chat_message.toString();
					// Runs on a worker thread because notifyMessage may download the sender
					// picture over HTTP. A missing JSON field or any other failure abandons the
					// whole step, so neither the notification nor the stored message appears.
					Thread th = new Thread() {
						public void run() {
							try {
								JSONObject obj = new JSONObject(
										chatmessage.trim());
								String timestamp = obj
										.getString("timestamp");
								String message = obj.getString("message");
								String appID = obj.getString("appID");
								String fbUserId = obj.getString("fbuserid");
								String alias = obj.getString("alias");

								String stickerCode = "no";

								// Only a message that is exactly "{sticker}" carries a
								// sticker_code; every other message stores "no".
								if (message.equals("{sticker}")) {
									stickerCode = obj
											.getString("sticker_code");
								}
								Intent chatIntent = new Intent(
										getApplicationContext(),
										ChatActivity.class);
								chatIntent.putExtra("mLastClientID",
										fbUserId);
								chatIntent.putExtra("mAppID", appID);
								chatIntent.putExtra("mAlias", alias);
								chatIntent
										.putExtra("type",
												GlobalVariable.TYPE_ADHOC);

								// The notification is posted before storage, so it still appears
								// if saving fails.
								notifyMessage(message, alias, fbUserId,
										chatIntent,
										soundStatus.equals("On"));

								// The sender id fills both room and writer, which files the
								// message under that sender's one-to-one room.
								HashMap<String, String> msg = new HashMap<String, String>();
								msg.put("timestamp", timestamp);
								msg.put("type", "i_msg");
								msg.put("message", message);
								msg.put("room", fbUserId);
								msg.put("writter", fbUserId);
								msg.put("sticker_code", stickerCode);
								msg.put("writter_alias", alias);
								// The local id hashes the current chat timestamp plus sender and
								// text, so the same text from the same sender at a later time gets
								// a different id.
								msg.put("local_msg_id", StringUtil
										.md5(StringUtil
												.getTimestampChat()
												+ fbUserId + message));

								DBChatAdapter DBA = ((UILApplication) getApplication())
										.getChatDBAdapter();
								DBA.saveMessage(msg);

								// Called after saveMessage, so unread state is updated only for a
								// message that was stored.
								DBA.addUnread(fbUserId);

							} catch (Exception e) {
							}
						}
					};
					th.start();
				}

			}
		}

	}

	/**
	 * Prefers the file cache. A decodable cached file is used directly; otherwise the image is
	 * downloaded into that same cache file and decoded from it. A network or IO failure returns
	 * null.
	 */
	private Bitmap getBitmap(String url) {
		File f = new FileCache(getApplicationContext()).getFile(url);

		// from cache
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// from web
		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// The 30-second connect and read limits keep the chat worker thread from waiting
			// indefinitely on a slow host.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			bitmap = decodeFile(f);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// decode a downscaled bitmap from file
	private Bitmap decodeFile(File f) {
		// A missing file yields null, which getBitmap treats as a cache miss.
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This bounds-only pass reads width and height without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// find scale
			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halves stay at least 70 pixels. For example, 500x300 becomes
			// 250x150 (scale 2), then 125x75 (scale 4). 62 is below 70, so scale stays 4 and the
			// decode is about 125x75.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	public void notifyMessage(String mMessage, String mAlias,
			String fbUserLongID, Intent chatIntent, boolean play_sound) {

		// Builds the sender's large profile picture URL from the user id.
		String imgUrl = String.format(
				"https://graph.facebook.com/%s/picture?type=large",
				fbUserLongID);

		Bitmap clientFBBitmap = getBitmap(imgUrl);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setAutoCancel(true).setContentTitle(mAlias)
				.setSmallIcon(R.drawable.ic_stat_notification_icon)
				.setLargeIcon(clientFBBitmap).setContentText(mMessage);

		// Places the parent stack declared for ChatActivity under the chat screen, so Back from a
		// tapped notification goes to that parent.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(ChatActivity.class);
		stackBuilder.addNextIntent(chatIntent);

		// The sender id's hash is both the request code and the notification id. A new message
		// from the same sender therefore replaces that sender's notification, and
		// FLAG_UPDATE_CURRENT refreshes its intent extras.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(fbUserLongID.hashCode(),
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(fbUserLongID.hashCode(),
				mBuilder.build());
	}

	/**
	 * A clock-based request code and a random notification id keep each notification separate, so
	 * earlier ones are not replaced.
	 */
	public void generateNotification(Context context, String message,
			String mTitlemessage, Intent intent, boolean isPlaySound) {
		Random ran = new Random();
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, 0);
		Notification notification2 = new Notification.Builder(context)
				.setContentTitle(mTitlemessage).setContentText(message)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pendingIntent).setAutoCancel(true).build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(ran.nextInt(), notification2);
	}

	/**
	 * Plays the bundled notification_sound.mp3 asset once; any asset or player failure ends the
	 * call without sound.
	 */
	public void playNotificationSound(Context context) {
		try {
			AssetFileDescriptor afd;
			afd = context.getAssets().openFd("notification_sound.mp3");

			MediaPlayer player = new MediaPlayer();
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			player.prepare();
			player.start();

		} catch (Exception e) {
		}
	}
}
