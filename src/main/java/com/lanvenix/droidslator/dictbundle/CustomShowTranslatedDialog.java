/*
 * Shows three custom dialogs: an offline dictionary result built from an entry of the shared
 * similar-word list, a saved translation built from a JSON string in the shared history list, and
 * a prompt to add credit. The first two dialogs store the activity, the list position, the
 * language pair and the texts in instance fields. Their click listeners and the two private speech
 * helpers read those fields later, so each show call replaces the state that listeners of an
 * earlier dialog from the same instance will see. Both speech helpers play only when the
 * "purchase" preference reads "ACTIVE". They use online voice caching when that is allowed and
 * reachable, and an on-device TextToSpeech engine otherwise. getTimeDiff turns the request and
 * response timestamps of a completed human translation into the wait text.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.beans.IrregularBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DBIrregular;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.CMTranslatorUtil;
import com.lanvenix.util.StringUtil;
import com.lanvenix.util.TTS_Manager;
import com.lanvenix.util.TTS_Manager_Listener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing is static here, so one instance holds the state of the dialog it showed last.
 */
public class CustomShowTranslatedDialog {

    // View
    private String searchWord, meaning, irregularVerbs;
    /**
     * Set from the history JSON by showListViewDialog and read by its listeners. The language pair
     * is also set by showtranslatorFromDBDialog from the word's first character.
     */
    private String mType, mLinkFile, question, answer, lang_from, lang_to;
    /**
     * Index into GlobalVariable.likeWordsList for the offline dialog, or into
     * GlobalVariable.historyArray for the history dialog. The history delete button removes the
     * entry at this index.
     */
    private int mPosition;

    // View - Main
    private TextView mDialogOriginalTextView, mDialogTranslatedTextView, mDialogTranName, mDialogTran_Time, mLanguageFrom, mLanguageTo, mDialogNoteText;
    private Button mDialogTranHumanButton;
    private ImageView mDialogViewImageView, mDialogTranHumanPhoto, mDialogTran_Close, dialogTran_sound, mDialogTranCopy, mDialogTranShare, mDialogTranDelete, mDialogPlayButton, dialogTran_addDict;

    // View - from DB
    private TextView mLanguageFrom_DB, mLanguageTo_DB, mDialogOriginalTextView_DB, mDialogTranslatedTextView_DB, mDialogTranName_DB, mDialogTran_Time_DB, mDialogTranHumanButton_DB;
    private ImageView mDialogTran_Close_DB, dialogTran_sound_DB, mDialogTranCopy_DB, mDialogTranShare_DB,  mDialogTranDelete_DB, mDialogTranHumanPhoto_DB;
    private LinearLayout mDialogLinearLayout_text_time;
    /**
     * Activity passed to the most recent show call. It serves as the context for preferences,
     * system services, activity launches and speech.
     */
    private Activity mContext;

    /**
     * Replaced by a new player on each play press and released when playback completes or the stop
     * press comes.
     */
    private MediaPlayer DialogMediaPlayer;
    private ImageView speak_to_button;

    /**
     * Default shared preferences, loaded again on each show call.
     */
    SharedPreferences _sp;

    /**
     * Read from the ttsPref preference, default true. When false, speech always goes to the
     * on-device engine, even with a connection.
     */
    boolean _isTTSOnline;

    /**
     * Decides whether a press on the play button starts playback or stops it.
     */
    private boolean isDialogPlaying = false;
    /**
     * The similar-word entry split on ':'. Index 1 is the text spoken as the translation.
     */
    private String[] itemsText;

    /**
     * Opened and closed around each irregular-verb lookup.
     */
    private DBIrregular mDBIrregular = new DBIrregular();

