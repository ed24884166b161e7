/*
 * Lists sticker image files in pages of four, either from the history kept in the MyStickerHistory
 * preference or from one pack folder's *_icon.png files, and hands a tapped sticker to the
 * StickerCallBack. The constructor fills itemList once, getCount turns its size into a page count,
 * and getView decodes up to four downscaled bitmaps for each page. sendSticker reports the chosen
 * file, moves it to the front of the comma-separated history and, when this adapter shows history,
 * rebuilds itemList from the new history. Both the constructor and sendSticker pick the storage
 * root by comparing GlobalVariable.DB_PATH with the mounted-state constant.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.StickerCallBack;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import java.io.File;
import java.util.ArrayList;

public class StickerChatAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private String mID;
    private StickerCallBack delegate;
    /**
     * Holds full file paths; page p covers indices p*4 to p*4+3.
     */
    private ArrayList<String> itemList;

    public StickerChatAdapter(Context context, String id, StickerCallBack aDelegate) {

        mInflater = LayoutInflater.from(context);
        mContext = context;
        mID = id;
        itemList = new ArrayList<String>();
        delegate = aDelegate;

        File mediaStorageDir = null;
        // DB_PATH is compared against the mounted-state constant; on a match the sticker folder
        // sits under the storage root, otherwise the app cache directory is used.
        if (GlobalVariable.DB_PATH.equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
        } else {
            mediaStorageDir = mContext.getCacheDir();
        }

        // "0" and "history" both select the history list; any other id names a pack folder under
        // the storage root.
        if (mID.equals("0") || mID.equals("history")) {
            String data = GlobalVariable.getPrefData("MyStickerHistory", mContext);
            // An empty preference lists nothing; split would give one empty name, the folder path.
            String[] dataList = data.equals("") ? new String[0] : data.split(",");
            for (String file_name : dataList) {

                // History entries are paths relative to the storage root, in the form
                // pack02/sticker/08_icon.png, so the root is prefixed here.
                File file = new File(mediaStorageDir.getPath() + "/" + file_name);
                itemList.add(file.getPath());

            }
        } else {
            File dir = new File(mediaStorageDir.getPath() + "/" + mID + "/" + "sticker");
            // listFiles returns null when the folder is missing or cannot be read, which leaves
            // the list empty.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only icon images are listed, in whatever order listFiles returns them; no
                    // sorting is done.
                    if (file.getName().contains("_icon.png")) {
                        itemList.add(file.getPath());
                    }
                }
            }
        }

    }

    @Override
    public int getCount() {
        // Rounds up to whole pages: 9 stickers give 9 / 4 = 2 full pages plus 1 for the remainder,
        // so 3 pages; 8 give exactly 2.
        int x = itemList.size();
        x = x / 4;
        int y = itemList.size();
        if ((y % 4) != 0) {
            x++;
        }

        return x;
    }

    @Override
    public Object getItem(int arg0) {

        return null;// only page show

    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    static class ViewHolder {
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        /**
         * The page this view is bound to now, rewritten on every getView call and read by the
         * click listeners.
         */
        int position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        final ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.page_stickershow, null);
            holder = new ViewHolder();

            holder.imageView1 = (ImageView) convertView
                    .findViewById(R.id.img1);
            holder.imageView2 = (ImageView) convertView
                    .findViewById(R.id.img2);
            holder.imageView3 = (ImageView) convertView
                    .findViewById(R.id.img3);
            holder.imageView4 = (ImageView) convertView
                    .findViewById(R.id.img4);

            convertView.setTag(holder);

            // Listeners read the page the view shows now from the holder, as a recycled view is
            // bound to another page.
            holder.imageView1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Slot one of a page maps to its first index; on page 2 that is 2 * 4 = 8, and
                    // the other slots add 1 to 3.
                    int indexFile = (holder.position * 4);
                    sendSticker(indexFile);

                }
            });
            holder.imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexFile = (holder.position * 4) + 1;
                    sendSticker(indexFile);
                }
            });
            holder.imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexFile = (holder.position * 4) + 2;
                    sendSticker(indexFile);
                }
            });
            holder.imageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int indexFile = (holder.position * 4) + 3;
                    sendSticker(indexFile);
                }
            });

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set after both branches, so new and recycled views alike record their current page
        // before any tap.
        holder.position = position;

        try {

            // Clearing first keeps a recycled page from showing the previous page's stickers in
            // slots this page leaves empty.
            holder.imageView1.setImageBitmap(null);
            holder.imageView2.setImageBitmap(null);
            holder.imageView3.setImageBitmap(null);
            holder.imageView4.setImageBitmap(null);

            int showPicWidth = (int) mContext.getResources().getDimension(R.dimen.sticker_shown_width);
            int showPicHeight = (int) mContext.getResources().getDimension(R.dimen.sticker_shown_height);
            // Index of the page's first sticker; page 2 starts at 8.
            int chkMultiple = (position * 4);

            // The first slot needs no bound check, as the rounding in getCount never reports a
            // page without its first item.
            Bitmap bitmap = decodeSampledBitmapFromUri(itemList.get(chkMultiple), showPicWidth, showPicHeight);
            holder.imageView1.setImageBitmap(bitmap);

            // A slot past the end of the list stays blank and is disabled, so its click listener
            // does not fire.
            if ((chkMultiple + 1) < itemList.size()) {
                Bitmap bitmap2 = decodeSampledBitmapFromUri(itemList.get((chkMultiple + 1)), showPicWidth, showPicHeight);
                holder.imageView2.setImageBitmap(bitmap2);
                holder.imageView2.setEnabled(true);
            } else {
                holder.imageView2.setEnabled(false);
            }


            if ((chkMultiple + 2) < itemList.size()) {
                Bitmap bitmap3 = decodeSampledBitmapFromUri(itemList.get((chkMultiple + 2)), showPicWidth, showPicHeight);
                holder.imageView3.setImageBitmap(bitmap3);
                holder.imageView3.setEnabled(true);
            } else {
                holder.imageView3.setEnabled(false);
            }


            if ((chkMultiple + 3) < itemList.size()) {
                Bitmap bitmap4 = decodeSampledBitmapFromUri(itemList.get((chkMultiple + 3)), showPicWidth, showPicHeight);
                holder.imageView4.setImageBitmap(bitmap4);
                holder.imageView4.setEnabled(true);
            } else {
                holder.imageView4.setEnabled(false);
            }

        } catch (Exception e) {

            // A decode failure is only logged; the slots filled before it keep their images.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Called with an index into itemList from a slot's click listener.
     */
    public void sendSticker(int index) {
        try {
            String chooseFile = itemList.get(index);

            String[] dirName = chooseFile.split("/");
            // Splitting a path ending in pack02/sticker/08_icon.png gives namePackage "pack02"
            // (third from the end) and imageFile "08_icon.png", so the callback receives
            // "pack02/08.png".
            String namePackage = dirName[dirName.length - 3];
            String imageFile = dirName[dirName.length - 1];
            // // pack02/sticker/08_icon.png
            String serverFile = namePackage + "/" + "sticker" + "/" + imageFile;
            String sendToServerFile = imageFile.replace("_icon.png", ".png");

            delegate.sendSticker(namePackage + "/" + sendToServerFile);

            // The history stores the relative icon path, the same form the constructor prefixes
            // with the storage root.
            String msgHistory = serverFile;

            // Update Preferences
            String oldData = GlobalVariable.getPrefData("MyStickerHistory", mContext);

            String prefix = "";
            // A comma is needed only when older entries follow the new one.
            if (oldData.equals("")) {
            } else {
                prefix = ",";
            }

            // Earlier copies of the entry are cut out together with a neighbouring comma so it
            // ends up first: old "b,a,c" with "a" chosen becomes "b,c", then "a,b,c".
            oldData = oldData.replace(("," + msgHistory), "");
            oldData = oldData.replace((msgHistory + ","), "");
            if (!oldData.equals("")) {
                msgHistory = msgHistory + prefix + oldData;
            }

            GlobalVariable.setPreData("MyStickerHistory", msgHistory, mContext);

            if (this.mID.equals("0") || this.mID.equals("history")) {

                notifyDataSetChanged();
            }

            // Update View
            if (mID.equals("0") || mID.equals("history")) {
                File mediaStorageDir = null;
                if (GlobalVariable.DB_PATH.equals(Environment.MEDIA_MOUNTED)) {
                    mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.lanvenix.droidslator.dictbundle/sticker");
                } else {
                    mediaStorageDir = mContext.getCacheDir();
                }
                String data = msgHistory;
                // The list is rebuilt from the new history, so the sent sticker moves to the first
                // slot of page 0.
                itemList.clear();
                String[] dataList = data.split(",");
                for (String file_name : dataList) {

                    File file = new File(mediaStorageDir.getPath() + "/" + file_name);
                    itemList.add(file.getPath());

                }
                notifyDataSetChanged();
            }
        } catch (Exception localException) {
        }
    }

    public Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);


        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass returns a bitmap scaled down by inSampleSize, or null when the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns 1 when the image already fits the requested size, otherwise a rounded ratio taken
     * from one side.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A 400 by 200 image with 100 by 100 requested takes the height branch, round(200 / 100) =
        // 2; a 200 by 400 image takes the width, also 2, so the shorter side sets the factor.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }
}
