/*
 * Shows the inflected forms of the word passed in the "search_word" extra. onCreate copies the
 * bundled irregular.db asset to a file and opens it, then runs a DBIrregular search. It also
 * queries the irreg_verb table directly for the plural, -ing and other forms, while v1, v2 and v3
 * come from the bean DataFactory holds. Unless the "purchase" preference is "ACTIVE", the forms
 * are masked with dashes and an upgrade button is shown. The results are rendered as colored HTML
 * into four text views, and an exception anywhere in the lookup is caught and dropped.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.beans.IrregularBean;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dicts.DBIrregular;
import com.lanvenix.util.CMAssetBundle;

import org.apache.commons.lang3.StringUtils;

public class InflectionWordActivity extends Activity {

	/**
	 * Only otherForms starts as an empty string; the other fields stay null until the lookup
	 * assigns them.
	 */
	private String plural, ving, v1, v2, v3, otherForms = "";

	// Widgets
	private TextView inflection_v3_textview, inflection_plural_textview, inflection_ing_textview, inflection_otherforms_textview;

	// Database
	private DBIrregular mDBIrregular;

	// Asset Bundle
	private CMAssetBundle cmBundle;
	private SQLiteDatabase db;

	private Button upgradeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Receive Intent Data
		String inflectionWord = getIntent().getStringExtra("search_word");

		// Setup View
		setContentView(R.layout.acitivty_inflectionword);

		// Binding
		bindWidgets();

		prepareForTablets();

		// UI Behavior
		setWidgetListener();

		/* Bundle Setup Section */
		if (cmBundle == null) {
			// cmBundle is null on each new instance, so this block runs on every onCreate; the
			// asset is copied and then opened read-write at the same path.
			mDBIrregular = new DBIrregular();
			cmBundle = new CMAssetBundle();
			cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "irregular.db", GlobalVariable.DB_IRREGULAR_VERBS, false, InflectionWordActivity.this);
			db = SQLiteDatabase.openDatabase(GlobalVariable.DB_IRREGULAR_VERBS, null, SQLiteDatabase.OPEN_READWRITE);
			// The bundle is used only for the copy step, so it is dropped right after.
			cmBundle = null;
		}

		try {
			mDBIrregular.open(this);

			// The search must run before the bean is fetched from DataFactory at the next step.
			mDBIrregular.searchIrregular(inflectionWord, this);
			mDBIrregular.close();

			IrregularBean irregularBn = DataFactory.getInstance().getIrregularBn();
			// These patterns match v2 or v3 cells that hold two forms joined by " / ". For
			// example, "learnt / learned" matches "learnt" through the first pattern and "learned"
			// through the second.
			String queryLike1 = inflectionWord + " / %%";
			String queryLike2 = "%% / " + inflectionWord;
			// The argument order must match the seven placeholders in the selection: three exact
			// matches, then the two patterns for v2 and v3.
			String[] args = { inflectionWord, inflectionWord, inflectionWord, queryLike1, queryLike1, queryLike2, queryLike2 };
			Cursor cursor = db.query("irreg_verb", null, "v1=? OR v2=? OR v3=? OR v2 LIKE ? OR v3 LIKE ? OR v2 LIKE ? OR v3 LIKE ?", args, null, null, null);
			cursor.moveToFirst();
			// When more than one row matches, only the first row is read.
			if (cursor.getCount() > 0) {
				plural = cursor.getString(cursor.getColumnIndex("col_3"));
				ving = cursor.getString(cursor.getColumnIndex("col_4"));
				otherForms = "";
				// Reads the columns col_9 through col_21. Each non-empty value gets a leading
				// comma, so ",isn't,aren't" becomes "isn't,aren't" after the strip below.
				for (int i = 9; i < 22; i++) {
					String fieldName = String.format("col_%d", i);
					String otherFormsStr = cursor.getString(cursor.getColumnIndex(fieldName));
					if (otherFormsStr != null && !otherFormsStr.equals("null") && !otherFormsStr.equals("")) {
						otherForms += "," + otherFormsStr;
					}
				}
				otherForms = otherForms.trim();
				otherForms = StringUtils.removeEnd(otherForms, ",");
				otherForms = StringUtils.removeStart(otherForms, ",");
			}
			v1 = irregularBn.getV1Str();
			v2 = irregularBn.getV2Str();
			v3 = irregularBn.getV3Str();

			// Check Purchase
			String purchase = GlobalVariable.getPrefData("purchase", InflectionWordActivity.this);
			// Each form is replaced by dashes of the same length, so "went" becomes "----". A null
			// v2 or v3 becomes empty, and null plural or -ing values stay null.
			if (!purchase.equals("ACTIVE")) {
				v1 = StringUtils.repeat("-", v1.length());
				if (v2 != null) {
					v2 = StringUtils.repeat("-", v2.length());
				} else {
					v2 = "";
				}
				if (v3 != null) {
					v3 = StringUtils.repeat("-", v3.length());
				} else {
					v3 = "";
				}
				if (plural != null) {
					plural = StringUtils.repeat("-", plural.length());
				}
				if (ving != null) {
					ving = StringUtils.repeat("-", ving.length());
				}
				otherForms = StringUtils.repeat("-", otherForms.length());
				upgradeBtn.setVisibility(View.VISIBLE);
			}

			Spanned spannableIrregular = null;
			spannableIrregular = Html.fromHtml("Irregular Verbs (-ed,-ied)<br>" + "<font color='#ED1C24'>" + v1 + "</font><small color='#939598'> (v1) </small> <font color='#000000'> / </font>"
					+ "<font color='#39B54A'>" + v2 + "</font><small color='#939598'> (v2) </small>" + "<font color='#000000'> / </font> " + "<font color='#1C75BC'>" + v3
					+ "</font><small color='#939598'> (v3) </small>");

			inflection_v3_textview.setText(spannableIrregular);

			// The text "null" is treated as missing, in the same way as a real null.
			if (plural != null && !plural.equals("null")) {
				Spanned spannablePlural = Html.fromHtml("Plural (-s,-es,ies)<br>" + "<font color='#ED6C2A'>" + plural + "</font>");
				inflection_plural_textview.setText(spannablePlural);
				inflection_plural_textview.setVisibility(View.VISIBLE);
			}

			// When the -ing form is missing, the view is hidden, but its text is still set on the
			// next lines.
			if (ving == null || ving.equals("null")) {
				inflection_ing_textview.setVisibility(View.GONE);
			}
			Spanned spannableVerb = Html.fromHtml("Verb (-ing)<br>" + "<font color='#00AAA9'>" + ving + "</font>");
			inflection_ing_textview.setText(spannableVerb);

			// After masking, the dashes make this string non-empty whenever some other forms were
			// found.
			if (!otherForms.equals("")) {
				Spanned spannableEtcForms = Html
						.fromHtml("Etc. Forms (ex: negative)<br>" + "<font color='#C0196B'>" + otherForms + "</font>");
				inflection_otherforms_textview.setText(spannableEtcForms);
				inflection_otherforms_textview.setVisibility(View.VISIBLE);
			}
			// The cursor is closed only when the display code above finishes without throwing.
			cursor.close();
		} catch (Exception e) {}
	}

	/*
	 * Prepare for Tablets
	 */
	private void prepareForTablets() {
	}

	private void bindWidgets() {
		inflection_v3_textview = (TextView) findViewById(R.id.inflection_v3_textview);
		inflection_plural_textview = (TextView) findViewById(R.id.inflection_plural_textview);
		inflection_ing_textview = (TextView) findViewById(R.id.inflection_ing_textview);
		// The other-forms text is bound to the view with the negative id.
		inflection_otherforms_textview = (TextView) findViewById(R.id.inflection_negative_textview);
		upgradeBtn = (Button) findViewById(R.id.upgradeBtn);
	}

	private void setWidgetListener() {
		// The upgrade button opens UpgradeActivity. It is only made visible when the purchase
		// check fails.
		upgradeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
				startActivity(intent);
			}
		});
	}

}
