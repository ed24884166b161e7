// Stand-in for Google Play services' analytics Tracker (not served here): every hit is dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
