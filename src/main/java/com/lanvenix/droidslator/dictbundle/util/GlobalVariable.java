/*
 * Holds process-wide static state for the app: file paths under the app's external downloads
 * folder, feed addresses, item and status codes, preference key names, and small helpers that read
 * and write SharedPreferences. The path fields start out built from an empty DB_PATH, so
 * setDBPathFolder must run before any of them is read. Most helpers open the named preferences
 * file APP_SHARED_PREFS and reuse the two static fields appSharedPrefs and prefsEditor. The JSON
 * string-array helpers use the default preferences file instead. Three list formats are kept:
 * indexed keys with a "_size" count, one ";"-joined string, and one JSON array text.
 */
package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.util.CMLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so a value set here is shared by all callers in the process and lasts
 * until the process ends.
 */
public class GlobalVariable {

	private static final String APP_SHARED_PREFS = "com.lanvenix.droidslator.dictbundle";
	/**
	 * Each helper reassigns this before using it, so it only ever holds the instance opened by the
	 * latest call and serves as no cache between calls.
	 */
	private static SharedPreferences appSharedPrefs;
	/**
	 * Each writing helper replaces this with a fresh editor and commits it in the same call, so no
	 * pending edits carry over from one call to the next.
	 */
	private static SharedPreferences.Editor prefsEditor;

	/**
	 * Stays empty until setDBPathFolder runs. The initializers below are evaluated once with this
	 * empty value, so DATABASE_NAME, for example, starts as "/droidslator2/db1.cm" until that
	 * method rewrites it.
	 */
	public static String DB_PATH = "";
	public static String SDCARD_DROIDSLATOR_PATH = DB_PATH + "/droidslator2/";
	public static String DATABASE_NAME = DB_PATH + "/droidslator2/db1.cm";
	public static String DATABASE_TANAKA = DB_PATH + "/droidslator2/db2.cm";
	public static String DATABASE_IRREGULAR = DB_PATH + "/droidslator2/db3.cm";
	public static String LAST_APP_VERSION = "LAST_APP_VERSION";
	public static String DATABASE_VERSION_IN_SERVER = "0";
	public static String DB_IDIOM_NAME_BASIC = DB_PATH + "/droidslator2/Idioms.db";
	public static String DB_IDIOM_NAME_HIGH_BEGINNING = DB_PATH + "/droidslator2/High Beginning.db";
	public static String DB_IRREGULAR_VERBS = DB_PATH + "/droidslator2/irregular.db";
	public static String DB_IDIOM_NAME_HIGH_INTERMEDIATE = DB_PATH + "/droidslator2/High Intermediate.db";
	public static String DB_IDIOM_NAME_LOW_INTERMEDIATE = DB_PATH + "/droidslator2/Low Intermediate.db";

	public static String DB_IBOOKMARK_ARCHIVE = DB_PATH + "/droidslator2/ibookmark.db";
	public static String DB_LEARNING_DATA = DB_PATH + "/droidslator2/learning_data.db";

	public static final String KEY_SPAN_WORDS = "KEY_SPAN_WORDS";
	public static final String IS_THERE_NEW_BOOKMARK = "IS_THERE_NEW_BOOKMARK";
	public static final String IS_THERE_NEW_QUOTES = "IS_THERE_NEW_QUOTES";
	public static final String IS_THERE_NEW_ELEARNING = "IS_THERE_NEW_ELEARNING";

	public static String mFontSize_Bookmark = null;
	public static String VOICE_PATH = DB_PATH + "/Voice";

	public static String DATABASE_ZIP = DB_PATH + "/droidslator2/droidslator2.zip";
	public static String DB_IDIOM_CURRENT_NAME = "";
	public static String IDIOM_TEXT = "";

	public static String cmthaidict_pro_android = "cmthaidict_pro_android";
	public static String cmthaidict_lite_android = "cmthaidict_lite_android";
	public static String TRANSLATE_API_STATUS = "TRANSLATE_API_STATUS";
	public static boolean BB_FLAG;
	public static boolean BB_PRO_VERSION;
	public static final String TV_BOOKMARK_KEY = "TV_BOOKMARK_KEY";
	public static final String URL_TV_CHANNEL = "https://dict-backend.example/pro/cmcms_dict/page/backEnd/youtubeFeed.php?token=YOUR_TOKEN";

