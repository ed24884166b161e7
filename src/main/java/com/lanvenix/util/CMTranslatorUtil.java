package com.lanvenix.util;

import android.app.Activity;

import com.lanvenix.droidslator.dictbundle.OnTranslationServiceListener;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Translation requests to the backend: machine translation (answer comes back at once) and a
 * question for a human translator (the backend answers with the queued request). Both run off the
 * UI thread and answer the listener on it.
 */
public class CMTranslatorUtil {

	private static final String URL_TRANSLATOR = "https://app.example/pro/CMMessaging/translator/";

	/**
	 * Answers onReceivedComputerTranslationResult(translation, text, from, to); the translation is
	 * null on error.
	 */
	public static void translateByComputor(final String text, final String from, final String to, final Activity activity, final OnTranslationServiceListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = null;
				try {
					result = post("computer_translation.php", "text", text, "from", from, "to", to);
				} catch (Exception e) {
				}
				final String translation = result;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onReceivedComputerTranslationResult(translation, text, from, to);
					}
				});
			}
		}).start();
	}

	/**
	 * type is "TEXT" (or PICTURE/VOICE with link naming the file). Answers
	 * onReceivedHumanTranslationResult with the backend's JSON object, null on error.
	 */
	public static void translateByHuman(final String text, final String from, final String to, final String type, final String link, final Activity activity, final OnTranslationServiceListener listener) {
		final String fbUserID = GlobalVariable.getPrefData(GlobalVariable.FB_ID_KEY, activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject result = null;
				try {
					result = new JSONObject(post("human_translation.php", "fbUserID", fbUserID, "question", text, "from", from, "to", to, "type", type, "link", link));
				} catch (Exception e) {
				}
				final JSONObject answer = result;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onReceivedHumanTranslationResult(answer);
					}
				});
			}
		}).start();
	}

	// Posts the name/value pairs as a form and returns the body of a 200 answer.
	private static String post(String page, String... form) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < form.length; i += 2) {
			pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
		}
		HttpPost httppost = new HttpPost(URL_TRANSLATOR + page);
		httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(httppost);
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException(response.getStatusLine().toString());
		}
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
	}
}
