/*
 * Sends Google Analytics hits through the application's APP_TRACKER: either a screen view under a
 * given name, or an event with category general, action clicked and a caller-chosen label. Both
 * methods cast the activity's Application to UILApplication, so they work only inside that
 * application class.
 */
package com.lanvenix.google.analytics;

import android.app.Activity;

import com.lanvenix.droidslator.dictbundle.UILApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CMGoogleAnalytics {

	public static void reportScreen(Activity activity, String screenName) {
		// Get tracker.
		Tracker t = ((UILApplication) activity.getApplication()).getTracker(UILApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(screenName);
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	public static void reportClickGeneral(Activity activity, String label) {
		Tracker t = ((UILApplication) activity.getApplication()).getTracker(UILApplication.TrackerName.APP_TRACKER);
		// Uses the same tracker as reportScreen but sets no screen name; only the label varies
		// between calls.
		t.send(new HitBuilders.EventBuilder().setCategory("general").setAction("clicked").setLabel(label).build());
	}
}
