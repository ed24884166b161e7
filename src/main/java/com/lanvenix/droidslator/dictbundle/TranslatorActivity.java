/*
 * Sends the typed text for machine or human translation and shows a history list backed by the
 * shared GlobalVariable.historyArray. onCreate loads that list from preferences before the adapter
 * wraps it. Every later change edits the same list in place and then calls notifyDataSetChanged:
 * machine results through QuickDictWidget, server requests by merging, dialog deletions on focus
 * return. Requests run with both buttons disabled, and each result callback re-enables them. Human
 * requests need a stored sign-in id, and after a successful request the server list is fetched
 * again and merged in.
 */
package com.lanvenix.droidslator.dictbundle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanvenix.droidslator.dictbundle.adapter.TranslatorAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMLoginUtil;
import com.lanvenix.util.CMTranslatorUtil;
import com.lanvenix.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Translates the text of the extra "translated_output" by machine or asks a human translator, and
 * lists the translation history: the "TRANS_HISTORY" rows (JSON, as QuickDictWidget writes them)
 * with the signed-in user's human requests from the server merged in. A row opens the history
 * dialog.
 */
public class TranslatorActivity extends CMBaseActivity implements OnTranslationServiceListener {

	private static final String URL_HUMAN_TRANSLATION_LIST = "https://app.example/pro/CMMessaging/translator/human_translation_list.php";

	private EditText mInputEditText;
	private Button mComputerBtn, mHumanBtn;
	private ImageView mBackBtn;
	private ProgressBar mProcessbarIcon;
	private ListView mHistoryListView;
	private TranslatorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator);

		// Must come before bindWidget, because the adapter is built on this exact list object.
		GlobalVariable.historyArray = GlobalVariable.getPrefDataArray(this, "TRANS_HISTORY");

		bindWidget();
		setWidgetEventListener();

		mInputEditText.setText(getIntent().getStringExtra("translated_output"));
		// Does nothing when no one is signed in.
		loadHumanTranslationList();
	}

	private void bindWidget() {
		mInputEditText = findViewById(R.id.translatorEditText);
		mComputerBtn = findViewById(R.id.computerButton);
		mHumanBtn = findViewById(R.id.humanButton);
		mBackBtn = findViewById(R.id.back_button);
		mProcessbarIcon = findViewById(R.id.ProcessbarIcon);
		mHistoryListView = findViewById(R.id.translator_list);

		mAdapter = new TranslatorAdapter(this, GlobalVariable.historyArray);
		mHistoryListView.setAdapter(mAdapter);
	}

	private void setWidgetEventListener() {
		mComputerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate(false);
			}
		});

		mHumanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				translate(true);
			}
		});

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new CustomShowTranslatedDialog().showListViewDialog(TranslatorActivity.this, position);
			}
		});
	}

	// Text with a Thai character goes th→en, any other en→th.
	private void translate(boolean byHuman) {
		String text = mInputEditText.getText().toString().trim();
		if (text.length() == 0) {
			CustomToast.makeText(this, "Please input translate text.", "1");
			return;
		}
		// (?s) lets "." cross line breaks, so a Thai character on a later line of multi-line input
		// is still found.
		String from = text.matches("(?s).*[\\u0E00-\\u0E7F].*") ? "th" : "en";
		String to = from.equals("th") ? "en" : "th";

		if (byHuman) {
			// An empty stored sign-in id shows the login dialog and returns before setBusy, so the
			// buttons stay enabled.
			if (GlobalVariable.getPrefData(GlobalVariable.FB_ID_KEY, this).equals("")) {
				CMLoginUtil.showRequiredLoginDialog(this);
				return;
			}
			setBusy(true);
			CMTranslatorUtil.translateByHuman(text, from, to, "TEXT", "", this, this);
		} else {
			setBusy(true);
			CMTranslatorUtil.translateByComputor(text, from, to, this, this);
		}
	}

	/**
	 * Disabling both buttons keeps a single request in flight; each result callback calls this
	 * with false.
	 */
	private void setBusy(boolean busy) {
		mProcessbarIcon.setVisibility(busy ? View.VISIBLE : View.GONE);
		mComputerBtn.setEnabled(!busy);
		mHumanBtn.setEnabled(!busy);
	}

	@Override
	public void onReceivedComputerTranslationResult(String result, String question, String languageFrom, String languageTo) {
		setBusy(false);
		// A null result means the machine request failed; the busy state is already cleared above.
		if (result == null) {
			CustomToast.makeText(this, "Please connect your internet connection before translation", "3");
			return;
		}
		// The same history record, kept and shown as the quick dictionary's machine translations are.
		QuickDictWidget.addComputerTranslation(this, result, question, languageFrom, languageTo);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onReceivedHumanTranslationResult(JSONObject result) {
		setBusy(false);
		if (result != null) {
			CustomToast.makeText(this, "Human translations success.Please wait for a reply.", "3");
			// Refetches the server list so the new request joins the history.
			loadHumanTranslationList();
		}
	}

	/**
	 * Reads the signed-in user's human requests (newest first) and merges them into the history:
	 * a row with a known "question_id" is replaced, a new one goes on top.
	 */
	private void loadHumanTranslationList() {
		final String fbUserID = GlobalVariable.getPrefData(GlobalVariable.FB_ID_KEY, this);
		if (fbUserID.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("fbUserID", fbUserID));
					final ArrayList<JSONObject> requests = JsonUtil.getArrayPost(URL_HUMAN_TRANSLATION_LIST, params);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Walking the newest-first list from its end and inserting each new
							// row at 0 keeps the server order: requests [C,B,A] add A, then B,
							// then C, leaving C,B,A on top.
							for (int i = requests.size() - 1; i >= 0; i--) {
								int index = indexOfQuestion(requests.get(i).optString("question_id"));
								if (index >= 0) {
									GlobalVariable.historyArray.set(index, requests.get(i).toString());
								} else {
									GlobalVariable.historyArray.add(0, requests.get(i).toString());
								}
							}
							// Saved before redrawing so the merged rows persist under the same key
							// QuickDictWidget uses.
							GlobalVariable.setPreDataArray(TranslatorActivity.this, GlobalVariable.historyArray, "TRANS_HISTORY");
							mAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// A failed fetch leaves the history unchanged and shows nothing.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private int indexOfQuestion(String questionId) {
		for (int i = 0; i < GlobalVariable.historyArray.size(); i++) {
			try {
				// Rows that do not parse as JSON are skipped instead of stopping the search.
				if (new JSONObject(GlobalVariable.historyArray.get(i)).optString("question_id").equals(questionId)) {
					return i;
				}
			} catch (Exception e) {
			}
		}
		// Not found; the caller inserts the request as a new row.
		return -1;
	}

	// The history dialog can delete its row; the list is redrawn when the dialog is gone.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
