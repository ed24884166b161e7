/*
 * Shows the example sentences in the shared tanakaDetailList with the head word highlighted, and
 * lets the user speak, share, copy or translate a chosen sentence. onCreate binds the views,
 * enlarges the header on tablets, and then attaches the adapter and the click listeners. Tapping a
 * row stores its index in selectedPosition, and the buttons of the popup dialog read the sentence
 * at that index. Speech uses VoiceTranslator when the preference is on and the device is online;
 * otherwise it uses a local TextToSpeech engine, and onUseTTSOffline replays selectedMessage
 * through that local path. The result ACTIVITY_RESULT_TO_HOME, whether from the back button or
 * from a child activity, finishes this screen and passes the same result on.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.beans.TanakaDetailBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.ETLexBean;
import com.lanvenix.util.CMAdmobUtil;
import com.lanvenix.util.TTS_Manager;
import com.lanvenix.util.TTS_Manager_Listener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UsageExamTypeListActivity extends CMBaseActivity implements
		OnUseTTSOffline, OnTTSOnline {

	protected static final String tag = "UsageExamTypeListActivity";
	/**
	 * Assigned once, when the class is initialised; the adapter and every dialog button index into
	 * this list, so its size must match what the ListView last drew.
	 */
	public static List<TanakaDetailBean> tanakaDetailList = DataFactory.getInstance().getTanakaDetailList();
	public final static int TEXT_TO_SPEECH_REQUEST_CODE = 1;
	EfficientAdapter adapter;
	private ListView word_list;
	private TextView headVocabulary, headType;
	private RelativeLayout header;
	private ImageView speakerBtn, backBtn;
	private AdView adView;
	/**
	 * Last text handed to callTTS, kept so the offline fallback in onUseTTSOffline can speak the
	 * same text again.
	 */
	public String selectedMessage;
	public int selectedPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usage_exam_list);
		this.setFinishOnTouchOutside(true);

		bindWidget();
		prepareForTablets();
		setAdapters();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void bindWidget() {
		header = (RelativeLayout) findViewById(R.id.header);
		word_list = (ListView) findViewById(R.id.word_list);
		headVocabulary = (TextView) findViewById(R.id.headVocabulary);
		headType = (TextView) findViewById(R.id.headType);
		// The word-type header is computed once here, not refreshed later.
		headType.setText(getWordType());

		speakerBtn = (ImageView) findViewById(R.id.speakerBtn);
		backBtn = (ImageView) findViewById(R.id.back_btn);

		// Created here but attached in setAdapters, so bindWidget must run before setAdapters or
		// word_list and adapter would still be null.
		adapter = new EfficientAdapter(this);

	}

	private void prepareForTablets() {
		if (DisplayUtil.isTablet(this)) {
			// These sizes are raw pixels, not dp, so their physical size varies with screen
			// density.
			header.getLayoutParams().height = 120;

			backBtn.getLayoutParams().width = 90;
			speakerBtn.getLayoutParams().width = 90;

			headVocabulary.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
	}

	/**
	 * The online path needs all three: isOnline passed as true, the ttsPref preference (true when
	 * unset) and a network. Every other case builds a new TTS_Manager with US English. Failure to
	 * start the engine is ignored, so nothing is spoken.
	 */
	private void callTTS(boolean isOnline, final String searchWords) {
		boolean showTTS = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.ttsPref), true);
		if (showTTS && VoiceTranslator.isOnline(this) && isOnline)
			VoiceTranslator.speakWithCachingV2(true, searchWords, this, UsageExamTypeListActivity.this, this);
		else {
			/** start tts engine */
			final TTS_Manager ttsManager = new TTS_Manager();
			ttsManager.createTextToSpeech(UsageExamTypeListActivity.this, Locale.US, new TTS_Manager_Listener() {

				@Override
				public void onReadyToSpeak(TextToSpeech speech) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
					params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
					// QUEUE_FLUSH cuts off any speech still playing; hyphens become spaces, so
					// "well-known" is read as "well known".
					speech.speak(searchWords.replaceAll("-", " "), TextToSpeech.QUEUE_FLUSH, params);
				}

				@Override
				public void onFailedToSpeak() {
				}
			});
		}
	}

	private void setAdapters() {
		word_list.setAdapter(adapter);
		word_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each tap builds a new dialog; the buttons read the sentence through
				// selectedPosition rather than capturing it.
				selectedPosition = position;
				final Dialog dialog = new Dialog(UsageExamTypeListActivity.this, R.style.ThemeDialogCustom);
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_example_option);
				dialog.show();

				Button menuSpeakBtn = (Button) dialog.findViewById(R.id.menu_speak_btn);
				Button shareBtn = (Button) dialog.findViewById(R.id.shareBtn);
				Button copyBtn = (Button) dialog.findViewById(R.id.copyBtn);
				Button translateBtn = (Button) dialog.findViewById(R.id.translateBtn);

				menuSpeakBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						selectedMessage = tanakaDetailList.get(selectedPosition).getDetailStr();
						callTTS(true, selectedMessage);
					}
				});

				// Unlike speak, copy and translate, sharing leaves the dialog open behind the
				// chooser.
				shareBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String detail = tanakaDetailList.get(selectedPosition).getDetailStr();
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, detail);
						startActivity(Intent.createChooser(sendIntent, "Share"));
					}
				});

				copyBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String detail = tanakaDetailList.get(selectedPosition).getDetailStr();
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(detail);
						Toast toast = Toast.makeText(UsageExamTypeListActivity.this, "The translation has been copied",
								Toast.LENGTH_LONG);
						toast.show();
						dialog.dismiss();
					}
				});

				translateBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// If the Google Translate app cannot handle the link, the thrown exception
						// leads to a toast and the Play Store page, and then the web store page
						// when no market handler exists. The query sets source language en and
						// target th.
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setPackage("com.google.android.apps.translate");
							Uri uri = new Uri.Builder().scheme("http").authority("translate.google.com").path("/m/translate")
									.appendQueryParameter("q", tanakaDetailList.get(selectedPosition).getDetailStr())
									.appendQueryParameter("tl", "th").appendQueryParameter("sl", "en").build();
							intent.setData(uri);
							startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), getString(R.string.request_install_google_translate), Toast.LENGTH_SHORT).show();
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.translate")));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
										+ "com.google.android.apps.translate")));
							}
						}
					}
				});
			}
		});

		/** Speaker btn */
		speakerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the head word from GlobalVariable rather than from the list, with hyphens
				// already turned into spaces.
				selectedMessage = GlobalVariable.headDetail.replaceAll("-", " ");
				callTTS(true, selectedMessage);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Sends the home result without data before closing, the same signal
				// onActivityResult passes up.
				setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
				finish();
			}
		});
	}

	/**
	 * Builds one "[cat.]" tag per distinct category, in the order first seen; categories n, v, n
	 * give "[n.][v.]", and an empty list gives "".
	 */
	private String getWordType() {
		List<String> etTypeList = new ArrayList<String>();
		List<ETLexBean> etLexBn = DataFactory.getInstance().getEtLexBnList();
		String detail = "";
		for (int i = 0; i < etLexBn.size(); i++) {
			String ecatStr = etLexBn.get(i).getEcat();
			if (checkDuplicateType(etTypeList, ecatStr) == false) {
				detail += "[" + ecatStr + "." + "]";
				etTypeList.add(ecatStr);
			}

		}

		return detail;
	}

	/**
	 * Scans the whole list even after a match, so getWordType costs time quadratic in the number
	 * of entries.
	 */
	private Boolean checkDuplicateType(List<String> etTypeList, String etCat) {
		Boolean result = false;
		for (int i = 0; i < etTypeList.size(); i++) {
			String value = etTypeList.get(i);
			if (value.equals(etCat)) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the home signal up from a child screen so every screen in the chain finishes in
		// turn.
		if (resultCode == DroidslatorActivity.ACTIVITY_RESULT_TO_HOME) {
			setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			finish();
		}
	}

	/**
	 * Static nested class, so it reads the outer static list directly and holds the Activity only
	 * as a Context.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return tanakaDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index boxed, not the sentence bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled rows and caches their TextView in a ViewHolder tag, inflating only
			// when none is available.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item_usage_exam_list, null);

				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/** processing section */
			int numberList = position + 1;
			String detailStr = tanakaDetailList.get(position).getDetailStr();
			// The highlight is inserted as HTML, then the whole line is parsed by Html.fromHtml.
			detailStr = setColorVocabulary(detailStr, GlobalVariable.headDetail);
			holder.vocabulary.setText(Html.fromHtml(numberList + ". " + detailStr));
			return convertView;
		}

		static class ViewHolder {
			TextView vocabulary;
		}

		private String setColorVocabulary(String detailStr, String old) {
			// The replacement text is the head word as given, so with head word "run" a sentence
			// containing "Run" shows "run" in red bold, matched without regard to case.
			String colorString = "<font color='#FF0000'><b>" + old + "</b></font>";
			// The "(?i)" prefix makes the match case-insensitive; the head word is quoted in the
			// pattern and in the replacement, so characters such as ".", "(" or "$" in it stay
			// literal text.
			old = "(?i)" + Pattern.quote(old);
			detailStr = detailStr.replaceAll(old, Matcher.quoteReplacement(colorString));
			return detailStr;
		}
	}

	private void createAdmob() {
		// The adView null check makes the ad load happen only once per Activity.
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	@Override
	public void onUseTTSOffline() {
		// Fallback from the online voice path: speaks the same message again with the local engine
		// by passing isOnline as false.
		callTTS(false, selectedMessage);
	}

	@Override
	public void onOnlineTTSPlayFinished() {
	}

}
