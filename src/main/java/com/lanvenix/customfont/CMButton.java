/*
 * A button that draws its text with a face from CMFontConfig and lets clicks through to its
 * listener at most once per second. The superclass constructor calls setTypeface, which loads the
 * shared fonts before applying one. Throttling is done by wrapping each listener in an inner class
 * that remembers when it last passed a click on.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class CMButton extends Button {

    public CMButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setTypeface, called from the superclass constructor before this line, loads the shared
        // fonts itself.
        CMFontConfig.setup(context);
    }

    public CMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CMFontConfig.setup(context);
    }

    public CMButton(Context context) {
        super(context);
        CMFontConfig.setup(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The passed typeface is not applied; the face comes from the shared config.
        CMFontConfig.setup(getContext());
        setIncludeFontPadding(false);

        if (style == Typeface.BOLD) {
            super.setTypeface(CMFontConfig.mCustomFontBold);
            // OR-ing keeps the flags already set on the paint and adds subpixel text positioning.
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        } else {
            super.setTypeface(CMFontConfig.mCustomFontBold);
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Every listener is wrapped, so a fresh throttle window starts each time a listener is
        // set; null clears the listener.
        super.setOnClickListener(l == null ? null : new OnClickListenerWrapper(l));
    }

    private class OnClickListenerWrapper implements View.OnClickListener {

        private static final long DEFAULT_MIN_INTERVAL = 1000; // 1 second

        private final View.OnClickListener mListener;
        /**
         * Starts at 0, so the first click passes once the animation clock, which counts up from
         * boot, is past one second.
         */
        private long mLastClickTime = 0;

        public OnClickListenerWrapper(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            long currentClickTime = AnimationUtils.currentAnimationTimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;

            // Strictly greater. If a click passes at 5000 ms, a click at 6000 (elapsed 1000) is
            // dropped and one at 6001 passes. Dropped clicks do not move the window.
            if (elapsedTime > DEFAULT_MIN_INTERVAL) {
                mListener.onClick(v);
                mLastClickTime = currentClickTime;
            }
        }
    }

}