	public static boolean IS_SHOWN_INTRO = false;

	public static int NO_IMAGE;

	/**
	 * URL_BASE is not final, but the feed fields below are concatenated from it once at class
	 * load, so reassigning it later leaves them unchanged.
	 */
	public static String URL_BASE = "https://dict-backend.example/pro/cmcms_dict/page/backEnd/";
	public static String URL_LEARNING_FEED = URL_BASE + "learnFeed.php?token=YOUR_TOKEN";
	public static String URL_GUIDELINES_FEED = URL_BASE + "guidelinesFeed.php?token=YOUR_TOKEN";
	public static String URL_IBOOKMARK_FEED = URL_BASE + "iBookmarkFeedV2.php?token=YOUR_TOKEN";
	public static String URL_SEARCH_TOP20_FEED = URL_BASE + "vocabCountTopFeed.php?token=YOUR_TOKEN";
	public static String URL_Quotes_FEED = URL_BASE + "quotesFeed.php?token=YOUR_TOKEN";
	/**
	 * These two end in "?", so callers append their own query parameters.
	 */
	public static String URL_Quotes_Comment_FEED = URL_BASE + "quotesGetComment.php?";
	public static String URL_Quotes_Send_Comment = URL_BASE + "quotesSendComment.php?";
	public static String URL_STICKER = "https://dict-backend.example/biz/stickers/";

	public static boolean isAppExit = false;
	public static boolean isVerb = false;

	public static int screen_width = 0;
	public static Boolean IS_FOR_TABLETS = false;
	public static String VOCAB_STAT_SEEN = "VOCAB_STAT_SEEN";
	public static String INTRO_COUNT = "INTRO_COUNT";

	/**
	 * Codes repeat across groups: TYPE_FRIEND, TYPE_BOOKMARK and TYPE_STICKER_NORMAL are all 1,
	 * and TYPE_ADHOC and TYPE_DETAIL are both 7. A code only has meaning inside its own group, so
	 * one switch should not mix groups.
	 */
	public static int TYPE_FRIEND = 1;
	public static int TYPE_FRIEND_GRID = 2;
	public static int TYPE_INVITE = 3;
	public static int TYPE_BOOKMARK = 1;
	public static int TYPE_QUOTES = 2;
	public static int TYPE_QUOTES_COMMENT = 3;
	public static int TYPE_QUOTES_SEND_COMMENT = 7;
	public static int TYPE_HEADER = 4;
	public static int TYPE_STICKER_NORMAL = 1;
	public static int TYPE_STICKER_PATH = 2;
	public static int TYPE_ROOM = 5;
	public static int TYPE_LEARNING = 4;
	public static int TYPE_GUIDELINES = 9;
	public static int TYPE_LEARNING_OFFLINE = 5;

	public static int TYPE_SEARCH_TOP20 = 6;
	public static int TYPE_ROOM_STUDY = 6;
	public static int TYPE_ADHOC = 7;
	public static int TYPE_DETAIL = 7;
	public static int TYPE_STICKER = 8;
	/**
	 * Set to -5, the negation of TYPE_LEARNING_OFFLINE.
	 */
	public static int TYPE_LEARNING_OFFLINE_ERROR = -5;
	public static int TYPE_ALL = 9;
	public static int TYPE_LIKERS = 16;
	public static int TYPE_JOINER = 17;
	public static int TYPE_TUTOR = 18;
	public static int TYPE_TUTOR_COMMENT = 19;
	public static String headDetail = "";
	public static String friends_num = "";

	/**
	 * These lists are created once and never reset here, so a change made by any caller is visible
	 * to every other caller.
	 */
	public static ArrayList<String> historyArray = new ArrayList<String>();
	public static ArrayList<String> programArray = new ArrayList<String>();
	public static ArrayList<String> historyArrayProcessing = new ArrayList<String>();
	public static String translateWord = "";

