/*
 * Shows dictionary meanings for a list of bookmarked words as swipeable pages, starting at the
 * index given in the launching intent, with a toolbar for speech, bookmarking, sharing,
 * translation and a spoken slideshow. GlobalVariable.translateWord holds the current word: the
 * page listener rewrites it on each page change, and callTTS, the bookmark toggle, copy, add-vocab
 * and translate actions all read it. The slideshow is a callback loop: callTTS speaks the page,
 * then either the device voice's completion listener or onOnlineTTSPlayFinished posts a one-second
 * step to the next page, whose onPageSelected calls callTTS again, until isSlideRunning is
 * cleared. The dictionary database is opened in onCreate and onResume and closed in onPause.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.PagerAdapter_MeaningDetail;
import com.lanvenix.droidslator.dictbundle.adapter.UpdateListviewAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.CMAdmobUtil;
import com.lanvenix.util.ShareUtils;
import com.lanvenix.util.TTS_Manager;
import com.lanvenix.util.TTS_Manager_Listener;
import com.google.android.gms.ads.AdView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/*
 * Meaning detail screen for words opened from a bookmark.
 */
public class MeaningDetailForBookmarkActivity extends CMBaseActivity implements OnUseTTSOffline, OnTTSOnline, View.OnClickListener {

	public ViewPager meanDetailsPager;
	/**
	 * mBookmarkWordsList is the same list object that BookmarkActivity holds in its static field,
	 * and it feeds the pager; cutWord turns each entry into the word stored in translateWord.
	 */
	public List<String> mBookmarkWordsList, mSearchTopWordsList, mHistoryWordsList;
	/**
	 * Filled only in onCreate when the words extra is empty, with a single entry of the translated
	 * word followed by " : ".
	 */
	public ArrayList<String> mLikeWordsList = new ArrayList<String>();
	/**
	 * press and unpress are the tag values kept on menu_bookmark; the bookmark click reads the tag
	 * to choose between adding and removing.
	 */
	protected final String press = "press";
	protected final String unpress = "unpress";
	/**
	 * True from choosing a mode in the play dialog until stop; it gates the auto-advance steps,
	 * blocks the speak button and altIdiomDialog, and is read by callTTS.
	 */
	public boolean isSlideRunning;

	private PagerAdapter_MeaningDetail adapterPager;
	private RelativeLayout rootlayout;
	private String bookmarkText;
	private Button menu_translate;
	private ImageView menu_play_btn;

	private ImageView menu_email_btn;
	private ImageView menu_bookmark;
	private ImageView menu_symbol_btn;
	private ImageView bookmark_testmode;
	private AdView adView;

	/**
	 * Matched in onActivityResult to pick out speech recognizer results.
	 */
	public final int VOICE_RECOGNITION_REQUEST_CODE = 1;
	public final int TEXT_TO_SPEECH_REQUEST_CODE = 2;
	private ArrayList<String> voiceWordArray;
	private String mVocabAndTranslatedWord; // to check if bookmark
	/**
	 * Parsed into selectedIndex in onCreate; a missing or non-numeric value throws there, and the
	 * catch closes the screen.
	 */
	private String scrollIndex;

	/**
	 * Passed to every device-engine speak call; an utterance id must be set for the engine to
	 * report completion, which the slideshow relies on to advance.
	 */
	private HashMap<String, String> ttsHashMap;
	/**
	 * Index of the visible page; slideshow steps increment it and wrap it to 0 at the adapter's
	 * count.
	 */
	private int selectedIndex;
	private UnderlinePageIndicator indicator;

