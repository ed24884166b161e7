/*
 * Opens a shopping page in a JavaScript-enabled WebView by POSTing the stored "FB_ID_KEY" value as
 * form data. A progress dialog stays up until the first page finishes loading. Load errors show
 * both a toast and an alert. The back key and the back button both finish the activity.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.apache.http.util.EncodingUtils;

public class ShoppingServiceActivity extends CMBaseActivity {

	private WebView webview;
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_service);
		setWidgetListener();

		webview = (WebView) findViewById(R.id.webView_tutor);
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		final AlertDialog alertDialog = new AlertDialog.Builder(ShoppingServiceActivity.this).create();
		// The dialog is shown before any load starts and is dismissed in onPageFinished only if it
		// is still showing.
		progressBar = ProgressDialog.show(ShoppingServiceActivity.this, "Tutor", "Loading...");
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView instead of an outside browser. Returning
				// true tells the WebView that the URL was handled.
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				CustomToast.makeText(ShoppingServiceActivity.this, "Error" + description, "");
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				// The OK handler adds nothing; the alert's own button handling closes it.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});

		String fbId = GlobalVariable.getPrefData("FB_ID_KEY", this);
		// These two reads are made but their results are not kept.
		GlobalVariable.getPrefData("FB_EMAIL_KEY", this);
		GlobalVariable.getPrefData("FB_NAME_KEY", this);

		// If the key has no stored value, %s formats null as the text "null", giving "fb_id=null".
		// The value is not URL-encoded.
		final String postData = String.format("fb_id=%s", fbId);

		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setDisplayZoomControls(true);
		// postUrl sends the body bytes as the POST payload, encoded here as UTF-8.
		webview.postUrl("https://shop.example/pro/messaging/shopping.php?dummy=1234", EncodingUtils.getBytes(postData, "UTF-8"));
		// Passing true also clears the WebView's disk cache, not just its memory cache.
		webview.clearCache(true);

	}

	private void setWidgetListener() {

	}

	private void backDialog() {
		finish();
	}

	public void backClick(View v) {
		backDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// finish is called first; the key event is then still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backDialog();
		}

		return super.onKeyDown(keyCode, event);
	}
}
