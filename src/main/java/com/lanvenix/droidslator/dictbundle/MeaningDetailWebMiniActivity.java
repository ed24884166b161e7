package com.lanvenix.droidslator.dictbundle;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small web page for one word: the static searchURL, set by the caller before it starts this
 * screen, followed by the "words" extra. The header shows the word and its "translate" extra.
 */
public class MeaningDetailWebMiniActivity extends CMBaseActivity {

	public static String searchURL = "http://dict.longdo.com/mobile.php?search=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meaning_detail_web);

		String words = getIntent().getStringExtra("words");
		String translate = getIntent().getStringExtra("translate");
		((TextView) findViewById(R.id.headerText)).setText(translate == null || translate.equals("") ? words : words + " : " + translate);
		findViewById(R.id.speaker_button).setVisibility(View.GONE);
		findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ProgressBar progress = (ProgressBar) findViewById(R.id.ProcessbarIcon);
		WebView webView = (WebView) findViewById(R.id.webViewMeaning);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progress.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(searchURL + words);
	}
}