	public static final String SERVER_URL = "http://203.0.113.10/";
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static int STATUS_ERROR = 0;
	public static int STATUS_ACTIVE = 1;
	public static int STATUS_PENDING = 2;
	public static int STATUS_NO_ACTIVE = 3;

	/**
	 * Levels are single-digit strings from "0" to "6", so comparing them as strings gives the same
	 * order as comparing them as numbers.
	 */
	public static String LEVEL_BEGINNER = "0";
	public static String LEVEL_JUNIOR = "1";
	public static String LEVEL_SENIOR = "2";
	public static String LEVEL_CONTRIBUTOR = "3";
	public static String LEVEL_TEACHER = "4";
	public static String LEVEL_MOD = "5";
	public static String LEVEL_ADMIN = "6";

	public static String TRANS_FROM_LANG = "trans_from_lang";
	public static String TRANS_TO_LANG = "trans_to_lang";
	public static String TRANS_FROM_LANG_SHOW = "trans_from_lang_show";
	public static String TRANS_TO_LANG_SHOW = "trans_to_lang_show";
	public static String TRANSLATE_API_KEY = "TRANSLATE_API_KEYV1";
	public static boolean isLoginRequested = false;
	public static boolean isReqFriend = false;
	public static boolean isAcceptedFriend = false;
	public static String reqType = "";
	public static String reqID = "";
	public static String reqAlias = "";
	public static boolean mIsUploadInApp = false;
	public static boolean useOfflineTTS_Temporary = false;
	public static final String FOLDER_NAME_VOICE = "/Voice";
	/**
	 * Not initialized here, so it is null until some caller assigns it. The same holds for
	 * historyWordsList, searchTopWordsList, chatGeneralInfoBn_friendToProfile and DB_CHAT.
	 */
	public static ArrayList<String> likeWordsList;
	public static String joinerTitle = "";
	public static boolean mISShowMeaningInFullFormat = false;

	
	public static final String TRAN_STATUS_CANCEL = "CANCEL";
	public static final String TRAN_STATUS_COMPLETE = "COMPLETE";
	public static final String TRAN_STATUS_PENDING = "PENDING";
	public static final String TRAN_STATUS_REJECT = "REJECT";
	public static final String TRAN_STATUS_WAIT_CUSTOMER = "WAIT_CUSTOMER";
	public static final String TRAN_STATUS_WAIT_ANSWER = "WAIT_ANSWER";
	public static final String TRAN_STATUS_REFUND = "REFUND";
	public static final String TRAN_STATUS_OFFER = "OFFER";
	
	public static final String TRAN_EXCEEDING_CREDIT = "EXCEEDING CREDIT";
	
