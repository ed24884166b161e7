/*
 * Shows idiom categories read from one of four bundled idiom databases, and opens a paged dialog
 * of the idioms in a tapped category. When the app version changes, onCreate copies every database
 * asset again. It then opens the basic database and starts a search, and the result comes back
 * through didFinishedSearching into a static list that the nested adapter renders. Four category
 * buttons switch the current database and run the search again. The global DB_IDIOM_CURRENT_NAME
 * they set decides which bean fields the rows show and which field a row tap uses. A tap loads
 * that row's idioms into idiomTypeList, and the dialog's pager, step buttons, page indicator and
 * copy-and-speak header all read that list and the shared selectedIndex.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.ClipboardManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapterIdiom;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.SearchIdiomCallBack;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DBIdiomAdapter;
import com.lanvenix.droidslator.dicts.IdiomTableBean;
import com.lanvenix.droidslator.dicts.IdiomTypeBean;
import com.lanvenix.util.CMAssetBundle;
import com.lanvenix.util.TTS_Manager;
import com.lanvenix.util.TTS_Manager_Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own search callback, row-tap listener and close-button listener; the three speech
 * callbacks have empty bodies, because speech here goes through VoiceTranslator and TTS_Manager.
 */
public class IdiomActivity extends Activity implements SearchIdiomCallBack, OnItemClickListener, OnClickListener,
        OnInitListener, OnUseTTSOffline, OnTTSOnline {

    public static final int TEXT_TO_SPEECH_REQUEST_CODE = 1;

    protected static final String tag = "IdiomActivity";
    /**
     * Static because the static nested adapter reads it directly; didFinishedSearching swaps in a
     * whole new list instead of changing this one, so the adapter must be notified after each
     * swap.
     */
    private static List<IdiomTableBean> idiomWordsList = new ArrayList<IdiomTableBean>();
    /**
     * Idioms of the row last tapped, read by the pager, the indicator and the header texts;
     * loadIdiomType keeps the previous list when no branch matches or a lookup throws.
     */
    private static List<IdiomTypeBean> idiomTypeList = new ArrayList<IdiomTypeBean>();
    private HorizontalScrollView hScrollView;
    private Button idiomListBtn;
    private Button highBeginListBtn;
    private Button lowIntermediateListBtn;
    private Button highIntermdiateListBtn;
    EfficientAdapter adapter;
    public DBIdiomAdapter dbIdiomAdapter;
    /**
     * Two labels for the selected category, one from the _th resources and one from the plain
     * ones, set in onCreate and in each category button handler.
     */
    public static String mSelectedCategoryString, mSelectedCategoryString_en;

    private RotateAnimation rotation;
    private ImageView activityIndicator;

    private RelativeLayout header;
    private TextView headerText;
    private ImageView btnSlide;
    private ListView contentListView;

    private Dialog dialogDetail;
    private ViewPager idiomDetailsPager;

    private ImageView close_dialog;
    private PagerAdapterIdiom adapterPager;

    /**
     * Current page of the detail dialog, shared by the step buttons, the page-change listener and
     * setupApater, and kept in the 0..size-1 range by everything except the next button's long
     * press.
     */
    private int selectedIndex;

    private TextView nextBtn, previousBtn, textView_head1, textView_head2;
    private TextView indicator;
    private CMAssetBundle cmBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields start null on each new activity instance, so the helper is created once per
        // instance here.
        if (cmBundle == null) {
            cmBundle = new CMAssetBundle();
        }

        // bindWidget must run first, because it calls setContentView and looks up every view that
        // prepareForTablets and setWidgetListener then use.
        bindWidget();
        prepareForTablets();
        setWidgetListener();

        // Pivots around the indicator's own centre (0.5 of its width and height) and turns once
        // every 1200 ms at a steady linear speed, without end, until didFinishedSearching clears
        // it.
        rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1200);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatMode(Animation.RESTART);
        rotation.setRepeatCount(Animation.INFINITE);
        activityIndicator.startAnimation(rotation);

        // Stays null if the package lookup throws, and a null version skips the database copy
        // below.
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception ignored) {
        }

        String oldVersion = GlobalVariable.getPrefData(GlobalVariable.LAST_APP_VERSION, this);

        // Copies only when the stored version differs from the installed one; the last argument
        // true forces an overwrite, and all four copies happen before any DBIdiomAdapter below
        // opens a database.
        if (version != null && !version.equals(oldVersion)) {
            // force copy database
            cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "High Beginning.db", GlobalVariable.DB_IDIOM_NAME_HIGH_BEGINNING, true, this);
            cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "High Intermediate.db", GlobalVariable.DB_IDIOM_NAME_HIGH_INTERMEDIATE, true, this);
            cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "Low Intermediate.db", GlobalVariable.DB_IDIOM_NAME_LOW_INTERMEDIATE, true, this);
            cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "Idioms.db", GlobalVariable.DB_IDIOM_NAME_BASIC, true, this);
            // Stores the installed version so that later launches of the same version skip the
            // copy.
            GlobalVariable.setPreData(GlobalVariable.LAST_APP_VERSION, version, this);
        }

        // Null when the launching intent carries no "database" extra, which selects the else
        // branch.
        String database = null;
        try {
            database = getIntent().getStringExtra("database");
        } catch (Exception ignored) {
        }

        // Both branches open the basic database and search it; they differ only in the labels
        // shown, and the else branch also highlights the first category button.
        if (database != null && database.equals("oftenusedvocab")) {
            this.headerText.setText(getString(R.string.idiom_frequently));
            mSelectedCategoryString = getString(R.string.idiom_frequently_th);
            mSelectedCategoryString_en = getString(R.string.idiom_frequently);

            // Must be set before results arrive, because the row adapter and onItemClick compare
            // it with DB_IDIOM_NAME_BASIC to pick which bean fields to use.
            GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_BASIC;
            dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_BASIC, getApplicationContext());
            dbIdiomAdapter.searchIdiom(IdiomActivity.this);

        } else {
            idiomListBtn.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
            this.headerText.setText(getString(R.string.idiom_idioms));
            mSelectedCategoryString = getString(R.string.idiom_idioms_th);
            mSelectedCategoryString_en = getString(R.string.idiom_idioms);

            GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_BASIC;
            dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_BASIC, getApplicationContext());
            dbIdiomAdapter.searchIdiom(IdiomActivity.this);
        }
    }

    private void bindWidget() {
        // Must come before the findViewById calls, which search this layout.
        setContentView(R.layout.activity_idiom);

        headerText = (TextView) findViewById(R.id.headerText);
        contentListView = (ListView) findViewById(R.id.word_list);
        adapter = new EfficientAdapter(this);
        // The adapter is attached while idiomWordsList may still be empty, so the list shows no
        // rows until the first search result arrives.
        contentListView.setAdapter(adapter);

        idiomListBtn = (Button) findViewById(R.id.idiomListBtn);
        activityIndicator = (ImageView) findViewById(R.id.indicator);

        highBeginListBtn = (Button) findViewById(R.id.highBeginListBtn);
        lowIntermediateListBtn = (Button) findViewById(R.id.lowIntermediateListBtn);
        highIntermdiateListBtn = (Button) findViewById(R.id.highIntermdiateListBtn);

        btnSlide = (ImageView) findViewById(R.id.menu_button);
        header = (RelativeLayout) findViewById(R.id.header);


        hScrollView = (HorizontalScrollView) findViewById(R.id.idiom_hscrollview);
        hScrollView.setSmoothScrollingEnabled(true);
    }

    /**
     * Builds a new dialog on each call from the current idiomTypeList, so loadIdiomType must have
     * filled it beforehand; position is both the starting page and the number shown in the header.
     */
    public void showIdiomPagerDialog(int position) {
        dialogDetail = new Dialog(this, R.style.ThemeDialogCustom);
        dialogDetail.setContentView(R.layout.dialog_idiom_type_customer);
        dialogDetail.setCancelable(true);
        dialogDetail.setCanceledOnTouchOutside(true);

        idiomDetailsPager = (ViewPager) dialogDetail.findViewById(R.id.idiomDetailsPager);
        nextBtn = (TextView) dialogDetail.findViewById(R.id.nextBtn);
        previousBtn = (TextView) dialogDetail.findViewById(R.id.previousBtn);
        close_dialog = (ImageView) dialogDetail.findViewById(R.id.close_dialog);
        textView_head1 = (TextView) dialogDetail.findViewById(R.id.textView_head1);
        textView_head2 = (TextView) dialogDetail.findViewById(R.id.textView_head2);

        // prepare for Tablets
        if (DisplayUtil.isTablet(getApplicationContext())) {
            // Sizes are in scaled pixels, so they follow the user's font-size setting.
            textView_head1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            textView_head2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }

        // A tap on the heading copies its text to the clipboard, shows it in a toast and speaks
        // it; isFromTextView true allows callTTS to take the online path.
        textView_head1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(IdiomActivity.CLIPBOARD_SERVICE);
                clipboard.setText(textView_head1.getText());

                Toast.makeText(getApplicationContext(), "Copied into clipboard: " + textView_head1.getText(),
                        Toast.LENGTH_LONG).show();

                callTTS(true, textView_head1.getText().toString());
            }
        });

        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves three pages forward and clamps to the last index; with 10 idioms and index
                // 8, 8+3=11 becomes 9 and the indicator reads "10/10".
                selectedIndex += 3;
                if (selectedIndex >= idiomTypeList.size()) {
                    selectedIndex = idiomTypeList.size() - 1;
                }
                idiomDetailsPager.setCurrentItem(selectedIndex);

                indicator.setText(String.format("%d/%d", selectedIndex + 1, idiomTypeList.size()));

            }
        });

        nextBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Asks for index size, one past the end; ViewPager clamps setCurrentItem to its
                // last page, and the indicator prints size/size because no 1 is added here.
                selectedIndex = idiomTypeList.size();
                idiomDetailsPager.setCurrentItem(selectedIndex);
                indicator.setText(String.format("%d/%d", selectedIndex, idiomTypeList.size()));

                // Returning false leaves the long press unconsumed, so the framework can still
                // deliver the normal click when the finger lifts.
                return false;
            }
        });

        previousBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves three pages back and clamps at the first page; from index 1, 1-3=-2
                // becomes 0 and the indicator reads "1/n".
                selectedIndex -= 3;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                idiomDetailsPager.setCurrentItem(selectedIndex);

                indicator.setText(String.format("%d/%d", selectedIndex + 1, idiomTypeList.size()));
            }
        });

        previousBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press jumps straight to the first page.
                selectedIndex = 0;
                idiomDetailsPager.setCurrentItem(selectedIndex);
                indicator.setText(String.format("%d/%d", selectedIndex + 1, idiomTypeList.size()));

                return false;
            }
        });

        // Sits outside the try, so idiomTypeList must hold at least one entry; the pipe is escaped
        // because split takes a regular expression, and part 0 is the main heading and part 1 the
        // second heading.
        String[] ListDetails = idiomTypeList.get(0).getEentry().toString().split("\\|");

        try {
            textView_head1.setText(String.format("%d. %s", position + 1, ListDetails[0]));
            // Tests only the second character of part 1: an ASCII letter, digit, dot or space
            // hides the second heading, and anything else shows it; a missing part 1 or one
            // shorter than two characters throws, the exception is swallowed and the visibility
            // stays as the layout set it.
            if (ListDetails[1].substring(1, 2).matches("^[A-Za-z0-9. ]+$")) {
                textView_head2.setVisibility(View.GONE);
            } else {
                textView_head2.setVisibility(View.VISIBLE);
                textView_head2.setText(ListDetails[1]);
            }
        } catch (Exception ignored) {
        }


        // Binds a fresh pager adapter over the current list and moves the pager to position before
        // the indicator is filled in.
        setupApater(position);
        selectedIndex = position;
        // The step-button listeners above read this field only when clicked, which can only happen
        // after this assignment and the show call.
        indicator = (TextView) dialogDetail.findViewById(R.id.pageNumber);
        indicator.setText(String.format("%d/%d", selectedIndex + 1, idiomTypeList.size()));
        idiomDetailsPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Keeps selectedIndex in step with swipes, so the step buttons count from the page
                // actually shown.
                selectedIndex = page;
                indicator.setText(String.format("%d/%d", page + 1, idiomTypeList.size()));

                String[] ListDetails = idiomTypeList.get(page).getEentry().toString().split("\\|");
                try {
                    textView_head1.setText(String.format("%d. %s", selectedIndex + 1, ListDetails[0]));
                    // Unlike the first fill above, this sets the second heading without changing
                    // its visibility, so it stays visible or hidden as set when the dialog opened.
                    textView_head2.setText(ListDetails[1]);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixel) {
            }

            @Override
            public void onPageScrollStateChanged(int s) {
            }
        });

        // The activity's own onClick handles this view by its id.
        close_dialog.setOnClickListener(this);

        dialogDetail.show();
    }

    /**
     * Fills idiomTypeList from the tapped row's key. A key that, once slashes are removed, holds
     * only ASCII letters, digits, dots and spaces is passed on unchanged as a table name; for
     * example "A/B" becomes "AB", which matches, so "A/B" with its slash is searched. Any other
     * key is compared with six string resources, and a match loads that set. A null key throws,
     * and the exception is swallowed.
     */
    public void loadIdiomType(String eTable) {

        try {
            if (eTable.replaceAll("/", "").matches("^[A-Za-z0-9. ]+$")) {
                idiomTypeList = dbIdiomAdapter.searchIdiomByTableName(eTable);
            } else {
                if (eTable.equals(getResources().getString(R.string.love))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomLove();
                }
                if (eTable.equals(getResources().getString(R.string.philosophy))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomPhilosophy();
                }
                if (eTable.equals(getResources().getString(R.string.encourage))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomEncourage();
                }
                if (eTable.equals(getResources().getString(R.string.daily))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomEveryday();
                }
                if (eTable.equals(getResources().getString(R.string.flirt))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomVideos();
                }
                if (eTable.equals(getResources().getString(R.string.business))) {
                    idiomTypeList = dbIdiomAdapter.searchIdiomWork();
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * setAdapter must come before setCurrentItem, because the pager can only move to a page that
     * its adapter supplies.
     */
    private void setupApater(int position) {
        selectedIndex = position;
        adapterPager = new PagerAdapterIdiom(this, idiomTypeList);
        idiomDetailsPager.setAdapter(adapterPager);
        idiomDetailsPager.setCurrentItem(selectedIndex);

    }

    @Override
    public void onInit(int status) {

    }

    @Override
    public void onUseTTSOffline() {

    }

    @Override
    public void onOnlineTTSPlayFinished() {

    }


    /**
     * The layout-param values are raw pixels, while the text sizes are scaled pixels; it runs only
     * when DisplayUtil reports a tablet and after bindWidget has found the views.
     */
    private void prepareForTablets() {
        if (DisplayUtil.isTablet(this)) {
            header.getLayoutParams().height = 90;

            btnSlide.getLayoutParams().width = 90;
            this.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

            idiomListBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            idiomListBtn.getLayoutParams().width = 200;

            highBeginListBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            highBeginListBtn.getLayoutParams().width = 200;

            lowIntermediateListBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            lowIntermediateListBtn.getLayoutParams().width = 200;

            highIntermdiateListBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            highIntermdiateListBtn.getLayoutParams().width = 200;
        }

    }


    /**
     * Resets all four category buttons to the plain background, so that a handler can then
     * highlight only the one tapped.
     */
    public void setAllButtonUnfocus() {
        idiomListBtn.setBackgroundResource(R.drawable.bg_back_button);
        highBeginListBtn.setBackgroundResource(R.drawable.bg_back_button);
        lowIntermediateListBtn.setBackgroundResource(R.drawable.bg_back_button);
        highIntermdiateListBtn.setBackgroundResource(R.drawable.bg_back_button);

    }

    private void setWidgetListener() {

        // The menu button closes this screen rather than opening a menu.
        btnSlide.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IdiomActivity.this.finish();

            }
        });

        // The first category starts highlighted, matching the basic database opened in onCreate.
        idiomListBtn.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
        idiomListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setAllButtonUnfocus();
                arg0.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
                mSelectedCategoryString = getString(R.string.idiom_idioms_th);
                mSelectedCategoryString_en = getString(R.string.idiom_idioms);
                headerText.setText(getString(R.string.idiom_idioms));

                // Scroll
                int scrollX = arg0.getLeft();
                int scrollY = arg0.getTop();
                // Centres the tapped button in the scroller: a button at left 400 and 200 wide, in
                // a 600-wide scroller, gives 400-300+100=200; a negative result is clamped to 0 by
                // HorizontalScrollView.
                int center = hScrollView.getWidth() / 2;
                scrollX = scrollX - center + (arg0.getWidth() / 2);
                hScrollView.smoothScrollTo(scrollX, scrollY);

                // Sets the global name before the search runs, then replaces dbIdiomAdapter, which
                // loadIdiomType later uses for row taps.
                GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_BASIC;
                dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_BASIC, getApplicationContext());
                try {
                    // Restarts the spinner, which didFinishedSearching stops once the new rows
                    // arrive.
                    activityIndicator.startAnimation(rotation);
                    dbIdiomAdapter.searchIdiom(IdiomActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });




        highBeginListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAllButtonUnfocus();
                v.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
                mSelectedCategoryString = getString(R.string.idiom_basic_th);
                mSelectedCategoryString_en = getString(R.string.idiom_basic);
                headerText.setText(getString(R.string.idiom_basic));

                int scrollX = v.getLeft();
                int scrollY = v.getTop();
                int center = hScrollView.getWidth() / 2;
                scrollX = scrollX - center + (v.getWidth() / 2);
                hScrollView.smoothScrollTo(scrollX, scrollY);

                // This button selects the high-beginning database; the low- and high-intermediate
                // handlers below follow the same steps with their own database and labels.
                GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_HIGH_BEGINNING;
                dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_HIGH_BEGINNING,
                        getApplicationContext());
                try {
                    activityIndicator.startAnimation(rotation);
                    dbIdiomAdapter.searchIdiom(IdiomActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        lowIntermediateListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAllButtonUnfocus();
                v.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
                mSelectedCategoryString = getString(R.string.idiom_moderate_th);
                mSelectedCategoryString_en = getString(R.string.idiom_moderate);
                headerText.setText(getString(R.string.idiom_moderate));

                int scrollX = v.getLeft();
                int scrollY = v.getTop();
                int center = hScrollView.getWidth() / 2;
                scrollX = scrollX - center + (v.getWidth() / 2);
                hScrollView.smoothScrollTo(scrollX, scrollY);

                // Selects the low-intermediate database for both the rows and the later row taps.
                GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_LOW_INTERMEDIATE;
                dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_LOW_INTERMEDIATE,
                        getApplicationContext());
                try {
                    activityIndicator.startAnimation(rotation);
                    dbIdiomAdapter.searchIdiom(IdiomActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        highIntermdiateListBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setAllButtonUnfocus();
                v.setBackgroundResource(R.drawable.gradient_hscrollview_idiom_selected);
                mSelectedCategoryString = getString(R.string.idiom_career_th);
                mSelectedCategoryString_en = getString(R.string.idiom_career);
                headerText.setText(getString(R.string.idiom_career));

                int scrollX = v.getLeft();
                int scrollY = v.getTop();
                int center = hScrollView.getWidth() / 2;
                scrollX = scrollX - center + (v.getWidth() / 2);
                hScrollView.smoothScrollTo(scrollX, scrollY);

                // Selects the high-intermediate database for both the rows and the later row taps.
                GlobalVariable.DB_IDIOM_CURRENT_NAME = GlobalVariable.DB_IDIOM_NAME_HIGH_INTERMEDIATE;
                dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_NAME_HIGH_INTERMEDIATE,
                        getApplicationContext());
                try {
                    activityIndicator.startAnimation(rotation);
                    dbIdiomAdapter.searchIdiom(IdiomActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Opened instead of the detail dialog when a locked row is tapped without an active purchase.
     */
    public void openUpgradeActivity() {
        Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
        startActivity(intent);
    }

    /**
     * Stops and hides the spinner, swaps in the new rows and refreshes the list; the row-tap
     * listener is attached only here, so taps made before the first result do nothing.
     */
    @Override
    public void didFinishedSearching(List<IdiomTableBean> result) {
        activityIndicator.clearAnimation();
        activityIndicator.setVisibility(View.INVISIBLE);
        IdiomActivity.idiomWordsList = result;
        adapter.notifyDataSetChanged();
        contentListView.setOnItemClickListener(this);

        contentListView.invalidateViews();

    }

    /**
     * Rows 0 to 2 are always open, and later rows need the "purchase" preference to equal
     * "ACTIVE"; otherwise the upgrade screen opens and no dialog appears, so row 4 without a
     * purchase leads only to the upgrade screen.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // In the basic database the row's desc is the lookup key; in the others the table field is
        // the key, and it is also stored in IDIOM_TEXT.
        if (GlobalVariable.DB_IDIOM_CURRENT_NAME.equals(GlobalVariable.DB_IDIOM_NAME_BASIC)) {
            if (position < 3) {
                loadIdiomType(idiomWordsList.get(position).getEdesc());
            } else {
                if (GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
                    loadIdiomType(idiomWordsList.get(position).getEdesc());
                } else {
                    openUpgradeActivity();
                    return;
                }
            }
        } else {
            if (position < 3) {
                String word = idiomWordsList.get(position).getEtable();
                loadIdiomType(word);
                GlobalVariable.IDIOM_TEXT = word;
            } else {
                if (GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
                    String word = idiomWordsList.get(position).getEtable();
                    loadIdiomType(word);
                    GlobalVariable.IDIOM_TEXT = word;
                } else {
                    openUpgradeActivity();
                    return;
                }
            }
        }
        // Always opens the dialog on the first idiom of the loaded set.
        showIdiomPagerDialog(0);
    }

    /**
     * Speaks online only when the speech preference is on (true when unset), a connection is
     * reported and the call comes from a text view; otherwise it uses the device engine.
     */
    public void callTTS(boolean isFromTextView, final String text) {
        boolean isEnableTTS = PreferenceManager.getDefaultSharedPreferences(IdiomActivity.this).getBoolean(
                getString(R.string.ttsPref), true);
        if (isEnableTTS && VoiceTranslator.isOnline(IdiomActivity.this) && isFromTextView) {
            VoiceTranslator.speakWithCachingV2(true, text, IdiomActivity.this, IdiomActivity.this,
                    IdiomActivity.this);
        } else {
            // Creates a new manager on each call with a US English locale, and speaks only once
            // the engine reports it is ready.
            TTS_Manager tts = new TTS_Manager();
            tts.createTextToSpeech(IdiomActivity.this, Locale.US, new TTS_Manager_Listener() {

                @Override
                public void onReadyToSpeak(TextToSpeech textToSpeech) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
                    // QUEUE_FLUSH drops any speech still queued, hyphens become spaces so that
                    // "well-to-do" is read as "well to do", and the output goes to the music
                    // stream.
                    textToSpeech.speak(text.replaceAll("-", " "), TextToSpeech.QUEUE_FLUSH, params);
                }

                @Override
                public void onFailedToSpeak() {
                    // Shown when the device engine cannot speak, for example when it lacks US
                    // English.
                    Toast.makeText(getApplicationContext(), "Your language is not supported.", Toast.LENGTH_LONG)
                            .show();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        // The dialog's close image is the only view in this class that registers the activity
        // itself as its click listener.
        if (v.getId() == R.id.close_dialog) {
            this.dialogDetail.dismiss();
        }

    }

    /**
     * Static, so it holds no reference to the activity and reads the static idiomWordsList
     * directly; getItem returns the position rather than a bean.
     */
    private static class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reads the list's current size, so the row count follows each swap once
            // notifyDataSetChanged is called.
            return idiomWordsList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in each row's tag, and inflates a new
         * row only when ListView supplies none.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to reinflate it. We only inflate a new View when the convertView
            // supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_item_idiom, null);

                // Creates a ViewHolder and store references to the children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.idiom = (TextView) convertView.findViewById(R.id.idiom);
                holder.idiomDetails = (TextView) convertView.findViewById(R.id.idiomDetails);
                holder.icon_free = (ImageView) convertView.findViewById(R.id.icon_free);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // The free badge follows the same rule as onItemClick, where rows 0 to 2 are free and
            // later rows need a purchase.
            if (position < 3) {
                holder.icon_free.setImageResource(R.drawable.button_free_normal);
            } else {
                holder.icon_free.setImageResource(R.drawable.button_pro_normal);
            }

            // Bind the data efficiently with the holder.

            if (GlobalVariable.DB_IDIOM_CURRENT_NAME.equals(GlobalVariable.DB_IDIOM_NAME_BASIC)) {
                // The shown fields depend on the current database: desc and detail for the basic
                // one, table and desc for the others; the empty-string join turns a null value
                // into the text "null".
                holder.idiom.setText("" + idiomWordsList.get(position).getEdesc());
                holder.idiomDetails.setText(idiomWordsList.get(position).getEdetail());
            } else {
                holder.idiom.setText("" + idiomWordsList.get(position).getEtable());
                holder.idiomDetails.setText(idiomWordsList.get(position).getEdesc());
            }

            return convertView;
        }

        /**
         * Holds the three child views of one row, so that recycled rows skip findViewById.
         */
        static class ViewHolder {
            TextView idiom;
            TextView idiomDetails;
            public ImageView icon_free;
        }
    }


}
