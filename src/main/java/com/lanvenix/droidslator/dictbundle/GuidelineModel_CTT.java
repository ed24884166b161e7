package com.lanvenix.droidslator.dictbundle;

import android.content.Context;

/**
 * The pages of the Copy to Translate introduction that GuidelineActivity shows one after another.
 */
public class GuidelineModel_CTT {

	private final String[] mPages;

	public GuidelineModel_CTT(Context context) {
		mPages = context.getResources().getStringArray(R.array.guideline_copy_to_translate);
	}

	public int getPageCount() {
		return mPages.length;
	}

	public String getPage(int index) {
		return mPages[index];
	}
}
