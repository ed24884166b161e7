/*
 * A list view that loads the shared fonts on construction and throttles item clicks. The
 * item-click listener is wrapped so it fires at most once per 1000 ms across all rows together,
 * not once per row.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

public class CMListView extends ListView {

    public CMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CMFontConfig.setup(context);
    }

    public CMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CMFontConfig.setup(context);
    }

    public CMListView(Context context) {
        super(context);
        CMFontConfig.setup(context);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Each call makes a new wrapper, so the window starts fresh.
        super.setOnItemClickListener(new OnItemClickListenerWrapper(listener));
    }

    private class OnItemClickListenerWrapper implements OnItemClickListener {

        private static final long DEFAULT_MIN_INTERVAL = 1000; // 1 second

        private final OnItemClickListener mListener;
        private long mLastClickTime = 0;

        public OnItemClickListenerWrapper(OnItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            long currentClickTime = AnimationUtils.currentAnimationTimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;

            // Example: a tap on row 2 passes at 3000 ms. A tap on row 5 at 3500 is dropped
            // (elapsed 500), and one at 4100 passes and moves the window to 4100.
            if (elapsedTime > DEFAULT_MIN_INTERVAL) {
                mListener.onItemClick(adapterView, view, position, id);
                mLastClickTime = currentClickTime;
            }
        }
    }

}
