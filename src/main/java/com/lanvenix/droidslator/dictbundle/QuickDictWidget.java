/*
 * Adds a draggable floating quick-dictionary button to the host Activity's root RelativeLayout. A
 * tap on it, or a setup call that passes a word, opens a search panel with an input field and a
 * result list. All state is static, so there is one button and one panel per process. Setup with
 * an empty word must run first, because the other paths use the button and root layout it stores.
 * Typing refills the shared GlobalVariable.likeWordsList through DictHandler, and EfficientAdapter
 * reads that same list object. When nothing matches but text is present, the list shows three
 * action rows instead: machine translation, human translation and adding a vocabulary entry.
 */
package com.lanvenix.droidslator.dictbundle;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.CMTranslatorUtil;
import com.lanvenix.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

public class QuickDictWidget {
	/**
	 * Each inflater doubles as a flag: non-null means the button or the panel is currently
	 * attached to the root layout, and clearInflater or the close button reset it to null.
	 */
	private static LayoutInflater inflaterButton, inflaterBox;

	/**
	 * Root layout that both the button and the search panel are added to and removed from; it is
	 * set only on the first empty-word setup.
	 */
	private static RelativeLayout ll;

	/**
	 * Layout params for the search panel: full width and wrapped height, created anew each time
	 * the panel is built.
	 */
	private static RelativeLayout.LayoutParams lpBox;
	/**
	 * Host Activity from the latest setup call; every listener, toast and started Activity uses
	 * it.
	 */
	private static Activity mContext;

	/**
	 * Loaded once with the button; the close button plays it on the panel.
	 */
	private static Animation animSlideUp;
	// for global field
	private static EditText searchEdt;
	/**
	 * The clear button is shown only while the search field holds text, as set in
	 * afterTextChanged.
	 */
	private static ImageView clearInputBtn, mQuickDictSettingButton;
	/**
	 * Non-null exactly while the search panel is attached; the fade runnables test it so the
	 * button does not switch to its idle image while the panel is open.
	 */
	private static View theInflatedView;
	/**
	 * Wrapper view holding the floating button; it receives the touch listener and its margins are
	 * moved while dragging.
	 */
	private static View layoutButton;
	// animator
	private static ObjectAnimator fadeIn;

	// button mini
	private static ImageView mQuickDictButton;
	// for check click btn
	private static boolean mClick = true;

	// word to look up
	private static String mWord;
	// For search to translate
	private static ListView searchListView;
	/**
	 * Recreated on every panel open; afterTextChanged calls notifyDataSetChanged on whichever
	 * instance is current.
	 */
	private static EfficientAdapter adapter;
	private static Button closeBtn;
	/**
	 * Shown in place of the close button while a machine translation is pending.
	 */
	private static ProgressBar searchProcessbarIcon;
	// for adapter specific
	public static ArrayList<String> adapterLikeWordList;
	/**
	 * mFadeHandler schedules the idle-image fade after a touch or close; mFirst schedules the
	 * one-time fade after the button first appears.
	 */
	private static Handler mFadeHandler = new Handler(), mFirst;

	// for moving
	private static boolean isJustMoved;
	/**
	 * Non-null only during the 500 ms window after a drag; while set, no new window can be
	 * started.
	 */
	private static Handler handler;

