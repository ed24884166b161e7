/*
 * Shows one list whose rows depend on the mode (own words, feed sets, archived sets) and on
 * whether a set is open. showMode, the tabs, back and onResume all go through reload, which
 * refills mBookmarkWordsList from the preference, mArchiveList from the database, or FeedParser's
 * static set list through loadMore; feed results come back in didFinishedFeeding. A tap goes
 * through open, which either starts the meaning pager on mBookmarkWordsList or calls openSet;
 * openSet stores a free feed set in the archive and sends a paid one to purchase. The adapter,
 * open and delete all pick their source through isShowingWords and sets(), so they must see the
 * same mMode and mOpenSet.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.adapter.iBookmarkDBAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.lanvenix.util.CMAssetBundle;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/*
 * Bookmarks: the own word list (pref "bookmark", "|"-joined "word" or "word==translation"), the
 * iBookmark sets of the feed, and the sets kept in ibookmark.db. A set lists its words; a word
 * opens MeaningDetailForBookmarkActivity, which pages through mBookmarkWordsList. Extra "target":
 * "mybookmark" (default) or "freebookmark_auto_select"; data ".../ibookmark/<code>" opens that set.
 */
public class BookmarkActivity extends CMBaseActivity implements FeedParserCallBack {

	/** The words the meaning pager shows; filled before it starts. */
	public static List<String> mBookmarkWordsList = new ArrayList<String>();

	/**
	 * The mode values double as indexes into tabs: the tab listeners pass their array index as the
	 * mode, and updateHeader reads tabs[mMode].
	 */
	private static final int MODE_MY = 0, MODE_STORE = 1, MODE_ARCHIVE = 2;
	/**
	 * Request codes that onActivityResult uses to tell a finished reading from a finished
	 * purchase.
	 */
	private static final int REQUEST_READ = 1, REQUEST_PURCHASE = 2;
	private static final String KEY_INPUT = "bookmark_input";

	/**
	 * One of the MODE_ values; reload, sets(), input() and the adapter all branch on it.
	 */
	private int mMode;
	/** The set whose words are listed; null while the sets are listed. */
	private JSONObject mOpenSet;
	/**
	 * Archive rows from the last reload; sets() returns this list only in archive mode.
	 */
	private ArrayList<JSONObject> mArchiveList = new ArrayList<JSONObject>();
	private iBookmarkDBAdapter mDBAdapter;
	/** Set code from the intent data, opened when the search for it returns. */
	private String mPendingCode;
	/**
	 * isEditMode turns each row's arrow into a delete button; loadingMore stops onScroll from
	 * asking for another page while a request is out, and didFinishedFeeding clears it.
	 */
	private boolean isEditMode, loadingMore;
	/**
	 * Set just before the meaning pager starts; onActivityResult subtracts it to get the reading
	 * time.
	 */
	private long mReadStart;

	private EfficientAdapter adapter;
	private ListView bookmark_list;
	private TextView headerText, emptyText;
	private Button mEdit_button;
	private EditText searchEditText;
	private Button[] tabs;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindWidget();
		setWidgetListener();

		// The database file is copied before the adapter that opens it is built.
		new CMAssetBundle().copyAssetFile(GlobalVariable.DB_PATH, "ibookmark.db", GlobalVariable.DB_IBOOKMARK_ARCHIVE, false, this);
		mDBAdapter = new iBookmarkDBAdapter(GlobalVariable.DB_IBOOKMARK_ARCHIVE, this);

