/*
 * Lazily loads two process-wide typefaces, normal and bold, which the custom views read straight
 * from its public static fields. Each field is filled once, by the first setup call that finds it
 * null. It is loaded from an asset font file, or from the system default faces when the device
 * name contains the checked substring.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

public class CMFontConfig {

    public static Typeface mCustomFontNormal;
    public static Typeface mCustomFontBold;

    public static void setup(Context context) {

        if (mCustomFontNormal == null) {

            if (!getDeviceName().contains("Nokia")) {
                mCustomFontNormal = Typeface.createFromAsset(context.getAssets(), "default_normal.ttf");
            } else {
                mCustomFontNormal = Typeface.DEFAULT;

            }

        }

        if (mCustomFontBold == null) {

            if (!getDeviceName().contains("Nokia")) {
                mCustomFontBold = Typeface.createFromAsset(context.getAssets(), "default_bold.ttf");
            } else {
                mCustomFontBold = Typeface.DEFAULT_BOLD;
            }

        }

    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For example, manufacturer "abc" with model "X1" gives "Abc X1". Model "abc X1" already
        // starts with the maker, so it also gives "Abc X1" without repeating it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String s) {
        // Null or empty input yields an empty string instead of throwing.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
