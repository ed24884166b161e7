/*
 * Watches the clipboard and, whenever its text changes, looks the text up in the local dictionary
 * and shows the result as a notification. onStart registers one ClipboardListener. Each clip
 * change then runs translate, which filters the text, asks DictHandler and falls back to
 * similar-word suggestions or a web-translation notice, then records the text in a pipe-separated
 * history preference. Two exact phrases copied to the clipboard switch the feature on or off
 * through a shared preference.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.util.CMNotification;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.DictUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CMQuickTranslationService extends Service {

	/**
	 * Last text handled by translate, lower-cased and trimmed, used to skip an identical copy. It
	 * is static, so it outlives a service instance.
	 */
	public static String oldClipString = "";

	/**
	 * Null until the first onStart, and this is what keeps the listener from being registered
	 * twice.
	 */
	private ClipboardListener clipboardListener;

	class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

		@Override
		public void onPrimaryClipChanged() {
			try {
				// Any failure in the lookup ends in the same connection-error notification.
				translate();
			} catch (Exception e) {
				CMNotification.setBigTextStyleNotification(getApplicationContext(), R.drawable.ic_launcher, "Error", String.valueOf(System.currentTimeMillis()),
						"Please check internet connection", DroidslatorActivity.class);
			}
		}

		public void translate() throws Exception {

			// A null list marks the first pass: the shared suggestion list is created and the
			// dictionary database is opened once, before any lookup.
			if (GlobalVariable.likeWordsList == null) {
				GlobalVariable.likeWordsList = new ArrayList<String>();
				DictHandler.openDatabase();
			}

			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// A cleared clipboard has no text to translate.
			if (clipboard.getText() == null) {
				return;
			}
			String clipString = clipboard.getText().toString().trim().toLowerCase();

			boolean urlFlg = false;

			try {
				URL url = new URL(clipString);
				urlFlg = true;
			} catch (Exception e) {
				urlFlg = false;
			}

			int clipStringLength = clipString.length();
			// The two command phrases write the copy-to-translate preference with commit, so the
			// check just below already sees the new value.
			if (clipString.equals("turn off copy-to-translate")) {
				SharedPreferences.Editor save = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				save.putBoolean(getString(R.string.pushTranslatePref), false);
				save.commit();
				// A zero length keeps the command phrase out of the over-20-character branch
				// below.
				clipStringLength = 0;
			} else if (clipString.equals("turn on copy-to-translate")) {
				SharedPreferences.Editor save = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				save.putBoolean(getString(R.string.pushTranslatePref), true);
				save.commit();
				clipStringLength = 0;
			}

			// Skips everything while the switch is off, and empty text, URLs, repeats, text
			// containing "=" and text of 500 or more characters.
			if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getString(R.string.pushTranslatePref), true)
					&& !clipString.equals("") && urlFlg == false && !clipString.equals(oldClipString) && clipString.contains("=") == false && clipStringLength < 500) {

				String notification;

				// This reduces to: more than 20 characters and the purchase preference is not
				// ACTIVE. So 25 characters without a purchase shows the upgrade notice, while 25
				// with ACTIVE, or any length up to 20, goes to the dictionary.
				if (clipStringLength > 20 && (clipStringLength <= 20 || !GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE"))) {
					CMNotification.setBigTextStyleNotification(getApplicationContext(), R.drawable.ic_launcher, getString(R.string.copy_to_translate_long_vocabulary_title),
							String.valueOf(System.currentTimeMillis()), getString(R.string.copy_to_translate_long_vocabulary), UpgradeActivity.class);
				} else {
					notification = DictHandler.translate(clipString);
					Spanned sp1 = Html.fromHtml(notification);

					// Either exact string means the dictionary found nothing, so similar words are
					// looked up instead.
					if (notification.equals("<font color='#8E44AD'></font>") || notification.equals("</b></font>")) {
						GlobalVariable.likeWordsList.clear();
						DictHandler.listSimilar(clipString, GlobalVariable.likeWordsList);

						// Suggestions are used only for single words; a phrase with a space goes
						// straight to the network check.
						if (GlobalVariable.likeWordsList.size() > 0 && !clipString.contains(" ")) {
							// Keeps the part of the first suggestion before any colon, so an entry
							// like "word : note" yields "word".
							String msg = GlobalVariable.likeWordsList.get(0).split(":")[0].trim();
							Spanned sp = Html.fromHtml(DictHandler.translate(msg));
							if (!sp.toString().equals("")) {
								CMNotification.setBigTextStyleNotification(getApplicationContext(), R.drawable.ic_launcher, msg, String.valueOf(System.currentTimeMillis()), sp.toString(),
										DroidslatorActivity.class);

								// The suggested word replaces the copied text, so it is what the
								// history and oldClipString receive.
								clipString = msg;
							} else {
								CMNotification.setGoogleTranslationNotification(getApplicationContext(), R.drawable.ic_launcher, msg, String.valueOf(System.currentTimeMillis()),
										"\u0e01\u0e14\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e1b\u0e25\u0e1b\u0e23\u0e30\u0e42\u0e22\u0e04\u0e19\u0e35\u0e49");

								clipString = msg;
							}
						} else {
							// With no network a plain not-found notice is shown; when online, the
							// text is offered for web translation.
							if (!VoiceTranslator.isOnline(getApplicationContext())) { // check network
								CMNotification.setBigTextStyleNotification(getApplicationContext(), R.drawable.ic_launcher, clipString, String.valueOf(System.currentTimeMillis()),
										getString(R.string.not_found), DroidslatorActivity.class);

							} else {
								CMNotification.setGoogleTranslationNotification(getApplicationContext(), R.drawable.ic_launcher, clipString, String.valueOf(System.currentTimeMillis()),
										"\u0e01\u0e14\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e1b\u0e25\u0e1b\u0e23\u0e30\u0e42\u0e22\u0e04\u0e19\u0e35\u0e49");
							}
						}

					} else {
						CMNotification.setBigTextStyleNotification(getApplicationContext(), R.drawable.ic_launcher, clipString, String.valueOf(System.currentTimeMillis()), sp1.toString(),
								DroidslatorActivity.class);
					}

					saveHistory(clipString);

				}

				// Saving last string.
				oldClipString = clipString;
			}
		}

		/**
		 * Opens the Google Translate app on an English-to-Thai query for the text. If starting it
		 * throws, a toast asks for installation and the Play Store page opens, first through the
		 * market scheme, then through https.
		 */
		public void translateWithGoogle(String text) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setPackage("com.google.android.apps.translate");
				Uri.Builder builder = new Uri.Builder().scheme("http").authority("translate.google.com").path("/m/translate");
				builder.appendQueryParameter("q", text);
				builder.appendQueryParameter("tl", "th"); // to
				builder.appendQueryParameter("sl", "en"); // from
				Uri uri = builder.build();
				intent.setData(uri);
				startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), getString(R.string.request_install_google_translate), Toast.LENGTH_SHORT).show();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.translate")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.translate")));
				}
			}
		}

		/**
		 * Prepends text to the pipe-separated history preference, newest first, keeping at most
		 * 100 entries: at 100 the last one is dropped before adding. For example "b|a" plus "c"
		 * becomes "c|b|a"; duplicates are kept.
		 */
		public void saveHistory(String text) {
			String historyText = GlobalVariable.getPrefData("history", getApplicationContext());
			String[] separated = historyText.split("\\|");
			List<String> itemList = new ArrayList<String>();
			String result = "";
			// Splitting an empty string yields one empty element, so an empty history starts from
			// an empty list instead.
			if (!historyText.equals("")) {
				itemList = new ArrayList<String>(Arrays.asList(separated));
			}
			if (itemList.size() >= 100) {
				itemList.remove((itemList.size() - 1));
			}
			itemList.add(0, text);
			for (int i = 0; i < itemList.size(); i++) {
				if (i == itemList.size() - 1)
					result += itemList.get(i);
				else
					result += itemList.get(i) + "|";
			}
			GlobalVariable.setPreData("history", result, getApplicationContext());

		}

	}

	/**
	 * Runs on every start request; DictUtil.init repeats each time while the listener is added
	 * only once.
	 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DictUtil.init(getApplicationContext());
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// The listener is added on the first start only, and removed when the service is destroyed.
		if (clipboardListener == null) {
			clipboardListener = new ClipboardListener();
			clipboard.addPrimaryClipChangedListener(clipboardListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipboardListener);
	}

	/**
	 * Returns null, so clients cannot bind; the service works only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
