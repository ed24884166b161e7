/*
 * Lists the idioms of one type, chosen by the "idiom" intent extra, and opens a dialog that pages
 * through their details starting at the tapped one. bindWidget reads the extras and opens the
 * idiom database. loadIdiomType then fills the static idiomWordsList, which both the list adapter
 * and the dialog's pager read, and selectedIndex marks the idiom that speech and the e-mail text
 * refer to. When a result for TEXT_TO_SPEECH_REQUEST_CODE arrives, a TextToSpeech engine is
 * created; its onInit calls callTTS, which speaks online through VoiceTranslator when allowed and
 * otherwise through that engine. Closing the dialog shuts the engine down, and
 * ACTIVITY_RESULT_TO_HOME is passed back to close the chain of screens.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapterIdiom;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DBIdiomAdapter;
import com.lanvenix.droidslator.dicts.IdiomTypeBean;
import com.lanvenix.util.CMAdmobUtil;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IdiomTypeListActivity extends CMBaseActivity
		implements TextToSpeech.OnInitListener, OnUseTTSOffline, OnTTSOnline, View.OnClickListener {
	protected static final String tag = "IdiomTypeList";
	EfficientAdapter adapter;
	public DBIdiomAdapter dbIdiomAdapter;
	/**
	 * Static so that the static EfficientAdapter can read it; it keeps its contents across
	 * instances until loadIdiomType assigns a new list.
	 */
	private static List<IdiomTypeBean> idiomWordsList = new ArrayList<IdiomTypeBean>();
	private ListView word_list;
	
	private TextView headerText;
	private String idioms;
	private String idiom_desc;
	/**
	 * Null until a speech result arrives, and null again after the dialog closes; callTTS runs
	 * only from onInit, once the engine exists.
	 */
	private TextToSpeech mTts;
	private ImageView backBtn;

	public static final int TEXT_TO_SPEECH_REQUEST_CODE = 1;

	// ViewPager Config
	private PagerAdapterIdiom adapterPager;
	private ViewPager idiomDetailsPager;
	/**
	 * Position in idiomWordsList of the idiom shown when the dialog opened; nothing in this class
	 * changes it when the dialog pages.
	 */
	private int selectedIndex;

	// Dialogue
	private Dialog dialogDetail;

	private RelativeLayout buttonRow;
	private ImageView close_dialog;

	private String emailStr;

	private AdView adView;
	private TextView textView_head1;

	private TextView textView_head2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure during setup ends the activity, such as an intent without extras, where
		// getExtras() returns null.
		try {
			setContentView(R.layout.activity_idiom_type);
			bindWidget();
			prepareForTablets();
			setWidgetListener();
			// bindWidget must run first because it sets idioms and dbIdiomAdapter, both of which
			// this load needs.
			loadIdiomType(idioms);
			word_list.setAdapter(adapter);

			createAdmob();

		} catch (Exception e) {

			finish();
		}
	}
	// ============================================================
	// >> Bind Widgets
	// ============================================================

	private void bindWidget() {

		word_list = (ListView) this.findViewById(R.id.word_list);

		adapter = new EfficientAdapter(this);
		dbIdiomAdapter = new DBIdiomAdapter(GlobalVariable.DB_IDIOM_CURRENT_NAME, getApplicationContext());
		backBtn = (ImageView) findViewById(R.id.back_btn);

		idiom_desc = this.getIntent().getExtras().getString("idiom_desc");
		idioms = this.getIntent().getExtras().getString("idiom");
		headerText = ((TextView) this.findViewById(R.id.headerText));
		// IDIOM_TEXT is set only when a description is passed, e.g. "Love" and "(101)" become
		// "Love (101)"; otherwise the global keeps its earlier value.
		if (idiom_desc != null) {
			GlobalVariable.IDIOM_TEXT = idioms + " " + idiom_desc;
			headerText.setText(GlobalVariable.IDIOM_TEXT);
		} else {
			headerText.setText(idioms);
		}
		headerText.setSelected(true);
		buttonRow = (RelativeLayout) findViewById(R.id.buttonRow);

	}

	// ============================================================
	// >> Set Property Widget For Tablets
	// ============================================================

	private void prepareForTablets() {
		if (DisplayUtil.isTablet(this)) {
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			// Width and height are raw layout-parameter pixels, while the text size is in scaled
			// pixels.
			backBtn.getLayoutParams().width = 90;
			buttonRow.getLayoutParams().height = 90;
		}
	}

	// ============================================================
	// >> Widget Listener
	// ============================================================
	private void setWidgetListener() {
		this.word_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes idiomWordsList directly.
				showDetailDialog(position);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// ACTIVITY_RESULT_TO_HOME is the result code this screen and onActivityResult pass back to close
				// the whole chain of screens.
				IdiomTypeListActivity.this.setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
				finish();
			}
		});
	}

	private void setupApater(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// A fresh pager adapter is built from the current list each time the dialog opens. The
		// current item is set after the adapter so that the index refers to the new adapter.
		adapterPager = new PagerAdapterIdiom(this, idiomWordsList);
		idiomDetailsPager.setAdapter(adapterPager);
		idiomDetailsPager.setCurrentItem(this.selectedIndex);
	}

	/**
	 * Method : Show idiom details dialog
	 * 
	 * @param position
	 *            - Index of the idiom to show first
	 */
	public void showDetailDialog(int position) {
		// Each tap builds a new Dialog and rebinds the pager, close icon and heading fields to its
		// views.
		dialogDetail = new Dialog(this, R.style.ThemeDialogCustom);
		dialogDetail.setContentView(R.layout.dialog_idiom_type_customer);
		dialogDetail.setCancelable(true);
		idiomDetailsPager = (ViewPager) dialogDetail.findViewById(R.id.idiomDetailsPager);
		close_dialog = (ImageView) dialogDetail.findViewById(R.id.close_dialog);
		
		textView_head1 = (TextView) dialogDetail.findViewById(R.id.textView_head1);
		textView_head2 = (TextView) dialogDetail.findViewById(R.id.textView_head2);
	
		// The two headings come from IdiomActivity's static selected-category strings.
		textView_head1.setText(IdiomActivity.mSelectedCategoryString_en);
		textView_head2.setText(IdiomActivity.mSelectedCategoryString);

		setupApater(position);
		// setupApater already stores the index; selectedIndex is the item that draftEmail, callTTS
		// and onUseTTSOffline act on.
		this.selectedIndex = position;
		close_dialog.setOnClickListener(this);

		dialogDetail.show();

	}

	private String draftEmail() {

		// The example is appended only when it is non-null and non-empty. For instance, entry
		// "break a leg", meaning "good luck" and an empty example give "break a leg<br>good
		// luck<br><br>".
		if (idiomWordsList.get(selectedIndex).getEexam() != null
				&& idiomWordsList.get(selectedIndex).getEexam().toString().equals("") == false) {

			emailStr = idiomWordsList.get(selectedIndex).getEentry() + "<br>"
					+ idiomWordsList.get(selectedIndex).getEthai() + "<br><br>"
					+ idiomWordsList.get(selectedIndex).getEexam();

		} else {
			emailStr = idiomWordsList.get(selectedIndex).getEentry() + "<br>"
					+ idiomWordsList.get(selectedIndex).getEthai() + "<br><br>";

		}
		return emailStr;
	}

	private void callTTS() {
		// Online speech is on unless the ttsPref preference is set to false.
		boolean enableTTS = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(this.getString(R.string.ttsPref),
				true);
		// Only the text before the first "|" is spoken, e.g. "hit the road|leave" speaks "hit the
		// road"; an entry without "|" is spoken whole.
		String targetWord = idiomWordsList.get(selectedIndex).getEentry().split("\\|")[0];
		if (enableTTS && VoiceTranslator.isOnline(this)) {
			VoiceTranslator.speakWithCaching(targetWord, this, this, this);

		} else {
			// QUEUE_FLUSH drops anything still queued, so a new request cuts off the previous one.
			mTts.speak(targetWord, TextToSpeech.QUEUE_FLUSH, null);

		}

	}

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return idiomWordsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.row_item_idiom_type, null);
				holder = new ViewHolder();
				holder.idiom = (TextView) convertView.findViewById(R.id.idiom);
				holder.idiomDetails = (TextView) convertView.findViewById(R.id.idiomDetails);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception during binding is caught and the row is still returned. One example is
			// a non-basic entry with no "|", where reading the second part fails.
			try {

				// Basic databases keep the idiom and its meaning in separate fields, and a null
				// meaning shows as "". Other databases pack both into the entry as
				// "idiom|meaning", so "a|b" shows "a" above "b".
				if (GlobalVariable.DB_IDIOM_CURRENT_NAME.equals(GlobalVariable.DB_IDIOM_NAME_BASIC)) {

					holder.idiom.setText(idiomWordsList.get(position).getEentry().toString());
					String idiomDetails = idiomWordsList.get(position).getEthai();
					if (idiomDetails == null)
						idiomDetails = "";
					holder.idiomDetails.setText(idiomDetails);

				} else {
					String idiomSet[] = idiomWordsList.get(position).getEentry().toString().split("\\|");
					holder.idiom.setText(idiomSet[0]);
					holder.idiomDetails.setText(idiomSet[1]);

				}

			} catch (Exception e) {

			}

			return convertView;
		}

		static class ViewHolder {
			TextView idiom;
			TextView idiomDetails;
		}

	}

	public void loadIdiomType(String idiomType) {
		try {

			// Slashes are removed only for this check. A type made of letters, digits, dots and
			// spaces, e.g. "Unit 1/2", is looked up as a table under its unchanged name, slash
			// included.
			if (idiomType.replaceAll("/", "").matches("^[A-Za-z0-9. ]+$")) {
				idiomWordsList = dbIdiomAdapter.searchIdiomByTableName(idiomType);
			} else {
				// Other types are compared with the localized category strings. A type that
				// matches none, a null type or a failed query leaves idiomWordsList as it was.
				if (idiomType.equals(getResources().getString(R.string.love))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomLove();
				}
				if (idiomType.equals(getResources().getString(R.string.philosophy))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomPhilosophy();
				}
				if (idiomType.equals(getResources().getString(R.string.encourage))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomEncourage();
				}
				if (idiomType.equals(getResources().getString(R.string.daily))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomEveryday();
				}
				if (idiomType.equals(getResources().getString(R.string.flirt))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomVideos();
				}
				if (idiomType.equals(getResources().getString(R.string.business))) {
					idiomWordsList = dbIdiomAdapter.searchIdiomWork();
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request code builds a new engine whatever resultCode says; speech
		// starts from onInit once the engine is ready.
		if (requestCode == TEXT_TO_SPEECH_REQUEST_CODE) {
			mTts = new TextToSpeech(this.getApplicationContext(), this);
			mTts.setLanguage(Locale.US);
		}

		if (resultCode == DroidslatorActivity.ACTIVITY_RESULT_TO_HOME) {
			// pass the result on and close
			setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			finish();
		}
	}

	private void createAdmob() {
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	@Override
	public void onUseTTSOffline() {
		// Unlike callTTS, this speaks the full entry, including any "|" and the text after it.
		mTts.speak(idiomWordsList.get(selectedIndex).getEentry(), TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onInit(int status) {
		// Only a successful init speaks; on failure nothing is said and the engine stays assigned.
		if (status == TextToSpeech.SUCCESS) {
			callTTS();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_dialog) {
			// Shutting down and clearing the engine means the next speech result creates a fresh
			// one.
			if (mTts != null) {
				mTts.shutdown();
			}
			mTts = null;
			dialogDetail.dismiss();
		}
	}

	@Override
	public void onOnlineTTSPlayFinished() {

	}

}
