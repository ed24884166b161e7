/*
 * An image view that loads the shared fonts on construction and throttles clicks. Any listener set
 * is wrapped so that it runs at most once per 1000 ms window, measured from the last click it let
 * through.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class CMImageView extends ImageView {

    public CMImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CMFontConfig.setup(context);

    }

    public CMImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CMFontConfig.setup(context);
    }

    public CMImageView(Context context) {
        super(context);
        CMFontConfig.setup(context);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListenerWrapper(l));
    }

    private class OnClickListenerWrapper implements View.OnClickListener {

        private static final long DEFAULT_MIN_INTERVAL = 1000; // 1 second

        private final View.OnClickListener mListener;
        private long mLastClickTime = 0;

        public OnClickListenerWrapper(final View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(final View v) {
            // Any exception from the listener is caught and dropped. mLastClickTime is only
            // updated after the call returns, so a click whose listener throws does not start a
            // new window.
            try {
                long currentClickTime = AnimationUtils.currentAnimationTimeMillis();
                long elapsedTime = currentClickTime - mLastClickTime;

                if (elapsedTime > DEFAULT_MIN_INTERVAL) {
                    mListener.onClick(v);
                    mLastClickTime = currentClickTime;
                }
            } catch (Exception e) {

            }
        }
    }

}