	/**
	 * Set only by the full slideshow mode; with isSpeakTranslationNow it decides whether
	 * onOnlineTTSPlayFinished speaks the translation before advancing.
	 */
	private boolean isNeedSpeakTranslation;
	private ImageView menu_more_btn;
	/**
	 * Set each time the slideshow lands on a page and cleared once the translation has been
	 * spoken, so the translation is spoken at most once per page.
	 */
	private boolean isSpeakTranslationNow;
	private LinearLayout buttonRow;
	private ImageView menu_speak_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_meaning_details_bookmark);

			bindWidget();
			prepareForTablets();

			isSlideRunning = false;

			isNeedSpeakTranslation = false;
			isSpeakTranslationNow = false;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// Resets the KEY_SPAN_WORDS preference to false each time this screen opens; commit
			// writes it synchronously.
			editor.putBoolean("KEY_SPAN_WORDS", false);
			editor.commit();

			ttsHashMap = new HashMap<String, String>();
			ttsHashMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			ttsHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
			// Opened before the intent is read because callTTS and onOnlineTTSPlayFinished query
			// DictHandler.
			DictHandler.openDatabase();
			// The translated_output extra becomes the initial current word, and checkBookmarkState
			// compares it with the stored bookmark string.
			GlobalVariable.translateWord = getIntent().getExtras().getString("translated_output");
			mVocabAndTranslatedWord = getIntent().getExtras().getString("words");
			scrollIndex = getIntent().getExtras().getString("scrollIndex");
			selectedIndex = Integer.parseInt(scrollIndex);
			// for bookmark only
			findViewById(R.id.bookmark_header_layout).setVisibility(View.VISIBLE);
			String bookmarkTitle = getIntent().getExtras().getString("bookmark_title");
			((TextView) findViewById(R.id.bookmark_textview)).setText(bookmarkTitle);
			mBookmarkWordsList = BookmarkActivity.mBookmarkWordsList;
			// Stored bookmarks form one "|"-joined string with the newest first, for example
			// "cat|dog|".
			bookmarkText = GlobalVariable.getPrefData("bookmark", this);

			// An empty words extra means there is nothing to bookmark: the bookmark button is
			// disabled and the translate button is shown instead.
			if (mVocabAndTranslatedWord.equals("")) {
				menu_bookmark.setEnabled(false);
				menu_bookmark.setImageResource(R.drawable.bookmark_uncheck_selector);
				menu_translate.setVisibility(View.VISIBLE);
				mLikeWordsList.clear();
				mLikeWordsList.add(0, GlobalVariable.translateWord + " : ");
			} else {
				checkBookmarkState();

			}
			// Listeners are attached after the initial state is set; setupApater moves to
			// selectedIndex before registering its page listener, so the first page does not run
			// onPageSelected and translateWord keeps the extra's value.
			setWidgetListener();
			setupApater();

		    QuickDictWidget.setup(this, "", false);

		} catch (Exception e) {

			// Any exception during setup, including a missing extra, closes the screen instead of
			// showing a partial one.
			finish();
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			 // Reopens the database that onPause closed; a failure is only logged.
			 DictHandler.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		DictHandler.closeDatabase();
	}

	/**
	 * Restores the idle play icon and clears all three slideshow flags; steps already posted check
	 * isSlideRunning and do nothing.
	 */
	void stopSlidingAction() {

		menu_play_btn.setImageResource(R.drawable.slide_play_button_idle_seclector);
		isSlideRunning = false;
		isNeedSpeakTranslation = false;
		isSpeakTranslationNow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// onDestroy also resets the bookmark test-mode preference, so the next opening starts with
		// it off.
		stopSlidingAction();
		QuickDictWidget.clearInflater();
		GlobalVariable.setPreBoolean(GlobalVariable.BOOKMAKR_TESTMODE, false, getApplicationContext());

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stops the slideshow when the screen is no longer visible, so posted steps stop advancing
		// the pager.
		stopSlidingAction();
	}

	private void bindWidget() {
		rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
		menu_speak_btn = (ImageView) findViewById(R.id.menu_speak_btn);
		menu_symbol_btn = (ImageView) findViewById(R.id.menu_symbol_btn);
		menu_bookmark = (ImageView) findViewById(R.id.menu_bookmark);
		menu_email_btn = (ImageView) findViewById(R.id.menu_email_btn);
		menu_translate = (Button) findViewById(R.id.menu_translate);
		menu_play_btn = (ImageView) findViewById(R.id.menu_play_btn);
		meanDetailsPager = (ViewPager) findViewById(R.id.meaningDetailsPager);
		buttonRow = (LinearLayout) findViewById(R.id.buttonRow);
		menu_more_btn = (ImageView) findViewById(R.id.menu_more_btn);
		bookmark_testmode = (ImageView) findViewById(R.id.bookmark_testmode);
	}

	private void prepareForTablets() {
		if (DisplayUtil.isTablet(this)) {
			// These sizes go straight into LayoutParams and are therefore pixels, while the text
			// size below is in sp.
			menu_play_btn.getLayoutParams().width = 80;
			menu_speak_btn.getLayoutParams().width = 70;
			menu_symbol_btn.getLayoutParams().width = 70;
			menu_bookmark.getLayoutParams().width = 70;
			menu_email_btn.getLayoutParams().width = 70;
			buttonRow.getLayoutParams().height = 80;
			menu_translate.getLayoutParams().height = 80;
			menu_translate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

		}

	}

	private void setupApater() {

		adapterPager = new PagerAdapter_MeaningDetail(MeaningDetailForBookmarkActivity.this, mBookmarkWordsList, true);
		meanDetailsPager.setAdapter(adapterPager);
		// Both the pager and the underline indicator are set to selectedIndex so they agree before
		// the first swipe.
		meanDetailsPager.setCurrentItem(selectedIndex);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(meanDetailsPager);
		indicator.setSelectedColor(0xFFCC0000);
		indicator.setBackgroundColor(0xFFCCCCCC);
		indicator.setFades(false);
		indicator.setCurrentItem(selectedIndex);
		meanDetailsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedIndex = position;
				indicator.setCurrentItem(position);
				// During a slideshow the new page is spoken and marked as needing its translation;
				// in both branches translateWord follows the visible page so the other buttons act
				// on it.
				if (isSlideRunning) {
					GlobalVariable.translateWord = cutWord(mBookmarkWordsList.get(selectedIndex));
					callTTS(true);

					isSpeakTranslationNow = true;

				} else {
					// for sync

					GlobalVariable.translateWord = cutWord(mBookmarkWordsList.get(selectedIndex));
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs on every scroll frame, so the bookmark icon is refreshed against whatever
				// translateWord holds, including right after onPageSelected changes it.
				checkBookmarkState();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Entries containing "ex:" are kept whole; others are cut to the text before the first colon
	 * and trimmed, so "apple : a fruit" becomes "apple".
	 */
	private String cutWord(String word) {
		String result = word;

		if (!result.contains("ex:")) {
			result = result.split(":")[0].trim();
		}

		return result;
	}

	private void setWidgetListener() {
		menu_play_btn.setOnClickListener(this);
		menu_speak_btn.setOnClickListener(this);
		menu_symbol_btn.setOnClickListener(this);
		menu_bookmark.setOnClickListener(this);
		menu_email_btn.setOnClickListener(this);
		menu_translate.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);
		bookmark_testmode.setOnClickListener(this);
	}

	private void checkBookmarkState() {
		// The test is String.contains on the whole joined string, not per entry: with
		// "concat|dog|" stored, "cat" also shows as bookmarked.
		if (bookmarkText.contains(GlobalVariable.translateWord)) {
			menu_bookmark.setTag(press);
			menu_bookmark.setImageResource(R.drawable.bookmark_check_selector);
		} else {
			menu_bookmark.setTag(unpress);
			menu_bookmark.setImageResource(R.drawable.bookmark_uncheck_selector);
		}
	}

	/**
	 * Handles results of started activities, including the Speech Recognizer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code of ACTIVITY_RESULT_TO_HOME from a child activity is passed back to this screen's caller
		// and closes this screen too, whatever the request code. The check runs before the voice
		// check, so that one still runs on the finishing activity.
		if (resultCode == DroidslatorActivity.ACTIVITY_RESULT_TO_HOME) {
			setResult(DroidslatorActivity.ACTIVITY_RESULT_TO_HOME, null);
			finish();
		}

		// The recognizer returns candidate phrases best first; only the first is shown, in a
		// dialog that only OK closes.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// fill the list view with the strings the recognizer thought it
			// could have heard
			voiceWordArray = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// populate search dialog

			showGeneralDialog("Your Speech . .", voiceWordArray.get(0));
		}
	}

	/**
	 * Opens a cancellable dialog listing the symbolarray strings, closed by its close image or by
	 * back.
	 */
	private void showSymbol() {
		final Dialog dialogSymbol = new Dialog(this, R.style.ThemeDialogCustom);
		dialogSymbol.setContentView(R.layout.dialog_symbol);
		dialogSymbol.setCancelable(true);
		ListView dialog_symbol = (ListView) dialogSymbol.findViewById(R.id.dialog_symbol);

		List<String> list = Arrays.asList(getResources().getStringArray(R.array.symbolarray));
		UpdateListviewAdapter updateAdapter = new UpdateListviewAdapter(this, list);
		dialog_symbol.setAdapter(updateAdapter);
		ImageView closeDialog = (ImageView) dialogSymbol.findViewById(R.id.close_dialog);
		closeDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSymbol.dismiss();
			}
		});

		dialogSymbol.show();
	}

	/**
	 * The dialog is not cancellable, so only the OK button dismisses it.
	 */
	public void showGeneralDialog(String message, String alertText) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle(message);
		builderSingle.setMessage(alertText).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builderSingle.create();
		alert.show();

	}

	/**
	 * Upgrade opens UpgradeActivity and finishes this screen; Dismiss only closes the dialog.
	 */
	public void showUpgradeDialog(String message, String alertText) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setMessage(alertText);

		builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * isNormalMode false, as the online voice's fallback passes it, speaks with the device engine.
	 */
	private void callTTS(boolean isNormalMode) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The online voice preference defaults to on when it has never been set.
		final boolean callWebTTS = settings.getBoolean(getString(R.string.ttsPref), true);

		// Hyphens become spaces and the text is split on "==": segment 0 is the word, and segment
		// 1, when present, is its translation, so "well-known==X" gives ["well known", "X"].
		String[] ttsContent = StringUtils.removeStart(GlobalVariable.translateWord.replaceAll("-", " ").trim(), "\n").split("==");
		String engContent = ttsContent[0];
		// Only the first character is tested, so "3D" counts as English because "3" matches the
		// class.
		boolean isEnglish = engContent.substring(0, 1).matches("^[A-Za-z0-9. ]+$");

		if (!isEnglish) {
			engContent = DictHandler.translateTENotHtml(GlobalVariable.translateWord);
		}

		// The online voice is used only when the preference is on (it defaults to true), the call is
		// not the fallback from a failed online voice, and a
		// network is reachable. Otherwise the device engine speaks with Locale.US.
		if (callWebTTS && isNormalMode && VoiceTranslator.isOnline(this)) {

			// Online
			if (isEnglish) {
				// this is passed as the Context and as both listener receivers, whose callbacks
				// are onUseTTSOffline and onOnlineTTSPlayFinished in this class.
				VoiceTranslator.speakWithCachingV2(!isSlideRunning, engContent.replaceAll("==", ""), this, this, this);

			} else if (ttsContent.length == 2) {

				// A non-English word is spoken online only through its segment after "=="; without
				// that segment nothing is spoken on this path.
				VoiceTranslator.speakWithCachingV2(!isSlideRunning, ttsContent[1], this, this, this);
			}

		} else {

			// Offline
			TTS_Manager tts_Manager = new TTS_Manager();
			tts_Manager.createTextToSpeech(this, Locale.US, new TTS_Manager_Listener() {

				@Override
				public void onReadyToSpeak(TextToSpeech mTextToSpeech) {
					// QUEUE_FLUSH cuts off any utterance still playing, so a new page never queues
					// behind the previous one.
					mTextToSpeech.speak(GlobalVariable.translateWord.replaceAll("-", " ").replaceAll("==", ""), TextToSpeech.QUEUE_FLUSH, ttsHashMap);

					// The completion listener is attached only during a slideshow, so a single
					// press of speak never moves the pager.
					if (isSlideRunning) {
						mTextToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

							@Override
							public void onUtteranceCompleted(String utteranceId) {
								meanDetailsPager.postDelayed(new Runnable() {

									@Override
									public void run() {
										// This is rechecked because the slideshow may have been
										// stopped while the utterance was still playing or during
										// the second's pause.
										if (isSlideRunning) {
											selectedIndex++;
											// Wraps to the first page: with 5 pages, index 4 steps
											// to 5 and is reset to 0.
											if (selectedIndex == adapterPager.getCount()) {
												selectedIndex = 0;
											}

											meanDetailsPager.setCurrentItem(selectedIndex);
										}
									}
								}, 1 * 1000);
							}
						});
					}
				}

				@Override
				public void onFailedToSpeak() {
				}
			});
		}

	}

	private void createAdmob() {

		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);

			// The ad is requested once; later calls find adView set and do nothing.
			CMAdmobUtil.requestAdmob(adView, this);
		}
	}

	@Override
	public void onUseTTSOffline() {

		// Passing false sends callTTS straight to the device engine, so a failed online voice is
		// not retried online.
		callTTS(false);
	}

	public void stopAnimation() {
		menu_play_btn.clearAnimation();
	}

	/**
	 * Same choices as showUpgradeDialog, but it returns without a dialog while the slideshow runs.
	 */
	public void altIdiomDialog(String message, String alertText) {

		if (isSlideRunning) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setMessage(alertText);

		builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void saveVocabStat(String vocab) {

		// Counts views per word in a private preferences file keyed by the word itself; the first
		// call stores 1.
		SharedPreferences settings = getSharedPreferences(GlobalVariable.VOCAB_STAT_SEEN, Context.MODE_PRIVATE);
		int count = settings.getInt(vocab, 0);
		count++;
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(vocab, count);
		edit.commit();

	}

	@Override
	public void onOnlineTTSPlayFinished() {

		String[] ttsContent = StringUtils.removeStart(GlobalVariable.translateWord.replaceAll("-", " ").trim(), "\n").split("==");

		String translateContent = null;
		// The translation comes from the segment after "==", else from
		// DictHandler.cacheTranslation keyed by the full entry, which may give null.
		if (ttsContent.length > 1) {
			translateContent = ttsContent[1].trim();
		} else {

			translateContent = DictHandler.cacheTranslation.get(GlobalVariable.translateWord);
		}

		// In full mode the translation is spoken after the word, and the flag is cleared so that
		// when the translation finishes this method runs again and takes the advance branch; the
		// page shown at slideshow start never had the flag set, so only its word is spoken.
		if (isSpeakTranslationNow && isNeedSpeakTranslation && translateContent != null) {
			VoiceTranslator.speakWithCachingV2(true, translateContent, this, this, this);
			isSpeakTranslationNow = false;
		} else {

			// When playback was not part of a slideshow, this post still runs but isSlideRunning
			// is false, so the pager stays put.
			meanDetailsPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					// A completion that arrives after the slideshow stops, or a stop during the
					// second's pause, does not move the pager.
					if (isSlideRunning) {
						selectedIndex++;
						if (selectedIndex == adapterPager.getCount()) {
							selectedIndex = 0;
						}

						meanDetailsPager.setCurrentItem(selectedIndex);
					}
				}
			}, 1 * 1000);

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.menu_play_btn:

			// The play button works only when the purchase preference equals "ACTIVE"; otherwise
			// the upgrade dialog is shown.
			if (!GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {

				altIdiomDialog("Droidslator", getResources().getString(R.string.alert_purchasing));

				return;
			}

			if (!isSlideRunning) {

				// The running state is set when a mode is chosen, so cancelling the dialog leaves
				// the slideshow stopped.
				menu_play_btn.setImageResource(R.drawable.slide_play_button_running_seclector);

				final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_dict_slide_play);

				Button btnNormal = (Button) dialog.findViewById(R.id.play_normal_btn);
				Button btnFull = (Button) dialog.findViewById(R.id.play_full_btn);

				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

				btnNormal.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The two modes differ only in isNeedSpeakTranslation; isSlideRunning is
						// set before callTTS because callTTS reads it to attach the completion
						// listener.
						isNeedSpeakTranslation = false;
						isSlideRunning = true;
						callTTS(true);
						dialog.dismiss();

					}
				});

				btnFull.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isNeedSpeakTranslation = true;
						isSlideRunning = true;
						callTTS(true);
						dialog.dismiss();

					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Cancel restores the idle icon shown before the dialog opened.
						menu_play_btn.setImageResource(R.drawable.slide_play_button_idle_seclector);
					}
				});

				dialog.show();

			} else {
				// A second press while running stops the slideshow and clears the play button's
				// animation.
				isSlideRunning = false;
				stopSlidingAction();
				stopAnimation();
			}

			break;
		case R.id.bookmark_testmode:
			// Unlike the other paid features, test mode sends an unpurchased user straight to
			// UpgradeActivity without a dialog.
			if (!GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
				startActivity(new Intent(getApplicationContext(), UpgradeActivity.class));
				return;
			}

			if (GlobalVariable.getPrefBoolean(GlobalVariable.BOOKMAKR_TESTMODE, getApplicationContext())) { // it is
																											// on. need
																											// to do
																											// off
				GlobalVariable.setPreBoolean(GlobalVariable.BOOKMAKR_TESTMODE, false, getApplicationContext());
				bookmark_testmode.setImageResource(R.drawable.bookmark_hidden_selector);
			} else {// it is off. need to do on
				GlobalVariable.setPreBoolean(GlobalVariable.BOOKMAKR_TESTMODE, true, getApplicationContext());
				bookmark_testmode.setImageResource(R.drawable.bookmark_show_selector);

			}

			// The adapter is told its data changed so the pages can follow the new test-mode
			// preference.
			adapterPager.notifyDataSetChanged();

			break;

		case R.id.menu_speak_btn:

			// Ignored during a slideshow so a manual press does not interrupt the automatic
			// playback.
			if (!isSlideRunning) {

				callTTS(true);

			}

			break;
		case R.id.menu_symbol_btn:
			showSymbol();
			break;
		case R.id.menu_bookmark:
			if (menu_bookmark.getTag().toString().equals(unpress)) {
				// New bookmarks are prepended as "word|". Removal deletes the first entry that is
				// exactly the word, not a longer entry that ends with it.
				bookmarkText = GlobalVariable.translateWord + "|" + bookmarkText;
				menu_bookmark.setTag(press);

				menu_bookmark.setImageResource(R.drawable.bookmark_check_selector);
				GlobalVariable.setPreData("bookmark", bookmarkText, getApplicationContext());

			} else {
				// A leading "|" is added so the first entry matches like the rest: "cat|dog|"
				// becomes "|cat|dog|", then "|dog|", then "dog|" after the first character is
				// dropped.
				bookmarkText = StringUtils.replaceOnce("|" + bookmarkText, "|" + GlobalVariable.translateWord + "|", "|").substring(1);
				menu_bookmark.setTag(unpress);

				menu_bookmark.setImageResource(R.drawable.bookmark_uncheck_selector);
				GlobalVariable.setPreData("bookmark", bookmarkText, getApplicationContext());

			}

			break;
		case R.id.menu_email_btn:
			try {
				// Copies a fixed promotional text to the clipboard, writes a bitmap of the root
				// layout to a time-stamped file under DB_PATH, then opens a chooser for a
				// text/plain share of the same text.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CMBaseActivity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", "Free Download CMThaiDict at (https://download.example/app)");
				Toast.makeText(getApplicationContext(), "The description is added to ClipBoard", Toast.LENGTH_LONG).show();
				clipboard.setPrimaryClip(clip);

				Bitmap bm = ShareUtils.loadBitmapFromView(getApplicationContext(), rootlayout);
				String path = GlobalVariable.DB_PATH + File.separator + "cmthaidictss_" + System.currentTimeMillis() + ".jpeg";
				File imageFile = new File(path);
				OutputStream fout = null;
				fout = new FileOutputStream(imageFile);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fout);
				fout.flush();
				fout.close();

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "Free Download CMThaiDict at (https://download.example/app)");
				startActivity(Intent.createChooser(share, "Share Image"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			break;
		case R.id.menu_translate:
			// translate button
			if (!GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
				showUpgradeDialog("Droidslator", getResources().getString(R.string.alert_purchasing));

				return;
			} else {

				Intent intent = new Intent(getApplicationContext(), TranslatorActivity.class);
				intent.putExtra("translated_output", GlobalVariable.translateWord);
				// Request code 0 does not match the voice check in onActivityResult, so only a
				// home result from the translator affects this screen.
				startActivityForResult(intent, 0);
			}

			break;
		case R.id.menu_more_btn:

			// create dialog
			final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_dict_more_options);

			final Button addVocabBtn = (Button) dialog.findViewById(R.id.add_new_vocab_btn);
			final Button upgradeBtn = (Button) dialog.findViewById(R.id.upgrade_btn);
			final Button helpBtn = (Button) dialog.findViewById(R.id.help_btn);
			final Button copyBtn = (Button) dialog.findViewById(R.id.copy_btn);

			// Copies the current entry to the clipboard.
			copyBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CMBaseActivity.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("label", GlobalVariable.translateWord);
					Toast.makeText(getApplicationContext(), "Copied into clipboard", Toast.LENGTH_LONG).show();
					clipboard.setPrimaryClip(clip);

				}
			});

			// Opens AddVocabActivity with the current entry passed as new_vocab.
			addVocabBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getApplicationContext(), AddVocabActivity.class);
					intent.putExtra("new_vocab", GlobalVariable.translateWord);
					startActivity(intent);
				}
			});

			upgradeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});

			helpBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the help page in whatever app handles ACTION_VIEW for the link.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/help.php"));
					startActivity(intent);
					dialog.dismiss();
				}
			});

			dialog.show();
			break;

		}

	}
}
