/*
 * Wraps the in-app billing v3 service for one purchase at a time. startSetup binds to the service
 * and reports through its listener. launchPurchaseFlow asks the bound service for a buy intent and
 * starts it, remembering the request code and listener. The hosting activity must pass its
 * onActivityResult data to handleActivityResult, which delivers the outcome once. dispose unbinds
 * and clears all state; results are IabResult codes, with negative codes coming from this helper.
 */
package com.lanvenix.droidslator.dictbundle.billingutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * In-app billing (v3) helper: binds to the Play billing service, starts a purchase and reads its
 * result. Without the service every setup and purchase reports "billing unavailable" (3).
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative helper codes cannot be confused with the service's own codes, which are 0 or
     * higher.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Application context, so the binding is not tied to whichever activity was passed in.
     */
    Context mContext;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Matched in handleActivityResult to pick out this helper's result.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key would check purchase signatures; it is kept by the caller only (purchases are not verified here). */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limits the bind to the billing app's package.
        serviceIntent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Runs only after a successful bind, when the service connects.
                listener.onIabSetupFinished(mService != null
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.") : unavailable());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // When nothing resolves the intent or the bind is refused, the connection is dropped and
        // the failure is reported right away.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(unavailable());
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        if (mService == null) {
            listener.onIabPurchaseFinished(unavailable(), null);
            return;
        }
        try {
            // API version 3, one-time ("inapp") item; extraData travels with the purchase.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before starting, so handleActivityResult can recognise the result when it
            // comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Clears the listener so a later result with this request code is not taken for this
            // failed flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start purchase"), null);
        }
    }

    /** Returns true when the result belongs to the purchase flow started here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Foreign results return false so the caller handles them itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so each flow reports at most once.
        mPurchaseListener = null;
        // Missing data counts as an OK response here; purchaseData is then null and the check
        // below fails.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A non-zero service response passes through unchanged; otherwise a non-OK resultCode
            // gives -1005 (cancelled), and OK with no purchase data gives -1002.
            int code = response != BILLING_RESPONSE_RESULT_OK ? response
                    : resultCode != Activity.RESULT_OK ? IABHELPER_USER_CANCELLED : IABHELPER_BAD_RESPONSE;
            listener.onIabPurchaseFinished(new IabResult(code, "Purchase failed"), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Unbinds only when setup bound; afterwards every purchase reports unavailable until
     * startSetup runs again.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Code 3 tells callers the service cannot be reached.
     */
    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "billing unavailable");
    }
}
