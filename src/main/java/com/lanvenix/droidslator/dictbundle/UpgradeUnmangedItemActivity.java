/*
 * Lets the user buy a bookmark set through Google Play in-app billing and then register that
 * purchase with a remote server. onCreate reads the item code and title from the starting intent,
 * binds the billing service, builds the purchase listener, asks for account and phone-state
 * permissions, and sets up IabHelper. Granting the permissions opens an account picker. Its result
 * either goes straight to the server when the full-set preference is true, or starts the purchase
 * flow, whose listener ends in sendStatusGooglePurchase2Ourserver. That method posts on a worker
 * thread, saves the returned bookmark, then records the title and finishes with RESULT_OK on the
 * main thread through the static mContext and mHandler.
 */
package com.lanvenix.droidslator.dictbundle;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.lanvenix.droidslator.dictbundle.adapter.iBookmarkDBAdapter;
import com.lanvenix.droidslator.dictbundle.billingutil.IabHelper;
import com.lanvenix.droidslator.dictbundle.billingutil.IabResult;
import com.lanvenix.droidslator.dictbundle.billingutil.Purchase;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.util.CMLog;
import com.lanvenix.util.TinyDB;
import com.google.android.gms.common.AccountPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class UpgradeUnmangedItemActivity extends Activity {


    static final String TAG = "CMThaiDict";
    /**
     * The one product id used both to launch the purchase flow and to match the SKU of a finished
     * purchase.
     */
    public static String ITEM_SKU = "com.lanvenix.droidslator.purchase.unmanaged.ibookmark.1set";

    public IabHelper mHelper;
    /**
     * Static so the worker thread in sendStatusGooglePurchase2Ourserver can reach the instance to
     * open the database, set the result and finish.
     */
    private static Activity mContext;
    protected IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Filled from the "item_code" extra and sent to the server as the "code" form field.
     */
    private static String item_code;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
     * on the UI thread.
     */
    private static Handler mHandler;
    /**
     * Set only from a successful account picker result and sent as the "email" field.
     */
    private String accountName;
    private static String item_title;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * Request code for the account picker, kept apart from the 10001 code used for the purchase
     * flow.
     */
    private int ACCOUNT_NAME_CODE = 1005;

    /**
     * Avoids repeating the maker when the model already begins with it, e.g. "motorola" and
     * "motorola one" give "Motorola one", while "samsung" and "SM-G960F" give "Samsung SM-G960F";
     * the check is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character changes: "abc" becomes "Abc", "Abc" comes back as is, and null or
     * empty gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE and an intent pinned to the Play Store package, since Android
     * rejects implicit service intents for bindService.
     */
    private void connectGooglePlayService() {

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing this on disconnect lets onDestroy skip unbinding a service that is
                // already gone.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in the AIDL interface, then builds a new IabHelper and starts
                // its setup; any exception is swallowed so the callback cannot crash the activity.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    checkUpgradeStatus();
                } catch (Exception e) {
                }
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // mContext and mHandler must be set before any callback or worker thread reads them.
        setContentView(R.layout.activity_unmanaged_item_upgrade);
        mContext = UpgradeUnmangedItemActivity.this;
        mHandler = new Handler();

        Intent intent = getIntent();
        try {
            // A missing extra leaves the value null, and that null is then posted to the server or
            // added to the purchased list.
            item_code = intent.getStringExtra("item_code");
            item_title = intent.getStringExtra("item_title");
            CMLog.log("lanvenix", String.format("%s,%s", item_code, item_title));
        } catch (Exception e) {
        }

        // bindWidgets creates mPurchaseFinishedListener and checkUpgradeStatus assigns mHelper,
        // both before the account picker result that uses them can arrive.
        connectGooglePlayService();
        bindWidgets();
        CheckPermissions();
        try {
            checkUpgradeStatus();
        } catch (Exception e) {
        }
    }

    /**
     * Nammu.init must run before askForPermission; both permissions are requested together, and
     * refusal closes the activity with a short toast.
     */
    public void CheckPermissions() {
        String[] permissions = new String[2];
        permissions[0] = Manifest.permission.GET_ACCOUNTS;
        permissions[1] = Manifest.permission.READ_PHONE_STATE;
        Nammu.init(this);
        Nammu.askForPermission(this, permissions, new PermissionCallback() {
            @Override
            public void permissionGranted() {
                // Offers only accounts of type "com.google" and passes false for always prompting.
                Intent accountPickerIntent =
                        AccountPicker.newChooseAccountIntent(null, null,
                                new String[]{"com.google"}, false, null,
                                null, null, null);
                startActivityForResult(accountPickerIntent, ACCOUNT_NAME_CODE);
            }

            @Override
            public void permissionRefused() {
                UpgradeUnmangedItemActivity.this.finish();
                Nammu.getIgnoredPermissions();
                Toast.makeText(getApplicationContext(), "Required Permission are not allowed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result here is what makes Nammu call permissionGranted or
        // permissionRefused.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets first pick of every result (purchase code 10001); super runs only when
        // it does not claim it, and the account check below runs either way.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == ACCOUNT_NAME_CODE && resultCode == Activity.RESULT_OK) {
            // With RESULT_OK the picker returns the chosen account name in data.
            accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // When the full-set flag is already true, billing is skipped and the item is
            // registered straight away.
            if (GlobalVariable.getPrefBoolean(GlobalVariable.TAG_BOOKMARK_PURCHASE_FULL_SET, getApplicationContext())) {
                sendStatusGooglePurchase2Ourserver();
            } else {
                // The purchase flow starts 900 ms later with an empty developer payload; any
                // exception it throws is shown as a long toast instead of crashing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            mHelper.launchPurchaseFlow(UpgradeUnmangedItemActivity.this, ITEM_SKU, 10001,
                                    mPurchaseFinishedListener, "");
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Upgrade is still not supported on this platform., please wait the new version",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, 900);
            }
        }
    }

    private void checkUpgradeStatus() {

        // Base64 public key handed to IabHelper for checking the signatures of purchase data.
        String my_RSA_PUBLIC_KEY =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCg"
                        + "KCAQEA6lwiOpaa3Mqb257xpjJ4JZNwz4yoOYV7btm/V3vZX04rsRO6fiJgR3siAyvKk8mgQInDmmbGRmZsirX3L0Les0N9z+2ZIEccYgqeCpAdVmWBoc9oSvz5m765O4CzsYU9kkubjCKUkl1zMwvS3MU1hFD6QrYaSHX4kZ3kHYGeWZrevxHvxQ9PrThZjreedF0E5SkcTsupj7mUHoyOr1PtqJ7bMDgFtATzWXpgMKk/mRTzzRxqszDC1hjzYg7Kxkp7Io/1YDIzS42aC8P8bHGLI2njwTYolpu5Ymivp1lX2T+nIzmgqUI2rFG4qkzgqr603R6uWihJ"
                        + "/AzNrJMhqK4nnQIDAQAB";

        mHelper = new IabHelper(this, my_RSA_PUBLIC_KEY);

        // Setup runs asynchronously and reports through the listener's IabResult.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                result.isSuccess();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mService != null)
                unbindService(mServiceConn);

            if (mHelper != null)
                mHelper.dispose();
        } catch (Exception e) {
        }
        mHelper = null;
    }

    private void bindWidgets() {

        // On failure a toast is shown; response 7 still registers the item, and any other failure
        // code shows an error toast. On success, only a purchase whose SKU equals ITEM_SKU is
        // registered and any other SKU is ignored.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {
                    Toast.makeText(mContext, "Transaction wasn't completed",
                            Toast.LENGTH_LONG).show();
                    consumeProduct();
                    result.getMessage();
                    // 7: item already owned
                    if (result.getResponse() == 7) {
                        sendStatusGooglePurchase2Ourserver();
                    } else {
                        Toast.makeText(getApplicationContext(), "There is something wrong, please try again later", Toast.LENGTH_LONG).show();
                        consumeProduct();
                    }
                } else {
                    if (purchase.getSku().equals(ITEM_SKU)) {
                        sendStatusGooglePurchase2Ourserver();
                    }
                }
            }
        };
    }


    /**
     * The toast is shown on the caller's thread, then the request runs on a new thread because
     * Android forbids network calls on the main thread.
     */
    public void sendStatusGooglePurchase2Ourserver() {
        Toast.makeText(getApplicationContext(), "Thank you, your are downloading requested iBookmark", Toast.LENGTH_LONG).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost post = new HttpPost("https://dictionary-service.example/cmdict/ibookmarkPurchased.php");
                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("email", accountName));
                    pairs.add(new BasicNameValuePair("code", item_code));
                    pairs.add(new BasicNameValuePair("token", "YOUR_API_TOKEN"));
                    // The price field is always sent as the fixed string "99".
                    pairs.add(new BasicNameValuePair("price", "99"));
                    pairs.add(new BasicNameValuePair("device", getDeviceName()));
                    // The fields go as a UTF-8 URL-encoded form body.
                    post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    String responseString = ServerHandler.loadContent(response);
                    CMLog.log("lanvenix", responseString);

                    JSONObject json = new JSONObject(responseString);
                    // A missing "result" key throws and is swallowed by the outer catch; any value
                    // other than "OK" saves nothing and leaves the activity open.
                    if (json.get("result").equals("OK")) {
                        iBookmarkDBAdapter adapter = new iBookmarkDBAdapter(GlobalVariable.DB_IBOOKMARK_ARCHIVE, mContext);
                        ContentValues values = new ContentValues();
                        values.put("bookmark_id", json.getString("bookmark_code"));
                        // Local time in the default locale and zone, pattern year-month-day
                        // hour:minute:second.
                        values.put("bookmark_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        values.put("bookmark_title", json.getString("bookmark_title"));
                        values.put("bookmark_input", json.getString("bookmark_input"));
                        values.put("search_tag", "none");
                        values.put("author_name", json.getString("author_email"));
                        values.put("format_type", "vocabulary");
                        values.put("format_version", "1");
                        adapter.save(values, true);

                        // Preference reads, list updates and finishing the activity are handed
                        // back to the UI thread through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if(!GlobalVariable.getPrefBoolean(GlobalVariable.TAG_BOOKMARK_PURCHASE_FULL_SET, getApplicationContext())) {
                                    consumeProduct();
                                }

                                TinyDB tinydb = new TinyDB(getApplicationContext());
                                // Read, append, write: the title is added without a duplicate
                                // check, and a null title is stored as well.
                                ArrayList<String> myPackageArray = tinydb.getList("PURCHASED_BOOKMARK_LIST");
                                myPackageArray.add(item_title);
                                tinydb.putList("PURCHASED_BOOKMARK_LIST", myPackageArray);
                                Intent intent = new Intent();
                                // The empty intent with RESULT_OK tells the calling screen that
                                // the bookmark was saved.
                                mContext.setResult(Activity.RESULT_OK, intent);
                                mContext.finish();
                            }
                        });
                    }

                } catch (Exception e) {
                }
            }
        }).start();
    }

    public void consumeProduct() {
    }

    /**
     * Shows a cancelable, untitled dialog with a header and detail text; its button either
     * restarts the app or just closes the dialog.
     */
    public void showAlert(String header, String detail, final boolean isRestartNeeded) {

        final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_upgrade_alert);

        TextView headerTextView = (TextView) dialog.findViewById(R.id.headerTextView);
        TextView detailTextView = (TextView) dialog.findViewById(R.id.deteilTextView);

        Button reStartButton = (Button) dialog.findViewById(R.id.restart_button);

        reStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRestartNeeded) {
                    // Relaunches the app's own launcher activity with FLAG_ACTIVITY_CLEAR_TOP when
                    // a restart is requested.
                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage
                            (getBaseContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mStartActivity);
                } else {
                    dialog.dismiss();
                }
            }
        });

        headerTextView.setText(header);
        detailTextView.setText(detail);

        dialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