	public static final String IS_SHOW_MEANING_FULL_FORMAT = "IS_SHOW_MEANING_FULL_FORMAT";
	/**
	 * Returns the app-specific external directory for downloads, which Android reports as null
	 * when shared storage is unavailable. setDBPathFolder reads the same directory.
	 */
	public static File getDroidQgetExternalStorageDirectory(Context context){
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	/**
	 * Rebuilds every path field from the downloads directory, so later reads see absolute paths.
	 * With a directory D, DATABASE_NAME becomes D + "/droidslator2/db1.cm" and VOICE_PATH becomes
	 * D + "/Voice". It must run before any path field is used.
	 */
	public static void setDBPathFolder(Context context) {
		DB_PATH = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		
		SDCARD_DROIDSLATOR_PATH = DB_PATH + "/droidslator2/";
		DATABASE_NAME = DB_PATH + "/droidslator2/db1.cm";
		DATABASE_TANAKA = DB_PATH + "/droidslator2/db2.cm";
		DATABASE_IRREGULAR = DB_PATH + "/droidslator2/db3.cm";
		DB_IBOOKMARK_ARCHIVE = DB_PATH + "/droidslator2/ibookmark.db";
		DB_LEARNING_DATA = DB_PATH + "/droidslator2/learning_data.db";
		DATABASE_ZIP = DB_PATH + "/droidslator2/droidslator2.zip";
		DB_IDIOM_NAME_BASIC = DB_PATH + "/droidslator2/Idioms.db";
		DB_IDIOM_NAME_HIGH_BEGINNING = DB_PATH + "/droidslator2/High Beginning.db";
		DB_IRREGULAR_VERBS = DB_PATH + "/droidslator2/irregular.db";
		VOICE_PATH = DB_PATH + "/Voice";
		DB_IDIOM_NAME_HIGH_INTERMEDIATE = DB_PATH + "/droidslator2/High Intermediate.db";
		DB_IDIOM_NAME_LOW_INTERMEDIATE = DB_PATH + "/droidslator2/Low Intermediate.db";
		
		Log.i("cm", DB_PATH);
	}
	/**
	 * Returns the value under key, or "" when getString throws for any reason. That covers a
	 * missing key and a null jObject, whose NullPointerException is caught as well, so callers
	 * never get null from this method.
	 */
	public static String checkJSONNoValue(JSONObject jObject, String key) {
		String temp = "";
		try {
			temp = jObject.getString(key);
		} catch (Exception e) {

		}
		return temp;
	}

	public static String TAG_FEED_ID = "id";
	public static String TAG_FEED_TOTAL = "count_total";
	public static String TAG_FEED_TITLE = "title";
	public static String TAG_FEED_DESCRIPTION = "description";
	public static String TAG_FEED_RELEASE_DATE = "date";
	public static String TAG_FEED_LINK_URL = "full_page_link";
	public static String TAG_FEED_IMAGE_LINK = "image_link";
	public static String TAG_FEED_VIEWED_COUNT = "viewed_count";
	public static String TAG_FEED_PERCENT = "percen";
	public static String TAG_FEED_VOCAB = "vocab";

	public static String TAG_BOOKMARK_ID = "bookmark_id";
	public static String TAG_BOOKMARK_TOTAL = "bookmark_total";
	public static String TAG_BOOKMARK_CODE = "bookmark_code";
	public static String TAG_BOOKMARK_THUMBNAIL = "bookmark_thumbnail";
	public static String TAG_BOOKMARK_PRICE = "bookmark_price";

	public static String TAG_BOOKMARK_PURCHASE_FULL_SET = "TAG_BOOKMARK_PURCHASE_FULL_SET";

	public static String BOOKMAKR_TESTMODE = "BOOKMAKR_TESTMODE";

	// Returns the days left until the stored expiry date; on first call stores an expiry 90 days ahead.
	public static long getProgrammeHasExpired(Context context) {
		// Yields "" when no expiry date has been stored, because getPrefData defaults to "".
		String trial = getPrefData("PROGRAMME_EXPIRE", context);
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.setTime(new Date());
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long dayRemaining = 0;
		
		// On the first call, stores today's date plus 90 days in "yyyy-MM-dd" form and reports 90
		// without computing a difference.
		if (trial.equals("")){
			calendarNow.add(Calendar.DATE, 90);
			setPreData("PROGRAMME_EXPIRE", dateFormatter.format(calendarNow.getTime()),context);
			dayRemaining = 90;
		}else{
			
			// Splitting "yyyy-MM-dd" on "-" gives [year, month, day]. One is subtracted from the
			// month because Calendar months start at 0.
			String[] trialDate = trial.split("-");
			// This starts from the current instant, so it keeps the current time of day and only
			// its date fields are replaced. For an expiry ten days ahead, the difference is 10 ×
			// 86400000 ms, which divides to exactly 10.
			Calendar calendarLastExpire = Calendar.getInstance();
			calendarLastExpire.set(Calendar.DATE, Integer.parseInt(trialDate[2]));
			calendarLastExpire.set(Calendar.MONTH, Integer.parseInt(trialDate[1])-1);
			calendarLastExpire.set(Calendar.YEAR, Integer.parseInt(trialDate[0]));
			// Integer division truncates toward zero. An expiry of today or earlier gives diffd of
			// zero or less, and dayRemaining then stays 0.
			long diffd = (calendarLastExpire.getTimeInMillis() - calendarNow
					.getTimeInMillis()) / (86400 * 1000);
			
			if (diffd > 0)
				dayRemaining = diffd;
		}
		
		return dayRemaining;
		
	}

	/**
	 * Returns "" for a missing key, so callers test the result with equals("") rather than against
	 * null.
	 */
	public static String getPrefData(String key, Context context) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		String chk = appSharedPrefs.getString(key, "");
		return chk;
	}
	
