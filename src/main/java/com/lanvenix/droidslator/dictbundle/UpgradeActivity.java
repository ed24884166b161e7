/*
 * Sells a single in-app upgrade through Google Play billing and records the outcome in shared
 * preferences. On creation it binds views and listeners, configures the web view, asks for account
 * and phone-state permissions, and starts the billing helper's setup. Once permission is granted,
 * the user picks a Google account. Its name is saved under KEY_PERMISSION_EMAIL, appended to the
 * upgrade page address, and used 900 ms later to start the purchase flow. A purchase of the
 * upgrade item, or a response saying it is already owned, sets "purchase" to ACTIVE, shows a
 * restart dialog and reports the activation to a server on a background thread.
 */
package com.lanvenix.droidslator.dictbundle;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.android.vending.billing.IInAppBillingService;
import com.lanvenix.droidslator.dictbundle.billingutil.IabHelper;
import com.lanvenix.droidslator.dictbundle.billingutil.IabResult;
import com.lanvenix.droidslator.dictbundle.billingutil.Purchase;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.util.HttpUtil;
import com.lanvenix.util.StringUtil;
import com.google.android.gms.common.AccountPicker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class UpgradeActivity extends Activity{
	/**
	 * Product ID of the upgrade; the purchase listener compares the returned SKU with it before
	 * granting the upgrade.
	 */
	static final String ITEM_SKU = "com.lanvenix.droidslator.upgrade";
	static final String TAG = "CMThaiDict";
	public IabHelper mHelper;
	IInAppBillingService mService;
	private TextView headerText,upgradeText;
	private ImageView backBtn;
	private Button inapp_button;
	private RelativeLayout header;
	/**
	 * Set from the account picker result and null until then. It is static so the static server
	 * report can post it.
	 */
	public static String accountName;
	private WebView webViewUpgrade;
	/**
	 * The chosen account name is appended to this query string as is in onActivityResult.
	 */
	private static final String upgradelink = "https://vendor.example/dict/upgrade.php" + "?account=";
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	/**
	 * Request code that tells the account picker's result apart from the purchase flow's, which
	 * uses 10001.
	 */
	private int ACCOUNT_NAME_CODE = 1005;
	/**
	 * Application context set in onCreate and kept static for the device-ID lookup in
	 * sendStatusGooglePurchase2Ourserver.
	 */
	private static Context mContext;
	
	
	/**
	 * Uses the model alone when it already starts with the manufacturer (case-sensitive),
	 * otherwise prefixes the manufacturer. For example, manufacturer "google" with model "Pixel 4"
	 * gives "Google Pixel 4".
	 */
	public static String getDeviceName() {
				
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
		
	if (model.startsWith(manufacturer)){
		return capitalize(model);
	}else{
		return capitalize(manufacturer) + " " + model;
	}
	}
	
	/**
	 * Uppercases only the first character, so "motorola" becomes "Motorola". A string that already
	 * starts uppercase is returned unchanged, and null or empty gives "".
	 */
	private static String capitalize(String s){
		if (s == null || s.length() ==0){
			return "";
		}
		char first = s.charAt(0);
		if(Character.isUpperCase(first)){
			return s;
			
		}else{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mContext = getApplicationContext();
		setContentView(R.layout.activity_upgrade);
		bindWidgets();
		prepareForTablets();
		
			// On BlackBerry the store search page is opened as well, and this activity still
			// carries on with its own setup below.
			if (DroidslatorActivity.isBlackBerry)
			{
				Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appworld.blackberry.com/webstore/search/THAI DICT PRO"));
				startActivity(call);	
			}
		// No caching, so each load of the upgrade page fetches it from the network.
		webViewUpgrade.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webViewUpgrade.getSettings().setPluginState(PluginState.ON);
		webViewUpgrade.getSettings().setJavaScriptEnabled(true);
		webViewUpgrade.getSettings().setAllowFileAccess(true);
		webViewUpgrade.setWebViewClient(new WebViewClient() {

		     @Override
		     public boolean shouldOverrideUrlLoading(WebView webviewPrint, String url) {
		      webviewPrint.loadUrl(url);
		      return false;
		     }
		    });
		// Shows the web view after a page finishes loading, but only while the device is online.
		webViewUpgrade.setWebViewClient(new WebViewClient(){ 
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			if (VoiceTranslator.isOnline(getApplicationContext())){
				webViewUpgrade.setVisibility(View.VISIBLE);
			} 	
			};
		});
		
		// The permission callback runs later, so checkUpgradeStatus below has already created
		// mHelper by the time an account is picked.
		CheckPermissions();
		
		// Any exception from billing setup is ignored so the screen still opens.
		try {
			checkUpgradeStatus(); // upgrade status for google play
		} catch (Exception e) {}

	}

	/**
	 * Asks for account and phone-state access through Nammu. On grant it opens the account picker
	 * limited to com.google accounts under ACCOUNT_NAME_CODE; on refusal it closes the screen and
	 * shows a toast.
	 */
	public void CheckPermissions(){
		String[] permissions = new String[]{
				Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.READ_PHONE_STATE
		};
		Nammu.init(this);
		Nammu.askForPermission(this,permissions, new PermissionCallback() {
			@Override
			public void permissionGranted() {
				Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, false, null, null, null, null);
				startActivityForResult(intent, ACCOUNT_NAME_CODE);
			}

			@Override
			public void permissionRefused() {
				finish();
				List<String> refusedPermissions = Nammu.getIgnoredPermissions();
				Toast.makeText(getApplicationContext(),"Required Permission are not allowed",Toast.LENGTH_SHORT).show();

			}

		});
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//This continues Permission Request process after going to App Permission Windows
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Handles the account picker result here and passes everything else to mHelper, which claims
	 * the purchase flow's result. Results the helper does not claim go to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACCOUNT_NAME_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns the chosen account name in the standard authAccount extra.
				accountName = data.getStringExtra("authAccount");
				GlobalVariable.setPreData("KEY_PERMISSION_EMAIL",accountName,getApplicationContext());
				// The purchase flow starts 900 ms later on the main thread with an empty payload
				// string. If the helper throws, a toast is shown instead.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							mHelper.launchPurchaseFlow(UpgradeActivity.this,ITEM_SKU, 10001, mPurchaseFinishedListener, "");
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),"Upgrade is still not supported on this platform., please wait the new version", Toast.LENGTH_LONG).show();
						}
						
					}
				}, 900);
				webViewUpgrade.loadUrl(upgradelink + accountName);
			}
		}

		// Relies on mHelper having been created by checkUpgradeStatus during onCreate.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Creates the billing helper with the app's Play public key and starts its asynchronous setup.
	 */
	private void checkUpgradeStatus() {
		
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6lwiOpaa3Mqb257xpjJ4JZNwz4yoOYV7btm/V3vZX04rsRO6fiJgR3siAyvKk8mgQInDmmbGRmZsirX3L0Les0N9z+2ZIEccYgqeCpAdVmWBoc9oSvz5m765O4CzsYU9kkubjCKUkl1zMwvS3MU1hFD6QrYaSHX4kZ3kHYGeWZrevxHvxQ9PrThZjreedF0E5SkcTsupj7mUHoyOr1PtqJ7bMDgFtATzWXpgMKk/mRTzzRxqszDC1hjzYg7Kxkp7Io/1YDIzS42aC8P8bHGLI2njwTYolpu5Ymivp1lX2T+nIzmgqUI2rFG4qkzgqr603R6uWihJ/AzNrJMhqK4nnQIDAQAB";
		mHelper = 	new IabHelper(this, base64EncodedPublicKey);
				
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				result.isSuccess();
			}
		});
	}
	/**
	 * Disposes the billing helper, ignoring any error, then sets mHelper to null.
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    try {
	    	 if (mHelper != null) mHelper.dispose();
		} catch (Exception e) {
		}
	   
	    webViewUpgrade.loadUrl("https://vendor.example/noexistingurl");
		mHelper = null;
	}
	/**
	 * Besides finding views, this builds mPurchaseFinishedListener. It runs in onCreate, so the
	 * listener exists before any launchPurchaseFlow call.
	 */
	private void bindWidgets() {
		inapp_button = (Button) findViewById(R.id.inapp_button);
		upgradeText= (TextView) findViewById(R.id.upgradeText);
		backBtn = (ImageView) findViewById(R.id.back_button);
		webViewUpgrade = (WebView) findViewById(R.id.webViewUpgrade);
		headerText = (TextView) findViewById(R.id.headerText);
		header = (RelativeLayout) findViewById(R.id.header);
		
		// A stored ACTIVE flag disables the buy button and relabels it.
		if (GlobalVariable.getPrefData("purchase",getApplicationContext()).equals("ACTIVE")) {
			inapp_button.setText("Already Upgraded");
			inapp_button.setEnabled(false);
		}
		
		inapp_button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					 mHelper.launchPurchaseFlow(UpgradeActivity.this,
							 ITEM_SKU, 10001, mPurchaseFinishedListener, "");
				} catch (Exception e) {
					 Toast.makeText(getApplicationContext(),"Upgrade is still not supported on this platform., please wait the new version", Toast.LENGTH_LONG).show();
				}		
				
			}
		});
		
		upgradeText.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				showSubmitEmailAlertDialog();
			}
		});
		

		// A failure with response 7, Play billing's "item already owned", is handled like a new
		// purchase: both flags set, success dialog and server report. Any other failure clears
		// both flags. On success only the upgrade SKU grants anything.
		mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

				try {
					// purchase can be null on failure; any exception from reading it is ignored
					// here.
					purchase.getOrderId();
				} catch (Exception ex) {}

				if (result.isFailure()) {
					result.getMessage();
		            if(result.getResponse()==7){
						GlobalVariable.setPreData("purchase_by_google_play","DONE",getApplicationContext());
						GlobalVariable.setPreData("purchase", "ACTIVE",  getApplicationContext());
							showAlert("Congratulations!, upgrade successfully","Please click Close button to complete the upgrade." ,true);
						sendStatusGooglePurchase2Ourserver();
					}else{
						GlobalVariable.setPreData("purchase_by_google_play",null,getApplicationContext());
						GlobalVariable.setPreData("purchase", null,  getApplicationContext());	
					}

					return;
				} else if (purchase.getSku().equals(ITEM_SKU)) {

					GlobalVariable.setPreData("purchase_by_google_play","DONE",getApplicationContext());
					GlobalVariable.setPreData("purchase", "ACTIVE",  getApplicationContext());
					 showAlert("Congratulations!, upgrade successfully","Please click Close button to complete the upgrade." ,true);
					 sendStatusGooglePurchase2Ourserver();
				} 
				
			}
		};
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				UpgradeActivity.this.finish();
				
			}
		});
	}
	
	/**
	 * Posts email, device ID and the status ACTIVE_BY_PLAY_STORE as a UTF-8 form on a new thread,
	 * keeping network work off the main thread. The response is not read and all errors are
	 * dropped. It needs mContext set by onCreate and uses whatever accountName holds, possibly
	 * null.
	 */
	public static void sendStatusGooglePurchase2Ourserver(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				 try {
	                    HttpClient httpclient = new DefaultHttpClient();
	                    final HttpPost httppost = new HttpPost("https://vendor.example/pro/dict/page/sendActiveByPlay.php");
	                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
	    				nameValuePairs.add(new BasicNameValuePair("email", accountName));
	    				nameValuePairs.add(new BasicNameValuePair("udid",StringUtil.getDeviceID(mContext)));
	    				nameValuePairs.add(new BasicNameValuePair("status","ACTIVE_BY_PLAY_STORE"));
	    				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
	    				httpclient.execute(httppost);
				 } catch (Exception e) {
					 
				 } 
			}
		}).start();
	}
	
	/**
	 * Shows an untitled custom dialog. When isRestartNeeded is true, its button relaunches the
	 * app's launch activity with CLEAR_TOP instead of dismissing.
	 */
	public void showAlert(String header, String detail, final boolean isRestartNeeded) {
		final Dialog dialogAlert = new Dialog(UpgradeActivity.this, R.style.ThemeDialogCustom);
		dialogAlert.setCancelable(true);
		// requestWindowFeature must come before setContentView, or Android throws.
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.setContentView(R.layout.dialog_upgrade_alert);
		TextView headerTextView = (TextView) dialogAlert.findViewById(R.id.headerTextView);
		TextView deteilTextView = (TextView) dialogAlert.findViewById(R.id.deteilTextView);
		Button ok_button = (Button) dialogAlert.findViewById(R.id.restart_button);
		
		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isRestartNeeded) {
					Intent i = getBaseContext().getPackageManager()
							.getLaunchIntentForPackage( getBaseContext().getPackageName() );
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					dialogAlert.dismiss();
				}
			}
		});
		
		headerTextView.setText(header);
		deteilTextView.setText(detail);
		
		dialogAlert.show();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	/**
	 * On tablets this enlarges the header to 120 px high, the back button to 90 px wide and the
	 * header text to 30 sp. The layout params are changed in place during onCreate, before the
	 * first layout pass.
	 */
	private void prepareForTablets () {
		if (DisplayUtil.isTablet(this)) {
		
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.height = 120;
			
			ViewGroup.LayoutParams paramsBackButton = backBtn.getLayoutParams();
			paramsBackButton.width = 90;
							
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			
		}
	}
		
	
	
	/**
	 * Opened from the upgrade text. The privacy link opens a page in a browser, and Cancel
	 * dismisses. OK dismisses too and, unless GlobalVariable.BB_FLAG is set, first posts
	 * accountName, an empty string and the Android release through HttpUtil.postInAppPurchase on a
	 * background thread. accountName is null if no account was picked yet.
	 */
	public void showSubmitEmailAlertDialog() {
		final Dialog dialogAlert = new Dialog(UpgradeActivity.this, R.style.ThemeDialogCustom);
		dialogAlert.setCancelable(true);
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.setContentView(R.layout.dialog_alert);
		LinearLayout linearLayoutDialog = (LinearLayout) dialogAlert.findViewById(R.id.LinearLayout_dialog);
		TextView headerTextView = (TextView) dialogAlert.findViewById(R.id.headerTextView);
		TextView privacyTextView = (TextView) dialogAlert.findViewById(R.id.privacyTextView);
		headerTextView.setVisibility(View.GONE);
		TextView deteilTextView = (TextView) dialogAlert.findViewById(R.id.deteilTextView);
		Button cancel_button = (Button) dialogAlert.findViewById(R.id.cancel_button);

		Button ok_button = (Button) dialogAlert.findViewById(R.id.ok_button);
		
		privacyTextView.setOnClickListener(new OnClickListener(){
			@Override
            public void onClick(View v) {
                  Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/biz/privacy.html"));
				  startActivity(call);
            }
          });
		
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					
					dialogAlert.dismiss();
				
			}
		});
		
		ok_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!GlobalVariable.BB_FLAG) {
						Thread thread;
						thread = new Thread() {
							public void run() {
								try {
										String deviceVer = "" + android.os.Build.VERSION.RELEASE;
										HttpUtil.postInAppPurchase(accountName, "", deviceVer, UpgradeActivity.this);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						thread.start();
				}
				
				
				dialogAlert.dismiss();
				
			}
		});	
		
		dialogAlert.show();
		
	}
	
	/**
	 * mService holds the billing binder while connected and is cleared on disconnect; restoreItem
	 * reads it.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, 
	      IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	   }
	};
	
	/**
	 * Queries owned items of type inapp through billing API version 3 with no continuation token.
	 * Exceptions, including one from a null mService, are ignored.
	 */
	public void restoreItem(){
		Bundle ownedItems;
		try {
			ownedItems = mService.getPurchases(3, getPackageName(),"inapp", null);
		} catch (Exception e) {}
	
	}
	
}
