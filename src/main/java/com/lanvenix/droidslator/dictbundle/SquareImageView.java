/*
 * An ImageView that always measures as a square, taking its height from whatever width its parent
 * allows.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Super must measure first so that getMeasuredWidth holds a value. A width of 120 px then
		// gives a 120×120 view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // set
																		// height
																		// to
																		// width
	}
}
