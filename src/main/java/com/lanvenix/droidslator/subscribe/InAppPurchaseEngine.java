/*
 * Two static helpers. One shows a loading dialog and has a background thread dismiss it by posting
 * back through a shared Handler. The other returns a stored preference string for a key.
 */
package com.lanvenix.droidslator.subscribe;

import android.content.Context;
import android.os.Handler;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMUIUtility;

public class InAppPurchaseEngine {

    private static Thread mThread;
    private static final String TAG = "InAppPurchaseEngine";
    /**
     * Created when the class is first loaded, so it binds to the looper of the thread that first
     * touches the class; runnables posted by the worker run on that thread.
     */
    private static Handler mHandler = new Handler();

    /** * Verify the payment version */
    public static void checkSubscribe(final Context mContext) {
        CMUIUtility.showLoadingDialog2(mContext);
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The dialog is hidden through the handler and not directly from the worker,
                // because view operations belong on the thread that owns the UI.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CMUIUtility.hideLoadingDialog(mContext);
                    }
                });
            }
        });
        mThread.start();
    }

    /** * Returns the stored subscription value for the given key */
    public static String isSubscribe(String key, Context context) {
        // Returns whatever GlobalVariable stores under key, unparsed; no conversion to a yes/no
        // answer happens here.
        return GlobalVariable.getPrefData(key, context);
    }
}
