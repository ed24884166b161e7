package com.lanvenix.droidslator.dictbundle;

public class PUSH_Configuration {
	static final String BASE_URL = "https://push.example/uat/feed";

	public static final String REGISTER_PATH = "/push_MWAFeed_AND/register_AND.php?";
	public static final String UNREGISTER_PATH = "/push_MWAFeed_AND/unregister_AND.php?";

	/**
	 * Google API project id registered to use GCM.
	 */
	static final String SENDER_ID = "YOUR_SENDER_ID";

}
