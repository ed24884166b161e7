package com.lanvenix.droidslator.dictbundle;

import android.content.Context;

import java.io.File;

/**
 * Access to the storage folders of the platform, in one place.
 */
public class EnvironmentAccessor {

    // The application's cache folder on external storage, or null when that storage is not mounted.
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
