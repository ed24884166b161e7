/*
 * Builds one ViewPager page per entry in the item list, showing the word as a header and its
 * meaning either from the entry itself (the text after "==") or from a dictionary lookup, with an
 * online lookup on a worker thread when that meaning comes out empty. Every page's widgets share
 * this adapter as their click listener, and onClick dispatches by view id to speech, format
 * toggling, inflection and web screens, and example-sentence search. Each instantiateItem call
 * overwrites the adapter-wide view, holder, word and meaning fields. The word-based actions in
 * onClick therefore read GlobalVariable.translateWord, not the page. Worker threads post their UI
 * work back through Handlers created on the thread that built the adapter.
 */
package com.lanvenix.droidslator.dictbundle.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.CustomSpanWord;
import com.lanvenix.droidslator.dictbundle.DroidslatorActivity;
import com.lanvenix.droidslator.dictbundle.GoogleDictionaryAPI;
import com.lanvenix.droidslator.dictbundle.InflectionWordActivity;
import com.lanvenix.droidslator.dictbundle.MeaningDetailWebMiniActivity;
import com.lanvenix.droidslator.dictbundle.OnAddDatabaseServiceListener;
import com.lanvenix.droidslator.dictbundle.OnTTSOnline;
import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.UpgradeActivity;
import com.lanvenix.droidslator.dictbundle.UsageExamTypeListActivity;
import com.lanvenix.droidslator.dictbundle.beans.IrregularBean;
import com.lanvenix.droidslator.dictbundle.beans.TanakaNumberBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DBAdapter;
import com.lanvenix.droidslator.dicts.DBAdapterTanaka;
import com.lanvenix.droidslator.dicts.DBIrregular;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.CMAddDatabaseUtil;
import com.lanvenix.util.Effects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PagerAdapter_MeaningDetail extends PagerAdapter implements View.OnClickListener {
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

	private LayoutInflater inflater;
	private  SharedPreferences mPref;
	private Spanned translatedWordSpan;
	private Handler mHandler;
	/**
	 * Private preference file opened in the constructor together with its editor in mPrefEditor.
	 */
	private SharedPreferences mPrefs;
	private  SharedPreferences.Editor mPrefEditor;
	private  String translateWord;
	private  String mFullFormatTitleString;
	private  String mShortFormatTitleString;
	private String mInflectionTitleString;
	public Activity mActivity;
	private List<String> mItemsList;
	private  DBIrregular mDBIrregular;
	/**
	 * Page most recently built; setWidgetListener and setIrregularLayout act on holder, so they
	 * must run only after it has been filled in.
	 */
	private View view;
	private ViewHolder holder;
	/**
	 * Created with the adapter, so runnables posted from the example-search thread run on the
	 * constructing thread.
	 */
	private Handler mHandlerFeedTanaka = new Handler();
	private Thread mThreadFeedTanaka;
	private DBAdapterTanaka mDBAdapterTanaka = new DBAdapterTanaka();
	private DBAdapter mDBAdapter = new DBAdapter();
	/**
	 * When true, cutWord keeps entries whole instead of cutting them at the first ':'.
	 */
	private boolean mIsFromBookmark = false;
	

	/**
	 * Widgets of one inflated page; instantiateItem makes a fresh holder for each page.
	 */
	static class ViewHolder {
		private RelativeLayout header;
		private TextView textHeader;
		private TextView details;
		public TextView online_btn;
		public ImageView cut_btn;
		private TextView exam_btn;
		private ImageView back_btn;
		public TextView fullDetailBtn;
		private TextView irregularText;
		private TextView more_irregularText;
		private WebView webViewMeaning;
		
		public ImageView coverImageView;
	}

	/**
	 * The list is kept by reference, so getCount follows its current size, and the three title
	 * strings are loaded once here.
	 */
	public PagerAdapter_MeaningDetail(Activity context, List<String> itemList , boolean isFromBookmark) {
		mIsFromBookmark = isFromBookmark;
		mActivity = context;
		mItemsList = itemList;
		mDBIrregular = new DBIrregular();
		
		mHandler = new Handler();
		// mPref is still null at construction, so this block runs and opens the private preference
		// file.
		if (mPref == null) {
			mPrefs = mActivity.getSharedPreferences( "GOOGLE_IMAGE_SEARCH_BOOKMARK", Context.MODE_PRIVATE);
			mPrefEditor = mPrefs.edit();
		}
		mFullFormatTitleString = mActivity.getString(R.string.dict_full_format);
		mShortFormatTitleString =  mActivity.getString(R.string.dict_short_format);
		mInflectionTitleString =  mActivity.getString(R.string.dict_inflection);
		
		
	}

	@Override
	public int getCount() {
		return mItemsList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged; the
		// format toggle in onClick relies on this to redraw pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		

		view = null;
		try {
			// Re-read on every page so the toggle in onClick sees the stored value.
			GlobalVariable.mISShowMeaningInFullFormat = GlobalVariable.getPrefBoolean("IS_SHOW_MEANING_FULL_FORMAT", mActivity);
			holder = new ViewHolder();
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.page_mean_detail, null);
			
			holder.header = (RelativeLayout) view.findViewById(R.id.header);
			holder.coverImageView = (ImageView) view.findViewById(R.id.coverImageView);
			holder.textHeader = (TextView) view.findViewById(R.id.textHeader);
			holder.details =  (TextView) view.findViewById(R.id.details);
			holder.irregularText = (TextView) view.findViewById(R.id.irregularText);
			holder.back_btn = (ImageView)view.findViewById(R.id.back_btn);
			holder.cut_btn = (ImageView)view.findViewById(R.id.cut_btn);
			holder.exam_btn = (TextView)view.findViewById(R.id.exam_btn);
			holder.webViewMeaning = (WebView)view.findViewById(R.id.webViewMeaning);
			holder.online_btn = (TextView)view.findViewById(R.id.online_btn);
			holder.fullDetailBtn = (TextView)view.findViewById(R.id.full_meaning_btn);
			holder.more_irregularText = (TextView) view.findViewById(R.id.more_irregularText);
			
			mPref = PreferenceManager
					.getDefaultSharedPreferences(mActivity);
			
			
			
			holder.exam_btn.setText(Html.fromHtml("<u>" + holder.exam_btn.getText() + "</u>"));
			// The button offers the other format: short when full format is on, full otherwise.
			if(GlobalVariable.mISShowMeaningInFullFormat){
				holder.fullDetailBtn.setText(Html.fromHtml("<u>" + mShortFormatTitleString + "</u>"));
			}else{
				holder.fullDetailBtn.setText(Html.fromHtml("<u>" + mFullFormatTitleString + "</u>"));
			}
			
			
			
			setWidgetListener();
			
			
			// The whole entry is lowercased before the "==" split, so a carried meaning is
			// lowercased too; not from a bookmark, "run: to move" becomes "run", while a bookmark
			// entry "run==to move" stays whole and splits into word "run" and meaning "to move".
			translateWord = cutWord(mItemsList.get(position)).toLowerCase();// AAA:BBB		
 
			String item[] = translateWord.split("==");
			
			if (item.length > 1) {
				translateWord = item[0];
				holder.textHeader.setText(translateWord.trim());
				// Each newline in the carried meaning becomes a double line break.
				translatedWordSpan = Html.fromHtml(item[1].trim().replace("\n", "<br><br>"));
			} else {
				holder.textHeader.setText(translateWord.trim());
				translatedWordSpan = Html.fromHtml(DictHandler.translate(translateWord.trim()));

			}

			
			// An empty rendered meaning shows a placeholder that the worker thread replaces; font
			// size is only applied in the other branch.
			if (translatedWordSpan.toString().equals("")) {
				holder.details.setText("Loading a possible meaning..");
				MeaningOnlineThread thread = new MeaningOnlineThread(holder.details, translateWord);
				new Thread(thread).start();

			} else {

		
				holder.webViewMeaning.setVisibility(View.GONE);
				holder.details.setVisibility(View.VISIBLE);
				// Size is in scaled pixels, from the bookmark setting when present, else 20.
				if (GlobalVariable.mFontSize_Bookmark != null) {
					int size = Integer.valueOf(GlobalVariable.mFontSize_Bookmark);
					holder.details.setTextSize(size);

				} else {
					holder.details.setTextSize(20);
				}

				// Only meanings carried in the entry get the blue font.
				if (item.length > 1) {
					holder.details.setText(Html.fromHtml("<font color='#1476C6'>"
							+ translatedWordSpan + "</font>"));
				} else {
					holder.details.setText(translatedWordSpan);
				}

			}
			
			
			// bookmark test mode
			if (GlobalVariable.getPrefBoolean(GlobalVariable.BOOKMAKR_TESTMODE, mActivity)) {
				// In test mode a cover hides the meaning until tapped; see the coverImageView case
				// in onClick.
				holder.coverImageView.setVisibility(View.VISIBLE);
			} else {
				holder.coverImageView.setVisibility(View.GONE);
			}
			holder.coverImageView.setOnClickListener(this);
			
			
			
			holder.cut_btn.setOnClickListener(this);
			holder.fullDetailBtn.setOnClickListener(this);
			holder.exam_btn.setOnClickListener(this);
			holder.online_btn.setOnClickListener(this);
			
			holder.irregularText.setOnClickListener(this);
			holder.more_irregularText.setOnClickListener(this);
			
			
			
			
			// Visibility is only set for words made of ASCII letters, digits, dots and spaces, and
			// setIrregularLayout reads GlobalVariable.isVerb as left by earlier code.
			if (translateWord.matches("^[A-Za-z0-9. ]+$"))
			{
				setIrregularLayout();
			}
			
			// The irregular forms are read back from the DataFactory singleton right after this
			// search, so the search must come first.
			mDBIrregular.open(mActivity);
			mDBIrregular.searchIrregular(translateWord,mActivity);
			mDBIrregular.close();
			
			IrregularBean data = DataFactory.getInstance().getIrregularBn();
			// Renders "v1 (v1) / v2 (v2) / v3 (v3)" with each form in its own colour.
			Spanned Irregular_toHTML = Html.fromHtml(
					"<br><font color='#ED1C24'>" + data.getV1Str()
							+ "</font><small color='#939598'> (v1) </small> <font color='#000000'> / </font><font color='#39B54A'>" + data.getV2Str()
							+ "</font><small color='#939598'> (v2) </small><font color='#000000'> / </font> " +
							"<font color='#1C75BC'>" + data.getV3Str()
								+ "</font><small color='#939598'> (v3) </small>"
							);
			
			holder.irregularText.setText(Irregular_toHTML);
			holder.more_irregularText.setText(" " + mInflectionTitleString + " ");
			
			CustomSpanWord.breakIt(mActivity, holder.details, "#2980B9");

			((ViewPager) collection).addView(view, 0);

		} catch (Exception ignore) {
		}

		return view;
	}

	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Outside bookmark mode keeps only the trimmed text before the first ':', e.g. "hello :
	 * greeting" gives "hello"; text without ':' comes back trimmed but whole.
	 */
	private String cutWord(String w) {
		if (mIsFromBookmark) {
			return w;
		}
		return w.split(":")[0].trim();
	}

	/**
	 * Attaches the back and header listeners to the current holder, so it must run after the
	 * holder's views are found.
	 */
	private void setWidgetListener() {
		holder.back_btn.setOnClickListener(this);
		holder.textHeader.setOnClickListener(this);
	}

	/**
	 * Runs the online lookup off the UI thread and posts the outcome through mHandler. On success
	 * the meaning is shown, and the source, word, meaning and upper-cased category are sent to the
	 * vocabulary service with empty callbacks. On a null result the word itself is shown.
	 */
	public class MeaningOnlineThread implements Runnable {
		public TextView mTextView;
		public String mWord;

		public MeaningOnlineThread(TextView tv, String word) {
			mTextView = tv;
			mWord = word;
		}

		@Override
		public void run() {
			// Blocking lookup; acceptable only because this runs on a worker thread.
			final Bundle mResultGoogle = GoogleDictionaryAPI.translateByGoogle(mWord, mActivity);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mResultGoogle != null) {
						String translatedText = mResultGoogle.get("meaning").toString();
						String type = mResultGoogle.get("cat").toString().toUpperCase();
						mTextView.setText(translatedText);

						// add online translation to the database
						CMAddDatabaseUtil.sendVocab(mResultGoogle.get("source").toString(), mWord, translatedText,
								type, "", "", mActivity, new OnAddDatabaseServiceListener() {

									@Override
									public void onReceivedAddVocabResult(String what) {

									}

									@Override
									public void onReceivedAddDatabaseResult(JSONObject json) {

									}
								});

					} else {

						// Also overwrites the adapter-wide translatedWordSpan that instantiateItem
						// uses for whichever page it is building.
						translatedWordSpan = Html.fromHtml(mWord);
						mTextView.setText(translatedWordSpan);

					}

				}
			});

		}
	}



	/**
	 * Upgrade opens UpgradeActivity and finishes the current activity, while Dismiss only closes
	 * the dialog.
	 */
	public void showUpgradeDialog(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

		alertDialogBuilder.setTitle(title);
		alertDialogBuilder
				.setMessage(message)
				.setPositiveButton("Upgrade",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(mActivity.getApplicationContext(),
								UpgradeActivity.class);
						mActivity.startActivity(intent);
						mActivity.finish();
					}
				});
		alertDialogBuilder
				.setNegativeButton(
				"Dismiss",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}

				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Tells the caller, through the result code, to go back to its home screen.
			mActivity.setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			mActivity.finish();
			break;
			
		case R.id.coverImageView:
			
			// Fades the cover out over 100 ms, hides it to reveal the meaning and plays a
			// navigation sound.
			AlphaAnimation ani = new AlphaAnimation(1f, 0f);
	    	ani.setInterpolator(new AccelerateInterpolator()); 
	    	ani.setDuration(100);
	    	v.setAnimation(ani);
	    	v.setVisibility(View.GONE);
	    	
	    	
	    	// play sound
	    	Effects.getInstance().playSound(AudioManager.FX_FOCUS_NAVIGATION_UP, mActivity.getApplicationContext());
			
			break;
			
		case R.id.textHeader:
			Toast.makeText(mActivity, "Speaking..", Toast.LENGTH_SHORT).show();
			// Speaks the header's current text; both fallback callbacks are empty.
			VoiceTranslator.speakWithCachingV2(
					false,
					((TextView) v).getText().toString(),
					mActivity, new OnUseTTSOffline() {
						@Override
						public void onUseTTSOffline() {
							
						}
					}, new OnTTSOnline() {
						@Override
						public void onOnlineTTSPlayFinished() {
							
						}
					});

			break;

		case R.id.cut_btn:
			Toast.makeText(mActivity,
					"Tap on any word to find the translation",
					Toast.LENGTH_LONG).show();
			break;
			
		case R.id.full_meaning_btn:
			// Flips the stored flag; notifyDataSetChanged then rebuilds every page through
			// POSITION_NONE, and instantiateItem reads the new value.
			if(GlobalVariable.mISShowMeaningInFullFormat){
				GlobalVariable.setPreBoolean("IS_SHOW_MEANING_FULL_FORMAT", false, mActivity);
			}else{
				GlobalVariable.setPreBoolean("IS_SHOW_MEANING_FULL_FORMAT", true, mActivity);
			}
			notifyDataSetChanged();
			break;

		case R.id.exam_btn:
			
			feedEnglishExamples();
			break;

		case R.id.online_btn:
			// With no "==" the whole word is searched; otherwise the first part is used when its
			// first character is an ASCII letter, digit, dot or space, else the second part.
			String item[] = GlobalVariable.translateWord.split("==");
			String searchText = "";
			if (item.length == 1) {
				searchText = GlobalVariable.translateWord;
			} else if( item[0].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$") ){
				searchText = item[0].trim();
				
			}else {
				searchText = item[1].trim();

			}
			// searchURL is static on the web activity, so it is set just before each launch.
			MeaningDetailWebMiniActivity.searchURL =  "http://dict.longdo.com/mobile.php?search=";
			Intent i = new Intent(mActivity, MeaningDetailWebMiniActivity.class);
			i.putExtra("words", searchText);
			mActivity.startActivity(i);

			break;
			
		case R.id.more_irregularText:
		case R.id.irregularText:
			// Both irregular views open the inflection screen for the current global word.
			Intent intent = new Intent(mActivity, InflectionWordActivity.class);
			intent.putExtra("search_word", GlobalVariable.translateWord);
			mActivity.startActivity(intent);
			
			break;

		}

	}
	
	/**
	 * On a worker thread, searches examples for the same side of the "==" split that online_btn
	 * would use. A first result is split at "CMTANAKA" into text and a photo flag; the text "walk
	 * : ...CMTANAKA1" gives word "walk" and flag "1", and any flag other than "0" starts
	 * startFeedTanaka. With no results, the handler opens a web dictionary for a word that starts
	 * with an ASCII character, or shows a toast. Exceptions are printed.
	 */
	private void feedEnglishExamples() {
		
	
		mThreadFeedTanaka = new Thread(new Runnable() {
			@SuppressWarnings("unused")
			@Override
			public void run() {
				try {

					
					List<String> meaning = new ArrayList<String>();
					
					String[] input = GlobalVariable.translateWord
							.split("==");

					if (input.length == 1) {
						DictHandler.searchExam(GlobalVariable.translateWord,
								meaning);
					} else {
						if (input[0].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
							DictHandler
							.searchExam(input[0].trim(), meaning);
							} else {
								DictHandler.searchExam(
										input[1].trim(), meaning);
							}
					}
					
					if( meaning.size() > 0 ){
					String[] meaningSplit = meaning.get(0).split("CMTANAKA");
					
					String translatorText = "";
					translatorText = meaningSplit[0].trim();
					String isHasPhoto = meaningSplit[1];
					String[] itemWord = translatorText.split(":");
					
					String word = "";

					word = itemWord[0].trim();
					
					// A "0" flag ends the search without opening anything.
					if (!isHasPhoto.equals("0")) {
						startFeedTanaka(0, word);
					} 
					
					
					}else{

						mHandlerFeedTanaka.post(new Runnable() {
							public void run() {

						// Runs on the handler's thread, using the input array captured from the
						// worker.
						if( input[0].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$")  )
						{
							String searchText = input[0].trim();
								
								

							  MeaningDetailWebMiniActivity.searchURL =  "http://www.merriam-webster.com/dictionary/";
								Intent i = new Intent(mActivity,
										MeaningDetailWebMiniActivity.class);
								i.putExtra("words", searchText);
								mActivity.startActivity(i);
						}else{
							Toast.makeText(mActivity,
									"Sorry, not found the data ",
									Toast.LENGTH_SHORT).show();

						}
							}
						});
					
					
					}
				} 

			
				catch (Exception e) {
					e.printStackTrace();
				} 

			}

		});
		mThreadFeedTanaka.start();

	}
	
	/**
	 * Runs on the example-search worker thread, and the only call shown passes position 0. It
	 * takes that entry's list and heading from the Tanaka bean, searches both databases in open,
	 * search, close order, then posts the start of UsageExamTypeListActivity. Errors propagate to
	 * the caller's catch.
	 */
	private void startFeedTanaka(final int position, String meaning)
			throws Exception {
		TanakaNumberBean datas = DataFactory.getInstance().getTanakaNumberBn();
		String[] tn_List = datas.getTanakaList().get(position);

		GlobalVariable.headDetail = datas.getTanakaHead().get(position);
		mDBAdapterTanaka.open();
		mDBAdapterTanaka.searchTanaka(tn_List);
		mDBAdapterTanaka.close();


		mDBAdapter.open();
		mDBAdapter.searchET2(meaning);
		mDBAdapter.close();
		
		
		
		
		mHandlerFeedTanaka.post(new Runnable() {
			public void run() {

				Intent intent = new Intent(mActivity,
						UsageExamTypeListActivity.class);
				mActivity.startActivity(intent);
				

			}
		});
	}
	
	/**
	 * Both irregular views are shown only when GlobalVariable.isVerb is set, and hidden otherwise.
	 */
	private void setIrregularLayout() {
		if (GlobalVariable.isVerb ) {
			holder.irregularText.setVisibility(View.VISIBLE);
			holder.more_irregularText.setVisibility(View.VISIBLE);
		} else {
			holder.irregularText.setVisibility(View.GONE);
			holder.more_irregularText.setVisibility(View.GONE);

		}
	}

}
