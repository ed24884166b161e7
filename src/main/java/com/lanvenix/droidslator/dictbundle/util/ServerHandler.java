package com.lanvenix.droidslator.dictbundle.util;

import com.lanvenix.droidslator.dictbundle.beans.ChatMessageBean;
import com.lanvenix.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Plain HTTP calls returning the body as text, each line kept with its "\n".
 */
public class ServerHandler {

	/** The body of a response already executed. */
	public static String loadContent(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity == null)
			return "";
		return StringUtil.convertStreamToString(entity.getContent());
	}

	/** GET; null on any error. */
	public static String loadInfo(String url) {
		try {
			return loadContent(new DefaultHttpClient().execute(new HttpGet(url)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Likes a room message: POSTs msgID, fbUserID and alias. The server answers
	 * "LIKE_UPDATE_OK" on success.
	 */
	public static String loadLike(String url, ChatMessageBean bean, String fbUserID, String fbName) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("msgID", bean.getMsgID()));
		pairs.add(new BasicNameValuePair("fbUserID", fbUserID));
		pairs.add(new BasicNameValuePair("alias", fbName));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return loadContent(new DefaultHttpClient().execute(post));
	}
}
