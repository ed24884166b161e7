package caffeine.utils;

import android.content.Context;

/**
 * Holds the application context for helpers that take none (set by the main screen).
 */
public class ContextUtil {
	public static Context CONTEXT;
}
