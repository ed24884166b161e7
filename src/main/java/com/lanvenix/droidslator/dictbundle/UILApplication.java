/*
 * Application object that prepares shared app state once per process. onCreate overrides the SERIF
 * typeface with a bundled font, sets the database path through GlobalVariable, has CMAssetBundle
 * create the sticker data and copy cmmsgv2.db, and initializes the Universal Image Loader
 * singleton. It also offers per-name Google Analytics trackers, a lazily created chat database
 * adapter, image display options and helpers that hide the soft keyboard around starting an
 * activity.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import androidx.multidex.MultiDexApplication;

import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;
import com.lanvenix.util.TypefaceUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.HashMap;

public class UILApplication extends MultiDexApplication {

    public static int mTotalCount = 500;
    
    public static boolean isCopyToTranslateOn = true;
    
    private CMAssetBundle cmBundle;
    
    private DBChatAdapter mDBChatAdapter;

    private ImageLoader mImageLoader;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    public


    static final String DIR_NAME_IMAGE_CACHE = "cmthaidict_image_cache";

    private DisplayImageOptions mImageDisplayDefaultOptions;
    private DisplayImageOptions.Builder image_opts_builder;

    private DisplayImageOptions mImageDisplayRoundedOptions;
    private DisplayImageOptions.Builder image_opts_rounded_builder;

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so that two concurrent callers cannot create two trackers for one name. Each
     * name gets its own Tracker, but all are built from the same global_tracker XML, and auto
     * activity reporting is enabled again whenever a new one is created.
     */
    synchronized public Tracker getTracker(TrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {


            GoogleAnalytics analytics = GoogleAnalytics
                    .getInstance(UILApplication.this);
            Tracker t = analytics.newTracker(R.xml.global_tracker);

            analytics.enableAutoActivityReports(UILApplication.this);

            mTrackers.put(trackerName, t);

        }

        return mTrackers.get(trackerName);
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    @Override
    public void onCreate() {
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/kanit_light.ttf");
        super.onCreate();

        GlobalVariable.setDBPathFolder(getApplicationContext());

        // cmBundle is set only here, so the block runs once per process, and the sticker data is
        // created before the database copy.
        if (cmBundle == null) {

        	// Create a sticker data in Android/data/.../sticker
        	cmBundle = new CMAssetBundle();
        	cmBundle.createSticker(UILApplication.this);
        	
            cmBundle.copyToData("files", "cmmsgv2.db", UILApplication.this);
        }
        // Configures the ImageLoader singleton with MD5 file naming and a LIFO queue;
        // getImageLoader works on this same singleton.
        initImageLoader(getApplicationContext());
    }

    public void startActivtyWithHideKeyboardFirst(final Intent _intent,
                                                  final Activity _activity, int delay) {

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread; the start then runs there after delay
        // milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                InputMethodManager imm = (InputMethodManager) _activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() returns null when no view has focus; the resulting exception
                // is swallowed so the activity still starts.
                try {
                    imm.hideSoftInputFromWindow(_activity.getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                }
                _activity.startActivity(_intent);
            }
        }, delay);
    }

    public void hideKeySoftKeyboard(Activity _activity) {
        try {
            InputMethodManager imm = (InputMethodManager) _activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_activity.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void startActivtyForResultWithHideKeyboardFirst(final Intent _intent,
                                                           final Activity _activity, int delay, final int requestCode) {
        // Unlike the method above, the keyboard is hidden at once, when a view has focus; with
        // none there is no keyboard to hide, and the start is still scheduled.
        InputMethodManager imm = (InputMethodManager) _activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (_activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(_activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                _activity.startActivityForResult(_intent, requestCode);
            }
        }, delay);
    }

    public DBChatAdapter getChatDBAdapter() {
        // Created on first use with the application context and reused afterwards; the null check
        // is not synchronized.
        if (mDBChatAdapter == null) {
            mDBChatAdapter = new DBChatAdapter(getApplicationContext());
        }
        return mDBChatAdapter;
    }

    /**
     * Get best cache directory for storing image cache
     *
     * @param context
     * @param directoryName
     * @return new or existed directory for storing
     */
    public static File getBestCacheDir(Context context, String directoryName) {
        // Prefers a subfolder of the external cache directory and creates it if needed. It falls
        // back to the same name under the internal cache when external storage is unavailable or
        // mkdirs fails, and that fallback folder is returned without being created here.
        File appCacheDir = null;
        File externalCacheDir = EnvironmentAccessor.getExternalCacheDir(context);
        if (externalCacheDir != null && externalCacheDir.isDirectory()) {
            appCacheDir = new File(externalCacheDir, directoryName);
        }
        if (appCacheDir == null || (!appCacheDir.isDirectory() && !appCacheDir.mkdirs())) {
            appCacheDir = new File(context.getCacheDir(), directoryName);
        }
        return appCacheDir;
    }

    public DisplayImageOptions getImageRoundedOption(int default_image_id, int width) {
        // The builder is created only while no options exist yet. Later calls reconfigure that
        // same builder and build new options, so each result reflects the latest default_image_id
        // and width.
        if (mImageDisplayRoundedOptions == null) {
            image_opts_rounded_builder = new DisplayImageOptions.Builder();
        }
        // The string "circle" is passed to the image downloader as its extra for every load that
        // uses these options.
        image_opts_rounded_builder.extraForDownloader("circle");
        image_opts_rounded_builder.resetViewBeforeLoading(true);
        image_opts_rounded_builder.cacheInMemory();
        image_opts_rounded_builder.cacheOnDisc();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory but
        // dropping alpha.
        image_opts_rounded_builder.bitmapConfig(Bitmap.Config.RGB_565);
        image_opts_rounded_builder.resetViewBeforeLoading();
        image_opts_rounded_builder.showStubImage(default_image_id);
        image_opts_rounded_builder.showImageForEmptyUri(default_image_id);
        image_opts_rounded_builder.displayer(new RoundedBitmapDisplayer(width));
        image_opts_rounded_builder.showImageOnFail(default_image_id);
        mImageDisplayRoundedOptions = image_opts_rounded_builder.build();
        return mImageDisplayRoundedOptions;

    }

    public DisplayImageOptions getImageDefaultOption(int default_image_id) {
        // Same reuse pattern as getImageRoundedOption but with its own builder, so the rounded
        // displayer and the downloader extra never leak into these options.
        if (mImageDisplayDefaultOptions == null) {
            image_opts_builder = new DisplayImageOptions.Builder();
        }
        image_opts_builder.resetViewBeforeLoading(true);
        image_opts_builder.cacheInMemory();
        image_opts_builder.cacheOnDisc();
        image_opts_builder.bitmapConfig(Bitmap.Config.RGB_565);

        image_opts_builder.resetViewBeforeLoading();
        image_opts_builder.showStubImage(default_image_id);
        image_opts_builder.showImageForEmptyUri(default_image_id);
        image_opts_builder.showImageOnFail(default_image_id);
        mImageDisplayDefaultOptions = image_opts_builder.build();
        return mImageDisplayDefaultOptions;
    }

    public ImageLoader getImageLoader() {

        // Returns the first loader built; later calls never reconfigure it.
        if (mImageLoader != null) {
            return mImageLoader;
        }

        File cacheDir = getBestCacheDir(this, DIR_NAME_IMAGE_CACHE);
        ImageLoader _imageLoader = ImageLoader.getInstance();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                this);

        // Eight download threads, a memory cache from ImageMemoryCache(40), and an unlimited disc
        // cache in the best cache folder, with file names from URLFileNameGenerator.
        builder.threadPoolSize(8);
        builder.memoryCache(new ImageMemoryCache(40));
        builder.discCache(new UnlimitedDiskCache(cacheDir, null,
                new URLFileNameGenerator()));
        _imageLoader.init(builder.build());
        mImageLoader = _imageLoader;
        return mImageLoader;
    }

    public static void initImageLoader(Context context) {

        // NORM_PRIORITY - 2 is thread priority 3, below normal work. LIFO loads the most recently
        // requested images first, and only one size per image URI is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);

    }

}