    /**
     * Expects the entry at position in GlobalVariable.likeWordsList to contain a colon with at
     * least one character before it. The word is the text before that character, and the spoken
     * translation is the text after the colon. The displayed meaning comes from DictHandler
     * instead.
     */
    public void showtranslatorFromDBDialog(Activity mContext, int position) {
        this.mContext = mContext;
        this.mPosition = position;

        _sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Missing preference defaults to online speech.
        _isTTSOnline = _sp.getBoolean(mContext.getString(R.string.ttsPref), true);

        final Dialog dialogTranslatorDB = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialogTranslatorDB.setContentView(R.layout.dialog_quick_dict_offline);
        // Not cancelable, so the back key does not close it. Only the name, time row, close, copy,
        // share and human buttons dismiss it.
        dialogTranslatorDB.setCancelable(false);

        // View
        speak_to_button = (ImageView) dialogTranslatorDB.findViewById(R.id.speak_to_button);
        mDialogOriginalTextView_DB = (TextView) dialogTranslatorDB.findViewById(R.id.dialogTran_SubText);
        mDialogTranslatedTextView_DB = (TextView) dialogTranslatorDB.findViewById(R.id.dialogTran_TranslatorText);

        mDialogTranHumanPhoto_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_Human_Photo);
        mDialogTranName_DB = (TextView) dialogTranslatorDB.findViewById(R.id.dialogTran_name);
        mDialogLinearLayout_text_time = (LinearLayout) dialogTranslatorDB.findViewById(R.id.LinearLayout_text_time);
        mDialogTran_Time_DB = (TextView) dialogTranslatorDB.findViewById(R.id.dialogTran_Time);
        mLanguageFrom_DB = (TextView) dialogTranslatorDB.findViewById(R.id.languageFrom);
        mLanguageTo_DB = (TextView) dialogTranslatorDB.findViewById(R.id.languageTo);
        mDialogTran_Close_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_close);
        dialogTran_addDict = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_addDict);
        dialogTran_sound_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_sound);
        mDialogTranCopy_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_Copy);
        mDialogTranShare_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_Share);
        mDialogTranDelete_DB = (ImageView) dialogTranslatorDB.findViewById(R.id.dialogTran_delete);
        mDialogTranHumanButton_DB = (TextView) dialogTranslatorDB.findViewById(R.id.dialogTran_human_button);

        // Set TextView
        mDialogTran_Time_DB.setVisibility(View.GONE);
        // Fixed header for the offline source. The time is hidden and delete is disabled because
        // the entry does not come from the history list.
        mDialogTranHumanPhoto_DB.setImageResource(R.drawable.ic_launcher);
        mDialogTranName_DB.setText("Offline Translator");
        mDialogTranDelete_DB.setEnabled(false);

        // The raw entry is kept in itemsText before searchWord is cut down on the next lines.
        searchWord = GlobalVariable.likeWordsList.get(mPosition);
        itemsText = searchWord.split(":");
        // Drops the colon and the one character before it. For example, "run :to move fast" has
        // its colon at index 4, so the word is "run" (indices 0 to 2) and itemsText[1] is "to move
        // fast".
        searchWord = searchWord.substring(0, searchWord.indexOf(":") - 1);

        // The lookup uses the lowercased word. The result is later rendered as HTML, so markup in
        // it shows as formatting.
        meaning = DictHandler.translate(searchWord.toLowerCase());

        // check irregular verb
        irregularVerbs = null;
        // searchIrregular leaves its result in the DataFactory singleton, which is read right
        // after the database is closed. Any exception shows its message in a toast and leaves
        // irregularVerbs null.
        try {

            mDBIrregular.open(mContext);
            mDBIrregular.searchIrregular(searchWord, mContext);
            mDBIrregular.close();

            IrregularBean irregularBn = DataFactory.getInstance().getIrregularBn();

            // HTML fragment placed under the word: the three verb forms in three colours, each
            // followed by a small grey v1, v2 or v3 label and separated by slashes, with a line
            // break before and after.
            irregularVerbs = "<br>"
                    + "<font color='#ED1C24'>" + irregularBn.getV1Str() + "</font>"
                    + "<small color='#939598'> (v1) </small>"
                    + " <font color='#000000'> / </font>"
                    + "<font color='#39B54A'>" + irregularBn.getV2Str() + "</font>"
                    + "<small color='#939598'> (v2) </small>"
                    + "<font color='#000000'> / </font> "
                    + "<font color='#1C75BC'>" + irregularBn.getV3Str() + "</font>"
                    + "<small color='#939598'> (v3) </small>"
                    + "<br/>";

        } catch (Exception e) {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        dialogTranslatorDB.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // The direction depends only on the first character. An ASCII letter, digit, period or
        // space gives en to th, for example "run". Any other character, such as a Thai letter,
        // gives th to en.
        if (searchWord.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
            lang_from = "en";
            lang_to = "th";
        } else {
            lang_from = "th";
            lang_to = "en";
        }
        // Set Detail
        if (GlobalVariable.isVerb) {
            if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
                mDialogOriginalTextView_DB.setText(Html.fromHtml( searchWord + irregularVerbs));
            } else {
                mDialogOriginalTextView_DB.setText(Html.fromHtml(searchWord + "<br/><font color='#E77325'> Upgrade to see irregular verbs</font>"));
            }
        } else {
            mDialogOriginalTextView_DB.setText(Html.fromHtml(searchWord));
        }
        // Both texts go through Html.fromHtml, so the views hold rendered text and not the markup.
        mDialogTranslatedTextView_DB.setText(Html.fromHtml(meaning));
        mLanguageFrom_DB.setText("From : " + lang_from.toUpperCase());
        mLanguageTo_DB.setText("To : " + lang_to.toUpperCase());

        // Tapping the word speaks it in the source language. Tapping the translation or the speak
        // button speaks itemsText[1] in the target language, which is the text after the colon and
        // not the dictionary meaning.
        mDialogOriginalTextView_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSInput(searchWord, lang_from);
            }
        });

        mDialogTranslatedTextView_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSOutput(itemsText[1].toString().trim(), lang_to);
            }
        });

        speak_to_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSOutput(itemsText[1].toString().trim(), lang_to);
            }
        });

        dialogTran_sound_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSInput(searchWord, lang_from);
            }
        });
        // Refills the shared UsageExamActivity.likeWordsList with example entries for the word.
        // When the list comes back empty, the word is looked up on a web dictionary page instead.
        dialogTran_addDict.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UsageExamActivity.likeWordsList.clear();
                DictHandler.listSimilarExam(searchWord, UsageExamActivity.likeWordsList);
                if (UsageExamActivity.likeWordsList.size() > 0) {
                    for (int i = 0; i < UsageExamActivity.likeWordsList.size(); i++) {
                        // Each example entry is split on the literal "CMTANAKA". item[0] is the
                        // word and item[1] is a value that blocks the feed when it is "0".
                        String[] item = UsageExamActivity.likeWordsList.get(i).split("CMTANAKA");
                        Log.i("lanvenix", item[0]);
                        // The loop does not stop at a match, so every entry whose word equals the
                        // searched word, ignoring case, runs the quota check and may start an
                        // activity.
                        if (item[0].equalsIgnoreCase(searchWord)) {

                            // Unpurchased users past the quota of 30 get a toast and the upgrade
                            // screen. Purchased users always reach the feed branch.
                            boolean isOverQuota = StringUtil.checkQuota(30, mContext);
                            if (isOverQuota && !GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
                                Toast.makeText(mContext, "Over limited usage, please upgrade to unlock", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(mContext, UpgradeActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                String _wordsTanaka = item[0].trim();
                                if (!item[1].equals("0")) {
                                    UsageExamActivity.startFeedTanaka(i, _wordsTanaka, mContext);
                                }
                            }
                        }
                    }
                } else {
                    // The shared static base address is set before the activity starts. The word
                    // goes in the "words" extra, and "translate" is empty.
                    MeaningDetailWebMiniActivity.searchURL = "http://www.merriam-webster.com/dictionary/";

                    Intent intent = new Intent(mContext, MeaningDetailWebMiniActivity.class);
                    intent.putExtra("words", searchWord.trim());
                    intent.putExtra("translate", "");

                    mContext.startActivity(intent);
                }


            }
        });

        // Tapping the name or the time row dismisses the dialog and toggles the soft keyboard, the
        // same as the close button does without its delay.
        mDialogTranName_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogTranslatorDB.dismiss();
                InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        mDialogLinearLayout_text_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogTranslatorDB.dismiss();
                InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        mDialogTran_Close_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissal and the keyboard toggle run 500 ms after the tap, posted on a Handler
                // bound to the calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogTranslatorDB.dismiss();
                        InputMethodManager imm1 = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                }, 500);

            }
        });

        mDialogTranCopy_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the rendered, trimmed translation, so HTML tags from the dictionary are
                // not part of the copied text.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDialogTranslatedTextView_DB.getText().toString().trim());
                CustomToast.makeText(mContext, "Copied", "");
                dialogTranslatorDB.dismiss();
            }
        });

        mDialogTranShare_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_SEND with type message/rfc822 lets the chooser offer email apps. The body
                // joins the two displayed texts with a line break and parses them again as HTML,
                // then the dialog closes without waiting for the send.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        Html.fromHtml(mDialogOriginalTextView_DB.getText().toString() + "<br>"
                                + mDialogTranslatedTextView_DB.getText().toString()));
                mContext.startActivity(Intent.createChooser(emailIntent, "Select email application."));
                dialogTranslatorDB.dismiss();
            }
        });

        mDialogTranDelete_DB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        mDialogTranHumanButton_DB.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a human translation of the word as "TEXT" with the current language
                // pair. The dialog is dismissed right after the request goes out, and the toast
                // appears only if a non-null result later arrives.
                CMTranslatorUtil.translateByHuman(searchWord, lang_from, lang_to, "TEXT", "", mContext, new OnTranslationServiceListener() {
                    @Override
                    public void onReceivedHumanTranslationResult(JSONObject result) {
                        if (result != null) {
                            CustomToast.makeText(mContext, "Human translations success.Please wait for a reply.", "3");
                        }
                    }

                    @Override
                    public void onReceivedComputerTranslationResult(String computer_name, String question, String answer, String note) {

                    }
                });

                dialogTranslatorDB.dismiss();
            }
        });

        // All listeners are in place before the dialog is shown.
        dialogTranslatorDB.show();

    }

    /**
     * The entry at position in GlobalVariable.historyArray must be a JSON string. Every entry
     * needs type, link, translateBy, timestamp_req, timestamp_res, lang_from, lang_to, question
     * and answer. Human entries also need answer_by, answer_alias and status, plus note unless
     * status is PENDING.
     */
    public void showListViewDialog(Activity mContext, int position) {
        this.mContext = mContext;
        this.mPosition = position;

        _sp = PreferenceManager.getDefaultSharedPreferences(mContext);

        _isTTSOnline = _sp.getBoolean(mContext.getString(R.string.ttsPref), true);

        final Dialog dialogComment = new Dialog(mContext, R.style.ThemeDialogCustom);
        dialogComment.setContentView(R.layout.dialog_translator_quick_dict);
        // Not cancelable, so the back key does not close it, but it can be closed by close, name,
        // copy, share, delete or the human button.
        dialogComment.setCancelable(false);

        // View
        mDialogOriginalTextView = (TextView) dialogComment.findViewById(R.id.dialogTran_SubText);
        mDialogViewImageView = (ImageView) dialogComment.findViewById(R.id.dialogTran_viewImageView);
        mDialogPlayButton = (ImageView) dialogComment.findViewById(R.id.dialogTran_play_button);
        mDialogTranslatedTextView = (TextView) dialogComment.findViewById(R.id.dialogTran_TranslatorText);
        mDialogNoteText = (TextView) dialogComment.findViewById(R.id.dialogTran_NoteText);
        ImageView mDialogTran_HumanIcon = (ImageView) dialogComment.findViewById(R.id.dialogTran_Com_HumanIcon);
        mDialogTranHumanPhoto = (ImageView) dialogComment.findViewById(R.id.dialogTran_Human_Photo);
        mDialogTranName = (TextView) dialogComment.findViewById(R.id.dialogTran_name);
        mDialogTran_Time = (TextView) dialogComment.findViewById(R.id.dialogTran_Time);
        mLanguageFrom = (TextView) dialogComment.findViewById(R.id.languageFrom);
        mLanguageTo = (TextView) dialogComment.findViewById(R.id.languageTo);
        mDialogTran_Close = (ImageView) dialogComment.findViewById(R.id.dialogTran_close);
        dialogTran_sound = (ImageView) dialogComment.findViewById(R.id.dialogTran_sound);
        dialogTran_addDict = (ImageView) dialogComment.findViewById(R.id.dialogTran_addDict);
        mDialogTranCopy = (ImageView) dialogComment.findViewById(R.id.dialogTran_Copy);
        mDialogTranShare = (ImageView) dialogComment.findViewById(R.id.dialogTran_Share);
        mDialogTranDelete = (ImageView) dialogComment.findViewById(R.id.dialogTran_delete);
        mDialogTranHumanButton = (Button) dialogComment.findViewById(R.id.dialogTran_human_button);

        try {
            // getString throws on a missing key, so parsing stops at the first missing one. Fields
            // set before that point keep their new values, and the rest keep values from an
            // earlier dialog.
            JSONObject json = new JSONObject(GlobalVariable.historyArray.get(mPosition));
            mType = json.getString("type").toString();
            mLinkFile = json.getString("link").toString();
            String translateBy = json.getString("translateBy");
            String timestamp_req = json.getString("timestamp_req");
            String timestamp_res = json.getString("timestamp_res");
            lang_from = json.getString("lang_from");
            lang_to = json.getString("lang_to");
            question = json.getString("question");
            answer = json.getString("answer");


            // Set TextView
            if (translateBy.equals("human")) {
                mDialogTran_HumanIcon.setVisibility(View.GONE);
                mDialogTranHumanPhoto.setVisibility(View.VISIBLE);
                mDialogTranName.setVisibility(View.VISIBLE);

                // the value is not used, but a missing key still aborts the parsing
                json.getString("answer_by");
                String answer_alias = json.getString("answer_alias");

                mDialogTranName.setText(answer_alias);


                // A completed request shows the request time with dashes turned into slashes, then
                // "Wait(" and the getTimeDiff text. Because that text starts with a space, a
                // 62-minute wait shows "Wait( 62 min)".
                if (json.getString("status").equals("COMPLETE")) {
                    String time_diff_wait = getTimeDiff(timestamp_req, timestamp_res);
                    String display_diff = String.format("%s - %s", timestamp_req.replaceAll("-", "/"), "Wait(" + time_diff_wait + ")");
                    mDialogTran_Time.setText(display_diff);
                } else {
                    // Any status other than COMPLETE shows the request time followed by " -
                    // Waiting".
                    mDialogTran_Time.setText(timestamp_req.replaceAll("-", "/") + " - Waiting");
                }

                // The type chooses how the original is shown: VOICE shows a play button for the
                // link, PICTURE shows a tappable image, and any other type shows the question
                // text.
                if (mType.equals("VOICE")) {
                    // Set TextView
                    mDialogOriginalTextView.setVisibility(View.GONE);
                    mDialogViewImageView.setVisibility(View.GONE);
                    mDialogPlayButton.setVisibility(View.VISIBLE);

                } else if (mType.equals("PICTURE")) {
                    // Set TextView
                    mDialogOriginalTextView.setVisibility(View.GONE);
                    mDialogViewImageView.setVisibility(View.VISIBLE);
                    mDialogPlayButton.setVisibility(View.GONE);

                } else {
                    // Set TextView
                    mDialogOriginalTextView.setVisibility(View.VISIBLE);
                    mDialogViewImageView.setVisibility(View.GONE);
                    mDialogPlayButton.setVisibility(View.GONE);

                    // Set Detail
                    mDialogOriginalTextView.setText(json.getString("question"));
                }

                // The note is shown for every status except PENDING, so non-pending entries must
                // carry a note key.
                if (!json.getString("status").equals("PENDING")) {
                    // Set Note
                    mDialogNoteText.setText(json.getString("note"));
                    mDialogNoteText.setVisibility(View.VISIBLE);
                }

            } else {
                // Computer

                mDialogTran_HumanIcon.setVisibility(View.VISIBLE);
                // Computer entries show the raw request timestamp, dashes kept, and no name or
                // photo.
                mDialogTran_HumanIcon.setImageResource(R.drawable.page_transtale_computer);
                mDialogTran_Time.setText(timestamp_req);
                mDialogTranHumanPhoto.setVisibility(View.GONE);
                mDialogTranName.setVisibility(View.GONE);

                // Set TextView
                mDialogOriginalTextView.setVisibility(View.VISIBLE);
                mDialogViewImageView.setVisibility(View.GONE);
                mDialogPlayButton.setVisibility(View.GONE);

                // Set Detail
                mDialogOriginalTextView.setText(json.getString("question"));
            }

            // Set Detail
            mDialogTranslatedTextView.setText(json.getString("answer"));
            // Language codes are shown in upper case, for example "From : EN".
            mLanguageFrom.setText("From : " + lang_from.toUpperCase());
            mLanguageTo.setText("To : " + lang_to.toUpperCase());

        } catch (JSONException e) {
            // A malformed entry only produces a toast. The dialog still opens with whatever views
            // were filled before the failure.
            CustomToast.makeText(mContext, e.getMessage(), "");
        }

        // The first press creates a player for the link and shows the stop icon. If the player
        // cannot be created, the flag and icon are reset at once. Completion releases the player
        // and restores the play icon. A second press while playing stops and releases the player.
        mDialogPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDialogPlaying == false) {
                    isDialogPlaying = true;
                    try {
                        mDialogPlayButton.setImageResource(R.drawable.stop_voice);
                        DialogMediaPlayer = MediaPlayer.create(mContext, Uri.parse(mLinkFile));
                        // Nothing plays then, so the button shows play again.
                        if (DialogMediaPlayer == null) {
                            isDialogPlaying = false;
                            mDialogPlayButton.setImageResource(R.drawable.play_voice);
                            return;
                        }
                        DialogMediaPlayer.start();

                        // A new player is created for every play press, so each one is released
                        // exactly when it stops or finishes.
                        isDialogPlaying = true;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    DialogMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            DialogMediaPlayer.release();

                            isDialogPlaying = false;

                            mDialogPlayButton.setImageResource(R.drawable.play_voice);

                        }
                    });

                } else {
                    isDialogPlaying = false;
                    DialogMediaPlayer.stop();
                    DialogMediaPlayer.release();
                    mDialogPlayButton.setImageResource(R.drawable.play_voice);
                }
            }
        });

        // Opens the image viewer with the stored link in the "url" extra.
        mDialogViewImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatViewImageActivity.class);
                intent.putExtra("url", mLinkFile);
                mContext.startActivity(intent);
            }
        });

        // Speaks the stored question and answer fields instead of the view text, so the spoken
        // text is the raw JSON value.
        mDialogOriginalTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSInput(question, lang_from);
            }
        });

        mDialogTranslatedTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSOutput(answer, lang_to);
            }
        });

        dialogTran_addDict.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The stored question is passed as the new vocabulary entry, whatever the entry's
                // type.
                Intent intent = new Intent(mContext, AddVocabActivity.class);
                intent.putExtra("new_vocab", question);
                mContext.startActivity(intent);
            }
        });

        dialogTran_sound.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callTTSInput(question, lang_from);
            }
        });

        // Tapping the name or the close button dismisses the dialog and toggles the soft keyboard.
        mDialogTranName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
                InputMethodManager imm1 = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        mDialogTran_Close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogComment.dismiss();
                InputMethodManager imm1 = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        mDialogTranCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the displayed translation, trimmed, then closes the dialog.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDialogTranslatedTextView.getText().toString().trim());
                CustomToast.makeText(mContext, "Copied", "");
                dialogComment.dismiss();
            }
        });

        mDialogTranShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shares both texts when both views are non-empty. Otherwise it shares the link
                // with the translation if a link exists. With neither, nothing is sent, but the
                // dialog still closes.
                if (!mDialogOriginalTextView.getText().toString().equals("")
                        && !mDialogTranslatedTextView.getText().toString().equals("")) {
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "");
                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    Html.fromHtml(mDialogOriginalTextView
                                            .getText().toString()
                                            + "<br>"
                                            + mDialogTranslatedTextView
                                            .getText().toString()));
                    mContext.startActivity(Intent.createChooser(
                            emailIntent, "Select email application."));
                } else if (mLinkFile != null && !mLinkFile.equals("")) {
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "");
                    emailIntent
                            .putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    Html.fromHtml(mLinkFile
                                            + "<br>"
                                            + mDialogTranslatedTextView
                                            .getText().toString()));
                    mContext.startActivity(Intent.createChooser(
                            emailIntent, "Select email application."));
                }

                dialogComment.dismiss();
            }
        });

        mDialogTranDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the entry from the shared history and saves the whole list again under
                // "TRANS_HISTORY", so the deletion is kept across launches.
                GlobalVariable.historyArray.remove(mPosition);
                GlobalVariable.setPreDataArray(mContext, GlobalVariable.historyArray, "TRANS_HISTORY");

                dialogComment.dismiss();
            }
        });

        mDialogTranHumanButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the stored question as "TEXT" with the entry's language pair for a new
                // human translation, whatever the entry's type. The dialog closes right away.
                CMTranslatorUtil.translateByHuman(question, lang_from, lang_to, "TEXT", "", mContext, new OnTranslationServiceListener() {
                    @Override
                    public void onReceivedHumanTranslationResult(JSONObject result) {
                        if (result != null) {
                            CustomToast.makeText(mContext, "Human translations success.Please wait for a reply.", "3");
                        }
                    }

                    @Override
                    public void onReceivedComputerTranslationResult(String computer_name, String question, String answer, String note) {

                    }
                });
                dialogComment.dismiss();
            }
        });

        dialogComment.show();

    }

    /**
     * Independent of the instance fields, since it uses only its argument. The dialog is
     * cancelable, unlike the other two.
     */
    public void showAddCreditDialog(final Activity _context) {

        final Dialog dialogUpgread = new Dialog(_context, R.style.ThemeDialogCustom);
        dialogUpgread.setContentView(R.layout.dialog_human_translation_service);
        dialogUpgread.setCancelable(true);

        // View
        TextView deteilTextView = (TextView) dialogUpgread.findViewById(R.id.deteilTextView);
        Button button_Alert = (Button) dialogUpgread.findViewById(R.id.button_Alert);
        Button button_Cancel = (Button) dialogUpgread.findViewById(R.id.button_Cancel);

        deteilTextView.setText(_context.getString(R.string.human_translation_add_credit));

        button_Alert.setText("Contact");
        button_Cancel.setText("Cancel");

        button_Alert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contact opens the upgrade screen and dismisses the dialog.
                Intent intent = new Intent(_context, UpgradeActivity.class);
                _context.startActivity(intent);

                dialogUpgread.dismiss();

                // The calling activity is finished unless its simple class name matches
                // DroidslatorActivity, so that screen stays underneath the upgrade screen.
                if( ! _context.getClass().getSimpleName().equals(DroidslatorActivity.class.getSimpleName())){
                    _context.finish();
                }
            }
        });

        button_Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgread.dismiss();
            }
        });

        dialogUpgread.show();

    }

    /**
     * Without an "ACTIVE" purchase preference, it opens the upgrade screen instead of speaking.
     * Newlines become spaces and the text is trimmed before either speech path.
     */
    private void callTTSInput(String words, final String lang) {
        if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {

            final String searchWords = words.replaceAll("\n", " ").trim();

            // Online speech needs both the ttsPref preference and a connection reported by
            // VoiceTranslator. Its two callbacks do nothing here.
            if (_isTTSOnline && VoiceTranslator.isOnline(mContext)) {
                VoiceTranslator.voiceCachingV2(searchWords, lang, mContext, new OnUseTTSOffline() {

                    @Override
                    public void onUseTTSOffline() {

                    }
                }, new OnTTSOnline() {

                    @Override
                    public void onOnlineTTSPlayFinished() {
                    }
                });

            } else {

                // Only the online path receives lang. The on-device engine is created for US
                // English.
                TTS_Manager manager = new TTS_Manager();
                manager.createTextToSpeech(mContext, new Locale("en", "US"), new TTS_Manager_Listener() {

                    @Override
                    public void onReadyToSpeak(TextToSpeech tts) {
                        HashMap<String, String> ttsOptions = new HashMap<String, String>();
                        ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                        ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
                        // Hyphens are read as spaces. QUEUE_FLUSH cuts off any speech already
                        // playing, and the audio uses the music stream.
                        tts.speak(searchWords.replaceAll("-", " "), TextToSpeech.QUEUE_FLUSH, ttsOptions);

                    }

                    @Override
                    public void onFailedToSpeak() {
                        // Called when the manager reports it cannot speak, and it shows a toast.
                        Toast.makeText(mContext, "Your language is not supported.", Toast.LENGTH_LONG).show();
                    }
                });

            }

        } else {
            Intent intent = new Intent(mContext, UpgradeActivity.class);
            mContext.startActivity(intent);
        }

    }

    /**
     * Same flow as callTTSInput, except that any exception thrown while starting either speech
     * path becomes a "No Internet Connection" toast.
     */
    private void callTTSOutput(String words, final String lang) {
        if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {

            try {
                // A null words argument throws here and ends up in the catch below.
                final String searchWords = words.replaceAll("\n", " ").trim();

                if (_isTTSOnline && VoiceTranslator.isOnline(mContext)) {
                    VoiceTranslator.voiceCachingV2(searchWords, lang, mContext, new OnUseTTSOffline() {

                        @Override
                        public void onUseTTSOffline() {

                        }
                    }, new OnTTSOnline() {

                        @Override
                        public void onOnlineTTSPlayFinished() {
                        }
                    });

                } else {

                    TTS_Manager manager = new TTS_Manager();
                    manager.createTextToSpeech(mContext, new Locale("en", "US"), new TTS_Manager_Listener() {

                        @Override
                        public void onReadyToSpeak(TextToSpeech tts) {
                            HashMap<String, String> ttsOptions = new HashMap<String, String>();
                            ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                            ttsOptions.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
                            tts.speak(searchWords.replaceAll("-", " "), TextToSpeech.QUEUE_FLUSH, ttsOptions);

                        }

                        @Override
                        public void onFailedToSpeak() {
                            Toast.makeText(mContext, "Your language is not supported.", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } catch (Exception e) {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(mContext, UpgradeActivity.class);
            mContext.startActivity(intent);
        }

    }

    /**
     * Returns the absolute difference between two "yyyy-MM-dd HH:mm:ss" timestamps as " N min". It
     * returns an empty string when either timestamp fails to parse.
     */
    public String getTimeDiff(String start, String end) {
        String diff = "";
        // Both strings are parsed with the same pattern and default time zone, so the zone offset
        // drops out of the difference.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1 = null;
        Date date2 = null;

        // If the first parse throws, the second one is skipped, so one bad value is enough to give
        // the empty result.
        try {
            date1 = simpleDateFormat.parse(start);
            date2 = simpleDateFormat.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calculate difference in milliseconds
        if (date1 != null && date2 != null) {
            // The absolute value makes the argument order irrelevant. Swapped timestamps give the
            // same minutes.
            long diffInMillies = Math.abs(date1.getTime() - date2.getTime());

            // The whole wait is reported in minutes, whole hours included. For example, a
            // difference of 3,725,000 ms is " 62 min", and a wait of 2 h 5 min shows " 125 min".
            diff = String.format(" %d min", TimeUnit.MILLISECONDS.toMinutes(diffInMillies));

            return diff;
        }

        return diff;
    }
}
