/*
 * Looks up English-Thai words and sentences through Google web endpoints and a Translate client,
 * choosing the direction from the input's first character: a Latin letter, digit, dot or space
 * means English to Thai, anything else Thai to English. translateByGoogle asks for a dictionary
 * entry and falls back to the sentence translation in the same reply. translateByGoogleV2 instead
 * uses the Translate client after checkTranslateValidKey has loaded credentials from preferences
 * or the key server. Results come back as a Bundle with cat, meaning and source keys, while search
 * parses on a background thread into the static jsonChild.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers. translateByGoogle keeps langFrom, langTo, cat, result and jsonChild in locals of
 * its own call, so overlapping lookups do not share them; search and translateByGoogleV2 still
 * write the static jsonChild and cat.
 */
public class GoogleDictionaryAPI {
	
	private static String cat;
	/**
	 * Written by search from background threads, so a reader sees whichever search parse finished
	 * last.
	 */
	private static JSONObject jsonChild;

	public static void search(Activity act,final String str) {
		new Thread(new Runnable() {
			private String mLink = "http://www.google.com/dictionary/json?callback=dict_api.callbacks.id100&q=";
			@Override
			public void run() {
				try {
					// The word is looked up in the direction that its first character gives, as in
					// translateByGoogle.
					String mResult = ServerHandler.loadInfo(mLink + URLEncoder.encode(str, "UTF-8")
							+ (str.substring(0, 1).matches("^[A-Za-z0-9. ]+$") ? "&sl=en&tl=th" : "&sl=th&tl=en"));
					// Keeps the text after the first "(" and drops the last 10 characters to get
					// the JSON inside the callback wrapper. A short reply, a parse error or an
					// empty str (substring(0, 1) throws) is swallowed and leaves jsonChild as it
					// was.
					String json = mResult.substring(mResult.indexOf("(") + 1, mResult.length() - 10);
					jsonChild = new JSONObject(json);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	
	/**
	 * Sets the Translate client ID and secret from a key of the form id:secret and returns that
	 * key; trim drops spaces around each part.
	 */
	public static String checkTranslateValidKey(Context mContext) throws Exception{
		String translateKey = GlobalVariable.getPrefData(GlobalVariable.TRANSLATE_API_STATUS, "INVALID", mContext);
		String key = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
		
		if(translateKey.equals("INVALID")){
			
			String pmStatus = GlobalVariable.getPrefData("purchase",mContext);
			// Only an ACTIVE purchase fetches a key from the server. Otherwise the built-in key
			// stays, and since it contains a colon it is stored and the status becomes VALID.
			if(pmStatus.equals("ACTIVE")){
				key = ServerHandler.loadInfo("https://dictkey.example/translationkey.php?version=pro");
			}
		
			// A server reply without a colon is not stored, so the next call tries again; the
			// split below then throws on it (no index 1, or null), and that exception leaves the
			// method.
			if(key != null && key.contains(":")){
				GlobalVariable.setPreData(GlobalVariable.TRANSLATE_API_KEY, key, mContext);
				GlobalVariable.setPreData(GlobalVariable.TRANSLATE_API_STATUS, "VALID", mContext);;	
			}
			
			String cliendID = key.split(":")[0].trim();
			String secretKey = key.split(":")[1].trim();
			Translate.setClientId(cliendID);
			Translate.setClientSecret(secretKey);
		}
		else{
			
			// Reads the stored key, falling back to the built-in key if none is stored.
			key = GlobalVariable.getPrefData(GlobalVariable.TRANSLATE_API_KEY, key, mContext);
			
			String cliendID = key.split(":")[0].trim();
			String secretKey = key.split(":")[1].trim();
			Translate.setClientId(cliendID);
			Translate.setClientSecret(secretKey);
		}
		
		
		return key;
	}
	
	public static Bundle translateByGoogleV2(String str,Context mContext,String langFrom, String langTo) {

		// Always returns a Bundle: any failure loading the key or translating yields cat NOUN and
		// meaning "....", also storing NOUN in the static cat.
		Bundle bundle = null;
		
		try {
			checkTranslateValidKey(mContext);
					
			String fromTextResult = null;
			
			
			try{
				// Codes are lowercased before lookup, so "EN" becomes "en".
				fromTextResult = Translate.execute(str, Language.fromString(langFrom.toLowerCase()), Language.fromString(langTo.toLowerCase()));
				// A reply containing TranslateApiException resets the status to INVALID so the
				// next call reloads the key, yet that reply is still returned as the meaning.
				if(fromTextResult.contains("TranslateApiException"))
					GlobalVariable.setPreData(GlobalVariable.TRANSLATE_API_STATUS, "INVALID", mContext);

				bundle = new Bundle();
				bundle.putString("cat", "NOUN");
				bundle.putString("meaning",fromTextResult);
				bundle.putString("source", "google_sentence");
			} catch (Exception e) {
				cat = "NOUN";

				bundle = new Bundle();
				bundle.putString("cat", cat);
				bundle.putString("meaning", "....");
				bundle.putString("source", "google_sentence");
			}
		} catch (Exception e) {
			cat = "NOUN";
			
			bundle = new Bundle();
			bundle.putString("cat", cat);
			bundle.putString("meaning", "....");
			bundle.putString("source", "google_sentence");

		}
		return bundle;
	}
	
	
	public static Bundle translateByGoogle(String str,Activity act) {
		
		boolean mPivotLang = true;
		String langFrom, langTo, cat, result;
		JSONObject jsonChild = null;
		
		try {
			// Example: "hello" starts with h, so en to th. An empty str throws here, and since
			// jsonChild is still null the fallback throws too, returning null.
			mPivotLang = str.substring(0, 1).matches("^[A-Za-z0-9. ]+$");

			if(mPivotLang){
				langFrom = "en";
				langTo = "th";
			}else{
				langFrom = "th";
				langTo = "en";
			}
			
			String ENCODE = "UTF-8";
			URL url = new URL("http://translate.google.com.tw/translate_a/t?client=p"+ "&hl=en" + "&sl=" + langFrom + "&tl=" + langTo + "&ie=UTF-8&oe=UTF-8&multires=1&oc=1&otf=2&ssel=0&tsel=0&sc=1" + "&q=" + URLEncoder.encode(str, ENCODE));
			URLConnection uc = url.openConnection();
			uc.setRequestProperty("User-Agent", "Something Else");
			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			// The request runs on the calling thread, and only the first line of the reply is
			// parsed.
			result = rd.readLine();
			rd.close();

			jsonChild = new JSONObject(result);
			
			// Part of speech and terms come from the first dict entry only; a reply without dict
			// throws into the sentence fallback.
			cat = jsonChild.getJSONArray("dict").getJSONObject(0).getString("pos").toString();
			
            JSONArray arr = jsonChild.getJSONArray("dict").getJSONObject(0).getJSONArray("terms"); 
			
            String meaningOut = "";
            
            // Terms are joined with ", ", so [a, b, c] gives "a, b, c".
            for (int i = 0; i < arr.length(); i++) { 
            	meaningOut += arr.getString(i);
            	if((i+1) < arr.length())
            		meaningOut += ", ";
			}
            
            Bundle bundle = new Bundle();
            bundle.putString("cat", cat);
            bundle.putString("meaning", meaningOut.trim());
            bundle.putString("source", "google_dict");
            return bundle;

		} catch (Exception e) {
		
			// no dictionary entry: fall back to the sentence translation
			try {
				cat = "NOUN";

				// Uses this call's parsed jsonChild, which is null when the lookup failed before it
				// was parsed, so nothing is returned then. Each sentence's "trans" is joined with
				// single spaces.
				JSONArray _arr = jsonChild.getJSONArray("sentences");
				String meaningOut = "";
				for (int i = 0; i < _arr.length(); i++) {
					meaningOut += " "+_arr.getJSONObject(i).getString("trans");
				}
				
				Bundle bundle = new Bundle();
				bundle.putString("cat", cat);
				bundle.putString("meaning", meaningOut.trim());
				bundle.putString("source", "google_sentence");
				
				
				// The sentence result is returned only when its first character falls in the other
				// class from the input's, such as English input with a Thai translation. A
				// translation that starts with a Latin letter for English input, or an empty one,
				// gives null.
				if(meaningOut.trim().substring(0,1).matches("^[A-Za-z0-9. ]+$") != mPivotLang)
					return bundle;
                     
			} catch (Exception e1) {
			}
		}
		return null;
	}
	
	/**
	 * Sends the same dictionary request as translateByGoogle on a new thread; every failure is
	 * swallowed.
	 */
	public static void translateWithThread(final String str,Activity act) {
		new Thread(new Runnable() {
			// These belong to each Runnable, so concurrent calls do not share a direction.
			private String langFrom;
			private String langTo;

			@Override
			public void run() {
				String result = "";
				try {
					if(str.substring(0,1).matches("^[A-Za-z0-9. ]+$")){
						langFrom = "en";
						langTo = "th";
					}else{
						langFrom = "th";
						langTo = "en";
					}

					String ENCODE = "UTF-8";
					URL url = new URL(
							"http://translate.google.com.tw/translate_a/t?client=p"
									+ "&hl=en" + "&sl=" + langFrom + "&tl="
									+ langTo
									+ "&ie=UTF-8&oe=UTF-8&multires=1&oc=1&otf=2&ssel=0&tsel=0&sc=1"
									+ "&q=" + URLEncoder.encode(str, ENCODE));
					URLConnection uc = url.openConnection();
					uc.setRequestProperty("User-Agent", "Something Else");
					// Get the response
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(uc.getInputStream()));
					result = rd.readLine();
					rd.close();

					JSONObject json = new JSONObject(result);
					JSONArray arr = json.getJSONArray("dict")
							.getJSONObject(0).getJSONArray("terms");

					String _result = "";
					for (int i = 0; i < arr.length(); i++) {
						// Every term, the last included, is followed by ", ", so [a, b] gives "a,
						// b, ".
						_result += arr.getString(i) + ", ";
					}

				} catch (Exception e) {
				}
			}
		}).start();
	}
}
