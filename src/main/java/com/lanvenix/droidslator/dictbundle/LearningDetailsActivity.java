/*
 * Shows the learning feed items held in FeedParser.learningBeanList as swipeable pages, starting
 * at the intent's position extra, with an underline indicator and a header that shows the current
 * item's title. onCreate must bind the views before setupApater uses detailPager, and setupApater
 * sets selectedIndex before updateCurrentIndexData reads it. A page change updates the index, the
 * indicator and the header together. While the screen is open, a ringing phone closes it;
 * onDestroy removes that listener, stops the adapter's media player and empties
 * GlobalVariable.likeWordsList.
 */
package com.lanvenix.droidslator.dictbundle;

import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapter_Learning;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

public class LearningDetailsActivity extends AppCompatActivity  {
	protected static final String tag = "LearningDetailsActivity";
	public String mDescription = "";
	public String mImgUrl = null;
	public String mLinkUrl = "";
	public String mReleaseDate = "";
	public String mTitle = "";

	private ArrayList<JSONObject> dataLearningBeanList = null;

	private PagerAdapter_Learning adapterPager;
	private TextView mTextHeader;

	private int selectedIndex;
	private UnderlinePageIndicator indicator;
	public ViewPager detailPager;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor( getResources().getColor(R.color.grayPrimaryDark));
        }

		setContentView(R.layout.activity_learning_details);
		dataLearningBeanList = FeedParser.learningBeanList;

		bindWidgets();

		prepareForTablets();

		setWidgetEventListener();

		setupApater();
		updateCurrentIndexData();
		QuickDictWidget.setup(this, "", true);

		// finish only schedules the close; the rest of onCreate still runs, so the call listener
		// is registered and onDestroy later removes it.
		if (FeedParser.learningBeanList.size() < 1) {
			this.finish();
		}
		
		// close the screen when a call comes in
		callStateListener = new CallStateListener();
		tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuickDictWidget.clearInflater();
		// The adapter holds a media player that is released together with the screen.
		adapterPager.killMediaPlayer();
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		GlobalVariable.likeWordsList.clear();
    }


    private void setupApater() {
		// Defaults to the first page when the intent carries no position.
		selectedIndex = getIntent().getIntExtra("position", 0);
		adapterPager = new PagerAdapter_Learning(this, dataLearningBeanList);
		detailPager.setAdapter(adapterPager);
		detailPager.setCurrentItem(selectedIndex);

		// indicator
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(detailPager);

		// Opaque ARGB colors for the selected line and for the indicator background.
		int highlightColor = 0xFFCC0000;
		int backgroundColor = 0xFFCCCCCC;
		indicator.setSelectedColor(highlightColor);
		indicator.setBackgroundColor(backgroundColor);
		indicator.setFades(false);
		indicator.setCurrentItem(selectedIndex);

		// Keeps selectedIndex, the indicator and the header in step when the user swipes.
		detailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedIndex = position;
				indicator.setCurrentItem(position);
				updateCurrentIndexData();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}


	protected void onStop() {
		super.onStop();
	}

	private Toolbar toolbar;


	private void bindWidgets() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTextHeader = (TextView) findViewById(R.id.text_header);


        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_action_nav_btn_back);
			toolbar.setBackgroundColor( getResources().getColor( R.color.grayPrimary ) );
        }
		detailPager = (ViewPager) findViewById(R.id.detailPager);
	}

	
	private CallStateListener callStateListener;
	private TelephonyManager tm;
	private class CallStateListener extends PhoneStateListener{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only the ringing state closes the screen; other call states are ignored.
			if(state==TelephonyManager.CALL_STATE_RINGING){
				finish();
			}
		}
    }
	
	private void setWidgetEventListener() {

	}

	/**
	 * getString throws when a key is missing, and the catch stops at that field: fields read
	 * before it stay updated and the header keeps its old title. An index outside the list also
	 * throws and is ignored.
	 */
	private void updateCurrentIndexData() {
		try {
			mTitle = dataLearningBeanList.get(selectedIndex).getString(GlobalVariable.TAG_FEED_TITLE);
			mDescription = dataLearningBeanList.get(selectedIndex).getString(GlobalVariable.TAG_FEED_DESCRIPTION);
			mLinkUrl = dataLearningBeanList.get(selectedIndex).getString(GlobalVariable.TAG_FEED_LINK_URL);
			mReleaseDate = dataLearningBeanList.get(selectedIndex).getString(GlobalVariable.TAG_FEED_RELEASE_DATE);

            mTextHeader.setText(mTitle);
            mTextHeader.setSelected(true);
		} catch (Exception e) {
		}
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_learning_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // Shows a hint about tapping words instead of running an action.
            case R.id.action_cut:
                Toast toast = Toast.makeText(getApplicationContext() , "Tap on any word to find the translation", Toast.LENGTH_LONG);

                toast.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

	private void prepareForTablets() {

	}
}
