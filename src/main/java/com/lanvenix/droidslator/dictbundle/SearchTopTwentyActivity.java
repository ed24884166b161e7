/*
 * Shows a ranked list of the top twenty searched words, each with its share as a percentage and
 * its view count. onCreate sets up the screen and asks FeedParser for the feed. Any exception
 * thrown during setup closes the activity. FeedParser then calls back into didFinishedFeeding,
 * which copies FeedParser's static list into this class's static field and fills in the overall
 * total. It also sets the static row count that the adapter's getCount returns. Finally it builds
 * the word list that item clicks read from, and publishes that list to GlobalVariable.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTopTwentyActivity extends Activity implements FeedParserCallBack {
	protected static final String tag = "SearchTopTwentyActivity";
	private ListView search_top_list;
	/**
	 * Static and shared with the static adapter. It holds the same list object that FeedParser
	 * fills, and it is set only in didFinishedFeeding.
	 */
	private static ArrayList<JSONObject> dataSearchTop20BeanList;
	private TextView headerText;
	private RelativeLayout header;
	private ImageView backBtn;
	private TextView total;
	/**
	 * Words are appended here with a "|" after each one, then the string is split back into
	 * searchTopWordArray.
	 */
	private String searchTopWord = "";
	private String[] searchTopWordArray;
	/**
	 * The row count returned by the adapter's getCount. As a static int it starts at 0, so the
	 * list shows no rows until didFinishedFeeding sets it.
	 */
	public static int searchTop20Size;
	EfficientAdapter adapter;
	/**
	 * Indexed by list position in the click handler. It starts empty and is replaced by a
	 * fixed-size list built from the feed.
	 */
	public List<String> searchTopWordsList;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps run in order because each one uses views that bindWidget looks up. A failure
		// at any step finishes the activity.
		try {
			bindWidget();
			prepareForTablets();
			setWidgetListener();
			feedSearchTop20List();
			createAdmob();
		} catch (Exception e) {
			finish();
		}

	}

	private void bindWidget() {
		setContentView(R.layout.activity_search_top_twenty);
		searchTopWordsList = new ArrayList<String>();
		// Resets the shared copy so other screens see an empty list until the feed arrives.
		GlobalVariable.searchTopWordsList = new ArrayList<String>();
		search_top_list = (ListView) findViewById(R.id.search_top_list);
		adapter = new EfficientAdapter(this);
		headerText = (TextView) findViewById(R.id.headerText);
		backBtn = (ImageView) findViewById(R.id.back_button);
		header = (RelativeLayout) findViewById(R.id.header);
		total = (TextView) findViewById(R.id.total);

	}

	private void prepareForTablets() {
		if (DisplayUtil.isTablet(this)) { // enlarge the header on tablets
			// These sizes go straight into LayoutParams, so they are raw pixels, not dp.
			header.getLayoutParams().height = 90;
			backBtn.getLayoutParams().height = 90;
			backBtn.getLayoutParams().width = 90;
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
	}

	private void setWidgetListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_top_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Skips empty words, so a click on a row whose word is blank opens nothing.
				if (!searchTopWordsList.get(position).equals("")) {

					Intent intent = new Intent(getApplicationContext(), MeaningDetailActivity.class);

					String trans = searchTopWordsList.get(position);

					// The same word goes in as both "translated_output" and "words". The position
					// travels as a string under "scrollIndex".
					intent.putExtra("translated_output", trans);
					intent.putExtra("words", trans);
					intent.putExtra("from", "search_top");
					intent.putExtra("scrollIndex", String.valueOf(position));
					startActivity(intent);

				}
			}
		});

	}

	private void feedSearchTop20List() {
		// The activity is passed both as the context and as the FeedParserCallBack, so the result
		// comes back through didFinishedFeeding.
		FeedParser.feedSearchTop20(this, this);
	}

	/**
	 * Expects day digits at positions 0-1, month digits at 3-4 and the last two year digits at
	 * 8-9, as in a dd?mm?yyyy string. For month "03" it returns the day, the first three letters
	 * of the default locale's third month name, and the two-digit year. A month outside 01-12
	 * throws ArrayIndexOutOfBoundsException, and a string shorter than 10 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getDateShortFormat(String date) {
		String day = date.substring(0, 2);
		String month = date.substring(3, 5);
		String year = date.substring(8, 10);

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		int monthNumber = Integer.parseInt(month);

		return day + " " + months[monthNumber - 1].substring(0, 3) + " " + year;
	}

	private void createAdmob() {
		// The null check means the ad view is looked up and requested at most once per activity
		// instance.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	/**
	 * Static, so it reaches its data only through the static list and count fields of the
	 * enclosing class.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		/**
		 * Per-row values are kept as adapter fields, not locals. If one JSON read fails, that row
		 * shows whatever values the previous getView call left behind.
		 */
		private String searchVocab = "";
		private String searchViewCount = "";
		private String searchPercent = "";

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		public int getCount() {
			return searchTop20Size;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Standard view recycling: a recycled row reuses its ViewHolder from the tag instead
			// of calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item_search_top20, null);

				holder = new ViewHolder();

				holder.searchVocab = (TextView) convertView.findViewById(R.id.searchVocab);
				holder.searchViewCount = (TextView) convertView.findViewById(R.id.searchViewCount);
				holder.searchProgress = (ProgressBar) convertView.findViewById(R.id.searchProgress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// Each of the three fields is read with getString. A missing key throws
				// JSONException, which is caught and printed.
				searchVocab = dataSearchTop20BeanList.get(position).getString(GlobalVariable.TAG_FEED_VOCAB);
				searchViewCount = dataSearchTop20BeanList.get(position).getString(GlobalVariable.TAG_FEED_VIEWED_COUNT);
				searchPercent = dataSearchTop20BeanList.get(position).getString(GlobalVariable.TAG_FEED_PERCENT);

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (GlobalVariable.IS_FOR_TABLETS) {
				holder.searchVocab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
				holder.searchViewCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
			}

			// Rows are numbered from 1, so position 0 shows as "1. word".
			holder.searchVocab.setText((position + 1) + ". " + searchVocab);
			holder.searchViewCount.setText(searchPercent + "% / " + formatNumber(searchViewCount) + mContext.getResources().getString(R.string.search_times));

			// The percent string must parse as an integer. A value such as "12.5" throws
			// NumberFormatException here.
			holder.searchProgress.setProgress(Integer.parseInt(searchPercent));

			return convertView;
		}

		static class ViewHolder {

			TextView searchVocab;
			TextView searchViewCount;
			ProgressBar searchProgress;
		}

		/**
		 * Parses the count as an int and formats it with the default locale's grouping, so "12345"
		 * becomes "12,345" in an English locale. A non-integer string throws
		 * NumberFormatException.
		 */
		public String formatNumber(String number) {
			int n = Integer.valueOf(number);
			NumberFormat f = NumberFormat.getInstance();
			f.setMaximumFractionDigits(0);
			return f.format(n);
		}
	}

	@Override
	public void didFinishedFeeding(int type) {
		// The adapter is attached before the data and the row count are set. getCount returns
		// whatever searchTop20Size holds at the moment the ListView asks.
		search_top_list.setAdapter(adapter);
		dataSearchTop20BeanList = FeedParser.searchTop20BeanList;

		if (dataSearchTop20BeanList != null) {
			try {
				// The overall total is read from the first item only, so an empty list leaves the
				// total's text as it is.
				double num = Double.parseDouble(dataSearchTop20BeanList.get(0).getString(GlobalVariable.TAG_FEED_TOTAL));
				// Groups thousands and drops the fraction, so 1234567.0 is shown as "1,234,567".
				DecimalFormat myFormatter = new DecimalFormat("#,###");
				String output = myFormatter.format(num);
				total.setText("Total Search " + output + " times");
			} catch (JSONException | IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// Reads the size from FeedParser's field directly; it is the same list object as
			// dataSearchTop20BeanList.
			searchTop20Size = FeedParser.searchTop20BeanList.size();

			formSearchArray(dataSearchTop20BeanList);
		}

	}

	private void formSearchArray(ArrayList<JSONObject> list) {
		try {

			for (int i = 0; i < list.size(); i++) {
				// Each vocabulary word is followed by "|". For the words a and b this gives
				// "a|b|".
				searchTopWord = searchTopWord + list.get(i).getString(GlobalVariable.TAG_FEED_VOCAB) + "|";
			}

			// String.split drops trailing empty strings, so "a|b|" yields two elements.
			searchTopWordArray = searchTopWord.split("\\|");
			// Arrays.asList returns a fixed-size list backed by the array, so adding to or
			// removing from it throws UnsupportedOperationException.
			searchTopWordsList = Arrays.asList(searchTopWordArray);
			GlobalVariable.searchTopWordsList = searchTopWordsList;
		} catch (Exception e) {
		}
	}

}
