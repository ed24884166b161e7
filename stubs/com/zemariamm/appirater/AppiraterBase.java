// Stand-in for appirater's AppiraterBase (not served here): the Activity base class, without the rate-this-app prompt.
package com.zemariamm.appirater;

import android.app.Activity;

public class AppiraterBase extends Activity {
}
