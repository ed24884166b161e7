/*
 * Shows the saved lookup history as a numbered list and lets the user open or delete entries.
 * onCreate reads a single preference string, splits it on "|" into
 * GlobalVariable.historyWordsList, and the inner adapter draws its rows straight from that shared
 * list. After each delete, SaveDataHistoryWordsList joins the list back with "|". The static
 * EditStatus, switched by the Edit button, tells getView whether rows show an arrow or a delete
 * icon, and tells the icon's click whether to remove its entry. Tapping a row starts
 * MeaningDetailActivity with the word and its position.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParserCallBack;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

public class HistoryActivity extends Activity implements FeedParserCallBack,
		GestureOverlayView.OnGesturePerformedListener {
	protected static final String tag = "HistoryActivity";
	/**
	 * Reads its rows from GlobalVariable.historyWordsList on every call, so that list must be
	 * assigned before the ListView first asks for its count.
	 */
	EfficientAdapter adapter;
	private ImageView back_button;
	private TextView headerText;
	private Button mEdit_button;
	private ListView history_list;
	/**
	 * Holds "edit" while rows can be browsed and "done" while deletion is on; because it is
	 * static, its value outlives this activity instance.
	 */
	public static String EditStatus = "edit";
	private RelativeLayout header;

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The history is one preference string of words joined by "|", the same format
		// SaveDataHistoryWordsList writes.
		String aHistory = GlobalVariable.getPrefData("history", getApplicationContext());

		String arr[] = aHistory.split("\\|");
		ArrayList<String> HistoryAray = new ArrayList<String>();
		// Splitting "" yields one empty element, so an empty preference becomes an empty list
		// rather than a one-row list. Stored text such as "cat||dog" still gives an empty middle
		// entry, which its row shows as "No Data" and a click on it ignores.
		if (!aHistory.equals("")) {
			HistoryAray = new ArrayList<String>(Arrays.asList(arr));
		}

		// Assigned before bindWidget so the adapter created there sees this list on its first
		// count.
		GlobalVariable.historyWordsList = HistoryAray;

		bindWidget();
		prepareForTablets();
		setWidgetListener();

		createAdmob();
	}

	private void bindWidget() {
		setContentView(R.layout.acitivty_history);
		headerText = (TextView) findViewById(R.id.headerText);
		mEdit_button = ((Button) this.findViewById(R.id.Edit_button));
		back_button = (ImageView) findViewById(R.id.back_button);

		history_list = (ListView) findViewById(R.id.history_list);
		adapter = new EfficientAdapter(this);
		history_list.setAdapter(adapter);

		header = (RelativeLayout) findViewById(R.id.header);
	}

	// ============================================================
	// >> Save History Words List
	// ============================================================
	public void SaveDataHistoryWordsList() {
		// Joins entries with "|" and adds no trailing separator, e.g. ["cat", "dog"] becomes
		// "cat|dog". An empty list stores "", which onCreate reads back as no history. An entry
		// that itself contains "|" comes back as two entries on the next load.
		String tempStr = "";
		for (int i = 0; i < GlobalVariable.historyWordsList.size(); i++) {
			if (i == (GlobalVariable.historyWordsList.size() - 1)) {
				tempStr += GlobalVariable.historyWordsList.get(i);
			} else {
				tempStr += (GlobalVariable.historyWordsList.get(i) + "|");
			}
		}
		GlobalVariable.setPreData("history", tempStr, this);
	}

	private void setWidgetListener() {
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		mEdit_button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The button's tag is the mode flag: null means browsing and "done" means delete
				// mode. Redrawing the list swaps every row's icon.
				if (v.getTag() == null) {
					EditStatus = "done";
					v.setTag("done");
					mEdit_button.setText("Done");
					adapter.notifyDataSetChanged();
				} else {
					EditStatus = "edit";
					v.setTag(null);
					mEdit_button.setText("Edit");
					adapter.notifyDataSetChanged();
				}
			}
		});

		this.history_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Empty entries are the "No Data" rows and open nothing.
				if (!GlobalVariable.historyWordsList.get(position).equals("")) {
					Intent i = new Intent(getApplicationContext(), MeaningDetailActivity.class);
					String word = GlobalVariable.historyWordsList.get(position);
					// The same word goes into both translated_output and words, and scrollIndex
					// carries the row position as a string, e.g. "3" for the fourth row.
					i.putExtra("translated_output", word);
					i.putExtra("words", word);
					i.putExtra("from", "history");
					i.putExtra("scrollIndex", String.valueOf(position));
					startActivity(i);
				}

			}
		});

		this.history_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});

	}

	// ============================================================
	// >> Set Property Widget For Tablets
	// ============================================================

	private void prepareForTablets() {
		if (DisplayUtil.isTablet(this)) {
			// These sizes are raw layout-parameter pixels, unlike the 29, which is in scaled
			// pixels.
			header.getLayoutParams().height = 90;
			back_button.getLayoutParams().height = 90;
			back_button.getLayoutParams().width = 90;
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29);
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GlobalVariable.historyWordsList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the word; callers read the word from
			// GlobalVariable.historyWordsList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.row_item, null);
				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				holder.mArrow_or_Delete = (ImageView) convertView.findViewById(R.id.arrow_or_Delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (!GlobalVariable.historyWordsList.get(position).equals("")) {

				// Numbers rows from 1 and turns stored HTML into plain text, e.g. "<b>cat</b>" at
				// position 0 shows as "1. cat".
				String word = String.valueOf(position + 1) + ". "
						+ Html.fromHtml(GlobalVariable.historyWordsList.get(position)).toString();
				holder.vocabulary.setText(word);
				if (EditStatus.equals("done")) {
					holder.mArrow_or_Delete.setImageResource(R.drawable.icon_delete_button);
				} else {
					holder.mArrow_or_Delete.setImageResource(R.drawable.arrow);
				}

			} else {
				holder.vocabulary.setText("No Data");
			}

			// The listener is set again on each bind because a recycled icon must act on the
			// position it now shows.
			holder.mArrow_or_Delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// in edit mode the icon deletes this entry
					if (EditStatus.equals("done")) {
						// After the removal the whole list is saved again and redrawn, so later
						// rows move up and are renumbered.
						GlobalVariable.historyWordsList.remove(position);
						SaveDataHistoryWordsList();
						adapter.notifyDataSetChanged();
					}

				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView vocabulary;
			public ImageView mArrow_or_Delete;
		}
	}

	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;
		Context menuContext;

		public SizeCallbackForMenu(View btnSlide, Context menuContext) {
			this.btnSlide = btnSlide;
			this.menuContext = menuContext;
		}

		@Override
		public void onGlobalLayout() {
			// Valid only after a layout pass; until then btnWidth is 0 and getViewSize gives the
			// first child the full width.
			btnWidth = btnSlide.getMeasuredWidth() + (int) menuContext.getResources().getDimension(R.dimen.margin_menu);
		}

		@Override
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			// the menu (first child) leaves room for the slide button
			if (idx == 0) {
				// For example, w = 480 with a 60-pixel button and a 20-pixel margin gives the menu
				// 400 pixels, while other children keep w and h.
				dims[0] = w - btnWidth;
			}
		}
	}

	static class ClickListenerForScrolling implements View.OnClickListener {
		/**
		 * Starts false, so the first click scrolls to 0; each click flips it.
		 */
		boolean menuOut = false;
		HorizontalScrollView scrollView;
		View menu;

		public ClickListenerForScrolling(HorizontalScrollView scrollView, View menu) {
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			int menuWidth = menu.getMeasuredWidth();
			menu.setVisibility(View.VISIBLE);
			// scroll to 0 to reveal the menu, to its width to hide it
			if (!menuOut) {
				scrollView.scrollTo(0, 0);
			} else {
				scrollView.scrollTo(menuWidth, 0);
			}
			menuOut = !menuOut;
		}
	}

	@Override
	public void onGesturePerformed(GestureOverlayView arg0, Gesture arg1) {
	}

	@Override
	public void didFinishedFeeding(int type) {
	}

	// ============================================================
	// >> Admob
	// ============================================================
	private void createAdmob() {
		// The null check stops repeated calls from requesting a second ad for this activity.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}

	}

}
