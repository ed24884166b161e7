/*
 * Shows a JavaScript-enabled WebView behind a progress dialog that cannot be cancelled. The dialog
 * closes when a page finishes loading, and the WebView is made visible only if
 * VoiceTranslator.isOnline reports a connection at that moment.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;

public class TestActivity extends Activity {

	private static WebView webViewTest;
	private TextView headerText;

	private final String examlink = "https://dictionary.example/cmimport_dictionary/android/examination.php";
	
	private String client_os;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		setData();
		bindWidgets();
		
		webViewTest.getSettings().setJavaScriptEnabled(true);
		
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Loading ...");
        progress.setCancelable(false);
        // Not cancelable, so onPageFinished is the only place that dismisses it.
        progress.show();
        
		webViewTest.setWebViewClient(new WebViewClient() {
			@Override 
			public void onPageFinished(WebView view, String url) {
			    super.onPageFinished(view, url);
			    progress.dismiss();
				// When offline, the WebView keeps the visibility set by the layout.
				if(VoiceTranslator.isOnline(TestActivity.this)) {
					webViewTest.setVisibility(View.VISIBLE);
				}
			}
		});
		webViewTest.loadUrl(examlink);
	}
	
	private void bindWidgets() {
		webViewTest = (WebView) findViewById(R.id.webViewTest);
		headerText = (TextView) findViewById(R.id.headerText);
	}

	private void setData() {
		client_os = Build.VERSION.RELEASE + "";
		
	}

}
