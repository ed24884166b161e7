/*
 * Sends HTTP requests through a new Apache DefaultHttpClient for each call, and each call blocks
 * until the server replies. postFeedback, postInAppPurchase and postExamination build form fields
 * and pass them to postHttpData or postHttpDataInApp. postHttpDataInApp parses the pipe-separated
 * reply into purchase and sender-type preferences through GlobalVariable and sets
 * GlobalVariable.DATABASE_VERSION_IN_SERVER. postVocabStat drains the vocabulary-stat preferences
 * into one string and sends it through post.
 */
package com.lanvenix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpUtil {

	/**
	 * Returns the response body read by StringUtil.convertStreamToString and trimmed. The result
	 * is null when there is no entity or when the request throws.
	 */
	public static String getHTML(String url) {
		String data = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		InputStream is = null;

		try {

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				is = entity.getContent();
				// convert response to string
				data = StringUtil.convertStreamToString(is);

				is.close();
			}

			if (data != null) {
				data = data.trim();
			}
			return data;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Copies until read returns -1. Both streams are closed only on success; on an exception the
	 * method returns false and leaves them open.
	 */
	public static boolean copyInputStream(InputStream is, File dest) {
		byte[] buffer = new byte[1024];
		int len1 = 0;
		DataOutputStream fos;
		try {
			fos = new DataOutputStream(new FileOutputStream(dest));
			while ((len1 = is.read(buffer)) >= 0) {
				fos.write(buffer, 0, len1);
			}
			is.close();
			fos.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the form as UTF-8 and ignores the response. Every exception is swallowed, so the
	 * caller cannot tell whether the request failed.
	 */
	public static void post(String url, List<NameValuePair> nameValuePairs) {
		try {

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			// Execute HTTP Post Request
			httpclient.execute(httppost);

		} catch (Exception e) {
			return;

		}

	}

	/**
	 * The body stream is read and closed here before the response is returned, so callers should
	 * use its status and headers rather than read the entity again. The result is null on protocol
	 * or I/O errors.
	 */
	public static HttpResponse postHttpData(String url, List<NameValuePair> nameValuePairs) {
		String data = null;

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		InputStream is = null;

		HttpResponse response;

		try {

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)); // body

			// Execute HTTP Post Request

			response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				is = entity.getContent();
				// convert response to string
				data = StringUtil.convertStreamToString(is);

				is.close();
			}

			if (data != null) {
				data = data.trim();
			}
			return response;
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	public static HttpResponse postHttpDataInApp(String url, List<NameValuePair> nameValuePairs, Context context) {
		String data = null;

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		InputStream is = null;

		HttpResponse response;

		String[] returnStrings;

		try {

			// No charset is passed here, unlike postHttpData, so the entity's default encoding
			// applies instead of UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); // body

			// Execute HTTP Post Request

			response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				is = entity.getContent();
				// convert response to string
				data = StringUtil.convertStreamToString(is);

				is.close();
			}

			if (data != null) {
				data = data.trim();
				// The reply must hold at least five pipe-separated fields: field 0 is the status,
				// field 3 the sender type and field 4 the server database version. A shorter reply
				// throws an index exception, which the catch turns into null. For example,
				// "ACTIVE|a|b|web|42" stores purchase "ACTIVE", sender_type "web" and server
				// version "42".
				returnStrings = data.split("\\|");

				String returnStatus = returnStrings[0];
				String senderType = returnStrings[3];
				String appSteaPuchaged = GlobalVariable.getPrefData("purchase_by_google_play", context);
				String appNokiaPuchaged = GlobalVariable.getPrefData("purchase_by_nokia_store", context);
				// The purchase becomes ACTIVE when the server status is one of the four active
				// values or when either store-purchase preference equals "DONE". Both inner
				// branches write the same value.
				if (returnStatus.equals("ACTIVE_BY_NOKIA_STORE") || returnStatus.equals("ACTIVE_BY_PLAY_STORE") || returnStatus.equals("ACTIVE") || returnStatus.equals("SUBSCRIBED") || appSteaPuchaged.equals("DONE") || appNokiaPuchaged.equals("DONE")) {
					String isPurchase = GlobalVariable.getPrefData("purchase", context);
					if (isPurchase.equals("ACTIVE")) {
						GlobalVariable.setPreData("purchase", "ACTIVE", context);
					} else {
						GlobalVariable.setPreData("purchase", "ACTIVE", context);
					}
				} else {
					// The purchase preference is cleared only when the first store-purchase
					// preference is an empty string; otherwise the stored value stays as it is.
					if (appSteaPuchaged.equals("")) {
						GlobalVariable.setPreData("purchase", null, context);
					}
				}
				GlobalVariable.DATABASE_VERSION_IN_SERVER = returnStrings[4];// get version in server
				GlobalVariable.setPreData("sender_type", senderType, context);
			}
			return response;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Scratch fields for postVocabStat. They hold the most recent stat string and preference map
	 * between calls.
	 */
	private static String message;
	private static Map<String, ?> prefsMap;

	/**
	 * Posts six form fields through postHttpData. The result is null if sending fails.
	 */
	public static HttpResponse postFeedback(String s_feedbacks, String udid, String deviceInfo, String appVersion) {
		HttpResponse res;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("udid", udid));
		nameValuePairs.add(new BasicNameValuePair("feedback", s_feedbacks));
		nameValuePairs.add(new BasicNameValuePair("appVersion", appVersion));
		nameValuePairs.add(new BasicNameValuePair("deviceInfo", deviceInfo));
		nameValuePairs.add(new BasicNameValuePair("appName", "and_droidslator"));
		nameValuePairs.add(new BasicNameValuePair("creden", "FEEDBACK_CREDENTIAL"));
		res = postHttpData("https://vendor.example/biz/products/send_mail_iphone_allapp_feedback.php", nameValuePairs);

		return res;
	}

	public static HttpResponse postInAppPurchase(String email, String token, String version, Context context) {

		HttpResponse res = null;
		try {

			// An empty token is replaced by a fixed default string before sending. A null token
			// throws inside the try, and the method then returns null.
			if (token.equals("")) {
				token = "00000000000000000000000000000000000000000";
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("AppName", "droidslator"));
			nameValuePairs.add(new BasicNameValuePair("Email", email));
			nameValuePairs.add(new BasicNameValuePair("UDID", StringUtil.getDeviceID(context)));
			nameValuePairs.add(new BasicNameValuePair("TOKEN", token)); // ?? for Android ??
			nameValuePairs.add(new BasicNameValuePair("Ver", version));
			nameValuePairs.add(new BasicNameValuePair("StatusNSUesr", "PROMOTE"));

			Log.i("inapp", "AppName : droidslator");
			Log.i("inapp", "Email : " + email);
			Log.i("inapp", "UDID : " + StringUtil.getDeviceID(context));
			Log.i("inapp", "Ver : " + version);
			Log.i("inapp", "StatusNSUesr : " + "PROMOTE");
			// The user id field is added only when that preference is not an empty string.
			String FBID = GlobalVariable.getPrefData("FB_ID_KEY", context);
			if (!FBID.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("fbuserid", FBID));
			}

			// construct end
			nameValuePairs.add(new BasicNameValuePair("Credential", "REGISTER_CREDENTIAL"));
			res = postHttpDataInApp("https://vendor.example/cmdict/register.php", nameValuePairs, context);

			Log.i("inapp", "cm :" + res);

			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Goes through postHttpDataInApp, so the reply updates the same purchase, sender-type and
	 * server-version state as registration does.
	 */
	public static HttpResponse postExamination(String email,String clientOS,String upgradeStatus, Context context) {
		HttpResponse res = null;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("Email", email));
		nameValuePairs.add(new BasicNameValuePair("ClientOS", clientOS));
		nameValuePairs.add(new BasicNameValuePair("Credential", "REGISTER_CREDENTIAL"));
		nameValuePairs.add(new BasicNameValuePair("UpgradeStatus", upgradeStatus));
		res = postHttpDataInApp("https://vendor.example/cmimport_dictionary/examination.php", nameValuePairs, context);
		return res;
	}

	/**
	 * Builds "key:value" pairs joined by commas in the map's iteration order, so {a=2, b=5} can
	 * give "a:2,b:5". Each key is removed and committed as soon as it is read. The stats are
	 * therefore gone from preferences before the post, and a failed post does not restore them.
	 */
	public static void postVocabStat(Context context) {
		SharedPreferences settings = context.getSharedPreferences(GlobalVariable.VOCAB_STAT_SEEN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		prefsMap = settings.getAll();
		message = "";
		int i = 1;
		int size = prefsMap.size();
		for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
			String key = entry.getKey();
			message += key + ":" + entry.getValue().toString();
			if (i != size) {
				message += ",";
			}
			editor.remove(key);
			editor.commit();

			i++;
		}

		// With no entries, message is still the literal "" assigned above, so this reference
		// comparison skips the post. Any appended text is a new string object and does get sent.
		if (message != null && message != "") {

			List<NameValuePair> postData = new ArrayList<NameValuePair>(3);

			postData.add(new BasicNameValuePair("token", "STAT_TOKEN"));
			postData.add(new BasicNameValuePair("client", "android"));
			postData.add(new BasicNameValuePair("stat", message));
			postData.add(new BasicNameValuePair("udid", StringUtil.getDeviceID(context)));

			HttpUtil.post("https://vendor.example/pro/cmcms_dict/page/backEnd/loadConfigVocab.php", postData);
		}

	}

}
