// Stand-in for the C2DM client library's C2DMessaging (not served here): the stored registration id.
package com.google.android.c2dm;

import android.content.Context;
import android.content.SharedPreferences;

public class C2DMessaging {

    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String KEY = "dm_registration";

    /** The stored registration id, "" when none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY, registrationId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }
}
