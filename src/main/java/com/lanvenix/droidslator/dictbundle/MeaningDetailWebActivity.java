/*
 * Shows the meaning of the words string passed in the launching intent inside a WebView. A URL is
 * loaded directly. Any other text is sent to the web dictionary at longDoUrl on a worker thread,
 * and the result comes back to the UI thread to be shown as HTML. A GoogleDictionaryAPI lookup
 * runs alongside, and its meaning is passed to CMAddDatabaseUtil.sendVocab. When the dictionary
 * reports no match, the Google meaning is shown as formatted HTML instead. The speaker button
 * reads the header aloud in English or Thai, and most listener callbacks have empty bodies.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.util.OnTranslationUtilList;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.util.CMAddDatabaseUtil;
import com.lanvenix.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeaningDetailWebActivity extends Activity implements 
		OnTTSOnline,
		OnTranslationUtilList, OnUseTTSOffline,
		OnAddDatabaseServiceListener {
	
	protected static final String tag = "MeaningDetailsFromWebActivity";
	private static final String longDoUrl = "http://dict.longdo.com/mobile.php?search=";

	private TextView headerText;
	private String words;
	public static final int TEXT_TO_SPEECH_INPUT_REQUEST_CODE = 1;
	public static final int TEXT_TO_SPEECH_OUTPUT_REQUEST_CODE = 2;
	private WebView mWebView;
	private RelativeLayout header;
	private ImageView menu_button;
	private ProgressBar mProcessbarIcon;
	private FrameLayout mFrameLayoutLine;
	private ImageView speakBtn;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meaning_detail_web);

		// Requires the intent to carry extras; getExtras returns null otherwise, and this line
		// throws.
		words = getIntent().getExtras().getString("words");
		bindWidgets();

		prepareForTablets();

		setWidgetListener();
		
		QuickDictWidget.setup(this, "", true);
		headerText.setText(words);

		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // use cache, else network
		mWebView.getSettings().setAppCacheEnabled(true); // enable caching
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		
		// The progress bar stays visible until onPageFinished swaps it for the divider line.
		mProcessbarIcon.setVisibility(View.VISIBLE);
		mFrameLayoutLine.setVisibility(View.GONE);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
					mProcessbarIcon.setVisibility(View.GONE);
					mFrameLayoutLine.setVisibility(View.VISIBLE);
					// The WebView is made visible only when the device is online; otherwise it
					// keeps its layout visibility.
					if (VoiceTranslator.isOnline(getApplicationContext()))
						mWebView.setVisibility(View.VISIBLE);
			}
		});
		
		if (StringUtil.isURL(words)) {
			String url = words.replaceAll("http://www.", "");
			mWebView.loadUrl("http://www." + url);
		} else {
			// Created on the UI thread, so runnables posted to it run there, where the WebView may
			// be touched.
			final Handler _handler = new Handler();
			new Thread(new Runnable() {
				public void run() {
					try {
						// The lookup runs on this worker thread, which keeps the call off the UI
						// thread; any exception ends the thread with nothing shown.
						final String result = ServerHandler.loadInfo(longDoUrl + words);
						_handler.post(new Runnable() {
							private Bundle mResultGoogle;
							private String categoryString;
							private String sourceOfTranslation;
							private String meaningString;

							@Override
							public void run() {
								// A null result loads nothing, so onPageFinished does not fire and
								// the progress bar stays visible.
								if (result == null) return;
								// This marker text is how the dictionary page reports that it
								// found no match.
								if (!result.contains("word not found in any database")) {
									mWebView.loadData(result, "text/html; charset=UTF-8",
											null);
									// The Google meaning is fetched even when the page was found,
									// here only so that it can be passed to sendVocab.
									mResultGoogle = GoogleDictionaryAPI.translateByGoogle(words, MeaningDetailWebActivity.this);
									if (mResultGoogle != null) {
										categoryString = mResultGoogle.get("cat").toString().toUpperCase();
										meaningString = mResultGoogle.get("meaning").toString();
										sourceOfTranslation = mResultGoogle.get("source").toString();
										 CMAddDatabaseUtil.sendVocab(sourceOfTranslation, words,
										 meaningString, categoryString, "", "", MeaningDetailWebActivity.this, MeaningDetailWebActivity.this);
									}
									
								} else {
									// not in the web dictionary: show the Google translation instead
									mResultGoogle = GoogleDictionaryAPI.translateByGoogle(words, MeaningDetailWebActivity.this);
									if (mResultGoogle != null) {
										categoryString = mResultGoogle.get("cat").toString().toUpperCase();
										meaningString = mResultGoogle.get("meaning").toString();
										sourceOfTranslation = mResultGoogle.get("source").toString();
										 CMAddDatabaseUtil.sendVocab(sourceOfTranslation, words,
										 meaningString, categoryString, "", "", MeaningDetailWebActivity.this, MeaningDetailWebActivity.this);
										
										// htmlEncode escapes the word, category and meaning so
										// characters like < and & appear as text. String.valueOf
										// turns a null into the text null. For example, a cat
										// value of noun is shown as [NOUN.].
										String html = "<b><font size=\"5\"  color=#62982F>"+TextUtils.htmlEncode(String.valueOf(words))+"</b></font> "
												+ "<font size=\"4\" color=#DB6A06>[" + TextUtils.htmlEncode(String.valueOf(categoryString)) + ".] </font> "
												+ "<font size=\"4\"color=#c3000000>"+TextUtils.htmlEncode(String.valueOf(meaningString))+"</font><br>";
										mWebView.loadData(html, "text/html; charset=UTF-8",
												null);

									} else {
										// Without a Google result, the dictionary's own page is
										// shown after all.
										mWebView.loadData(result, "text/html; charset=UTF-8",
												null);
									}
								}
							}
						});
					} catch (Exception e) {
					}

				}
			}).start();
		}

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickDictWidget.clearInflater();
    }

    private void bindWidgets() {
		mWebView = (WebView) findViewById(R.id.webViewMeaning);
		headerText = (TextView) findViewById(R.id.headerText);
		menu_button = (ImageView) findViewById(R.id.menu_button);
		header = (RelativeLayout) findViewById(R.id.header);
		mProcessbarIcon = (ProgressBar) findViewById(R.id.ProcessbarIcon);
		mFrameLayoutLine = (FrameLayout) findViewById(R.id.FrameLayoutLine);
		speakBtn = (ImageView) findViewById(R.id.speaker_button);
	}

	private void setWidgetListener() {
		menu_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		speakBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speakIt();
			}
		});
	}

	public void speakIt() {
		// Picks the voice from the first character only: a letter, digit, period or space selects
		// en and anything else selects th, so hello is spoken in English. Line breaks become
		// spaces before speaking.
		if (headerText.getText().toString().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
			VoiceTranslator.voiceCachingV2( headerText.getText().toString().replaceAll("\n", " ") , "en", this, this, this);
		} else {
			VoiceTranslator.voiceCachingV2( headerText.getText().toString().replaceAll("\n", " ") , "th", this, this, this);
		}
		
	}

	// RESPONSIVE UI -- {FOR TABLETS}
	private void prepareForTablets() {
		// On tablets the header height and both button widths are set to 90 pixels, since layout
		// params are in pixels, and the title to 32sp.
		if (DisplayUtil.isTablet(this)) {
			
			int initValue = 90;
			header.getLayoutParams().height = initValue;

			menu_button.getLayoutParams().width = initValue;
			speakBtn.getLayoutParams().width = initValue;
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		}
	}

	

   
   

	@Override
	public void onReceivedHumanTranslationResult(JSONObject object) {

	}

	@Override
	public void onReceivedAddDatabaseResult(JSONObject object) {

	}

	@Override
	public void onOnlineTTSPlayFinished() {

	}

	@Override
	public void onReceivedHumanTranslationFeedResult(JSONArray array) {

	}

	@Override
	public void onReceivedHumanTranslationPayCreditResult(JSONObject object) {

	}

	@Override
	public void onUseTTSOffline() {

	}

	boolean _isTTSOnline;
	@Override
	public void onReceivedAddVocabResult(String result) {
		// Any add-vocab reply hides the progress bar, even if the page is still loading.
		mProcessbarIcon.setVisibility(View.GONE);

	}
}
