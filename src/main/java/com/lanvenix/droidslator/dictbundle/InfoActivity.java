/*
 * Loads a fixed web page into a WebView with built-in zoom. A non-cancelable "Loading ..." dialog
 * stays up until a page finishes loading. The WebView is then made visible only if VoiceTranslator
 * reports the device online.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;

public class InfoActivity extends Activity {
	private WebView webViewInfo;
	private final String CMwebpage = "https://vendor.example/biz/index.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		bindWidgets();

		WebSettings settings = webViewInfo.getSettings();
		settings.setBuiltInZoomControls(true);

		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading ...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The client is installed before loadUrl so that the first page load reports its finish
		// here. The dialog is dismissed on every finished page, including redirects.
		webViewInfo.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();

				if (VoiceTranslator.isOnline(getApplicationContext())) {
					webViewInfo.setVisibility(View.VISIBLE);
				}
			}

		});
		webViewInfo.loadUrl(CMwebpage);

	}

	private void bindWidgets() {
		webViewInfo = (WebView) findViewById(R.id.webViewInfo);
	}

}
