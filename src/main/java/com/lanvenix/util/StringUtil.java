package com.lanvenix.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * String helpers: chat timestamps ("yyyy-MM-dd HH:mm:ss", which sorts as text), message kinds,
 * URLs, hashing, the device id and the free-use quota.
 */
public class StringUtil {

	private static final String CHAT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final Pattern URL_PATTERN = Pattern.compile("(https?://|www\\.)[^\\s]+", Pattern.CASE_INSENSITIVE);
	private static final Pattern YOUTUBE_PATTERN = Pattern.compile(
			"(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([A-Za-z0-9_-]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Counts one use in the pref "count" and answers true once the count is past the limit, so
	 * the first `limit` uses are free.
	 */
	public static boolean checkQuota(int limit, Context context) {
		int count = 0;
		try {
			count = Integer.parseInt(GlobalVariable.getPrefData("count", context));
		} catch (NumberFormatException e) {
		}
		count++;
		GlobalVariable.setPreData("count", String.valueOf(count), context);
		return count > limit;
	}

	/** "13:05" gives "1:05 PM"; text that is not a 24-hour time comes back unchanged. */
	public static String convert24to12(String time) {
		try {
			Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
			return new SimpleDateFormat("h:mm a", Locale.US).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/** Reads the stream as UTF-8, each line followed by "\n". */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	/** Date header of a chat timestamp, e.g. "Mon, 5 May 2014". */
	public static String convertTimestamp2ChatFormat(String timestamp) {
		return reformat(timestamp, "EEE, d MMM yyyy");
	}

	/** Time of day of a chat timestamp, e.g. "13:05". */
	public static String convertTimestamp2HHMM(String timestamp) {
		return reformat(timestamp, "HH:mm");
	}

	/** Time of day of a chat row, 24-hour "HH:mm" (shown through convert24to12). */
	public static String getTimestamp2TimeChat(String timestamp) {
		return reformat(timestamp, "HH:mm");
	}

	private static String reformat(String timestamp, String pattern) {
		try {
			Date date = new SimpleDateFormat(CHAT_TIMESTAMP_FORMAT, Locale.US).parse(timestamp);
			return new SimpleDateFormat(pattern, Locale.US).format(date);
		} catch (Exception e) {
			return timestamp;
		}
	}

	/** Every http(s):// or www. link in the text, in order. */
	public static ArrayList<String> extractUrls(String text) {
		ArrayList<String> urls = new ArrayList<String>();
		if (text == null)
			return urls;
		Matcher m = URL_PATTERN.matcher(text);
		while (m.find()) {
			urls.add(m.group());
		}
		return urls;
	}

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Seconds since the epoch, as text (used to make URLs unique). */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String getTimestampChat() {
		return new SimpleDateFormat(CHAT_TIMESTAMP_FORMAT, Locale.US).format(new Date());
	}

	/** The video id of a YouTube link, or "" when the text is none. */
	public static String getYoutubeVideoId(String url) {
		if (url == null)
			return "";
		Matcher m = YOUTUBE_PATTERN.matcher(url);
		return m.find() ? m.group(1) : "";
	}

	/** True when the two chat timestamps fall on different days, so a date header goes between. */
	public static boolean isAddTime(String previous, String current) {
		return !reformat(previous, "yyyyMMdd").equals(reformat(current, "yyyyMMdd"));
	}

	public static boolean isAudioURL(String text) {
		return isURLWithExtension(text, ".mp3", ".m4a", ".aac", ".wav", ".amr", ".3gp", ".ogg");
	}

	public static boolean isURLofImage(String text) {
		return isURLWithExtension(text, ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp");
	}

	private static boolean isURLWithExtension(String text, String... extensions) {
		if (text == null || !text.toLowerCase(Locale.US).startsWith("http"))
			return false;
		String path = text.split("[?#]")[0].toLowerCase(Locale.US);
		for (String ext : extensions) {
			if (path.endsWith(ext))
				return true;
		}
		return false;
	}

	public static boolean isCallRequest(String msg) {
		return hasJsonKey(msg, "CALL_REQ");
	}

	public static boolean isCallAccept(String msg) {
		return hasJsonKey(msg, "CALL_ACCEPT");
	}

	public static boolean isCallDeny(String msg) {
		return hasJsonKey(msg, "CALL_DENY");
	}

	public static boolean isCallCharger(String msg) {
		return hasJsonKey(msg, "CHARGER_CREDIT");
	}

	private static boolean hasJsonKey(String msg, String key) {
		if (msg == null || !msg.trim().startsWith("{"))
			return false;
		try {
			return new JSONObject(msg).has(key);
		} catch (Exception e) {
			return false;
		}
	}

	/** A web address such as "www.example.com" or "http://example.com/page". */
	public static boolean isURL(String text) {
		return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
