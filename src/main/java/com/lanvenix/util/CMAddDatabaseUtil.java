/*
 * Moves dictionary entries between the device and a remote service. sendVocab posts one
 * user-entered word, with its meaning, category, synonyms and antonyms, to an English or a Thai
 * endpoint chosen by the word's first character, and passes the reply text to a listener.
 * updateDictDatabase takes a server result holding a revision and two JSON arrays, writes each
 * entry into a per-letter table through DBImportCSVAdapter, saves the revision, and returns the
 * entries it applied. The static string fields are scratch space for that loop.
 */
package com.lanvenix.util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;

import com.lanvenix.droidslator.dictbundle.OnAddDatabaseServiceListener;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class CMAddDatabaseUtil {
    /**
     * Filled from the EN and TH strings on each updateDictDatabase call and still hold the last
     * batch after it returns.
     */
    private static JSONArray mArrayEN;
    private static JSONArray mArrayTH;
    /**
     * Scratch holders for the entry currently being copied; every loop iteration overwrites them.
     */
    private static String newVocabString;
    private static String meaningString;
    private static String categoryString;
    private static String synString;
    private static String antString;

    /**
     * Runs the upload on a new thread. _context supplies the stored login id and the fallback UI
     * thread, and _transDelegate receives the server's reply text, or null after any exception.
     */
    public static void sendVocab(final String _source, final String _newVocabString, final String _meaningString, final String _categoryString, final String _synString, final String _antString, final Activity _context, final OnAddDatabaseServiceListener _transDelegate) {
        // Created on the calling thread, so the success callback runs on that thread's looper;
        // called from the main thread, the callback lands on the UI thread.
        final Handler mHandler = new Handler();

        new Thread(new Runnable() {

            private String mLink;
            private String _Response;

            @Override
            public void run() {

                try {
                    String FB_ID = GlobalVariable.getPrefData("FB_ID_KEY", _context);

                    // Only the first character is tested: "apple" or "3D" picks the English
                    // endpoint, while a Thai first letter picks the Thai one. An empty
                    // _newVocabString makes substring throw, which goes to the catch and reports
                    // null.
                    boolean isEnglishCharacter = _newVocabString.substring(0, 1).matches("^[A-Za-z0-9. ]+$");

                    // With no stored login id nothing is sent, yet the success callback below
                    // still runs and delivers a null response.
                    if (FB_ID == null || FB_ID.equals("")) {

                    } else {
                        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                        if (isEnglishCharacter) {
                            mLink = "https://dictionary-service.example/pro/CMMessaging/my_class/new_vocabulary_eng.php";
                            pairs.add(new BasicNameValuePair("source", _source));
                            pairs.add(new BasicNameValuePair("_id", _newVocabString));
                            pairs.add(new BasicNameValuePair("tentry", _meaningString));
                            // The category is sent upper-cased. The English form also sends empty
                            // ethai and tanaka_id fields; the Thai form sends an empty tsample.
                            pairs.add(new BasicNameValuePair("ecat", _categoryString.toUpperCase()));
                            pairs.add(new BasicNameValuePair("ethai", ""));
                            pairs.add(new BasicNameValuePair("esyn", _synString));
                            pairs.add(new BasicNameValuePair("eant", _antString));
                            pairs.add(new BasicNameValuePair("tanaka_id", ""));
                            pairs.add(new BasicNameValuePair("create_by", FB_ID));
                        } else {
                            mLink = "https://dictionary-service.example/pro/CMMessaging/my_class/new_vocabulary_thai.php";
                            pairs.add(new BasicNameValuePair("source", _source));
                            pairs.add(new BasicNameValuePair("_id", _newVocabString));
                            pairs.add(new BasicNameValuePair("eentry", _meaningString));
                            pairs.add(new BasicNameValuePair("tcat", _categoryString.toUpperCase()));
                            pairs.add(new BasicNameValuePair("tsyn", _synString));
                            pairs.add(new BasicNameValuePair("tant", _antString));
                            pairs.add(new BasicNameValuePair("tsample", ""));
                            pairs.add(new BasicNameValuePair("create_by", FB_ID));
                        }

                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost(mLink);
                        // The form body is URL-encoded as UTF-8 so Thai text survives the POST.
                        post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                        HttpResponse response = client.execute(post);
                        // The listener gets the whole reply body as text; nothing here parses it.
                        _Response = ServerHandler.loadContent(response);
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _transDelegate.onReceivedAddVocabResult(_Response);
                        }
                    });

                } catch (Exception e) {

                    // Failures are delivered with a null result through the activity's UI thread
                    // rather than through mHandler.
                    _context.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            _transDelegate.onReceivedAddVocabResult(null);
                        }
                    });
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Returns the applied entries in arrival order, English first and then Thai. It returns null
     * when both arrays are empty, and also when any key is missing, any JSON fails to parse or a
     * write throws; entries written before such a failure stay written.
     */
    public static ArrayList<JSONObject> updateDictDatabase(JSONObject result, Activity activity) {
        ArrayList<JSONObject> dictJson = null;

        try {

            // REV, EN and TH must all be present, or getString throws and the method returns null.
            // EN and TH are strings that themselves contain JSON arrays, so each is parsed a
            // second time below.
            String revision = result.getString("REV");
            String resultENString = result.getString("EN");
            String resultTHString = result.getString("TH");

            mArrayEN = new JSONArray(resultENString);
            mArrayTH = new JSONArray(resultTHString);

            String tableName = "";

            // The list is created only when at least one entry exists, which is why an update with
            // two empty arrays returns null.
            if (mArrayEN.length() > 0 || mArrayTH.length() > 0) {
                dictJson = new ArrayList<JSONObject>();
            }

            for (int i = 0; i < mArrayEN.length(); i++) {
                ContentValues contentValues = new ContentValues();

                JSONObject c = mArrayEN.getJSONObject(i);

                newVocabString = c.getString("_id");
                meaningString = c.getString("tentry");
                categoryString = c.getString("ecat");
                synString = c.getString("esyn");
                antString = c.getString("eant");

                dictJson.add(c);

                // The target table comes from the lower-cased first character, so the word "Apple"
                // goes to table etlex_a.
                String keyword = newVocabString.substring(0, 1).toLowerCase();

                tableName = "etlex_" + keyword;

                contentValues.put("_id", newVocabString);
                contentValues.put("tentry", meaningString);
                contentValues.put("ecat", categoryString);
                contentValues.put("ethai", "");
                contentValues.put("esyn", synString);
                contentValues.put("eant", antString);

                DBImportCSVAdapter.addNewVocab(tableName, contentValues);

            }

            for (int i = 0; i < mArrayTH.length(); i++) {
                ContentValues contentValues = new ContentValues();
                JSONObject c = mArrayTH.getJSONObject(i);
                newVocabString = c.getString("_id");
                meaningString = c.getString("eentry");
                categoryString = c.getString("tcat");
                synString = c.getString("tsyn");
                antString = c.getString("tant");

                // The Thai table suffix is whatever DictUtil's Thai letter table maps the entry's
                // first character to.
                String thaiChar = newVocabString.substring(0, 1);
                tableName = "telex_" + DictUtil.getThaiLettersHashTbl().get(thaiChar);

                contentValues.put("_id", newVocabString);
                contentValues.put("eentry", meaningString);
                contentValues.put("tcat", categoryString);
                contentValues.put("tsample", "");
                contentValues.put("tsyn", synString);
                contentValues.put("tant", antString);

                DBImportCSVAdapter.addNewVocab(tableName, contentValues);

            }

            // Reached only after both loops finish without an exception, so a failed batch leaves
            // the stored revision unchanged.
            DBImportCSVAdapter.saveRevision(revision);

        } catch (Exception e) {
            return null;
        }
        return dictJson;
    }

}
