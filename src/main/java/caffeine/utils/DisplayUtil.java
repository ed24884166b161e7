package caffeine.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and orientation tests.
 */
public class DisplayUtil {

	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** Orientation of ContextUtil.CONTEXT, which must be set first. */
	public static boolean isLandscape() {
		return ContextUtil.CONTEXT.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
