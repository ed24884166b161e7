/*
 * Collects a new word with its meaning, category, synonyms and antonyms and sends it through
 * CMAddDatabaseUtil.sendVocab. Only an "OK" reply then writes the same entry into a local table
 * through DBImportCSVAdapter.addNewVocab and closes the screen. The word can arrive pre-filled
 * from the "new_vocab" intent extra. A save tap disables the button and shows the progress icon,
 * and onReceivedAddVocabResult restores both for any reply, so only one save is pending at a time.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.lanvenix.util.CMAddDatabaseUtil;
import com.lanvenix.util.DBImportCSVAdapter;
import com.lanvenix.util.DictUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AddVocabActivity extends CMBaseActivity implements OnAddDatabaseServiceListener, ViewSwitcher.ViewFactory {

    private EditText mNewVocabEditText;
    private EditText mMeaningEditText;
    private Spinner mCategorySpinner;
    private EditText mSynEditText;
    private EditText mAntEditText;
    private ProgressBar mProcessbarIcon;

    private Button mSaveBtn, mCancelBtn;
    private ImageView mBackBtn;

    /**
     * These are copied from the form when Save is tapped and read again by saveVocabDatabase after
     * the reply, so the local row matches what was sent even if the fields are edited meanwhile.
     */
    private String newVocabString;
    private String meaningString;
    private String categoryString;
    private String synString;
    private String antString;
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vocab);

        Intent intent = getIntent();
        newVocabString = intent.getStringExtra("new_vocab");

        // Widgets must be bound before listeners are attached and before the pre-filled word is
        // set, or those calls would hit null fields.
        bindWidget();
        setWidgetEventListener();

        mNewVocabEditText.setText(newVocabString);

    }

    private void setWidgetEventListener() {
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onReceivedAddVocabResult runs, so a second tap
                // cannot send the same word again while a reply is pending.
                mSaveBtn.setEnabled(false);
                newVocabString = mNewVocabEditText.getText().toString();
                meaningString = mMeaningEditText.getText().toString();
                categoryString = mCategorySpinner.getSelectedItem().toString();
                synString = mSynEditText.getText().toString();
                antString = mAntEditText.getText().toString();
                mProcessbarIcon.setVisibility(View.VISIBLE);

                CMAddDatabaseUtil.sendVocab("user", newVocabString, meaningString, categoryString, synString, antString, AddVocabActivity.this, AddVocabActivity.this);
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public View makeView() {
        return null;
    }


    private void bindWidget() {
        mProcessbarIcon = findViewById(R.id.ProcessbarIcon);
        mNewVocabEditText = findViewById(R.id.newVocabEditText);
        mMeaningEditText = findViewById(R.id.meaningEditText);
        mCategorySpinner = findViewById(R.id.categorySpinner);
        mSynEditText = findViewById(R.id.synEditText);
        mAntEditText = findViewById(R.id.antEditText);
        mSaveBtn = findViewById(R.id.addBtn);
        mCancelBtn = findViewById(R.id.cancelBtn);
        mBackBtn = findViewById(R.id.back_button);

        // The category choices come from the symbol_dict string array, and the text of the
        // selected item is what gets stored as the category.
        String[] items = getResources().getStringArray(R.array.symbol_dict);
        List<String> spinnerArray = new ArrayList<String>(Arrays.asList(items));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_my_spinner_text_category, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCategorySpinner.setAdapter(spinnerArrayAdapter);

    }

    private void saveVocabDatabase() {
        ContentValues values = new ContentValues();
        String table = "";
        try {
            // Only the first character picks the table. An ASCII letter, digit, dot or space goes
            // to an etlex_ table named by that character in lower case, so "Book" goes to etlex_b.
            // Any other first character is looked up in getThaiLettersHashTbl to name a telex_
            // table. An empty word makes substring throw, which the catch turns into a toast.
            if (newVocabString.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
                String dName = newVocabString.substring(0, 1).toLowerCase();
                table = "etlex_" + dName;

                // The two branches fill different column sets: this one puts the meaning in tentry
                // and leaves ethai empty, and the other puts it in eentry and leaves tsample
                // empty.
                values.put("_id", newVocabString);
                values.put("tentry", meaningString);
                values.put("ecat", categoryString);
                values.put("ethai", "");
                values.put("esyn", synString);
                values.put("eant", antString);


            } else {
                String dName = DictUtil.getThaiLettersHashTbl().get(newVocabString.substring(0, 1));
                table = "telex_" + dName;

                values.put("_id", newVocabString);
                values.put("eentry", meaningString);
                values.put("tcat", categoryString);
                values.put("tsample", "");
                values.put("tsyn", synString);
                values.put("tant", antString);
            }

            DBImportCSVAdapter.addNewVocab(table, values);

        } catch (Exception ex) {
            // Any exception from choosing the table or from the insert ends here as a toast rather
            // than a crash.
            CustomToast.makeText(this, "not save db", "3");
        }
        CustomToast.makeText(this, "Added Successfully", "3");
        finish();
    }

    @Override
    public void onReceivedAddDatabaseResult(JSONObject results) {

    }

    @Override
    public void onReceivedAddVocabResult(String results) {
        // Trimmed so a reply with trailing whitespace or a newline still matches "OK" or "NOK". No
        // reply (no sign-in or no network) comes as null and ends in the last branch.
        result = String.valueOf(results).trim();
        if (result.equals("OK")) {
            saveVocabDatabase();
        } else if (result.equals("NOK")) {
            CustomToast.makeText(this, "Not Success", "3");
        } else {
            CustomToast.makeText(this, "INVALID PARAMETER" + result, "3");
        }
        // This runs after every branch, including the OK path where saveVocabDatabase has already
        // called finish(), because finish() does not return early.
        mSaveBtn.setEnabled(true);
        mProcessbarIcon.setVisibility(View.INVISIBLE);
    }


}