		// A data link sets the mode directly instead of calling showMode, so reload does not start
		// a paged feed; a search for the code runs instead and didFinishedFeeding opens the
		// matching set.
		if (getIntent().getData() != null) {
			mPendingCode = getIntent().getData().getLastPathSegment();
			mMode = MODE_STORE;
			updateHeader();
			searchEditText.setText(mPendingCode);
			search(mPendingCode);
		} else {
			showMode("freebookmark_auto_select".equals(getIntent().getStringExtra("target")) ? MODE_STORE : MODE_MY);
		}
		createAdmob();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the meaning pager may have removed a bookmark, reading changes the archive's order
		if (mOpenSet == null && mMode != MODE_STORE) {
			reload();
		}
	}

	private void bindWidget() {
		setContentView(R.layout.activity_bookmark);
		headerText = (TextView) findViewById(R.id.headerText);
		mEdit_button = (Button) findViewById(R.id.Edit_button);
		searchEditText = (EditText) findViewById(R.id.bookmark_search_edittext);
		emptyText = (TextView) findViewById(R.id.bookmark_empty_text);
		// The button order must match MODE_MY, MODE_STORE and MODE_ARCHIVE.
		tabs = new Button[] { (Button) findViewById(R.id.my_bookmark_btn), (Button) findViewById(R.id.ibookmark_store_btn),
				(Button) findViewById(R.id.ibookmark_archive_btn) };
		bookmark_list = (ListView) findViewById(R.id.bookmark_list);
		// The empty view shows whenever the adapter count is zero; its text switches between the
		// loading and empty messages.
		bookmark_list.setEmptyView(emptyText);
		adapter = new EfficientAdapter(this);
		bookmark_list.setAdapter(adapter);
	}

	private void setWidgetListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		for (int i = 0; i < tabs.length; i++) {
			// A final copy of i, so each listener keeps its own tab index.
			final int mode = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showMode(mode);
				}
			});
		}

		mEdit_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setEditMode(!isEditMode);
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				getCMApplication().hideKeySoftKeyboard(BookmarkActivity.this);
				String keyword = v.getText().toString().trim();
				// Clearing the box and confirming goes back to the mode's normal list rather than
				// searching for nothing.
				if (keyword.equals("")) {
					reload();
				} else {
					search(keyword);
				}
				return true;
			}
		});

		bookmark_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});

		bookmark_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// the next feed page once the last row shows
				if (mMode == MODE_STORE && mOpenSet == null && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount
						&& !loadingMore && FeedParser.isCanLoadBookmark) {
					// Example: 20 rows, the first visible at 14 and 6 visible gives 14 + 6 = 20,
					// so the next page is requested.
					loadMore();
				}
			}
		});
	}

	private void showMode(int mode) {
		mMode = mode;
		// The open set is cleared before updateHeader so the header shows the tab's text, not the
		// set title.
		mOpenSet = null;
		setEditMode(false);
		updateHeader();
		reload();
	}

	private void updateHeader() {
		headerText.setText(mOpenSet != null ? mOpenSet.optString(GlobalVariable.TAG_FEED_TITLE) : tabs[mMode].getText());
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setEnabled(i != mMode);
		}
		// The search box shows only on the store's set list; the edit button is INVISIBLE, keeping
		// its space, in the store and inside a set, so delete can only run on own words or archive
		// rows.
		searchEditText.setVisibility(mMode == MODE_STORE && mOpenSet == null ? View.VISIBLE : View.GONE);
		mEdit_button.setVisibility(mMode == MODE_STORE || mOpenSet != null ? View.INVISIBLE : View.VISIBLE);
	}

	private void setEditMode(boolean edit) {
		isEditMode = edit;
		mEdit_button.setText(edit ? "Done" : "Edit");
		adapter.notifyDataSetChanged();
	}

	/** Reads the mode's list again: the bookmark preference, the archive or the first feed page. */
	private void reload() {
		if (mMode == MODE_MY) {
			// Replaces the static list the meaning pager reads.
			mBookmarkWordsList = words(GlobalVariable.getPrefData("bookmark", this));
			emptyText.setText(R.string.bookmark_empty);
		} else if (mMode == MODE_ARCHIVE) {
			mArchiveList = mDBAdapter.query("", this);
			// least read first; the query's newest-first order stays among equals
			mDBAdapter.sortBookmarkViewed();
			emptyText.setText(R.string.ibookmark_archive_empty);
		} else {
			// Paging restarts: the shared list is emptied and page 1 is asked for.
			FeedParser.iBookmarkBeanList.clear();
			FeedParser.pageBookmark = 1;
			FeedParser.isCanLoadBookmark = true;
			loadMore();
		}
		adapter.notifyDataSetChanged();
	}

	private void loadMore() {
		loadingMore = true;
		emptyText.setText(R.string.ibookmark_loading);
		// Offline, the feed call gets isOffline set and paging stops after this page.
		boolean isOffline = !VoiceTranslator.isOnline(this);
		if (isOffline) {
			// the saved copy is one page
			FeedParser.isCanLoadBookmark = false;
		}
		FeedParser.feediBookmark(GlobalVariable.getPrefData(GlobalVariable.FB_EMAIL_KEY, this), isOffline, this, this, "Free");
	}

	private void search(String keyword) {
		loadingMore = true;
		// Paging is turned off so scrolling cannot append feed pages to the search results; the
		// old rows are cleared and redrawn before the request.
		FeedParser.isCanLoadBookmark = false;
		FeedParser.iBookmarkBeanList.clear();
		adapter.notifyDataSetChanged();
		emptyText.setText(R.string.ibookmark_loading);
		FeedParser.searchiBookmark(false, this, this, "All", keyword);
	}

	@Override
	public void didFinishedFeeding(int type) {
		// The callback is shared with other feed types, which this screen ignores.
		if (type != GlobalVariable.TYPE_BOOKMARK) {
			return;
		}
		loadingMore = false;
		// a page shorter than the page size is the last one
		if (FeedParser.iBookmarkBeanList.size() < FeedParser.pageBookmark * FeedParser.sizePerPageBookmark) {
			FeedParser.isCanLoadBookmark = false;
		}
		// Example: pageBookmark 2 and 20 per page with 35 sets held: 35 < 40 stops paging; either
		// way the counter moves on to the page loadMore asks for next.
		FeedParser.pageBookmark++;
		if (mMode == MODE_STORE) {
			emptyText.setText(R.string.ibookmark_empty);
		}
		// The code is compared without case and cleared even when no set matches, so it is tried
		// on one result only.
		if (mPendingCode != null) {
			for (JSONObject set : FeedParser.iBookmarkBeanList) {
				if (set.optString(GlobalVariable.TAG_BOOKMARK_CODE).equalsIgnoreCase(mPendingCode)) {
					openSet(set);
					break;
				}
			}
			mPendingCode = null;
		}
		adapter.notifyDataSetChanged();
	}

	private ArrayList<JSONObject> sets() {
		return mMode == MODE_ARCHIVE ? mArchiveList : FeedParser.iBookmarkBeanList;
	}

	private boolean isShowingWords() {
		return mMode == MODE_MY || mOpenSet != null;
	}

	/** The archive keeps the words under the feed's description key, the feed under bookmark_input. */
	private String input(JSONObject set) {
		return set.optString(mMode == MODE_ARCHIVE ? GlobalVariable.TAG_FEED_DESCRIPTION : KEY_INPUT);
	}

	/**
	 * Splits on "|" and drops blank pieces without trimming the kept ones: "cat==chat||dog|" gives
	 * ["cat==chat", "dog"].
	 */
	private static ArrayList<String> words(String joined) {
		ArrayList<String> list = new ArrayList<String>();
		for (String word : joined.split("\\|")) {
			if (!word.trim().equals("")) {
				list.add(word);
			}
		}
		return list;
	}

	private void open(int position) {
		if (isShowingWords()) {
			Intent intent = new Intent(getApplicationContext(), MeaningDetailForBookmarkActivity.class);
			// Only the word and its position go in the extras; the pager reads the whole list from
			// the static mBookmarkWordsList.
			String word = mBookmarkWordsList.get(position);
			intent.putExtra("translated_output", word);
			intent.putExtra("words", word);
			intent.putExtra("scrollIndex", String.valueOf(position));
			intent.putExtra("bookmark_title", headerText.getText().toString());
			mReadStart = System.currentTimeMillis();
			startActivityForResult(intent, REQUEST_READ);
		} else {
			// Positions index sets(), the same list getCount counted.
			openSet(sets().get(position));
		}
	}

	/** Lists a set's words. A feed set is kept in the archive first; a paid one not yet kept is bought. */
	private void openSet(JSONObject set) {
		// Only feed sets are archived; archive sets are just listed.
		if (mMode == MODE_STORE) {
			String code = set.optString(GlobalVariable.TAG_BOOKMARK_CODE);
			String title = set.optString(GlobalVariable.TAG_FEED_TITLE);
			if (!isArchived(code)) {
				// A paid set not yet archived is not opened; a RESULT_OK purchase switches to the
				// archive tab in onActivityResult.
				if (set.optString("status").equals("Paid")) {
					Intent intent = new Intent(getApplicationContext(), UpgradeUnmangedItemActivity.class);
					intent.putExtra("item_code", code);
					intent.putExtra("item_title", title);
					startActivityForResult(intent, REQUEST_PURCHASE);
					return;
				}
				ContentValues values = new ContentValues();
				values.put(iBookmarkDBAdapter.COL_BOOKMARK_ID, code);
				values.put(iBookmarkDBAdapter.COL_BOOKMARK_TIMESTAMP, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				values.put(iBookmarkDBAdapter.COL_BOOKMARK_TITLE, title);
				// Here input() reads bookmark_input, since the mode is the store.
				values.put(iBookmarkDBAdapter.COL_BOOKMARK_INPUT, input(set));
				values.put(iBookmarkDBAdapter.COL_SEARCH_TAG, "none");
				values.put(iBookmarkDBAdapter.COL_AUTHOR_NAME, set.optString("author_email"));
				values.put(iBookmarkDBAdapter.COL_META_FORMAT, "vocabulary");
				values.put(iBookmarkDBAdapter.COL_META_VERSION, "1");
				mDBAdapter.save(values, true);
			}
		}
		// The word list and mOpenSet are set before updateHeader, which shows the set's title and
		// hides the search box and edit button.
		mBookmarkWordsList = words(input(set));
		mOpenSet = set;
		setEditMode(false);
		updateHeader();
	}

	private boolean isArchived(String code) {
		// Reads the whole archive on each call and compares ids exactly, unlike the case-blind
		// match in didFinishedFeeding.
		for (JSONObject set : mDBAdapter.query("", this)) {
			if (set.optString(iBookmarkDBAdapter.COL_BOOKMARK_ID).equals(code)) {
				return true;
			}
		}
		return false;
	}

	private void delete(int position) {
		if (mMode == MODE_MY) {
			// Example: removing "b" from ["a", "b", "c==x"] stores "a|c==x|".
			mBookmarkWordsList.remove(position);
			// every entry keeps its "|", as the meaning pager removes "word|"
			String bookmarks = "";
			for (String word : mBookmarkWordsList) {
				bookmarks += word + "|";
			}
			GlobalVariable.setPreData("bookmark", bookmarks, this);
			adapter.notifyDataSetChanged();
		} else {
			// Only an archive row can reach here, as the edit button is hidden elsewhere; reload
			// reads the archive again.
			mDBAdapter.delete(sets().get(position).optString(iBookmarkDBAdapter.COL_BOOKMARK_ID));
			reload();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open set and relists the mode before leaving the screen.
		if (mOpenSet != null) {
			mOpenSet = null;
			updateHeader();
			reload();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a word opened from a set is credited, under the set's title; own words have no set.
		if (requestCode == REQUEST_READ && mOpenSet != null) {
			// reading time in ms; the archive credits whole seconds as vocabulary practice
			mDBAdapter.updateReadBookmark(mOpenSet.optString(GlobalVariable.TAG_FEED_TITLE),
					String.valueOf(System.currentTimeMillis() - mReadStart));
		}
		// A purchase that did not return RESULT_OK leaves the store list as it was.
		if (requestCode == REQUEST_PURCHASE && resultCode == RESULT_OK) {
			showMode(MODE_ARCHIVE);
		}
		// the page's back button goes home
		if (resultCode == DroidslatorActivity.ACTIVITY_RESULT_TO_HOME) {
			setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			finish();
		}
	}

	private void createAdmob() {
		// Requests the ad only once per activity.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Must agree with open() and getView, which index the same list.
			return isShowingWords() ? mBookmarkWordsList.size() : sets().size();
		}

		public Object getItem(int position) {
			// Rows are addressed by position only; getItem returns the index, not the word or set.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row view is reused for other positions, so its click listener is made once and
			// reads the current position from the tag set below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item, null);
				convertView.findViewById(R.id.exampleIcon).setVisibility(View.GONE);
				convertView.findViewById(R.id.bookmarkIcon).setVisibility(View.GONE);
				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				holder.mArrow_or_Delete = (ImageView) convertView.findViewById(R.id.arrow_or_Delete);
				holder.mArrow_or_Delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int index = (Integer) v.getTag();
						// In edit mode the same button deletes instead of opening.
						if (isEditMode) {
							delete(index);
						} else {
							open(index);
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isShowingWords()) {
				// "word==translation" shows as "word : translation"
				holder.vocabulary.setText((position + 1) + ". "
						+ Html.fromHtml(mBookmarkWordsList.get(position).replace("==", " : ")).toString());
			} else {
				JSONObject set = sets().get(position);
				// The word count uses the same split as openSet, so blank entries are not counted.
				String info = getString(R.string.ibookmark_words, words(input(set)).size());
				if (mMode == MODE_STORE && set.optString("status").equals("Paid")) {
					info += " · " + getString(R.string.ibookmark_paid);
				}
				holder.vocabulary.setText(Html.fromHtml("<b>" + set.optString(GlobalVariable.TAG_FEED_TITLE) + "</b><br/><small>" + info
						+ "</small>"));
			}
			holder.mArrow_or_Delete.setImageResource(isEditMode ? R.drawable.icon_delete_button : R.drawable.arrow);
			// The tag is refreshed on every bind so a reused row acts on its new position.
			holder.mArrow_or_Delete.setTag(position);
			return convertView;
		}

		private class ViewHolder {
			TextView vocabulary;
			ImageView mArrow_or_Delete;
		}
	}
}
