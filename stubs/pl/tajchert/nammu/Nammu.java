// Stand-in for Nammu (not served here): asks the platform for runtime permissions and reports the answer to the callback.
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Matches each answer to its callback by a request code counted up from 100. A refusal stays
 * listed until a later grant of the same permission removes it. A result with no waiting callback
 * is dropped.
 */
public class Nammu {

    private static final Map<Integer, PermissionCallback> pending = new HashMap<Integer, PermissionCallback>();
    private static final ArrayList<String> ignored = new ArrayList<String>();
    private static int nextRequestCode = 100;

    /** Nothing to set up: requests and refusals are kept in memory. */
    public static void init(Context context) {
    }

    public static boolean hasPermission(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Grants at once when all are held; otherwise asks for the missing ones. */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.permissionGranted();
            return;
        }
        int requestCode = nextRequestCode++;
        pending.put(requestCode, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                ignored.remove(permissions[i]);
            } else {
                granted = false;
                if (!ignored.contains(permissions[i])) {
                    ignored.add(permissions[i]);
                }
            }
        }
        if (granted) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    /** The permissions that were refused. */
    public static ArrayList<String> getIgnoredPermissions() {
        return new ArrayList<String>(ignored);
    }
}