	/**
	 * With an empty word and no button yet, this builds the floating button. In every other case
	 * it opens the search panel with the given word as the query, which needs the button and root
	 * layout from an earlier empty-word call.
	 */
	public static void setup(Activity mContext, String mWord, boolean isFirst) {
		QuickDictWidget.mContext = mContext;
		QuickDictWidget.mWord = mWord;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The feature defaults to on when the preference has never been stored.
		final boolean quickDict = sharedPrefs.getBoolean(QuickDictWidget.mContext.getString(R.string.quickDict), true);

		if (quickDict) {
			if (QuickDictWidget.mWord.equals("") && inflaterButton == null) {
				// Set translate history
				GlobalVariable.historyArray = GlobalVariable.getPrefDataArray(QuickDictWidget.mContext, "TRANS_HISTORY");

				try {
					// Setup mini button
					inflaterButton = mContext.getLayoutInflater();
					layoutButton = inflaterButton.inflate(R.layout.item_custom_quick_dict_button,
							(ViewGroup) mContext.findViewById(R.id.custom_layout));
					ll = (RelativeLayout) mContext.findViewById(R.id.rootlayout);

					// Only half the widget width is subtracted, because division binds before
					// subtraction. For example, a 1080 px wide display and a 120 px widget width
					// give 1080 - 60 - 40 = 980 as the left margin.
					int quickDictRightSide = getDisplaySize(((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).x
							- mContext.getResources().getDimensionPixelSize(R.dimen.quick_dict_widget_width)
							/ 2 - 40;
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							mContext.getResources().getDimensionPixelSize(R.dimen.quick_dict_widget_height));
					lp3.leftMargin = quickDictRightSide;
					lp3.topMargin = (int) QuickDictWidget.mContext.getResources().getDimension(
							R.dimen.quick_dict_default_offset_y);

					ll.addView(layoutButton, lp3);

					animSlideUp = AnimationUtils.loadAnimation(QuickDictWidget.mContext, R.anim.slide_up);
					mQuickDictButton = (ImageView) layoutButton.findViewById(R.id.quick_dict_button);

					// The button is hidden unless the caller passes isFirst, although its touch
					// handling is installed either way.
					mQuickDictButton.setVisibility((isFirst) ? View.VISIBLE : View.GONE);

					// Two seconds after the button first appears it switches to its idle image,
					// unless a touch cancels this first.
					mFadingOutFirstHandler = new Runnable() {

						public void run() {

							mQuickDictButton.setImageResource(R.drawable.quick_tran_normal_idle);

						}
					};

					mFirst = new Handler();
					mFirst.postDelayed(mFadingOutFirstHandler, 2 * 1000);

					layoutButton.setOnTouchListener(new View.OnTouchListener() {
						// Per-listener drag state: org* is the press point and prev* is the last
						// point already applied to the margins.
						int orgX, orgY;
						int prevX, prevY;

						public boolean onTouch(View v, MotionEvent event) {

							// Any touch cancels the first-appearance fade, so only the fade
							// scheduled on release can dim the button afterwards.
							mFirst.removeCallbacks(mFadingOutFirstHandler);
							final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

							// A new fade runnable replaces the static one on every event; the
							// close button later reposts whichever one is current.
							mFadingOutHandler = new Runnable() {

								public void run() {

									if (theInflatedView == null) {
										mQuickDictButton.setImageResource(R.drawable.quick_tran_normal_idle);
									}

								}
							};

							// While the button is being touched and the panel is closed, it shows
							// its active image.
							if (theInflatedView == null) {
								mQuickDictButton.setImageResource(R.drawable.quick_tran_normal);
							}

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								orgX = (int) event.getRawX();
								orgY = (int) event.getRawY();
								prevX = (int) event.getRawX();
								prevY = (int) event.getRawY();
								// On press, the bottom and right margins are set to minus twice
								// the view's size. For example, a 100 px wide, 80 px tall view
								// gets -160 bottom and -200 right.
								lParams.bottomMargin = v.getHeight() * -2;
								lParams.rightMargin = v.getWidth() * -2;
								v.setLayoutParams(lParams);
								break;
							case MotionEvent.ACTION_UP:
								// Applies whatever movement remains since the last MOVE event, so
								// the final position matches the release point.
								int x_diff = (int) event.getRawX() - prevX;
								int y_diff = (int) event.getRawY() - prevY;
								lParams.topMargin += y_diff;
								lParams.leftMargin += x_diff;
								v.setLayoutParams(lParams);
								// The names are crossed: x_diff_move holds the vertical offset
								// from the press point and y_diff_move the horizontal one. The tap
								// test treats both the same, so the swap has no effect there.
								int x_diff_move = (int) event.getRawY() - orgY;
								int y_diff_move = (int) event.getRawX() - orgX;

								// A release within 10 px of the press in any direction, and
								// outside the 500 ms window after a drag, counts as a tap. A tap
								// opens the search panel and shows the keyboard. Any exception
								// thrown here is dropped.
								if (abs(y_diff_move) < 10 && abs(x_diff_move) < 10 && !isJustMoved) {

									try {
										setupSearchLayout();
										adapter = new EfficientAdapter(QuickDictWidget.mContext);
										searchListView.setDividerHeight(0);
										searchListView.setAdapter(adapter);
										GlobalVariable.likeWordsList.clear();
										mQuickDictButton.setVisibility(View.GONE);
										searchEdt.requestFocus();
										((InputMethodManager) QuickDictWidget.mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
												.showSoftInput(searchEdt, InputMethodManager.SHOW_IMPLICIT);
									} catch (Exception e) {
									}

								} else {
									// Only a non-tap release with the panel closed restarts the
									// two-second fade to the idle image.
									if (theInflatedView == null) {
										mFadeHandler.removeCallbacks(mFadingOutHandler);
										mFadeHandler.postDelayed(mFadingOutHandler, 2 * 1000);
									}
								}

								break;
							case MotionEvent.ACTION_MOVE:

								// Moves the view by the step since the previous event, then
								// records this point as the new reference.
								lParams.topMargin += (int) event.getRawY() - prevY;
								prevY = (int) event.getRawY();

								lParams.leftMargin += (int) event.getRawX() - prevX;
								prevX = (int) event.getRawX();
								v.setLayoutParams(lParams);

								// Here the names are not crossed: y_diff_move is vertical and
								// x_diff_move horizontal, both measured from the press point.
								y_diff_move = (int) event.getRawY() - orgY;
								x_diff_move = (int) event.getRawX() - orgX;

								// Both axes must exceed 10 px at once to start the window. A 50 px
								// purely horizontal drag does not start it, though its release
								// still fails the tap test.
								if (abs(x_diff_move) > 10 && abs(y_diff_move) > 10 && handler == null) {
									isJustMoved = true;
									handler = new Handler();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											isJustMoved = false;
											handler = null;
										}
									}, 500);
								}
								break;
							}
							// Every touch event is consumed, so the button view itself never
							// receives clicks.
							return true;
						}
					});

				} catch (Exception e) {
					// Any exception while building the button ends in this toast, whatever its
					// cause.
					Toast.makeText(mContext, "Please be sure you add rootlayout ID at root layout xml", Toast.LENGTH_LONG).show();
				}
			} else {
				// This path runs for a non-empty word, and also for an empty word once the button
				// already exists.
				GlobalVariable.likeWordsList.clear();
				DictHandler.listSimilar(QuickDictWidget.mWord, GlobalVariable.likeWordsList);
				if (GlobalVariable.likeWordsList.size() != 0) {
					for (String e : GlobalVariable.likeWordsList) {
						if (e.substring(0, e.indexOf(":") - 1).trim().toLowerCase()
								.equals(QuickDictWidget.mWord.trim().toLowerCase())) {
							break;
						}
					}
					// Both branches then open the panel the same way.
					setupSearchLayout();
					adapter = new EfficientAdapter(mContext);
					searchListView.setDividerHeight(0);
					searchListView.setAdapter(adapter);

					// The list is cleared before setText, because setting the text triggers
					// afterTextChanged, which fills the list again and sizes the result rows.
					GlobalVariable.likeWordsList.clear();

					searchEdt.setText(QuickDictWidget.mWord);
					mQuickDictButton.setVisibility(View.GONE);

				} else {
					setupSearchLayout();
					adapter = new EfficientAdapter(mContext);
					searchListView.setDividerHeight(0);
					searchListView.setAdapter(adapter);
					GlobalVariable.likeWordsList.clear();
					searchEdt.setText(QuickDictWidget.mWord);
					mQuickDictButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs only when no panel is attached, so repeated calls while the panel is open do nothing;
	 * the close button resets inflaterBox to allow a new one.
	 */
	public static void setupSearchLayout() {
		if (inflaterBox == null) {
			inflaterBox = LayoutInflater.from(mContext);
			lpBox = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			theInflatedView = inflaterBox.inflate(R.layout.item_quick_dict_search_layout, null);
			ll.addView(theInflatedView, lpBox);

			// The panel fades in from transparent to opaque over 300 ms each time it is built.
			fadeIn = ObjectAnimator.ofFloat(theInflatedView, "alpha", 0f, 1f);
			fadeIn.setDuration(300);
			fadeIn.start();

			searchEdt = (EditText) theInflatedView.findViewById(R.id.searchEdit);
			// Keeps the keyboard from opening the full-screen extract editor, so the panel stays
			// visible while typing.
			searchEdt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

			closeBtn = (Button) theInflatedView.findViewById(R.id.closeBtn);
			mQuickDictSettingButton = (ImageView) theInflatedView.findViewById(R.id.quick_dict_setting_button);
			searchListView = (ListView) theInflatedView.findViewById(R.id.search_listview);
			clearInputBtn = (ImageView) theInflatedView.findViewById(R.id.clearInputBtn);

			searchProcessbarIcon = (ProgressBar) theInflatedView.findViewById(R.id.searchProcessbarIcon);

			mQuickDictSettingButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent myIntent = new Intent(mContext, SettingQuickDictPreferenceActivity.class);
					mContext.startActivity(myIntent);

				}
			});
			searchEdt.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Key events other than key-down are consumed without translating, so one
					// Enter press starts at most one translation.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return (false);
					}
					// A null event comes from an IME action button, so any IME action without a
					// key event also translates.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						translate();
					}
					return (true);
				}
			});

			// Hides the keyboard, removes the panel and nulls theInflatedView and inflaterBox so
			// the next tap builds a fresh panel. It then shows the button again and restarts the
			// two-second fade.
			closeBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					searchEdt.requestFocus();
					((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mContext
							.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					theInflatedView.startAnimation(animSlideUp);
					ll.removeView(theInflatedView);
					theInflatedView = null;
					inflaterBox = null;
					mQuickDictButton.setVisibility(View.VISIBLE);
					mQuickDictButton.setImageResource(R.drawable.quick_tran_normal);
					mFadeHandler.removeCallbacks(mFadingOutHandler);
					mFadeHandler.postDelayed(mFadingOutHandler, 2 * 1000);
					GlobalVariable.likeWordsList.clear();

				}
			});

			clearInputBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchEdt.setText(null);

				}
			});

			// A long press copies a row only while there are dictionary matches; the three action
			// rows copy nothing.
			searchListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
					if (GlobalVariable.likeWordsList.size() > 0) {
						String copyTxt = "";
						String[] arr_tmp = adapterLikeWordList.get(position).split(":");
						// Copies the part after the first colon if it starts with a Latin letter,
						// digit, dot or space, and otherwise the part before it. For "x : cat" it
						// copies "cat". A row without text after the colon throws here.
						copyTxt = (arr_tmp[1].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) ? arr_tmp[1].trim() : arr_tmp[0]
								.trim();

						ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData clip = ClipData.newPlainText("search edittext", copyTxt);
						clipboard.setPrimaryClip(clip);

						Toast.makeText(mContext, "Copied", Toast.LENGTH_SHORT).show();

					}

					return true;
				}
			});

			searchListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no matches, positions 0, 1 and 2 are the three action rows drawn by
					// getView. Any other click opens the translation dialog for that position.
					if (position == 0 && GlobalVariable.likeWordsList.size() == 0) {
						translate();
					} else if (position == 1 && GlobalVariable.likeWordsList.size() == 0) {
						String text = searchEdt.getText().toString().trim();
						if (text.length() > 0) {
							String language = "";
							// The source language is chosen from the first character only: a Latin
							// letter, digit, dot or space gives "en", anything else "th", and the
							// target is left as "auto".
							if (text.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
								language = "en";
							} else {
								language = "th";
							}
							CMTranslatorUtil.translateByHuman(text, language, "auto", "TEXT", "", mContext,
									new OnTranslationServiceListener() {

										@Override
										public void onReceivedHumanTranslationResult(JSONObject object) {
											// Null when the request failed.
											if (object != null) {
												Toast.makeText(mContext, "Human translations success.Please wait for a reply.", Toast.LENGTH_LONG).show();
											}
										}

										@Override
										public void onReceivedComputerTranslationResult(String result, String question,
												String language_from, String language_to) {

										}
									});
						}

					} else if (position == 2 && GlobalVariable.likeWordsList.size() == 0) {
						String text = searchEdt.getText().toString().trim();
						Intent myIntent = new Intent(mContext, AddVocabActivity.class);
						myIntent.putExtra("new_vocab", text);
						mContext.startActivity(myIntent);

					} else {
						new CustomShowTranslatedDialog().showtranslatorFromDBDialog(mContext, position);
					}
				}
			});

			searchEdt.addTextChangedListener(new TextWatcher() {
				// Number of result rows the list is sized for, at most 3.
				private int rows;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

					try {
						if (s.length() > 0) {
							clearInputBtn.setVisibility(View.VISIBLE);
						}
						if (s.length() == 0) {
							clearInputBtn.setVisibility(View.INVISIBLE);
						}

						// The list is refilled on every edit, including programmatic setText
						// calls, and then the adapter is told to redraw.
						GlobalVariable.likeWordsList.clear();
						DictHandler.listSimilar(searchEdt.getText().toString(), GlobalVariable.likeWordsList);
						adapter.notifyDataSetChanged();

						// For example, 7 matches give 3 rows. No matches with some text gives the
						// 3 action rows. Empty text gives min(size, 3) rows, which is 0 when
						// nothing is listed.
						if (GlobalVariable.likeWordsList.size() == 0 && !searchEdt.getText().toString().equals("")) {
							rows = 3;
						} else {
							rows = Math.min(GlobalVariable.likeWordsList.size(), 3);
						}

						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchListView.getLayoutParams();
						// The list height is rows times the row-height dimension, so at most three
						// rows are visible without scrolling.
						layoutParams.height = (int) (rows * mContext.getResources().getDimension(R.dimen.quick_dict_row_height));
						searchListView.setLayoutParams(layoutParams);

					} catch (Exception e) {
						// On any failure, a fresh shared list is created and aliased for the
						// adapter, then the dictionary database is reopened; the next edit lists
						// matches again.
						try {
							GlobalVariable.likeWordsList = new ArrayList<String>();
							adapterLikeWordList = GlobalVariable.likeWordsList;
							DictHandler.openDatabase();

						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}

			});
		}
	}

	// For performance the app (Use EfficientAdapter)
	static class EfficientAdapter extends BaseAdapter {

		/**
		 * Inflater for row_item_quick_dict, taken from the context passed to the constructor.
		 */
		private LayoutInflater mInflater;
		public Context adapterContext;

		/**
		 * The adapter reads the shared list through the static adapterLikeWordList alias, so
		 * clearing and refilling GlobalVariable.likeWordsList changes what it shows without a new
		 * adapter.
		 */
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.adapterContext = context;
			adapterLikeWordList = GlobalVariable.likeWordsList;

		}

		public int getCount() {

			try {

				// Reports 3 rows when nothing matches but the field has text, matching the three
				// action rows in getView. Any exception yields 0 rows.
				return (adapterLikeWordList.size() == 0 && !searchEdt.getText().toString().equals("")) ? 3 : adapterLikeWordList
						.size();
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Returns the position itself; the click listeners use positions, not item objects.
		 */
		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// Display row
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused: the ViewHolder caches the child views, and the icon listeners
			// are attached only when a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item_quick_dict, null);
				holder = new ViewHolder();
				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				holder.mIconTrans = (ImageView) convertView.findViewById(R.id.icon_trans);
				holder.exampleIcon = (ImageView) convertView.findViewById(R.id.exampleIcon);
				holder.speakerIcon = (ImageView) convertView.findViewById(R.id.speakerIcon);

				convertView.setTag(holder);

				// The listener reads the text from the icon's tag, which getView refreshes on
				// every bind, so a reused row acts on its current word.
				holder.speakerIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							speakWithTTS(v.getTag().toString());

						} catch (Exception e) {
						}

					}
				});

				holder.exampleIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							openExample(v.getTag().toString());

						} catch (Exception e) {
						}
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (adapterLikeWordList.size() == 0 && !searchEdt.getText().equals("")) {
				holder.mIconTrans.setVisibility(View.VISIBLE);
				// Position 0 is machine translation, 1 is human translation and any other position
				// is adding a word, matching the actions in onItemClick.
				if (position == 1) {
					holder.mIconTrans.setImageResource(R.drawable.menu_human_tran);
					holder.vocabulary.setText(adapterContext.getResources().getString(R.string.dict_optional_tran_with_human));
				} else if (position == 0) {
					holder.mIconTrans.setImageResource(R.drawable.menu_ai_tran);
					holder.vocabulary.setText(adapterContext.getResources().getString(R.string.dict_optional_tran_with_online_dict));
				} else {
					holder.mIconTrans.setImageResource(R.drawable.menu_add_word);
					holder.vocabulary.setText(adapterContext.getResources().getString(R.string.dict_add_new_vocab));
				}

			} else {
				holder.mIconTrans.setVisibility(View.GONE);
				// Entries may contain HTML markup; the tags set below take the rendered text, not
				// the markup.
				holder.vocabulary.setText(Html.fromHtml(adapterLikeWordList.get(position)));
			}

			// Both icons carry the row's displayed text; speakWithTTS and openExample split it on
			// ':' to find the word.
			holder.exampleIcon.setTag(holder.vocabulary.getText().toString());
			holder.speakerIcon.setTag(holder.vocabulary.getText().toString());

			return convertView;
		}

		/**
		 * Holds one row's child views, stored as the row's tag.
		 */
		static class ViewHolder {

			public TextView vocabulary;
			public ImageView mIconTrans;
			public ImageView exampleIcon;
			public ImageView speakerIcon;
		}

	}

	/**
	 * Detaches the panel and the button and resets their flags, so a later empty-word setup builds
	 * a new button. It does nothing when neither is attached.
	 */
	public static void clearInflater() {
		if (theInflatedView != null) {
			ll.removeView(theInflatedView);
			theInflatedView = null;
			inflaterBox = null;
		}
		if (inflaterButton != null) {
			ll.removeView(layoutButton);
			layoutButton = null;
			inflaterButton = null;
		}

	}

	// Fade-out runnables.
	protected static Runnable mFadingOutHandler;
	/**
	 * Runnable for the first-appearance fade; touches cancel it through mFirst.
	 */
	private static Runnable mFadingOutFirstHandler;

	/**
	 * Reads the trimmed field text and, unless a request is already pending, starts a machine
	 * translation. The direction is chosen from the first character: "hello" goes from "en" to
	 * "th", and text starting with any other character goes from "th" to "en".
	 */
	public static void translate() {
		String searchtxt = searchEdt.getText().toString().trim();
		if (searchtxt.length() > 0) {
			// mClick blocks a second request until the callback sets it back to true, whether or
			// not that request succeeded.
			if (mClick == true) {
				mClick = false;

				String language_from = "";
				String language_to = "";
				if (searchtxt.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
					language_from = "en";
					language_to = "th";
				} else {
					language_from = "th";
					language_to = "en";
				}

				// While the request is pending, the spinner replaces the close button, so the
				// panel cannot be closed.
				searchProcessbarIcon.setVisibility(View.VISIBLE);
				closeBtn.setVisibility(View.GONE);// show only icon
				CMTranslatorUtil.translateByComputor(searchtxt, language_from, language_to, mContext,
						new OnTranslationServiceListener() {

							@Override
							public void onReceivedComputerTranslationResult(String result, String question,
									String language_from, String language_to) {
								closeBtn.setVisibility(View.VISIBLE);
								searchProcessbarIcon.setVisibility(View.GONE);
								// Clearing the field triggers afterTextChanged, which empties the
								// result list.
								searchEdt.setText(null);
								mClick = true;
								// Null when the request failed; no empty translation is kept then.
								if (result == null) {
									Toast.makeText(mContext, "Please connect your internet connection before translation", Toast.LENGTH_LONG).show();
									return;
								}
								addComputerTranslation(mContext, result, question, language_from, language_to);
							}

							@Override
							public void onReceivedHumanTranslationResult(JSONObject object) {
							}
						});
			}
		} else {
			Toast.makeText(mContext, "Please input translate text.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps a machine translation in the translation history and opens it in the history dialog.
	 */
	public static void addComputerTranslation(Activity mContext, String result, String question,
			String language_from, String language_to) {
		// The request and response timestamps are the same value. "hh" is the 12-hour clock and
		// the format has no AM/PM marker.
		String timestamp = (String) DateFormat.format("yyyy/MM/dd hh:mm:ss", System.currentTimeMillis());
		try {

			JSONObject newTrans = new JSONObject();
			newTrans.put("questionID", "0000");
			newTrans.put("status", "COMPLETE");
			newTrans.put("question", question);
			newTrans.put("answer", result);
			newTrans.put("timestamp_req", timestamp);
			newTrans.put("timestamp_res", timestamp);
			newTrans.put("type", "TEXT");
			newTrans.put("link", "");
			newTrans.put("translateBy", "com");
			newTrans.put("lang_from", language_from);
			newTrans.put("lang_to", language_to);
			newTrans.put("estimate_credit", "0");
			newTrans.put("estimate_time_to_answer", "00:00");

			// Add to history
			GlobalVariable.historyArray.add(0, newTrans.toString());
			GlobalVariable.setPreDataArray(mContext, GlobalVariable.historyArray, "TRANS_HISTORY");

			CustomShowTranslatedDialog mshowTranslatedDialog = new CustomShowTranslatedDialog();
			mshowTranslatedDialog.showListViewDialog(mContext, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the row text on ':' and takes as the word whichever side starts with a Latin letter,
	 * digit, dot or space. For "cat : x" the word is "cat" and the translation is "x". Any match
	 * then opens its examples, and without matches a web page is opened instead.
	 */
	public static void openExample(String itemStr) {
		String[] arr_tmp = itemStr.split(":");
		String word = "", translate = "";
		if (arr_tmp[0].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
			word = arr_tmp[0].trim();
			translate = arr_tmp[1].trim();
		} else {
			word = arr_tmp[1].trim();
			translate = arr_tmp[0].trim();
		}
		UsageExamActivity.likeWordsList.clear();
		// The example list lives on UsageExamActivity and is cleared first, so only this word's
		// results are in it.
		DictHandler.listSimilarExam(word, UsageExamActivity.likeWordsList);

		if (UsageExamActivity.likeWordsList.size() > 0) {

			for (int i = 0; i < UsageExamActivity.likeWordsList.size(); i++) {

				// Each entry is split on the literal "CMTANAKA". Its first field is compared with
				// the word case-insensitively, and an entry whose second field is "0" is not
				// opened.
				String[] response = UsageExamActivity.likeWordsList.get(i).split("CMTANAKA");
				Log.i("lanvenix", response[0]);
				if (response[0].equalsIgnoreCase(word)) {

					// Opening proceeds when checkQuota(30, ...) returns false or the stored
					// "purchase" value is "ACTIVE"; otherwise the upgrade screen opens.
					if (!StringUtil.checkQuota(30, mContext)
							|| GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {

						String keyword = response[0].trim();
						if (!response[1].equals("0")) {
							UsageExamActivity.startFeedTanaka(i, keyword, mContext);
						}
					} else {
						Toast.makeText(mContext, "Over limited usage, please upgrade to unlock", Toast.LENGTH_LONG).show();
						mContext.startActivity(new Intent(mContext, UpgradeActivity.class));
					}
				}
			}
		} else {
			String url = "http://sentence.yourdictionary.com/";

			// The target page is passed through a static field, which must be set before the
			// Activity starts.
			MeaningDetailWebMiniActivity.searchURL = url;

			Intent intent = new Intent(mContext, MeaningDetailWebMiniActivity.class);
			intent.putExtra("words", word.trim());
			intent.putExtra("translate", translate.trim());

			mContext.startActivity(intent);

		}
	}

	/**
	 * Picks the side to speak with the same rule as the long-press copy: the text after the colon
	 * if it starts with a Latin letter, digit, dot or space, and otherwise the text before it.
	 */
	public static void speakWithTTS(String itemStr) {
		String[] arr_tmp = itemStr.split(":");
		String name = "";
		name = (arr_tmp[1].trim().substring(0, 1).matches("^[A-Za-z0-9. ]+$")) ? arr_tmp[1].trim() : arr_tmp[0].trim();

		// Both callbacks are empty, so the outcome of speaking has no effect here.
		VoiceTranslator.speakWithCachingV3(null, false, name, mContext, new OnUseTTSOffline() {

			@Override
			public void onUseTTSOffline() {

			}
		}, new OnTTSOnline() {
			@Override
			public void onOnlineTTSPlayFinished() {

			}
		});

	}

	/**
	 * Chooses between the direct getSize call and the reflective width and height getters based on
	 * the running API level.
	 */
	static Point getDisplaySize(final Display display) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return getDisplaySizeGE11(display);
		else
			return getDisplaySizeLT11(display);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	static Point getDisplaySizeGE11(final Display display) {
		Point size = new Point(0, 0);
		display.getSize(size);
		return size;
	}

	/**
	 * Calls the getWidth and getHeight getters by reflection. Each exception type maps to its own
	 * negative point, from (-1, -1) up to (-4, -4). Such a width would make the button's left
	 * margin in setup negative.
	 */
	static Point getDisplaySizeLT11(final Display display) {
		try {
			Method mGetWidth = Display.class.getMethod("getWidth");
			Method mGetHeight = Display.class.getMethod("getHeight");
			return new Point((Integer) mGetWidth.invoke(display), (Integer) mGetHeight.invoke(display));
		} catch (NoSuchMethodException e2) // None of these exceptions should
											// ever occur.
		{
			return new Point(-1, -1);
		} catch (IllegalArgumentException e2) {
			return new Point(-2, -2);
		} catch (IllegalAccessException e2) {
			return new Point(-3, -3);
		} catch (InvocationTargetException e2) {
			return new Point(-4, -4);
		}
	}

	/**
	 * Integer drag offsets widen to float here. For example, abs(-12) returns 12, and -0.0 returns
	 * 0.0.
	 */
	static float abs(float a) {
		return a <= 0.0f ? 0.0f - a : a;
	}

}
