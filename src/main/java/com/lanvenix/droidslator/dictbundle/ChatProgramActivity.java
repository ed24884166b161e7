/*
 * Lists programme entries from a profile feed and opens selected pages in an embedded WebView.
 * onCreate loads the feed through FeedParser and fills the list with a ChatProgramAdapter;
 * openWebView shows a page over the list with JavaScript enabled and finishes the activity when
 * the page navigates to a registration close URL. backClick either hides the WebView or finishes,
 * depending on _registerStatus.
 */
package com.lanvenix.droidslator.dictbundle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.ChatProgramAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatProgramActivity extends CMBaseActivity {
	
	private WebView mWebView;
	private ListView mProgramListView;
	private ProgressBar mChatProcessbarIcon;
	// For tablet UI support
	private ImageView back_button;
	private TextView mHeaderText;
	private RelativeLayout header;

	public String mSelectedUrl;
	public String mYourFbUserID;
	private ChatProgramAdapter mAdapterProgram;
	private String _registerStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_program_detail);
		bindWidgets();
		prepareForTablets();

		setWidgetListener();
		imageLoader = getCMApplication().getImageLoader();
		// Resets the shared programme list each time the activity is created.
		GlobalVariable.programArray = new ArrayList<>();
		
		mYourFbUserID = GlobalVariable.getPrefData("FB_ID_KEY", getApplicationContext());
		// The programme (general info) fills the list.
		FeedParser.feedProfile(this, new OnProfileServiceListener() {
			public void onReceivedResult(JSONObject result) {
				// A null feed result leaves the list without an adapter.
				if (result != null)
					mProgramListView.setAdapter(mAdapterProgram = new ChatProgramAdapter(result, ChatProgramActivity.this));
			}
		});
	}
	
	private void bindWidgets() {
		header = (RelativeLayout) findViewById(R.id.header);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		back_button = (ImageView) findViewById(R.id.back_button);
		mChatProcessbarIcon = (ProgressBar) findViewById(R.id.chatProcessbarIcon);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgramListView = (ListView) findViewById(R.id.programListView);
	}

	private void prepareForTablets() {
		// If Your Device is Tablet.
		if (DisplayUtil.isTablet(this)) {

			// Layout params are in pixels, so these tablet sizes are fixed pixel values, while the
			// header text below uses sp.
			header.getLayoutParams().height = 120;
			
			back_button.getLayoutParams().width = 90;
			
			mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
	}
	
	public void openWebView(String mURLS) {

		// The progress bar stays until onPageFinished hides it.
		mChatProcessbarIcon.setVisibility(View.VISIBLE);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setVisibility(View.VISIBLE);

		// Cache and history are cleared before every load, so each opened page starts fresh.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(mURLS);

		mWebView.setWebViewClient(new WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPageStarted(WebView view, String url,	Bitmap favicon) {
				// Reaching the close URL prefix stops that load, shows a completion toast and ends
				// the activity.
				if (url.startsWith("https://app.vendor.example/student/webview_close")) {
					view.stopLoading();
					CustomToast.makeText(ChatProgramActivity.this,"Registration is complete, please re-open myClass again.", "1");
					finish();
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mChatProcessbarIcon.setVisibility(View.GONE);		}
		});
	}

	private void setWidgetListener() {		
	}

	public void backClick(View v) {
		// With no status or an inactive one, back always finishes; otherwise a visible WebView is
		// hidden first, revealing the list, and the next back finishes.
		if (_registerStatus==null||_registerStatus.equals("inactive")) {
			finish();
		} else {
			if (mWebView.getVisibility() == View.VISIBLE) {
				mWebView.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
	}
}
