package com.lanvenix.util;

import android.app.Activity;
import android.net.Uri;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON feeds over HTTP. Feeds are JSON arrays of objects; the GET variants read one with GET, the
 * Post variants send a form. Errors are thrown unless a method says otherwise.
 */
public class JsonUtil {

	/** Backup file of the learning feed, read by getContentOffline. */
	private static final String LEARNING_BACKUP = "/droidslator/learningFeedBackup.txt";

	public static ArrayList<JSONObject> getContent(String url) throws Exception {
		return toList(get(url));
	}

	/** As getContent, but an error gives an empty list. */
	public static ArrayList<JSONObject> getContent2(String url) {
		try {
			return getContent(url);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<JSONObject>();
		}
	}

	/**
	 * Offline with a backup file dir + file: the backup. Otherwise the feed from url, which is
	 * then saved as the backup when it is the first page without a search tag.
	 */
	public static ArrayList<JSONObject> getContentV2(boolean isOffline, String url, String dir, String file) throws Exception {
		File backup = new File(dir + file);
		if (isOffline && backup.exists()) {
			return toList(readFile(backup));
		}
		String body = get(url);
		ArrayList<JSONObject> list = toList(body);
		Uri query = Uri.parse(url);
		if (!"1".equals(query.getQueryParameter("page")) || query.getQueryParameter("searchtag") != null) {
			return list;
		}
		new File(dir).mkdirs();
		OutputStream os = new FileOutputStream(backup);
		try {
			os.write(body.getBytes("UTF-8"));
		} finally {
			os.close();
		}
		return list;
	}

	/** The learning feed from its backup file (saved by getContentV2). */
	public static ArrayList<JSONObject> getContentOffline() throws Exception {
		return toList(readFile(new File(GlobalVariable.DB_PATH + LEARNING_BACKUP)));
	}

	public static JSONObject getJson(String url) throws Exception {
		return new JSONObject(get(url));
	}

	/** A chat list (users, tutors, comments, friends, rooms); type and activity name the caller's list. */
	public static ArrayList<JSONObject> getChatMain(String url, int type, Activity activity) throws Exception {
		return getContent(url);
	}

	/** A chat list such as the likers of a message; same as getChatMain. */
	public static ArrayList<JSONObject> getChatGeneralFeed(String url, int type, Activity activity) throws Exception {
		return getChatMain(url, type, activity);
	}

	public static JSONObject getPost(String url, List<NameValuePair> params) throws Exception {
		return new JSONObject(post(url, params));
	}

	public static ArrayList<JSONObject> getArrayPost(String url, List<NameValuePair> params) throws Exception {
		return toList(post(url, params));
	}

	private static String get(String url) throws Exception {
		return ServerHandler.loadContent(new DefaultHttpClient().execute(new HttpGet(url)));
	}

	private static String post(String url, List<NameValuePair> params) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return ServerHandler.loadContent(new DefaultHttpClient().execute(post));
	}

	private static String readFile(File f) throws Exception {
		InputStream is = new FileInputStream(f);
		try {
			return StringUtil.convertStreamToString(is);
		} finally {
			is.close();
		}
	}

	private static ArrayList<JSONObject> toList(String body) throws Exception {
		JSONArray array = new JSONArray(body);
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}
}
