/*
 * Copies files packaged as app assets onto device storage. copyAssetFile writes one asset to a
 * given path and replaces an existing file only when asked. copyToData puts a database asset under
 * either an external app folder or the cache directory, depending on GlobalVariable.DB_PATH, and
 * records its full path in GlobalVariable.DB_CHAT. createSticker seeds three numbered sticker
 * folders with normal and focus icons. Copy failures in the first two show a warning dialog
 * through altDialog, while sticker failures are only printed.
 */
package com.lanvenix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CMAssetBundle {

    // copy resource to sdcard
    public void copyAssetFile(String path, String source, String dest, boolean isUpdate, Context context) {
        // Creates the folder named by path, with any missing parents, before the copy.
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();

        File f = new File(dest);
        // Copies when dest is absent or isUpdate asks for a refresh; the old file is deleted
        // first, so the new bytes replace it completely.
        if (!f.exists() || isUpdate) {
            if (f.exists())
                f.delete();
            try {
                InputStream is = context.getAssets().open(source);
                OutputStream os = new FileOutputStream(dest);
                byte[] buff = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop copies chunks of at most 1024
                // bytes until a non-positive count.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                is.close();
                os.close();
            } catch (Exception e) {
                String txtTitle = "Warning !!";
                String txtAlert = context.getString(R.string.sdcard_content);

                // altDialog swallows its own failures, so a failed copy is reported only by the
                // dialog and the stack trace and never throws out of this method.
                altDialog(txtTitle, txtAlert, context);

                e.printStackTrace();
            }
        }
    }

    // copy resource to data folder
    public void copyToData(String folderName, String dbName, Context context) {

        File file;
        // Only the exact value mounted selects the external app folder; any other value uses the
        // app's cache directory.
        if (GlobalVariable.DB_PATH.equals("mounted")) {
            file = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lanvenix.droidslator.dictbundle/" + folderName);
        } else {
            file = context.getCacheDir();
        }

        if (!file.exists())
            file.mkdirs();

        // The resolved path is published globally before copying, so other code reads the database
        // from this location even if the copy then fails.
        GlobalVariable.DB_CHAT = file.getPath() + "/" + dbName;

        File f = new File(GlobalVariable.DB_CHAT);

        String checkPref = GlobalVariable.getPrefData("ChatPref", context);

        // The asset is copied when the file is missing or the ChatPref flag is not 1, for example
        // on first run or after preferences are cleared. Setting the flag to 1 after a complete
        // copy keeps later calls from overwriting the database.
        if (!f.exists() || !"1".equals(checkPref)) {
            // Executes this code on first application start

            try {
                InputStream is = context.getAssets().open(dbName);
                OutputStream os = new FileOutputStream(GlobalVariable.DB_CHAT);
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                is.close();
                os.close();

                // Change pref application to TRUE
                GlobalVariable.setPreData("ChatPref", "1", context);

            } catch (Exception e) {

                String title = "Warning !!";
                String message = context.getString(R.string.sdcard_content);

                altDialog(title, message, context);

            }
        }
    }

    /**
     * Builds sticker folders 1, 2 and 3 under the same base that DB_PATH selects in copyToData;
     * each gets icon_normal.png and icon_focus.png copied from its numbered assets.
     */
    public void createSticker(Context context) {

        File file;
        if (GlobalVariable.DB_PATH.equals("mounted")) {
            file = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
        } else {
            file = context.getCacheDir();
        }
        File file1 = new File(file.getPath() + "/1");
        File file2 = new File(file.getPath() + "/2");
        File file3 = new File(file.getPath() + "/3");

        // Runs only when the first pack's folder is absent. If a copy fails partway, the folder
        // already exists, so later calls do not fill it in.
        if (!file1.exists()) {
            file.mkdirs();
            file1.mkdirs();
            file2.mkdirs();
            file3.mkdirs();

            try {
                String dest_normal_1 = file1.getPath() + "/icon_normal.png";
                InputStream is = context.getAssets().open("sticker_icon_normal1.png");
                OutputStream os = new FileOutputStream(dest_normal_1);
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                is.close();
                os.close();

                String dest_normal_2 = file2.getPath() + "/icon_normal.png";
                InputStream is1 = context.getAssets().open("sticker_icon_normal2.png");
                OutputStream os1 = new FileOutputStream(dest_normal_2);
                byte[] buff1 = new byte[1024];
                int len1;
                while ((len1 = is1.read(buff1)) > 0) {
                    os1.write(buff1, 0, len1);
                }
                is1.close();
                os1.close();

                String dest_normal_3 = file3.getPath() + "/icon_normal.png";
                InputStream is2 = context.getAssets().open("sticker_icon_normal3.png");
                OutputStream os2 = new FileOutputStream(dest_normal_3);
                byte[] buff2 = new byte[1024];
                int len2;
                while ((len2 = is2.read(buff2)) > 0) {
                    os2.write(buff2, 0, len2);
                }
                is2.close();
                os2.close();

                String dest_focus_1 = file1.getPath() + "/icon_focus.png";
                InputStream is3 = context.getAssets().open("sticker_icon_focus1.png");
                OutputStream os3 = new FileOutputStream(dest_focus_1);
                byte[] buff3 = new byte[1024];
                int len3;
                while ((len3 = is3.read(buff3)) > 0) {
                    os3.write(buff3, 0, len3);
                }
                is3.close();
                os3.close();

                String dest_focus_2 = file2.getPath() + "/icon_focus.png";
                InputStream is4 = context.getAssets().open("sticker_icon_focus2.png");
                OutputStream os4 = new FileOutputStream(dest_focus_2);
                byte[] buff4 = new byte[1024];
                int len4;
                while ((len4 = is4.read(buff4)) > 0) {
                    os4.write(buff4, 0, len4);
                }
                is4.close();
                os4.close();

                String dest_focus_3 = file3.getPath() + "/icon_focus.png";
                InputStream is5 = context.getAssets().open("sticker_icon_focus3.png");
                OutputStream os5 = new FileOutputStream(dest_focus_3);
                byte[] buff5 = new byte[1024];
                int len5;
                while ((len5 = is5.read(buff5)) > 0) {
                    os5.write(buff5, 0, len5);
                }
                is5.close();
                os5.close();

                // Written only after all six icons have copied without an exception.
                GlobalVariable.setPreData("MySticker", "history,1,2,3", context);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog alert
     */
    public void altDialog(String title, String message, Context context) {

        final String txtOK = "OK";

        // Any failure while building or showing the dialog, such as a context that cannot host a
        // window, is ignored.
        try {
            AlertDialog.Builder adb = new AlertDialog.Builder(context);
            adb.setTitle(title);
            // Since setCancelable(false) blocks back-press dismissal, OK is the user's only way
            // out, and its handler does nothing beyond the default close.
            adb.setMessage(message).setCancelable(false).setPositiveButton(txtOK, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }

            });
            AlertDialog myAlert = adb.create();
            myAlert.show();
        } catch (Exception e) {
        }

    }
}