	public static String getPrefData(String key, String defaultValue, Context context) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		String chk = appSharedPrefs.getString(key, defaultValue);
		return chk;
	}

	/**
	 * SharedPreferences.getBoolean throws ClassCastException when the key holds a non-boolean
	 * value. In that case the catch overwrites the key with false and returns false, so the next
	 * read succeeds.
	 */
	public static boolean getPrefBoolean(String key, Context context) {
		try {
			appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
					Context.MODE_PRIVATE);

			boolean b = appSharedPrefs.getBoolean(key, false);
		return b;
			} catch (Exception e) {
				setPreBoolean(key, false,context);
			}
		return false;

	}
	
	/**
	 * Same recovery as above, but a bad stored value is replaced by defaultValue, and defaultValue
	 * is returned.
	 */
	public static boolean getPrefBoolean(String key, boolean defaultValue,Context context) {
		try {
			appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
					Context.MODE_PRIVATE);
			
			boolean b = appSharedPrefs.getBoolean(key, defaultValue);
			return b;
		} catch (Exception e) {
			setPreBoolean(key, defaultValue,context);
		}
		return defaultValue;
		
	}

	/**
	 * commit writes synchronously and returns whether it succeeded; that result is ignored here.
	 */
	public static void setPreBoolean(String key ,boolean value,Context context) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

	/**
	 * A stored value of another type makes getInt throw. The key is then rewritten to defVal, and
	 * defVal is returned.
	 */
	public static int getPrefInt(String key,int defVal, Context context) {
		try {
			appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
					Context.MODE_PRIVATE);

			int b = appSharedPrefs.getInt(key, defVal);
		return b;
			} catch (Exception e) {
				setPreInt(key, defVal,context);
			}
		return defVal;

	}


	public static void setPreInt(String key ,int value,Context context) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}

	public static void setPreData(String key ,String value,Context context) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	/**
	 * Stores the count under arrayName + "_size" and each element under arrayName followed by its
	 * index. Saving ["x", "y"] as "words" writes words_size=2, words0="x" and words1="y", all in
	 * one commit.
	 */
	public static void setPreDataArray(Context context, ArrayList<String> array, String arrayName) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
	    prefsEditor = appSharedPrefs.edit();
	    prefsEditor.putInt(arrayName + "_size", array.size());
	    for(int i=0; i<array.size(); i++){
	    	prefsEditor.remove(arrayName + i);
	        prefsEditor.putString(arrayName + i, array.get(i));
	        
	    }
	    prefsEditor.commit();
	}

	/**
	 * Reads indices 0 to size-1 in order, so the list comes back in the order it was saved. An
	 * index with no stored entry adds null, and an unknown arrayName gives an empty list.
	 */
	public static ArrayList<String> getPrefDataArray(Context context, String arrayName) {  
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
	    int size = appSharedPrefs.getInt(arrayName + "_size", 0);
	    ArrayList<String> array = new ArrayList<String>();  
	    for(int i=0; i<size; i++){
	        array.add(appSharedPrefs.getString(arrayName + i, null));
	    }
	    return array;
	}

	/**
	 * Removes indices up to the stored count, then sets the count to 0, so getPrefDataArray
	 * afterwards returns an empty list.
	 */
	public static void setPreDataArrayDelete(Context context, String arrayName) {
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
	    prefsEditor = appSharedPrefs.edit();
	    int size = appSharedPrefs.getInt(arrayName + "_size", 0);
	    for(int i=0;i<size;i++)
	    	prefsEditor.remove(arrayName + i);

	    prefsEditor.putInt(arrayName + "_size", 0);
	    prefsEditor.commit();
	}

	/**
	 * Keeps a list as one string joined by ";". Adding "c" to a stored "a;b" stores "a;b;c". When
	 * nothing is stored yet, the value alone is saved with leading and trailing ";" stripped.
	 */
	public static void addPreArray(Context context, String arrayName, String value) {
		String status = "";
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
		status = appSharedPrefs.getString(arrayName, "");

		if(!status.equals("")){
			if(status.contains(value)){
				return;
			}
			else{
				status += ";" + value;
			}
			// Collapsing ";;" and stripping ";" at both ends keeps the stored string in the form
			// "a;b;c", which removeItemInPreArray relies on.
			status = status.replaceAll(";;", ";");
			String result = StringUtils.removeEnd(StringUtils.removeStart(status, ";"), ";");
			prefsEditor = appSharedPrefs.edit();
			prefsEditor.putString(arrayName, result);
			prefsEditor.commit();
		}
		else{
			String result = StringUtils.removeEnd(StringUtils.removeStart(value.replaceAll(";;", ";"), ";"), ";");
			prefsEditor = appSharedPrefs.edit();
			prefsEditor.putString(arrayName, result);
			prefsEditor.commit();
		}
	}

	/**
	 * Removes the entries that are exactly value, taken as plain text. Removing "b" from "a;b;c"
	 * first yields ";a;c;", and the clean-up then drops stray or doubled ";".
	 */
	public static void removeItemInPreArray(Context context, String arrayName, String value) {
		String status = "";
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
		status = appSharedPrefs.getString(arrayName, "");

		// Wrapping the string in ";" lets the first and last entries match as whole tokens, like
		// the middle ones. Removing "a" from "a;b" gives ";a;b;", then ";b;", and finally "b".
		status = (";" + status + ";").replace(";" + value + ";", ";");
		status = status.replaceAll(";;", ";");
		String result = StringUtils.removeEnd(StringUtils.removeStart(status, ";"), ";");
		prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString(arrayName, result);
		prefsEditor.commit();

	}

	/**
	 * Returns the raw ";"-joined string as addPreArray stored it, or "" when nothing is stored;
	 * splitting it is left to the caller.
	 */
	public static String getPreArray(Context context, String arrayName) {
		String status = "";
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
		status = appSharedPrefs.getString(arrayName, "");

		return status;
	}

	/**
	 * Tests against the same ";"-joined string that addPreArray and removeItemInPreArray maintain.
	 */
	public static boolean containInPreArray(Context context, String arrayName, String value) {
		String status = "";
		appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,Context.MODE_PRIVATE);
		status = appSharedPrefs.getString(arrayName, "");

		return status.contains(value);
	}

	/**
	 * Reads the whole list, inserts value at index 0, and rewrites the list, so the newest entry
	 * comes first. Duplicates are kept.
	 */
	public static void addStringArrayPref(Context context, String key, String value) {
		ArrayList<String> oldValues = getStringArrayPref(context, key);
		oldValues.add(0, value);
		setStringArrayPref(context,key,oldValues);
	}

	/**
	 * Writes to the default preferences file rather than APP_SHARED_PREFS, so a key used here does
	 * not clash with the same key in the other helpers. The list is stored as JSON array text, and
	 * an empty list stores null, which SharedPreferences treats as removing the key.
	 */
	public static void setStringArrayPref(Context context, String key,ArrayList<String> values) {  
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		JSONArray a = new JSONArray();  
		for (int i = 0; i < values.size(); i++) {  
			a.put(values.get(i));  
		}   
		if (!values.isEmpty()) {   
			editor.putString(key, a.toString());   
		} else {   
			editor.putString(key, null);   
		}   
		editor.commit();    
	} 

	/**
	 * A missing key gives an empty list. Malformed text makes the JSONArray constructor throw
	 * before any element is added, so the result is also empty after the stack trace is printed.
	 */
	public static ArrayList<String> getStringArrayPref(Context context, String key) {  
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString(key, null);   
		ArrayList<String> urls = new ArrayList<String>();  
		if (json != null) {   
			try {    
				JSONArray a = new JSONArray(json);    
				for (int i = 0; i < a.length(); i++) {     
					String url = a.optString(i);     
					urls.add(url);    
				}    
			} catch (JSONException e) {     
				e.printStackTrace();    
			}   
		}   
		return urls;  
	} 

	public static List<String> historyWordsList;
	public static List<String> searchTopWordsList;

	public static ChatMainBean chatGeneralInfoBn_friendToProfile;
	public static final String CHAT_ALL_MODE_KEY = "CHAT_ALL_MODE_KEY";
	public static final String CHAT_FRIEND_MODE_KEY = "CHAT_FRIEND_MODE_KEY";

	/**
	 * Reads f line by line and re-adds '\n' after each line, because readLine strips line
	 * terminators. The collected text is sent to the log. An IOException ends reading early, and
	 * whatever was read up to that point is still logged.
	 */
	public static String readBookmarkFile(File f) {
		StringBuilder file_content_string_builder = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String temp;
			while ((temp = br.readLine()) != null) {
				file_content_string_builder.append(temp);
				file_content_string_builder.append('\n');
			}
		} catch (IOException e) {

		}

		CMLog.log("dictbundle", file_content_string_builder.toString());

		return "";
	}

	public static final String FB_ID_KEY = "FB_ID_KEY";
	public static final String FB_EMAIL_KEY = "FB_EMAIL_KEY";
	public static final String FB_NAME_KEY = "FB_NAME_KEY";

	public static final String KEY_PRACTICE = "KEY_PRACTICE";
	public static final String KEY_PUSH = "KEY_PUSH";
	public static final String KEY_PERMISSION_EMAIL = "KEY_PERMISSION_EMAIL";

	public static final String IS_HOME_SHORTCUT_CREATED = "IS_HOME_SHORTCUT_CREATED";

	/**
	 * Holds 0 until assigned, since static int fields start at zero.
	 */
	public static int mIsInterstitialsShownYet;

	public static final String CHAT_PREF = "1";
	public static final String KEY_DBCALVER = "versionDB";
	public static final String KEY_MY_STICKER = "MySticker";
	public static final String KEY_MY_STICKER_TAG = "MyStickerTag";
	public static final String KEY_MY_STICKER_HISTORY = "MyStickerHistory";
	public static String likeMsgID = "";


	//SMS Chat Items
	public static final int ITEM_CHAT_SMS_DATE_HEADER = 0;
	/**
	 * Item codes run from 0 to 18 with no gaps, so they can index an array of 19 view types
	 * directly.
	 */
	public static final int ITEM_CHAT_SMS_MINE_AUDIO  = 1;
	public static final int ITEM_CHAT_SMS_MINE_CALL_REQUEST  = 2;
	public static final int ITEM_CHAT_SMS_MINE_IMAGE  = 3;
	public static final int ITEM_CHAT_SMS_MINE_MESSAGE  = 4;
	public static final int ITEM_CHAT_SMS_MINE_STICKER  = 5;
	public static final int ITEM_CHAT_SMS_MINE_YOUTUBE  = 6;
	public static final int ITEM_CHAT_SMS_OTHER_AUDIO  = 7;
	public static final int ITEM_CHAT_SMS_OTHER_CALL_REQUEST  = 8;
	public static final int ITEM_CHAT_SMS_OTHER_IMAGE  = 9;
	public static final int ITEM_CHAT_SMS_OTHER_MESSAGE  = 10;
	public static final int ITEM_CHAT_SMS_OTHER_STICKER  = 11;
	public static final int ITEM_CHAT_SMS_OTHER_YOUTUBE  = 12;
	public static final int ITEM_CHAT_SMS_MINE_ACCEPT  = 13;
	public static final int ITEM_CHAT_SMS_OTHER_ACCEPT  = 14;
	public static final int ITEM_CHAT_SMS_MINE_DENY  = 15;
	public static final int ITEM_CHAT_SMS_OTHER_DENY  = 16;
	public static final int ITEM_CHAT_SMS_MINE_CHARGER  = 17;
	public static final int ITEM_CHAT_SMS_OTHER_CHARGER  = 18;


	/**
	 * Not rebuilt by setDBPathFolder, unlike the other path fields.
	 */
	public static String DB_CHAT;


}
