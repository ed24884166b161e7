/*
 * Shows one sticker pack and downloads it. The pack is FeedChatParser's sticker bean (set by the
 * store list), or, when that is null, is fetched by the "id" extra (from the chat's pack bar).
 * A download writes the files of the server's list under <sticker dir>/<id>/ (icon_normal.png,
 * icon_focus.png, sticker/NN_icon.png, NN.png), where the pack bar and the sticker pages read
 * them, and adds the id to the "MySticker" list. Packs other than "free" are for the pro version.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerDetailActivity extends Activity implements FeedChatParserCallBack {

    /**
     * The status FeedChatParser reports after downloadSticker; didFinishedChatFeeding reads any
     * other success status as the pack detail having loaded.
     */
    private static final int STATUS_DOWNLOADED = 5;

    private View loading, detailLayout;
    private Button downloadButton;
    private String id;
    private boolean isFree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_detail);
        loading = findViewById(R.id.loading);
        detailLayout = findViewById(R.id.detailLayout);
        downloadButton = (Button) findViewById(R.id.downloadButton);

        // A bean from the store list is shown at once; otherwise the detail is fetched by id and
        // arrives through didFinishedChatFeeding, which calls showDetail with the parser's bean.
        JSONObject sticker = FeedChatParser.getInstance().getStickerBean();
        if (sticker == null) {
            id = getIntent().getStringExtra("id");
            FeedChatParser.feedStickerDetail(this, this, id);
        } else {
            showDetail(sticker);
        }
    }

    /** The folder that StickerHorizontalLayout and StickerChatAdapter read the packs from. */
    private File getStickerDir() {
        // Writer and readers must agree on this folder: external storage when DB_PATH is
        // "mounted", the app cache otherwise.
        if (GlobalVariable.DB_PATH.equals("mounted")) {
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
        }
        return getCacheDir();
    }

    private void showDetail(JSONObject sticker) {
        try {
            // id is replaced by the bean's own id, so the folder check and the download use the
            // shown pack.
            id = sticker.getString("id");
            Picasso.with(this)
            .load(sticker.getString("base_url") + id + "/thumbnail.png?id=" + id + "&size=" + sticker.getString("size"))
            .into((ImageView) findViewById(R.id.sticker_imageView));
            ((TextView) findViewById(R.id.nameTextView)).setText(sticker.getString("title"));
            ((TextView) findViewById(R.id.ownerTextView)).setText(sticker.getString("creator"));

            TextView priceTextView = (TextView) findViewById(R.id.priceTextView);
            // isFree gates downloadClick; any type other than "free" needs the purchase flag.
            isFree = sticker.getString("type").equals("free");
            if (isFree) {
                priceTextView.setTextColor(Color.RED);
                priceTextView.setText("Free");
            } else {
                priceTextView.setTextColor(Color.BLUE);
                priceTextView.setText("Pro Version, Get This Free!");
            }
        } catch (JSONException e) {
            // Fields after the failing key stay unset, but the screen is still revealed below.
            e.printStackTrace();
        }
        // The pack's sticker subfolder existing is what marks it as already downloaded.
        if (new File(getStickerDir(), id + "/sticker").exists())
            showDownloaded();
        loading.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
    }

    private void showDownloaded() {
        downloadButton.setText("Downloaded");
        downloadButton.setEnabled(false);
    }

    public void downloadClick(View view) {
        if (!isFree && !GlobalVariable.getPrefData("purchase", this).equals("ACTIVE")) {
            new AlertDialog.Builder(this).setTitle("Pro Version")
                    .setMessage("This sticker is free in the Pro Version. Please upgrade to get it.")
                    .setNeutralButton(android.R.string.ok, null).show();
            return;
        }
        // Hidden again by saveStickers' UI step or by didFailedChatFeeding.
        Utils.showLoadingDialog(this);
        FeedChatParser.downloadSticker(this, this, id);
    }

    public void backClick(View view) {
        finish();
    }

    /** Writes each {name, url} of the download list under the pack's folder, off the UI thread. */
    private void saveStickers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failing file or preference step ends the loop and turns the result into the
                // failure dialog.
                boolean ok = true;
                try {
                    for (JSONObject file : FeedChatParser.getInstance().getStickers()) {
                        File out = new File(getStickerDir(), id + "/" + file.getString("name"));
                        // Creates <id>/ or <id>/sticker/ as the file name needs.
                        out.getParentFile().mkdirs();
                        InputStream is = new URL(file.getString("url")).openStream();
                        OutputStream os = new FileOutputStream(out);
                        Utils.CopyStream(is, os);
                        os.close();
                        is.close();
                    }
                    String packs = GlobalVariable.getPrefData(GlobalVariable.KEY_MY_STICKER, StickerDetailActivity.this);
                    // An empty list starts as "history", so the first pack "abc" gives
                    // "history,abc".
                    if (packs.equals(""))
                        packs = "history";
                    // Comma-wrapping both sides prevents partial matches: id "1" against
                    // "history,12" checks ",history,12," for ",1,", finds nothing and appends.
                    if (!("," + packs + ",").contains("," + id + ","))
                        GlobalVariable.setPreData(GlobalVariable.KEY_MY_STICKER, packs + "," + id, StickerDetailActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                // A final copy is needed because the UI runnable can only capture final locals.
                final boolean saved = ok;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.hideLoadingDialog(StickerDetailActivity.this);
                        // A failed write reuses the connection dialog, whose OK also closes this
                        // screen.
                        if (saved)
                            showDownloaded();
                        else
                            didFailedChatFeeding(FeedChatParser.STATUS_FEEDS_FAILED);
                    }
                });
            }
        }).start();
    }

    @Override
    public void didFinishedChatFeeding(int status) {
        // A download result saves the files; anything else means the detail fetch finished.
        if (status == STATUS_DOWNLOADED)
            saveStickers();
        else
            showDetail(FeedChatParser.getInstance().getStickerBean());
    }

    @Override
    public void didFailedChatFeeding(int status) {
        // Clears any loading dialog left by downloadClick before the warning appears.
        Utils.hideLoadingDialog(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        builder.setMessage("Connection failed. Please try again later.");
        builder.setCancelable(true);
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }
}
