/*
 * Shows a grid of videos loaded from a remote JSON feed, and lets the user play each one in the
 * YouTube app, share it, and bookmark it by title in stored preferences. onCreate binds the
 * widgets, picks the grid's column count, requests a banner unless the purchase preference is
 * "ACTIVE", registers a call listener, and calls updatePressed. updatePressed fetches the feed on
 * a worker thread into the static feedDataList, then creates or refreshes EfficientAdapter on the
 * main thread. The activity and the static adapter share state through static fields: the current
 * instance, the upgrade flag, the feed list, the playback start time and the video duration. When
 * the player returns, onActivityResult times the viewing and scores it as listening practice.
 */
package com.lanvenix.droidslator.dictbundle;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.util.AdmobUtil;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.util.CMAdmobUtil;
import com.lanvenix.util.CircleTransform;
import com.lanvenix.util.JsonUtil;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class YoutubeChannelActivity extends AppCompatActivity {

    /**
     * Set in onCreate from the "purchase" preference. It decides whether ads load, whether
     * bookmark filtering is allowed, and whether entries past position 3 can be played.
     */
    public static boolean isUpgradedVersion = false;
    /**
     * Replaced as a whole by updatePressed's worker thread and shrunk in place by
     * performBookmarkClicked. The adapter reads it for its count and row contents, so it must be
     * non-null before the grid asks for a count.
     */
    public static ArrayList<JSONObject> feedDataList;
    /**
     * Video length in seconds, written by getYoutubeInfo on a worker thread. It keeps its previous
     * value, initially 0, when a lookup fails.
     */
    protected static int practiceDuration;
    /**
     * The most recently created instance. The static adapter uses it to start activities, show
     * toasts and reach preferences.
     */
    public static YoutubeChannelActivity mContext;
    /**
     * Wall-clock milliseconds taken when the adapter launches the player; recordTimestamp
     * subtracts it from the current time.
     */
    private static long viewed_beginTime;
    private static ImageView bookmarkBtn;
    private AdView adView;
    private AdmobUtil admobUtil;
    private Toolbar toolbar;
    private TextView mTextHeader;
    private GridView gridView;
    private CallStateListener callStateListener;
    /**
     * Stays null until the first feed refresh fails on it; updatePressed's catch path then builds
     * it and attaches it to the grid.
     */
    private EfficientAdapter mEfficientAdapter;
    private TelephonyManager tm;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor only exists from API 21, hence this check and the NewApi suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.bluePrimaryDark));
        }

        setContentView(R.layout.goldtvchannel_list);
        mContext = this;

        // Read before createAdmob, because createAdmob skips the banner when this flag is true.
        isUpgradedVersion = GlobalVariable.getPrefData("purchase", this).equals("ACTIVE");

        bindWidgets();


        // Tablets get two columns in either orientation, while phones get two only in landscape.
        if (DisplayUtil.isTablet(this)) {
            gridView.setNumColumns(2);
            GlobalVariable.IS_FOR_TABLETS = true;
        } else {
            int columns = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1;
            gridView.setNumColumns(columns);
        }

        setWidgetsEventListener();

        createAdmob();
        admobUtil = new AdmobUtil();
        // admobUtil must exist before the user can press back, since onBackPressed calls it.
        admobUtil.showExitAds(this);


        // create call listener
        callStateListener = new CallStateListener();
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is removed in onDestroy, so the call state keeps being watched until the
        // activity is destroyed.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        // Starts the first feed load. Tagging the grid with the main title marks it as showing the
        // full list, which is the state onBookmakrBtnClicked checks.
        updatePressed();

        gridView.setTag(getString(R.string.bookmark_main_title_btn));
    }

    private void setWidgetsEventListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void createAdmob() {
        // The null check limits the request to one per instance, and upgraded users never get a
        // banner.
        if (adView == null && !isUpgradedVersion) {
            adView = (AdView) findViewById(R.id.adView);
            CMAdmobUtil.requestAdmob(adView, this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is requested after the default back handling has already started
        // finishing the activity.
        admobUtil.displayInterstitial(false, this);
    }

    /**
     * The grid's tag acts as a two-state toggle. The main title means the full list is showing, so
     * a click switches to the bookmark filter and the pressed icon. Any other tag restores the
     * normal icon and reloads the full feed. Users who have not upgraded get a toast and the
     * upgrade screen instead.
     */
    public void onBookmakrBtnClicked(MenuItem item) {
        if (isUpgradedVersion) {

            if (gridView.getTag().toString().contains(getString(R.string.bookmark_main_title_btn))) {
                gridView.setTag(getString(R.string.bookmark_all_title_btn));
                item.setIcon(R.drawable.show_bookmark_pressed);
                performBookmarkClicked();

            } else {
                item.setIcon(R.drawable.show_bookmark_normal);
                gridView.setTag(getString(R.string.bookmark_main_title_btn));
                updatePressed();
            }

        } else {
            Toast.makeText(mContext, mContext.getString(R.string.watch_on_youtube_bookmark), Toast.LENGTH_LONG)
                    .show();
            mContext.startActivity(new Intent(mContext, UpgradeActivity.class));
        }

    }

    /**
     * Drops feed entries whose title is not found in the stored bookmark string. The match uses
     * String.contains on that string, so a title that is part of a bookmarked title is also kept;
     * for example, a bookmark "Lesson 10" keeps an entry titled "Lesson 1".
     */
    public void performBookmarkClicked() {
        boolean changeFlag = false;

        try {
            // The loop runs up to the size of this copy, while removals shrink feedDataList
            // itself.
            ArrayList<JSONObject> tmp = (ArrayList<JSONObject>) feedDataList.clone();
            String bookmarks = GlobalVariable.getPreArray(mContext, "TV_BOOKMARK_KEY");

            for (int i = 0; i < tmp.size(); i++) {

                if (!bookmarks.contains(feedDataList.get(i).getString("title"))) {
                    feedDataList.remove(i);
                    changeFlag = true;
                }
            }

            // Whenever at least one entry was removed, the toggle handler is called again with no
            // menu item.
            if (changeFlag == true)
                onBookmakrBtnClicked(null);

            mEfficientAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // retry after the list was changed while filtering
            if (changeFlag == true)
                performBookmarkClicked();
        }

    }

    /**
     * Does nothing but show a toast when offline. Otherwise the download runs on a new thread, and
     * the result is handed back through a Handler so the adapter is only touched on the UI thread.
     */
    public void updatePressed() {
        if (Utils.isOnline(mContext)) {

            // The Handler binds to the calling thread's looper, so this method must be called from
            // the main thread for the post below to reach the UI.
            final Handler mHandler = new Handler();

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Assigns a new list reference; the adapter picks it up on the next
                    // notifyDataSetChanged, since it reads the static field on each call.
                    feedDataList = JsonUtil.getContent2("https://feed.example/youtubeFeed.php?token=YOUR_API_TOKEN");

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // On the first load the adapter is still null, so this throws and
                                // the catch builds the adapter and sets it on the grid. Later
                                // loads only refresh it.
                                mEfficientAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // This already runs on the main thread, so runOnUiThread executes
                                // the block straight away.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mEfficientAdapter = new EfficientAdapter(YoutubeChannelActivity.this);
                                        gridView.setAdapter(mEfficientAdapter);
                                        mEfficientAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });

                }
            });

            thread.start();

        } else {
            Toast.makeText(this, "Connection failed", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The toolbar setup only runs when the layout contains a toolbar. The grid and bookmark image
     * lookups always run, and setTag below fails if bookmarkBtn is missing.
     */
    private void bindWidgets() {

        // header
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextHeader = (TextView) findViewById(R.id.text_header);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_nav_btn_back);
            toolbar.setBackgroundColor(getResources().getColor(R.color.bluePrimary));
            mTextHeader.setText(getString(R.string.title_activity_channel));
        }

        gridView = (GridView) findViewById(R.id.youtubeGridView);
        bookmarkBtn = (ImageView) findViewById(R.id.bookmarkBtn);
        bookmarkBtn.setTag(getString(R.string.bookmark_main_title_btn));

    }

    /**
     * Finishes the screen as soon as the phone starts ringing; other call states are ignored.
     */
    private class CallStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {

                // Incoming call
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    break;
            }
        }
    }

    /**
     * Turns the time since viewed_beginTime into whole seconds and records it only when it is at
     * least one second and under practiceDuration plus 30. For example, with practiceDuration 120,
     * returning after 95 s records 95, while returning after 200 s records nothing because 200 is
     * not below 150. Under one second rounds down to 0 and is also skipped.
     */
    private void recordTimestamp() {


        long Viewed_timeSpanMillis = System.currentTimeMillis() - viewed_beginTime;
        int Viewed_timeSpanSecond = (int) (Viewed_timeSpanMillis / 1000);

        /**
         * count the view if it lasted no longer than the video plus 30 extra seconds
         */
        if (Viewed_timeSpanSecond > 0 && Viewed_timeSpanSecond < practiceDuration + 2 * 15) {
            // updatePractice
            LearningDataAdapter.updatePractice_score("PRACTICE_LISTEN", (int) Viewed_timeSpanMillis / 1000);
        }

    }

    /**
     * Fetches the video's metadata on a worker thread and stores its "duration" field in
     * practiceDuration. Nothing waits for this thread, and any failure is swallowed, leaving the
     * previous value.
     */
    protected static void getYoutubeInfo(final String youtubeID) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    String data = ServerHandler
                            .loadInfo("http://gdata.youtube.com/feeds/api/videos/" + youtubeID + "?v=2&alt=jsonc");

                    JSONObject json = new JSONObject(data);
                    JSONObject data_obj = json.getJSONObject("data");
                    // The duration arrives as a string and is parsed; a non-numeric value throws
                    // and is swallowed by the catch below.
                    practiceDuration = Integer.valueOf(data_obj.getString("duration"));
                } catch (Exception e) {
                }

            }
        });

        thread.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result delivered here triggers the practice timing, including request code 1 from
        // the player launch.
        recordTimestamp();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only orientation decides the column count here, two in landscape and one otherwise.
        gridView.setNumColumns((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_pin toggles the bookmark filter, and the toolbar's home arrow closes the screen.
        switch (id) {
            case R.id.action_pin:
                onBookmakrBtnClicked(item);
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested adapter, so it holds no implicit activity reference and reaches activity state
     * only through the static fields. The title, desc, image_link and youtubeID fields are scratch
     * values overwritten on each getView call. Rows are recycled through a ViewHolder kept as the
     * row view's tag.
     */
    private static class EfficientAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater mInflater;
        private String image_link;

        private String title;
        private String desc;
        private String youtubeID;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return feedDataList.size();
        }

        /**
         * Returns the position itself rather than the JSON entry.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Click listeners for the player icon are attached only when a row is first inflated.
            // They read the video ID and position from the view's tags, which getView rewrites on
            // every bind, so recycled rows still launch the right video.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.goldyoutubelist_content, null);

                holder = new ViewHolder();

                holder.titleTextView = (TextView) convertView.findViewById(R.id.ListViewDateTxt);
                holder.mYoutubeImageView = (ImageView) convertView.findViewById(R.id.YoutubeImageView);
                holder.mYoutubePlayer = (ImageView) convertView.findViewById(R.id.youtube_icon_player);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.ListViewDescTxt);
                holder.mWebViewBlock = convertView.findViewById(R.id.ListViewContentTxt_block);
                holder.mImageShare = (ImageView) convertView.findViewById(R.id.imageShare);
                holder.mImageBookmark = (ImageView) convertView.findViewById(R.id.imageBookmark);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.mYoutubePlayer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The position tag gates playback: positions 0 to 3 are free, and later
                        // ones need the upgrade.
                        if (((Integer) (view.getTag(R.id.youtube_icon_player)) > 3) && !isUpgradedVersion) {

                            mContext.startActivity(new Intent(mContext, UpgradeActivity.class));

                            Toast.makeText(mContext, "Watching this video requires to upgrade this app first",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        String data = ServerHandler.loadInfo(
                                                "http://gdata.youtube.com/feeds/api/videos/rkOgWrVbqS8?v=2&alt=jsonc");

                                        JSONObject json = new JSONObject(data);
                                        JSONObject data_obj = json.getJSONObject("data");
                                        String duration = data_obj.getString("duration");
                                    } catch (Exception e) {
                                    }

                                }
                            });

                            thread.start();

                            try {
                                // The plain tag holds the entry's "full_page_link" value, used as
                                // the video ID.
                                String youtubeID = view.getTag().toString();

                                // The duration lookup runs alongside the launch. Request code 1
                                // brings control back to onActivityResult, which times the
                                // viewing.
                                YoutubeChannelActivity.getYoutubeInfo(youtubeID);
                                Intent youtubeIntent = YouTubeIntents.createPlayVideoIntentWithOptions(mContext, youtubeID,
                                        false, false);
                                mContext.startActivityForResult(youtubeIntent, 1);

                                // Set only after the launch call returns. If building or starting
                                // the intent throws, this line is skipped.
                                viewed_beginTime = System.currentTimeMillis();

                            } catch (Exception e) {

                                // Fallback when the player intent fails: open the store listing
                                // through the market scheme first, then the web store page if no
                                // app handles that scheme.
                                try {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.google.android.youtube")));
                                } catch (ActivityNotFoundException anfe) {
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.youtube")));
                                }

                                Toast.makeText(mContext, "You have to install youtube app first", Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Any missing JSON key aborts the rest of this binding and is only logged, so parts of
            // a recycled row can keep the previous entry's content.
            try {
                title = feedDataList.get(position).getString("title");
                desc = feedDataList.get(position).getString("description");
                image_link = feedDataList.get(position).getString("image_link");

                // Loads the entry's image into a 100x100 circle with the given border colour,
                // showing the default icon while loading.
                Picasso.with(mContext)
                        .load(image_link)
                        .placeholder(R.drawable.default_image_icon)
                        .resize(100, 100)
                        .transform(new CircleTransform("#49B0C5"))
                        .into(holder.imageView1);

                // Both tags must be refreshed on each bind because the player click listener reads
                // them at click time.
                youtubeID = feedDataList.get(position).getString("full_page_link");
                holder.mYoutubePlayer.setTag(youtubeID);
                // position of the video, used to check whether an upgrade is required
                holder.mYoutubePlayer.setTag(R.id.youtube_icon_player, position);

                // The thumbnail URL is built by inserting the video ID into the path format.
                String url = String.format("http://img.youtube.com/vi/%s/hqdefault.jpg", youtubeID);

                Picasso.with(mContext)
                        .load(url)
                        .placeholder(R.drawable.default_image_icon)
                        .into(holder.mYoutubeImageView);

                holder.titleTextView.setText(title);
                holder.descriptionView.setText(desc);

                holder.mWebViewBlock.setTag(position);
                holder.mImageShare.setTag(position);

                // Non-upgraded users see an overlay and a replaced title on rows past index 3.
                // Both branches set visibility and colour explicitly, so a recycled row never
                // keeps the previous entry's overlay state.
                if (position > 3 && !isUpgradedVersion) {
                    holder.mWebViewBlock.setVisibility(View.VISIBLE);
                    holder.titleTextView.setText("Upgrade Required");
                    holder.titleTextView.setTextColor(0xC3000000);
                } else {
                    holder.titleTextView.setTextColor(0xC3000000);
                    holder.mWebViewBlock.setVisibility(View.GONE);
                }

                // The icon reflects whether this title is already stored under the bookmark key.
                if (GlobalVariable.containInPreArray(mContext, "TV_BOOKMARK_KEY", title))
                    holder.mImageBookmark.setImageResource(R.drawable.bookmark_pressed);
                else
                    holder.mImageBookmark.setImageResource(R.drawable.bookmark_normal);

                holder.mImageBookmark.setTag(title);
                // The adapter itself handles bookmark clicks; its onClick matches on the view id
                // and reads the title from this tag.
                holder.mImageBookmark.setOnClickListener(EfficientAdapter.this);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The share listener is replaced on every bind, and the position is read from the tag
            // at click time.
            holder.mImageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Integer pos = (Integer) view.getTag();
                        String title = feedDataList.get(pos).getString("title");
                        String desc = feedDataList.get(pos).getString("description");
                        String link = "http://www.youtube.com/watch?v=" + feedDataList.get(pos).getString("full_page_link");

                        String message = String.format("%s: %s - %s", title, desc, link);

                        Intent sharingIntent = new Intent();
                        sharingIntent.setAction(Intent.ACTION_SEND);

                        // The clipboard gets the title, description and download line, while the
                        // shared text carries the video link instead.
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        String downloadLink = "Free Download CMThaiDict at (https://download.example/app)";
                        String clipText = String.format("%s: %s - %s", title, desc, downloadLink);
                        ClipData clip = ClipData.newPlainText("label", clipText);
                        Toast.makeText(mContext.getApplicationContext(), "The description is added to ClipBoard", Toast.LENGTH_LONG).show();
                        clipboard.setPrimaryClip(clip);
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);// content
                        sharingIntent.setType("text/plain");
                        mContext.startActivity(Intent.createChooser(sharingIntent, "Message is copied into clipboard."));
                        Toast.makeText(mContext, "Message is copied into clipboard.", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }

                }
            });

            holder.mWebViewBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The tag is the row position. The overlay is only visible above position 3,
                    // so any click that reaches it passes this check and opens the upgrade screen.
                    if ((Integer) view.getTag() > 1) {
                        Toast.makeText(mContext, mContext.getString(R.string.watch_on_youtube_block),
                                Toast.LENGTH_LONG).show();
                        mContext.startActivity(new Intent(mContext, UpgradeActivity.class));
                    }

                }
            });
            return convertView;
        }

        /**
         * Toggles the bookmark: the title is removed if already stored and added otherwise. The
         * icon is swapped in place without refreshing the adapter.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.imageBookmark) {

                String title = (String) view.getTag();
                if (GlobalVariable.containInPreArray(mContext, "TV_BOOKMARK_KEY", title)) {
                    GlobalVariable.removeItemInPreArray(mContext, "TV_BOOKMARK_KEY", title);
                    ((ImageView) view).setImageResource(R.drawable.bookmark_normal);
                } else {
                    GlobalVariable.addPreArray(mContext, "TV_BOOKMARK_KEY", title);
                    ((ImageView) view).setImageResource(R.drawable.bookmark_pressed);
                }

            }
        }

        /**
         * Caches a row's subviews so they are looked up only once, when the row is inflated.
         */
        static class ViewHolder {
            ImageView imageView1;
            ImageView mYoutubeImageView;
            TextView titleTextView;
            TextView descriptionView;

            ImageView mYoutubePlayer;

            View mWebViewBlock;
            ImageView mImageShare;
            ImageView mImageBookmark;
        }
    }
}
