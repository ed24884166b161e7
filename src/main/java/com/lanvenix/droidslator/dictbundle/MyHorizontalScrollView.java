package com.lanvenix.droidslator.dictbundle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of a slide-out menu; SizeCallback sizes its children once layout is known.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface SizeCallback {

		/** Called when the layout is known, before any getViewSize. */
		void onGlobalLayout();

		/** dims[0], dims[1]: width and height for child idx of a w x h scroller. */
		void getViewSize(int idx, int w, int h, int[] dims);
	}
}
