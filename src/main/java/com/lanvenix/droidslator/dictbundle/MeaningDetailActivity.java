/*
 * Pages meaning details over a copy of one of GlobalVariable's word lists and keeps the bookmark
 * button in step with the page shown. Each page change stores the word before the first colon in
 * GlobalVariable.translateWord, which checkBookmarkState and onClick then read. Bookmarks are one
 * preference string in which each word is followed by "|". The dictionary database opens in
 * onCreate and onResume and closes in onPause. Any exception during setup finishes the activity.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapter_MeaningDetail;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Meaning detail pages for a word found by a search, in History or in the top-20 list. The
 * "from" extra picks the list that is paged ("dict": the main screen's suggestions, "history",
 * "search_top"), and "scrollIndex" the page that opens first. The page's back button hands
 * ACTIVITY_RESULT_TO_HOME back to the caller, which closes the screens in between.
 */
public class MeaningDetailActivity extends CMBaseActivity implements View.OnClickListener {

	/**
	 * Tag values that record the bookmark button's state for onClick.
	 */
	protected final String press = "press";
	protected final String unpress = "unpress";

	private ViewPager meanDetailsPager;
	private ImageView menu_bookmark;
	private List<String> mWordsList;
	private String bookmarkText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_meaning_details_bookmark);

			DictHandler.openDatabase();
			GlobalVariable.translateWord = getIntent().getStringExtra("translated_output");
			String from = getIntent().getStringExtra("from");
			String scrollIndex = getIntent().getStringExtra("scrollIndex");
			// The index arrives as text; a non-numeric value throws here, and the catch below
			// finishes the screen.
			int selectedIndex = scrollIndex == null ? 0 : Integer.parseInt(scrollIndex);

			// A copy, since the shared lists change with every search, the quick dictionary's too.
			if ("history".equals(from)) {
				mWordsList = new ArrayList<String>(GlobalVariable.historyWordsList);
			} else if ("search_top".equals(from)) {
				mWordsList = new ArrayList<String>(GlobalVariable.searchTopWordsList);
			} else {
				// Any other "from", null included, pages the suggestions list.
				mWordsList = new ArrayList<String>(GlobalVariable.likeWordsList);
			}

			// The header and these menu controls are hidden; the bookmark button is the one wired
			// up in this screen.
			findViewById(R.id.bookmark_header_layout).setVisibility(View.GONE);
			findViewById(R.id.menu_translate).setVisibility(View.GONE);
			findViewById(R.id.menu_play_btn).setVisibility(View.GONE);
			findViewById(R.id.bookmark_testmode).setVisibility(View.GONE);
			findViewById(R.id.menu_symbol_btn).setVisibility(View.GONE);
			findViewById(R.id.menu_email_btn).setVisibility(View.GONE);
			findViewById(R.id.menu_more_btn).setVisibility(View.GONE);
			findViewById(R.id.menu_speak_btn).setVisibility(View.GONE);

			// Read once. onClick then keeps this copy and the preference in step.
			bookmarkText = GlobalVariable.getPrefData("bookmark", this);
			menu_bookmark = (ImageView) findViewById(R.id.menu_bookmark);
			menu_bookmark.setOnClickListener(this);

			meanDetailsPager = (ViewPager) findViewById(R.id.meaningDetailsPager);
			meanDetailsPager.setAdapter(new PagerAdapter_MeaningDetail(this, mWordsList, false));
			// An index past the end of the list, or an empty list, makes the get below throw, and
			// the screen finishes.
			meanDetailsPager.setCurrentItem(selectedIndex);
			final UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
			indicator.setViewPager(meanDetailsPager);
			indicator.setSelectedColor(0xFFCC0000);
			indicator.setBackgroundColor(0xFFCCCCCC);
			indicator.setFades(false);
			indicator.setCurrentItem(selectedIndex);
			meanDetailsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					indicator.setCurrentItem(position);
					// "cat: small animal" gives "cat"; an entry without a colon is used whole,
					// trimmed.
					GlobalVariable.translateWord = mWordsList.get(position).split(":")[0].trim();
					checkBookmarkState();
				}
			});
			GlobalVariable.translateWord = mWordsList.get(selectedIndex).split(":")[0].trim();
			checkBookmarkState();

			QuickDictWidget.setup(this, "", false);
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			DictHandler.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closed on every pause and reopened in onResume.
		DictHandler.closeDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The quick dictionary set up in onCreate is released only when the screen is destroyed.
		QuickDictWidget.clearInflater();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the go-home result on to this screen's own caller, so each screen in between
		// closes in turn.
		if (resultCode == DroidslatorActivity.ACTIVITY_RESULT_TO_HOME) {
			setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			finish();
		}
	}

	private void checkBookmarkState() {
		// The leading "|" makes only whole entries match: with "cat|dog|", "at" gives "|at|",
		// which is absent from "|cat|dog|", while "dog" matches.
		if (("|" + bookmarkText).contains("|" + GlobalVariable.translateWord + "|")) {
			menu_bookmark.setTag(press);
			menu_bookmark.setImageResource(R.drawable.bookmark_check_selector);
		} else {
			menu_bookmark.setTag(unpress);
			menu_bookmark.setImageResource(R.drawable.bookmark_uncheck_selector);
		}
	}

	@Override
	public void onClick(View v) {
		// The same "word|" list that the bookmark screens read.
		if (menu_bookmark.getTag().toString().equals(unpress)) {
			// Adding prepends: "cat" added to "dog|" gives "cat|dog|".
			bookmarkText = GlobalVariable.translateWord + "|" + bookmarkText;
		} else {
			// Removing: "|cat|dog|" with "|dog|" replaced once by "|" becomes "|cat|", and
			// substring(1) leaves "cat|".
			bookmarkText = StringUtils.replaceOnce("|" + bookmarkText, "|" + GlobalVariable.translateWord + "|", "|").substring(1);
		}
		// Saved on every tap, so the bookmark screens see the change immediately.
		GlobalVariable.setPreData("bookmark", bookmarkText, getApplicationContext());
		checkBookmarkState();
	}
}
