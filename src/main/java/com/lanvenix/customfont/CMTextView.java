/*
 * A text view that draws with the shared faces from CMFontConfig and throttles clicks. Every style
 * change goes through setTypeface. It ignores the passed typeface, checks only whether the style
 * is exactly Typeface.BOLD, and picks the bold or normal shared face to match. It also drops the
 * extra font padding so the text sits tight in its bounds. Click listeners are wrapped so the
 * caller's listener runs at most once per 1000 ms after the last click it accepted.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class CMTextView extends TextView {

	public CMTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CMFontConfig.setup(context);
	}

	public CMTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CMFontConfig.setup(context);
	}

	public CMTextView(Context context) {
		super(context);
		CMFontConfig.setup(context);
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// Called from the superclass constructor too, before the constructors here load the fonts.
		CMFontConfig.setup(getContext());
		setIncludeFontPadding(false);

		// Only an exact BOLD matches; BOLD_ITALIC (3) falls through to the normal face.
		if (style == Typeface.BOLD) {
			super.setTypeface(CMFontConfig.mCustomFontBold);
			super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		} else {
			super.setTypeface(CMFontConfig.mCustomFontNormal);
			super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// A throttled wrapper replaces the caller's listener, so getter-side identity differs from
		// what was passed; null clears the listener.
		super.setOnClickListener(l == null ? null : new OnClickListenerWrapper(l));
	}

	private class OnClickListenerWrapper implements View.OnClickListener {

		private static final long DEFAULT_MIN_INTERVAL = 1000; // 1 second

		private final View.OnClickListener mListener;
		/**
		 * Kept per wrapper, so replacing the listener resets the window.
		 */
		private long mLastClickTime = 0;

		public OnClickListenerWrapper(View.OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public void onClick(View v) {
			long currentClickTime = AnimationUtils.currentAnimationTimeMillis();
			long elapsedTime = currentClickTime - mLastClickTime;

			if (elapsedTime > DEFAULT_MIN_INTERVAL) {
				mListener.onClick(v);
				mLastClickTime = currentClickTime;
			}
		}
	}
}
