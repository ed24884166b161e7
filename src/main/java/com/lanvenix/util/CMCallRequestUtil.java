/*
 * Sends a credit confirmation for a question to a remote service and hands the parsed JSON reply
 * to a listener. Both public methods post the same three form fields to the same endpoint from a
 * new thread; they differ only in which listener callback gets the result. On success the callback
 * runs through a shared Handler. On failure the loading dialog is hidden, the callback receives
 * null and a connection-failure toast appears on the activity's UI thread.
 */
package com.lanvenix.util;

import android.app.Activity;
import android.os.Handler;

import com.lanvenix.droidslator.dictbundle.CustomToast;
import com.lanvenix.droidslator.dictbundle.OnCallRequestServiceListener;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class CMCallRequestUtil {
    /**
     * Holds the most recently started worker; each call replaces it.
     */
    private static Thread mThread;
    private static String mOutput;
    /**
     * Created when the class loads, on the thread that first uses it, so success callbacks run on
     * that thread's looper.
     */
    private static Handler mHandler = new Handler();

    /**
     * _accept is sent verbatim as the accept field. The reply must be JSON object text, or the
     * call counts as failed.
     */
    public static void callRequestCheckCredit(final String _question_id, final String _accept, final Activity _context, final OnCallRequestServiceListener _delegate) {

        mThread = new Thread(new Runnable() {
            private HttpResponse response;
            private JSONObject json;

            @Override
            public void run() {
                try {
                    String FB_ID = GlobalVariable.getPrefData("FB_ID_KEY", _context);

                    // With no stored login id no request is made, and the callback still receives
                    // the json field, which is null at that point.
                    if (FB_ID == null || FB_ID.equals("")) {

                    } else {
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost("https://dictionary-service.example/pro/CMMessaging/send_credit_confirm.php");

                        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                        pairs.add(new BasicNameValuePair("fbUserID", FB_ID));
                        pairs.add(new BasicNameValuePair("question_id", _question_id));
                        pairs.add(new BasicNameValuePair("accept", _accept));
                        // fbUserID, question_id and accept are sent as a UTF-8 URL-encoded form.
                        post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                        response = client.execute(post);
                        String output = ServerHandler.loadContent(response);
                        // A body that is not a JSON object throws here, which sends control to the
                        // catch and produces a null result.
                        json = new JSONObject(output);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _delegate.onReceivedCallRequestResult(json);
                        }
                    });

                } catch (Exception e) {

                    CMUIUtility.hideLoadingDialog(_context);

                    e.printStackTrace();

                    // The null callback and the toast both run on the UI thread; null lets callers
                    // tell a failure from a reply.
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _delegate.onReceivedCallRequestResult(null);
                            CustomToast.makeText(_context, "Connection failed, please try later again.", "3");
                        }
                    });

                }

            }
        });
        mThread.start();
    }

    /**
     * Builds the same request as callRequestCheckCredit, with the same endpoint and fields; only
     * the result goes to onReceivedCallChargCreditResult instead.
     */
    public static void callRequestChargCredit(final String _question_id, final String _accept, final Activity _context, final OnCallRequestServiceListener _delegate) {

        mThread = new Thread(new Runnable() {
            private HttpResponse response;
            private JSONObject json;

            @Override
            public void run() {
                try {

                    String FB_ID = GlobalVariable.getPrefData("FB_ID_KEY", _context);

                    if (FB_ID == null || FB_ID.equals("")) {

                    } else {
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost("https://dictionary-service.example/pro/CMMessaging/send_credit_confirm.php");

                        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                        pairs.add(new BasicNameValuePair("fbUserID", FB_ID));
                        pairs.add(new BasicNameValuePair("question_id", _question_id));
                        pairs.add(new BasicNameValuePair("accept", _accept));
                        post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                        response = client.execute(post);
                        String output = ServerHandler.loadContent(response);
                        json = new JSONObject(output);
                    }

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            _delegate.onReceivedCallChargCreditResult(json);
                        }
                    });

                } catch (Exception e) {

                    CMUIUtility.hideLoadingDialog(_context);

                    e.printStackTrace();

                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _delegate.onReceivedCallChargCreditResult(null);
                            CustomToast.makeText(_context, "Connection failed, please try later again.", "3");
                        }
                    });

                }

            }
        });
        mThread.start();
    }
}
