/*
 * Pages a learning list through static state in FeedParser: pageLearning, isCanLoadLearning and
 * learningBeanList. The scroll listener calls loadMore when the last row is visible, and loadMore
 * picks the guidelines, the offline backup or the online feed. didFinishedFeeding then stops
 * paging if nothing was added, advances the page and clears the busy state. The filter dialog
 * resets that state and starts again from page one. Opening a row starts a timer that
 * onActivityResult turns into seconds of reading practice.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

/**
 * E-learning articles: the learning feed (or the app's guide feed), a page at a time as the list
 * is scrolled to its end. The first page comes from the backup file unless a push announced new
 * articles; without a connection only the backup is shown. A row opens LearningDetailsActivity,
 * and the time spent there is credited as reading practice.
 */
public class LearningActivity extends AppCompatActivity implements FeedParserCallBack,
        AdapterView.OnItemClickListener {

    /**
     * Request code checked on return, so only returns from the details screen are credited.
     */
    private static final int REQUEST_READ = 1;

    private ListView learningListView;
    private LearningAdapter mAdapter;
    private ProgressBar mGoogleNow;
    private ImageView filterBtn;
    private Animation animRotate;

    /**
     * Blocks overlapping loads: loadMore sets it, and didFinishedFeeding clears it whatever type
     * arrives.
     */
    private boolean loadingMore = false;
    /**
     * True only until the first loadMore. It feeds feedLearning's first argument, together with
     * the new-articles flag.
     */
    private boolean isFirstLoading = true;
    private boolean isGuidelines = false;
    /**
     * Either "" or a query fragment such as "&searchtag=x", passed on to the online feed.
     */
    private String currentSearchTag = "";
    /**
     * List size before a request, compared afterwards to find a page that added nothing.
     */
    private int countBeforeLoad;
    private long read_beginTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.grayPrimaryDark));
        }
        // The paging state in FeedParser is static, so a new visit starts again from page 1.
        FeedParser.pageLearning = 1;
        FeedParser.isCanLoadLearning = true;
        FeedParser.learningBeanList.clear();
        setContentView(R.layout.activity_learning);

        bindWidgets();
        CMAdmobUtil.requestAdmob((AdView) findViewById(R.id.adView), this);
    }

    // The quick dictionary is static: this screen holds it only while it is in front, so that an
    // article opened over it gets its own.
    @Override
    protected void onResume() {
        super.onResume();
        QuickDictWidget.setup(this, "", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuickDictWidget.clearInflater();
    }

    private void bindWidgets() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_action_nav_btn_back);
        ((TextView) findViewById(R.id.text_header)).setText(getString(R.string.learning));

        mGoogleNow = (ProgressBar) findViewById(R.id.google_now);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        filterBtn = (ImageView) findViewById(R.id.reload_btn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        mAdapter = new LearningAdapter();
        learningListView = (ListView) findViewById(R.id.learningListView);
        learningListView.setAdapter(mAdapter);
        learningListView.setOnItemClickListener(this);
        // onScroll also runs on the first layout, which loads page 1.
        learningListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last row is on screen: with 10 rows and rows 4 to 9 visible, 4 +
                // 6 == 10. An empty list gives 0 + 0 == 0.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore
                        && FeedParser.isCanLoadLearning) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        loadingMore = true;
        countBeforeLoad = FeedParser.learningBeanList.size();
        // The spinning filter button marks a load in progress; didFinishedFeeding stops it.
        filterBtn.startAnimation(animRotate);
        // Guidelines are checked before connectivity, so the guide feed is requested even when
        // offline.
        if (isGuidelines) {
            FeedParser.feedGuidelines(this, this, countBeforeLoad > 0);
        } else if (!Utils.isOnline(this)) {
            FeedParser.feedLearningOffline(this, this);
        } else {
            boolean isThereNewArticles = GlobalVariable.getPrefBoolean(GlobalVariable.IS_THERE_NEW_ELEARNING, this);
            // First argument: on the first load with the flag unset it is true; with the flag set,
            // or on any later load, it is false.
            FeedParser.feedLearning(isFirstLoading && !isThereNewArticles, this, this, countBeforeLoad > 0, currentSearchTag);
            // The flag is cleared on every online request, so a pushed flag affects only the next
            // online load.
            GlobalVariable.setPreBoolean(GlobalVariable.IS_THERE_NEW_ELEARNING, false, this);
        }
        // Cleared on every path, offline and guidelines included.
        isFirstLoading = false;
    }

    /** Empties the list and loads page 1 of the chosen feed. */
    public void updateFeedLearning() {
        // Same reset as onCreate. The notify right after it drops the adapter's cached count to 0
        // before the list refills.
        FeedParser.pageLearning = 1;
        FeedParser.isCanLoadLearning = true;
        FeedParser.learningBeanList.clear();
        mAdapter.notifyDataSetChanged();
        // The progress bar is shown only for these reloads; didFinishedFeeding hides it.
        mGoogleNow.setVisibility(View.VISIBLE);
        loadMore();
    }

    public void showFilterDialog() {
        new AlertDialog.Builder(this).setItems(R.array.learning_filter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The two arrays are matched by index. An empty tag means no filter, and
                // "guidelines" switches to the guide feed.
                String tag = getResources().getStringArray(R.array.learning_filter_tags)[which];
                isGuidelines = tag.equals("guidelines");
                currentSearchTag = tag.length() == 0 || isGuidelines ? "" : "&searchtag=" + tag;
                updateFeedLearning();
            }
        }).show();
    }

    @Override
    public void didFinishedFeeding(int type) {
        if (type == GlobalVariable.TYPE_LEARNING || type == GlobalVariable.TYPE_GUIDELINES
                || type == GlobalVariable.TYPE_LEARNING_OFFLINE) {
            // The backup holds one page only, and a failed page adds nothing: either ends paging.
            if (type == GlobalVariable.TYPE_LEARNING_OFFLINE
                    || FeedParser.learningBeanList.size() <= countBeforeLoad) {
                FeedParser.isCanLoadLearning = false;
            }
            mAdapter.notifyDataSetChanged();
            // pageLearning is still 1 while the first page is handled, so after a filter change
            // the list jumps back to the top.
            if (FeedParser.pageLearning == 1) {
                learningListView.setSelection(0);
            }
            // The page advances even when paging has just been stopped.
            FeedParser.pageLearning++;
        } else if (type == GlobalVariable.TYPE_LEARNING_OFFLINE_ERROR) {
            FeedParser.isCanLoadLearning = false;
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
        }
        // Reset for every callback type, including types neither branch handles.
        loadingMore = false;
        filterBtn.clearAnimation();
        mGoogleNow.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LearningDetailsActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_READ);
        // Start time recorded when the details screen is opened; onActivityResult measures from
        // here.
        read_beginTime = System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whole seconds, truncated: 45.7 s gives 45. A return under one second gives 0 and is not
        // credited.
        int seconds = (int) ((System.currentTimeMillis() - read_beginTime) / 1000);
        if (requestCode == REQUEST_READ && seconds > 0) {
            LearningDataAdapter.updatePractice_score(LearningDataAdapter.PRACTICE_READ, seconds);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of FeedParser.learningBeanList: title, date and the start of the description. The
     * count is taken at each notify, as the feed threads add to the list in the background (and
     * feedLearningOffline replaces it).
     */
    private class LearningAdapter extends BaseAdapter {
        /**
         * Snapshot of the list size, taken only at notify time.
         */
        private int count;

        @Override
        public void notifyDataSetChanged() {
            count = FeedParser.learningBeanList.size();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Reads the live list, which may already hold more rows than count.
            return FeedParser.learningBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled; every field is set again below, so no stale text remains.
                convertView = LayoutInflater.from(LearningActivity.this).inflate(R.layout.row_item_learning, parent, false);
            }
            JSONObject item = FeedParser.learningBeanList.get(position);
            // A description of "-" shows empty. Otherwise each [...] pair is cut lazily and the
            // ends trimmed: "A [x] B [y]" becomes "A  B".
            String des = item.optString(GlobalVariable.TAG_FEED_DESCRIPTION);
            ((TextView) convertView.findViewById(R.id.titleText)).setText(item.optString(GlobalVariable.TAG_FEED_TITLE));
            ((TextView) convertView.findViewById(R.id.dateText)).setText(item.optString(GlobalVariable.TAG_FEED_RELEASE_DATE));
            ((TextView) convertView.findViewById(R.id.descriptionText))
                    .setText(des.equals("-") ? "" : des.replaceAll("\\[(.*?)\\]", "").trim());
            return convertView;
        }
    }
}
