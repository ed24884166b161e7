/*
 * Shows a paged grid of quote images from a remote feed and lets the user filter, open, comment
 * on, "like" and share each quote. The list, the current page number and the can-load flag all
 * live as static fields on FeedParser, which this activity resets on start and on each filter
 * change. Scrolling to the end of the grid asks FeedParser for the next page, and
 * didFinishedFeeding then refreshes the adapter and advances the page counter. Row taps go through
 * EfficientAdapter.onClick, which uses view tags to find the row and then opens details, opens the
 * comment dialog, shares or follows the credit link. Liking and commenting need a stored FB_ID_KEY
 * preference, and free users are limited to the first pages.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.QuotesCommentAdapter;
import com.lanvenix.droidslator.dictbundle.util.AdmobUtil;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.lanvenix.util.CMLoginUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the quotes grid; it is also the FeedParserCallBack for page loads and comment
 * posts, and the click listener for the back button.
 */
public class QuotesActivity extends AppCompatActivity implements
        FeedParserCallBack, View.OnClickListener {
    // URL of the quotes feed with page size parameter
    static final String URL = "https://quotes-backend.example/pro/cmcms_dict/page" +
            "/backEnd/quotesFeed.php?token=YOUR_API_TOKEN&sizePerPage=50&page=1";
    // JSON keys of a quote item
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_DATE = "date";
    static final String KEY_IMAGE = "full_page_link";
    static final String KEY_DESCRIPTION = "description";
    static final String KEY_COUNT_COMMENT = "comment_count";

    /**
     * Stops onScroll from starting a second page request while one is pending; set just before
     * feedQuotes and cleared in didFinishedFeeding and when the comment dialog is dismissed.
     */
    boolean loadingMore = false;
    boolean showDialog = true;
    private GridView quotesGridView;
    private EfficientAdapter mEfficientAdapter;
    private ProgressBar mGoogleNow;
    private RelativeLayout mMainHeader;
    private Animation animRotate;
    private ImageView backBtn;
    private ImageView moreOptionBtn;
    private String currentSearchTag;
    private Toolbar toolbar;
    private TextView mTextHeader;
    /**
     * Set true in onCreate only when the purchase preference is "ACTIVE"; onScroll uses it to lift
     * the page limit for free users.
     */
    public boolean isUsingProVersion;
    /**
     * Created at most once, so the upgrade message is not repeated on every scroll event once the
     * free page limit is reached.
     */
    public Toast upgradeToast;

    // comment
    private ImageView mDialogHeadPhoto;
    private EditText mEditTextComment;
    private ListView mListViewComment;
    private ImageView mDialogNoCommentPhoto;
    private ProgressBar mCommentProcessbarIcon;
    /**
     * Created only when the comment list finishes loading; the send-comment callback works inside
     * a try block, so a post that finishes first throws there and is caught.
     */
    private QuotesCommentAdapter mQuotesAdapter;

    // Interstitial Ads
    private InterstitialAd interstitial;
    /**
     * Chosen in onCreate from the purchase state and sent with every comment this screen posts.
     */
    private String appid;
    private AdView adView;
    /**
     * True until the first page request, which is the only one that can pass true to feedQuotes.
     */
    private boolean isFirstLoading;
    private AdmobUtil admobUtil;


    public void showExitAds() {
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.brownPrimaryDark));
        }

        // Any failure while building the screen finishes the activity instead of leaving it half
        // set up.
        try {
            // FeedParser's fields are static and outlive earlier instances of this activity, so
            // paging state is reset to the first page with loading allowed.
            currentSearchTag = "";
            loadingMore = false;
            showDialog = true;
            FeedParser.isCanLoadQuotes = true;
            FeedParser.pageQuotes = 1;
            setContentView(R.layout.activity_quotes);
            isFirstLoading = true;

            // Must run before the listener setup, the animation start and prepareForTablet, which
            // all use the fields it assigns; it also puts a new empty list in
            // FeedParser.quotesBeanList.
            bindWidgets();
            setWidgetsEventListener();
            admobUtil = new AdmobUtil();
            admobUtil.showExitAds(this);

            FeedParser.pageQuotes = 1;
            // The spinning reload icon marks loading until didFinishedFeeding clears the
            // animation; no page is requested here, the first request comes from onScroll when the
            // grid reports 0 + 0 == 0 items.
            moreOptionBtn.startAnimation(animRotate);

            prepareForTablet();

            // check if pro version
            if (GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
                appid = GlobalVariable.cmthaidict_pro_android;
                isUsingProVersion = true;
            } else {
                appid = GlobalVariable.cmthaidict_lite_android;
            }

            // Runs after setContentView because it looks up the ad view in the inflated layout.
            createAdmob();

            // Paired with QuickDictWidget.clearInflater in onDestroy.
            QuickDictWidget.setup(this, "", true);
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickDictWidget.clearInflater();
    }

    /**
     * Tablets get two columns in either orientation; phones get two in landscape and one in
     * portrait.
     */
    private void prepareForTablet() {
        boolean isTablet = DisplayUtil.isTablet(this);

        if (isTablet)
            quotesGridView.setNumColumns(2);
        else
            quotesGridView.setNumColumns(getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    /**
     * The null check means the ad view is looked up and requested once, even if this is called
     * again.
     */
    private void createAdmob() {
        if (adView == null) {
            adView = (AdView) findViewById(R.id.adView);
            CMAdmobUtil.requestAdmob(adView, this);
        }
    }

    private void setWidgetsEventListener() {
        backBtn.setOnClickListener(this);
        moreOptionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showFilterDialog();
            }
        });

        quotesGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Ignore
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Free users get no further requests once pageQuotes passes 2: it starts at 1 and
                // goes up after each loaded page, so after two pages it is 3 and scrolling only
                // shows the upgrade toast.
                if (FeedParser.pageQuotes > 2 && !isUsingProVersion) {
                    // pop toast plz upgrade
                    if (upgradeToast == null) {
                        upgradeToast = Toast.makeText(getApplicationContext(),
                                "Please upgrade to view more content", Toast.LENGTH_LONG);
                        upgradeToast.show();
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount
                        && !loadingMore) {
                    if (FeedParser.isCanLoadQuotes) {
                        loadingMore = true;
                        boolean isThereNewQuotesContent = GlobalVariable
                                .getPrefBoolean("IS_THERE_NEW_QUOTES",
                                        QuotesActivity.this);
                        // Only the first request on this screen, and only when the
                        // IS_THERE_NEW_QUOTES preference is false, passes true to feedQuotes;
                        // every later request passes false.
                        if (isFirstLoading && !isThereNewQuotesContent) {
                            isFirstLoading = false;
                            FeedParser.feedQuotes(true, QuotesActivity.this,
                                    QuotesActivity.this, currentSearchTag);
                        } else {
                            FeedParser.feedQuotes(false, QuotesActivity.this,
                                    QuotesActivity.this, currentSearchTag);
                        }
                        // The new-content flag is cleared after any request, so it affects at most
                        // one first load.
                        GlobalVariable.setPreBoolean("IS_THERE_NEW_QUOTES",
                                false, QuotesActivity.this);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the shared record of image URIs that have already faded in, so they fade again
        // next time.
        AnimateFirstDisplayListener.displayedImages.clear();
        super.onBackPressed();
        // Runs after the default back handling, and shows the interstitial through AdmobUtil with
        // false as its first argument.
        admobUtil.displayInterstitial(false, this);
    }

    /**
     * Finds the views, sets up the toolbar and loads the rotate animation; the toolbar setup is
     * skipped when the layout has no toolbar.
     */
    private void bindWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextHeader = (TextView) findViewById(R.id.text_header);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_nav_btn_back);
            toolbar.setBackgroundColor(getResources().getColor(R.color.brownPrimary));
            mTextHeader.setText(getString(R.string.title_activity_quotes));
        }

        quotesGridView = (GridView) findViewById(R.id.quotesGridView);
        mGoogleNow = (ProgressBar) findViewById(R.id.google_now);
        mMainHeader = (RelativeLayout) findViewById(R.id.header);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        // EfficientAdapter keeps this list object from its constructor, which is why
        // updateFeedQoutes clears the list in place instead of replacing it.
        FeedParser.quotesBeanList = new ArrayList<>();
        backBtn = (ImageView) findViewById(R.id.back_btn);
        moreOptionBtn = (ImageView) findViewById(R.id.reload_btn);
    }

    /**
     * Only the back button uses this listener; other views use their own listeners.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            finish();
        }
    }

    /**
     * Restarts paging from page 1 with the current tag; since pageQuotes stays 1 until the
     * callback, didFinishedFeeding scrolls the grid back to the top.
     */
    public void updateFeedQoutes() {
        FeedParser.pageQuotes = 1;
        FeedParser.isCanLoadQuotes = true;
        FeedParser.quotesBeanList.clear();
        FeedParser.feedQuotes(false, QuotesActivity.this, QuotesActivity.this, currentSearchTag);
    }

    /**
     * The category buttons are enabled here only for the "ACTIVE" purchase state; otherwise they
     * keep the state the layout gives them and the upgrade button is shown instead.
     */
    public void showFilterDialog() {
        final Dialog dialogfilter = new Dialog(this, R.style.ThemeDialogCustom);
        dialogfilter.setContentView(R.layout.dialog_quote_filter);
        dialogfilter.setCancelable(true);
        dialogfilter.setCanceledOnTouchOutside(true);
        dialogfilter.show();

        Button showAllButton = (Button) dialogfilter.findViewById(R.id.quote_showall_filter_btn);
        Button randomButton = (Button) dialogfilter.findViewById(R.id.quote_random_filter_btn);
        Button reminderButton = (Button) dialogfilter.findViewById(R.id.quote_reminder_filter_btn);
        Button factButton = (Button) dialogfilter.findViewById(R.id.quote_fact_filter_btn);
        Button inspirateButton = (Button) dialogfilter.findViewById(R.id.quote_inspirate_filter_btn);
        Button loveButton = (Button) dialogfilter.findViewById(R.id.quote_love_filter_btn);
        Button upgradeButton = (Button) dialogfilter.findViewById(R.id.quote_upgrade_filter_button);

        if (GlobalVariable.getPrefData("purchase",
                getApplicationContext()).equals("ACTIVE")) {
            randomButton.setEnabled(true);
            reminderButton.setEnabled(true);
            factButton.setEnabled(true);
            inspirateButton.setEnabled(true);
            loveButton.setEnabled(true);
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
        }

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                startActivity(intent);
            }
        });

        showAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty tag adds nothing to the request, which clears any earlier category
                // filter.
                currentSearchTag = "";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });

        randomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is kept in currentSearchTag, so later pages loaded by scrolling use the
                // same category until another filter is picked.
                currentSearchTag = "&searchtag=random";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });

        reminderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSearchTag = "&searchtag=re";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });

        factButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSearchTag = "&searchtag=fa";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });

        inspirateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSearchTag = "&searchtag=in";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });

        loveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentSearchTag = "&searchtag=lo";
                updateFeedQoutes();
                dialogfilter.dismiss();
            }
        });
    }

    /**
     * Opens the comment dialog for one quote: posts defaultComment at once when it is non-empty,
     * loads the existing comments, shows the quote image in the header and lets the user post
     * more.
     */
    public void commentDialog(final String id, String url, String defaultComment) {
        final Dialog dialogComment = new Dialog(this, R.style.ThemeDialogCustom);
        dialogComment.setContentView(R.layout.dialog_quotes_comment);
        dialogComment.setCancelable(true);

        mDialogHeadPhoto = (ImageView) dialogComment.findViewById(R.id.dialog_Head_Photo);
        mEditTextComment = (EditText) dialogComment.findViewById(R.id.editText_comment);
        mListViewComment = (ListView) dialogComment.findViewById(R.id.List_comment);
        mDialogNoCommentPhoto = (ImageView) dialogComment
                .findViewById(R.id.dialog_noComment_Photo);

        mCommentProcessbarIcon = (ProgressBar) dialogComment
                .findViewById(R.id.dialog_Comment_ProcessbarIcon);

        // A non-empty default, e.g. the random phrase from the like button, is posted before the
        // user types anything.
        if (defaultComment.length() > 0) {
            FeedParser.sendQuotesComment(id, defaultComment, "quotes", appid, QuotesActivity.this,
                    new FeedParserCallBack() {

                        @Override
                        public void didFinishedFeeding(int type) {
                            try {
                                // Only the send-comment result is handled: the empty-list image is
                                // hidden, the input is cleared and the list is refreshed.
                                if (type == GlobalVariable.TYPE_QUOTES_SEND_COMMENT) {
                                    mDialogNoCommentPhoto.setVisibility(View.GONE);
                                    mEditTextComment.setText("");
                                    mQuotesAdapter.notifyDataSetChanged();
                                    mListViewComment.setSelection(mListViewComment.getBottom());

                                }
                            } catch (Exception e) {
                            }
                        }
                    });
        }

        // Loads this quote's comments into FeedParser.quotesCommentBeanList; the empty-list image
        // shows only when that list is empty.
        FeedParser.feedQuotesComment(id, QuotesActivity.this, new FeedParserCallBack() {

            @Override
            public void didFinishedFeeding(int type) {

                if (type == GlobalVariable.TYPE_QUOTES_COMMENT) {
                    mCommentProcessbarIcon.setVisibility(View.GONE);
                    if (FeedParser.quotesCommentBeanList.size() > 0) {
                        mDialogNoCommentPhoto.setVisibility(View.GONE);
                    } else {
                        mDialogNoCommentPhoto.setVisibility(View.VISIBLE);
                    }
                    mQuotesAdapter = new QuotesCommentAdapter(QuotesActivity.this);
                    mListViewComment.setAdapter(mQuotesAdapter);
                    // Posted so the selection happens after the list has taken the new adapter;
                    // with 5 comments it selects index 4, the newest at the bottom.
                    mListViewComment.post(new Runnable() {
                        @Override
                        public void run() {
                            mListViewComment.setSelection(mQuotesAdapter.getCount() - 1);
                        }
                    });
                }
            }
        });

        Picasso.with(this).load(url).placeholder(R.drawable.default_image_icon)
                .into(mDialogHeadPhoto);

        Button postButton = (Button) dialogComment.findViewById(R.id.button_Post);
        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(),
                        "Comment is posted successfully, please refresh to see your comment",
                        Toast.LENGTH_LONG).show();
                // Whitespace-only input trims to empty and is not sent; a sent comment reports
                // back to this activity's didFinishedFeeding.
                String message = mEditTextComment.getText().toString().trim();
                if (message.length() > 0) {
                    FeedParser.sendQuotesComment(id, message, "quotes", appid,
                            QuotesActivity.this, QuotesActivity.this);
                }
            }
        });

        ImageView cancelButton = (ImageView) dialogComment.findViewById(R.id.button_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
            }
        });
        // Dismissing re-enables page loading, so scrolling can fetch more quotes after the dialog
        // closes.
        dialogComment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                FeedParser.isCanLoadQuotes = true;
                loadingMore = false;
            }
        });
        dialogComment.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only orientation is checked here, unlike prepareForTablet, so a tablet turned to
        // portrait drops to one column.
        quotesGridView.setNumColumns(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds rows from the shared quote list and handles every tap inside a row; row positions are
     * kept in view tags so one listener serves all rows.
     */
    private class EfficientAdapter extends BaseAdapter implements View.OnClickListener {

        class ViewHolder {
            public ImageView quote_image;
            public TextView creditTextView;
            public TextView detailTextView;
            public LinearLayout like_btn;
            public LinearLayout comment_btn;
            public LinearLayout shared_btn;
            public TextView commentTextView;
        }

        private LayoutInflater mInflater;
        /**
         * The same object as FeedParser.quotesBeanList when the adapter was built; pages added to
         * it show up after notifyDataSetChanged.
         */
        private ArrayList<JSONObject> dataQuotesBeanList;
        private QuotesActivity mContext;

        public EfficientAdapter(QuotesActivity context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            mContext = context;
            dataQuotesBeanList = FeedParser.quotesBeanList;
        }

        @Override
        public int getCount() {
            return dataQuotesBeanList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the position, not the quote's JSON; callers read FeedParser.quotesBeanList
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is
            // no need to re-inflate it.
            // We only inflate a new View when the view supplied by ListView is
            // null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_item_quote, null);

                holder = new ViewHolder();

                holder.quote_image = (ImageView) convertView.findViewById(R.id.quote_image);
                holder.creditTextView = (TextView) convertView.findViewById(R.id.creditTextView);
                holder.detailTextView = (TextView) convertView.findViewById(R.id.detailTextView);
                holder.like_btn = (LinearLayout) convertView.findViewById(R.id.like_btn);
                holder.comment_btn = (LinearLayout) convertView.findViewById(R.id.comment_btn);
                holder.shared_btn = (LinearLayout) convertView.findViewById(R.id.shared_btn);
                holder.commentTextView = (TextView) convertView.findViewById(R.id.commentTextView);

                // The adapter is the listener for all six child views and picks the action by view
                // id in onClick.
                holder.quote_image.setOnClickListener(this);
                holder.creditTextView.setOnClickListener(this);
                holder.like_btn.setOnClickListener(this);
                holder.comment_btn.setOnClickListener(this);
                holder.shared_btn.setOnClickListener(this);
                holder.detailTextView.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // A missing key or a bad description throws, and the catch leaves the row showing
            // whatever a recycled view last held.
            try {

                final JSONObject jsonObject = dataQuotesBeanList.get(position);
                if (position == 0) {
                    Log.i("log", jsonObject.toString());
                }
                final String urlImage = jsonObject.get(KEY_IMAGE).toString();
                Picasso.with(mContext).load(urlImage).placeholder(R.drawable.default_image_icon)
                        .into(holder.quote_image);
                String title = jsonObject.get(KEY_TITLE).toString();
                final String desc = jsonObject.get(KEY_DESCRIPTION).toString();
                // Example: "credit: Studio::u" shows "credit: Studio" and keeps "u" as the link; a
                // description with "credit:" but no "::" throws and is caught.
                if (desc.contains("credit:")) {
                    // description has the form "<credit text>::<credit url>"
                    String[] splitDesc = desc.split("::");
                    String creditText = splitDesc[0];
                    String urlString = splitDesc[1];
                    holder.creditTextView.setText(creditText);
                    holder.creditTextView.setTag(urlString);
                } else {
                    holder.creditTextView.setText("credit: n/a");
                    // The "n/a::" prefix makes a credit tap open FeedbackActivity with the image
                    // URL instead of a browser.
                    holder.creditTextView.setTag("n/a::" + urlImage);
                }
                String commentCount = dataQuotesBeanList.get(position).get(KEY_COUNT_COMMENT)
                        .toString();
                // replaceAll removes every occurrence of "quote: ", not only a leading one.
                holder.detailTextView.setText(title.replaceAll("quote: ", ""));
                // A zero count is shown as plain text; any other count is colored with an HTML
                // font tag.
                if (commentCount.equals("0")) {
                    holder.commentTextView.setText("Notes (" + commentCount + ")");
                } else {
                    Spanned htmlSpannedText = Html
                            .fromHtml("Notes (<font color='#4586F6'>" + commentCount
                                    + "</font>)");
                    holder.commentTextView.setText(htmlSpannedText);
                }
                holder.quote_image.setTag(position);

                // Everything the share button needs is stored in its tag, so the click handler
                // does not read the JSON again.
                final Bundle bundle = new Bundle();
                bundle.putString("url", urlImage);
                bundle.putInt("selectedIndex", position);
                // The shared text is the title as displayed, with a fixed download line appended.
                bundle.putString("title", holder.detailTextView.getText().toString()
                        + " Free Download CMThaiDict at (https://app-download.example)");
                holder.shared_btn.setTag(bundle);

                holder.comment_btn.setTag(position);
                holder.like_btn.setTag(position);
                holder.detailTextView.setTag(position);

            } catch (Exception e) {
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            String fbtoken;
            int index;
            switch (v.getId()) {
                case R.id.quote_image:
                    // Opens the detail screen with the row position, which indexes the shared
                    // quote list.
                    Integer position = (Integer) v.getTag();
                    Intent myIntent = new Intent(mContext, QuotesDetailsActivity.class);
                    myIntent.putExtra("position", position);
                    mContext.startActivity(myIntent);
                    break;
                case R.id.like_btn:
                    // Liking needs a non-empty stored FB_ID_KEY; it opens the comment dialog,
                    // which posts a random phrase as the comment right away.
                    fbtoken = GlobalVariable.getPrefData("FB_ID_KEY",
                            QuotesActivity.this.getApplicationContext());
                    if (fbtoken != null && !fbtoken.equals("")) {
                        try {
                            int likeindex = (Integer) v.getTag();
                            String quotesId = FeedParser.quotesBeanList.get(likeindex).get(KEY_ID)
                                    .toString();

                            String url = dataQuotesBeanList.get(likeindex).get(KEY_IMAGE).toString();
                            commentDialog(quotesId, url, getRandomLikeWords());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without a stored id, the login dialog comes from CMLoginUtil, while the
                        // comment button builds its own alert.
                        CMLoginUtil.showRequiredLoginDialog(QuotesActivity.this);
                    }

                    break;
                case R.id.comment_btn:
                    fbtoken = GlobalVariable.getPrefData("FB_ID_KEY",
                            QuotesActivity.this.getApplicationContext());
                    if (fbtoken != null && !fbtoken.equals("")) {
                        try {
                            int likeindex = (Integer) v.getTag();
                            String quotesId = FeedParser.quotesBeanList.get(likeindex).get(KEY_ID)
                                    .toString();
                            String url = dataQuotesBeanList.get(likeindex).get(KEY_IMAGE).toString();

                            commentDialog(quotesId, url, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Warning");
                        builder.setMessage("Please login first.");
                        builder.setPositiveButton("Go to login",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Sets a global flag and closes this screen so another
                                        // screen can act on the login request.
                                        GlobalVariable.isLoginRequested = true;
                                        QuotesActivity.this.finish();
                                    }
                                });
                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                    break;
                case R.id.shared_btn:
                    // The bundle was stored by getView for this row.
                    Bundle bundle = (Bundle) v.getTag();
                    index = bundle.getInt("selectedIndex");
                    String url = bundle.getString("url");
                    String title = bundle.getString("title");
                    share(url, title, index);
                    break;
                case R.id.detailTextView:
                    try {
                        // Shows the full title, without the "quote: " removal done in the row, as
                        // a long toast.
                        index = (Integer) v.getTag();
                        String propItem = FeedParser.quotesBeanList.get(index).get(KEY_TITLE)
                                .toString();
                        Toast.makeText(QuotesActivity.this.getApplicationContext(), propItem,
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }
                    break;
                case R.id.creditTextView:
                    try {

                        // Tags that start with "n/a::" come from quotes without credit and carry
                        // the image URL after the separator; any other tag is opened as a web URI.
                        String urlcredit = v.getTag().toString();
                        if (urlcredit.contains("n/a::")) {
                            String[] linkImageString = urlcredit.split("::");
                            Intent intent = new Intent(QuotesActivity.this, FeedbackActivity.class);
                            intent.putExtra("LINK_IMAGE", linkImageString[1]);
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.parse(urlcredit);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(browserIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * Fades an image in over 500 ms the first time its URI loads; the static list keeps that
     * record across instances until onBackPressed clears it.
     */
    private static class AnimateFirstDisplayListener
            extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

    }

    /**
     * Picks one phrase at random from the string array; an empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public String getRandomLikeWords() {
        String[] words = getResources().getStringArray(R.array.good_words_quote);
        Random r = new Random();
        return words[r.nextInt(words.length)];
    }

    /**
     * When a stored FB_ID_KEY exists, a random phrase is posted as a comment and its result
     * ignored; then the title goes to the clipboard, the system share chooser opens with the title
     * as text, and the cached image is copied to a temporary file.
     */
    public void share(String url, String title, final int index) {
        try {

            // check if fb connected
            String fbtoken = GlobalVariable.getPrefData("FB_ID_KEY",
                    getApplicationContext());

            if (fbtoken != null && !fbtoken.equals("")) {
                try {
                    String quotesId = FeedParser.quotesBeanList.get(index).get(KEY_ID).toString();

                    FeedParser.sendQuotesComment(quotesId, getRandomLikeWords(), "quotes", appid,
                            QuotesActivity.this, new FeedParserCallBack() {

                                @Override
                                public void didFinishedFeeding(int type) {
                                }
                            });
                } catch (Exception e) {
                }
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                    CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("label", title);
            Toast.makeText(this, "Default description is add to ClipBoard",
                    Toast.LENGTH_LONG).show();
            clipboardManager.setPrimaryClip(clipData);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, title);
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));

            // Looks for the image in the Universal Image Loader disk cache; if that fails, the
            // exception is caught after the chooser has already opened.
            File source = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
            File target = new File(GlobalVariable.DB_PATH + "/share_tmp_image.jpg");
            copy(source, target);
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of file, then closes both streams.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * For a loaded page: clears the loading flags and the icon animation, creates the adapter on
     * the first page only, refreshes it and advances the page counter.
     */
    @Override
    public void didFinishedFeeding(int type) {
        if (type == GlobalVariable.TYPE_QUOTES) {
            loadingMore = false;
            showDialog = false;
            moreOptionBtn.clearAnimation();
            if (mEfficientAdapter == null) {
                mEfficientAdapter = new EfficientAdapter(this);
                quotesGridView.setAdapter(mEfficientAdapter);
            }
            mEfficientAdapter.notifyDataSetChanged();

            // A page number of 1 means a fresh list from onCreate or a filter change, so the grid
            // goes back to the top.
            if (FeedParser.pageQuotes == 1) {
                quotesGridView.setSelection(0);
            }

            // Example: after the first page loads the counter goes from 1 to 2, and the next
            // scroll to the end asks for page 2.
            FeedParser.pageQuotes++;
        }

        // The progress bar is hidden two seconds after every callback, including comment posts,
        // not only page loads.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mGoogleNow.setVisibility(View.GONE);
            }
        }, 2000L);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quotes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen, and the sort item opens the same filter
        // dialog as the reload icon.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_sort) {
            showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
