/*
 * Shows a swipeable detail view of quote feed items taken from the shared static
 * FeedParser.quotesBeanList, starting at the position passed in the intent. onCreate binds the
 * toolbar and pager, builds the adapter, then fills the header from the current item; any failure
 * in that sequence finishes the activity. A page-change listener keeps selectedIndex in step with
 * the pager, so the header text and the share menu action use the visible quote.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapter_Quotes;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class QuotesDetailsActivity extends AppCompatActivity {

	protected static final String tag = "QuotesDetailsActivity";
	public ViewPager detailPager;
	private PagerAdapter_Quotes adapterPager;
	private UnderlinePageIndicator indicator;
	private Toolbar toolbar;
	/**
	 * Index into dataQuotesBeanList of the visible page. It is set from the intent and updated on
	 * every page change.
	 */
	private int selectedIndex;

	// data
	public String mImgUrl = null;
	/**
	 * Fields of the current item, refreshed by updateCurrentIndexData; in this class only the
	 * title is displayed.
	 */
	public String mTitle = "";
	public String mDescription = "";
	public String mLinkUrl = "";
	public String mReleaseDate = "";
	private TextView mTextHeader;
	private ArrayList<JSONObject> dataQuotesBeanList;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.brownPrimaryDark));
        }

		// Order matters here. The list must be read before the adapter is built, widgets must be
		// bound before setupApater uses detailPager, and selectedIndex must be set there before
		// updateCurrentIndexData reads it.
		try {
			dataQuotesBeanList = FeedParser.quotesBeanList;
			setContentView(R.layout.activity_quotes_details);
			bindWidgets();
			prepareForTablets();
			setWidgetEventListener();
			setupApater();
			updateCurrentIndexData();

			// Paired with clearInflater in onDestroy.
			QuickDictWidget.setup(this, "", true);
			createAdmob();
		} catch (Exception e) {
			finish();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		QuickDictWidget.clearInflater();
	};

	private void setupApater() {
		// Defaults to the first item when no position extra is given.
		selectedIndex = getIntent().getIntExtra("position", 0);
		adapterPager = new PagerAdapter_Quotes(QuotesDetailsActivity.this,
				dataQuotesBeanList);

		detailPager.setAdapter(adapterPager);

		detailPager.setCurrentItem(selectedIndex);

		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(detailPager);
		indicator.setSelectedColor(0xFFCC0000);
		indicator.setBackgroundColor(Color.LTGRAY);
		indicator.setFades(false);
		// The indicator and the pager both start on the selected item, so the underline matches
		// the first page shown.
		indicator.setCurrentItem(selectedIndex);
		detailPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						selectedIndex = position;
						indicator.setCurrentItem(selectedIndex);
						updateCurrentIndexData();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1,
							int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(
                            int arg0) {

					}
				});

	}

	// setup view
	private void bindWidgets() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		mTextHeader = (TextView) findViewById(R.id.text_header);
		// The toolbar is optional in the layout; without it no action bar or back arrow is set up.
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setNavigationIcon(R.drawable.ic_action_nav_btn_back);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.brownPrimary));
		}

		detailPager = (ViewPager) findViewById(R.id.detailPager);
	}

	private void setWidgetEventListener() {

	}

	private void prepareForTablets() {
		DisplayUtil.isTablet(this);
	}

	/**
	 * Reads title, description, link and release date of the item at selectedIndex. A missing key
	 * stops the update at that field, leaving later fields and the header as they were.
	 */
	private void updateCurrentIndexData() {

		try {
			mTitle = dataQuotesBeanList.get(selectedIndex).getString(
					GlobalVariable.TAG_FEED_TITLE);
			mDescription = dataQuotesBeanList.get(selectedIndex).getString(
					GlobalVariable.TAG_FEED_DESCRIPTION);
			mLinkUrl = dataQuotesBeanList.get(selectedIndex).getString(
					GlobalVariable.TAG_FEED_LINK_URL);
			mReleaseDate = dataQuotesBeanList.get(selectedIndex).getString(
					GlobalVariable.TAG_FEED_RELEASE_DATE);

			// title show
			mTextHeader.setText(mTitle.replaceAll("quote: ", ""));
			mTextHeader.setSelected(true);

		} catch (Exception e) {
		}
	}

	/**
	 * Shares the quote at index. It copies the prefix-stripped title plus a download line to the
	 * clipboard and opens a text share chooser. It then copies the link's image from the image
	 * loader disk cache to share_tmp_image.jpg under DB_PATH. Any exception quietly ends the
	 * remaining steps.
	 */
	public void share(int index) {

		try {
			String mTitle_ = dataQuotesBeanList.get(index).getString(
					GlobalVariable.TAG_FEED_TITLE);
			String mLinkUrl_ = dataQuotesBeanList.get(index).getString(
					GlobalVariable.TAG_FEED_LINK_URL);
			
			String caption = "Default description is add to ClipBoard";
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("label", mTitle_.replaceAll("quote: ", "")+"Free Download CMThaiDict at (http://dl.example/app)"));
			Toast.makeText(this, caption, Toast.LENGTH_LONG).show();
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, mTitle_.replaceAll("quote: ", "")+"Free Download CMThaiDict at (http://dl.example/app)");
			startActivity(Intent.createChooser(shareIntent, "Share Image"));

			File cacheFile = DiskCacheUtils.findInCache(mLinkUrl_, ImageLoader.getInstance().getDiskCache());
			copy(cacheFile, new File(GlobalVariable.DB_PATH + "/"
					+ "share_tmp_image.jpg"));
		} catch (Exception e) {
		}
	}

	/**
	 * Copies src to dst in 1024-byte chunks until read reports end of stream.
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

	private void createAdmob() {
		// This guard means the ad is requested only once per activity instance.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_quotes_detail, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Shares the quote on the currently visible page.
		case R.id.action_share:
			share(selectedIndex);
			return true;
		// The toolbar back arrow closes this screen.
		case android.R.id.home:

			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
