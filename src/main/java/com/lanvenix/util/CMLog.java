/*
 * Sends log messages to one android.util.Log method chosen by a global level.
 */
package com.lanvenix.util;

import android.util.Log;

public class CMLog {

	/**
	 * Public and mutable, so it can be changed at run time; the default 3 is INFO.
	 */
	public static int LOGLEVEL = 3; // change log level

	public final static int HIDE = 0;
	public final static int WARN = 1;
	public final static int DEBUG = 2;
	public final static int INFO = 3;
	public final static int VERBOSE = 4;
	public final static int ERROR = 5;

	/**
	 * Logs the message at the level selected by LOGLEVEL.
	 */
	public static void log(String tag, String message) {

		// The level selects a single method rather than a threshold: WARN writes only warnings and
		// INFO only info. HIDE, ERROR and any unknown value write nothing.
		switch (CMLog.LOGLEVEL) {
		case CMLog.HIDE:
			break;
		case CMLog.ERROR:
			break;
		case CMLog.WARN:
			Log.w(tag, message);
			break;
		case CMLog.INFO:
			Log.i(tag, message);
			break;
		case CMLog.DEBUG:
			Log.d(tag, message);
			break;
		case CMLog.VERBOSE:
			Log.v(tag, message);
			break;
		default:
			break;
		}
	}
}
