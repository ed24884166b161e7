package com.lanvenix.droidslator.dictbundle;

/**
 * The help page (drawer item "Help") in the in-app browser.
 */
public class HelpActivity extends WebViewActivity {

	private static final String HELP_URL = "https://help.example/help.php";

	@Override
	protected String getLink() {
		return HELP_URL;
	}
}
