/*
 * Walks through the pages of a static GuidelineModel_CTT one at a time. onCreate builds the model
 * only when no model has been set before, and it shows the static title and page 0. Each tap on
 * the button moves mPage forward, and a tap past the last page finishes the activity. The title is
 * read once in onCreate, so it must be set before the activity starts.
 */
package com.lanvenix.droidslator.dictbundle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A one-time introduction: shows the pages of the static model under the static title, one at a
 * time, and closes after the last one.
 */
public class GuidelineActivity extends CMBaseActivity implements View.OnClickListener {

	public static GuidelineModel_CTT mWizardModel;
	public static String title;

	private int mPage;
	private TextView mPageText;
	private Button mNextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guideline);
		if (mWizardModel == null) {
			mWizardModel = new GuidelineModel_CTT(getApplicationContext());
		}
		((TextView) findViewById(R.id.guideline_title)).setText(title);
		mPageText = (TextView) findViewById(R.id.guideline_page);
		mNextButton = (Button) findViewById(R.id.guideline_next);
		mNextButton.setOnClickListener(this);
		showPage();
	}

	private void showPage() {
		mPageText.setText(mWizardModel.getPage(mPage));
		// On the last page the button reads done instead of next: with 3 pages, index 2 is the
		// last.
		mNextButton.setText(mPage == mWizardModel.getPageCount() - 1 ? R.string.guideline_done : R.string.guideline_next);
	}

	@Override
	public void onClick(View v) {
		if (++mPage < mWizardModel.getPageCount()) {
			showPage();
		} else {
			finish();
		}
	}
}
