/*
 * Collects a feedback message, phone number and email, optionally tied to an image link from the
 * launching intent, and posts them with device and app details to a server. onCreate reads the
 * link or its saved copy, then binds views, sizes them, fills device data and wires listeners, in
 * that order because each step uses what the one before set. Submit goes through the static
 * requestFedback, which posts on a worker thread and returns to the UI through the static
 * mHandler. The static mActivity, set on each bind, is the screen that gets finished when the post
 * succeeds.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.util.CMUIUtility;
import com.lanvenix.util.HttpUtil;
import com.lanvenix.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.HttpResponse;

public class FeedbackActivity extends CMBaseActivity{
	protected static final String tag = "FeedbackActivity";
	
	/**
	 * Created with the class, so it delivers to the looper of the thread that first loads
	 * FeedbackActivity; requestFedback uses it to get back from its worker thread.
	 */
	private static Handler mHandler = new Handler();
	
	private ImageView quoteImage;
    private TextView headerText;
    private EditText messageText;
    private EditText mPhoneEditText;
    private EditText mEmailEdtText;
    private TextView cancelBtn;
    private TextView submitBtn;
    private ImageView backBtn;
    private RelativeLayout header;
    private Intent mIntent;
    private String mLinkImage;
    private DisplayImageOptions options;
    private TextView mMessage;
    private TextView mPhone;
    private String mDeviceID;
	private String mDeviceInfo;
	private String mAppVer;
    
    /**
     * Holds the most recently bound instance and outlives that screen; requestFedback finishes it,
     * and the empty-field toast uses it as context.
     */
    private static FeedbackActivity mActivity;
    /**
     * Only the latest upload thread is referenced; a new submit replaces it without stopping the
     * earlier one.
     */
    private static Thread mThread;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		mIntent = getIntent();
		mLinkImage = mIntent.getStringExtra("LINK_IMAGE");
		// mIntent is the object getIntent() returns, so later getIntent() calls in this activity,
		// and the screen recreated from it, no longer see the image link; the recreated screen
		// reads it from the saved state.
		mIntent.removeExtra("LINK_IMAGE");
		// A recreated screen takes the link from saved state instead; if it was not saved,
		// getString gives null and bindWidgets then treats it as no image.
		if (savedInstanceState != null) {
			mLinkImage = savedInstanceState.getString("LINK_IMAGE");
		}
		// bindWidgets must run first: it resolves the views the next three calls touch and turns a
		// null mLinkImage into "".
		bindWidgets();
		prepareForTablets();
		setData();
		setWidgetListener();
	}
	
	
	/**
	 * mLinkImage cannot be null here, because bindWidgets replaced null with "" during onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty link means no image, and is kept as none.
		if (!mLinkImage.equals("")) {
			outState.putString("LINK_IMAGE", mLinkImage);
		}
	}

	/**
	 * If the package lookup throws, mAppVer stays null and the email prefill is skipped too, since
	 * both sit in the same try.
	 */
	private void setData() {
		mDeviceID = StringUtil.getDeviceID(this);
		mDeviceInfo = Build.MODEL;
		
		try {
			mAppVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			Intent intent = getIntent();
			if(intent != null){
				String email = intent.getStringExtra("email");
				if(email != null){
					mEmailEdtText.setText(email);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * With an image link it shows the image and seeds the message with a bracketed template to
	 * fill in; without one it hides the image and stores "", so later string calls and
	 * concatenation on mLinkImage work.
	 */
	private void bindWidgets() {
		mActivity = this;
		quoteImage = (ImageView)findViewById(R.id.quote_image);
		headerText = (TextView)findViewById(R.id.headerText);
		messageText = (EditText)findViewById(R.id.messageText);
		mPhoneEditText = (EditText)findViewById(R.id.phoneText);
		mEmailEdtText = (EditText)findViewById(R.id.emailText);
		cancelBtn = (TextView)findViewById(R.id.cancelBtn);
		submitBtn = (TextView)findViewById(R.id.submitBtn);
		backBtn = (ImageView)findViewById(R.id.back_button);
		header = (RelativeLayout)findViewById(R.id.header);
		mMessage = (TextView)findViewById(R.id.Message);
		mPhone = (TextView)findViewById(R.id.Phone);
		
		// Stops the keyboard from switching to its full-screen extract editor, so the form stays
		// visible in landscape.
		messageText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mPhoneEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEmailEdtText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		if(mLinkImage != null){
			options = getCMApplication().getImageRoundedOption(R.drawable.default_image_icon, 0);
			messageText.setText("[credit name: ] \n[credit link: ] \n[name: ]\n[last name: ]");
			imageLoader.displayImage(mLinkImage, quoteImage, options);
			quoteImage.setVisibility(View.VISIBLE);
		}else{
			quoteImage.setVisibility(View.GONE);
			mLinkImage = "";
		}
		
	}
	
	/**
	 * Layout-param values are pixels while text sizes are 30sp; this runs before the first layout
	 * pass, so the new sizes apply without requesting a relayout.
	 */
	private void prepareForTablets() {
		if(DisplayUtil.isTablet(this)){
			header.getLayoutParams().height = 90;
			backBtn.getLayoutParams().width = 90;
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			mPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			mEmailEdtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			mPhoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
	}

	private void setWidgetListener() {
		// formats the phone number as XX-XXXX-XXXX while typing
		mPhoneEditText.addTextChangedListener(new TextWatcher() {
			private String lastString;
			private String current = "";

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// current is never reassigned, so every non-empty change is reformatted; only an
				// empty field equals it and is left alone.
				if (!s.toString().equals(current)) {
					// Detached while setText runs, since setText would otherwise call this
					// listener again for its own change.
					mPhoneEditText.removeTextChangedListener(this);

					// Dashes are stripped first, so formatted text formats to the same result.
					// Example: 0812345678 gives 08-, then 1234-, then 5678, so 08-1234-5678; 0812
					// gives 08-12. Only dashes are removed, so other characters count toward the
					// split points.
					String txtAfter = s.toString().replaceAll("-", "");
					if(txtAfter.length() > 2){
						String PC1 = txtAfter.substring(0, 2)+"-";
						if(txtAfter.length() > 6){
							String PC2 = txtAfter.substring(2,6)+"-";
							lastString = PC2+txtAfter.substring(6, txtAfter.length());
						}else{
							lastString = txtAfter.substring(2, txtAfter.length());
						}
						txtAfter = PC1 + lastString;
					}
					mPhoneEditText.setText(txtAfter);
					// setText resets the cursor, so it is moved to the end; editing mid-number
					// therefore jumps the cursor to the end.
					mPhoneEditText.setSelection(txtAfter.length());
					mPhoneEditText.addTextChangedListener(this);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) { }

			@Override
			public void afterTextChanged(Editable arg0) { }
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three fields must be non-empty. The image link is appended straight after
				// the message text, then phone and email; the version sent is the app name, a
				// space and mAppVer.
				if(!messageText.getText().toString().equals("") && !mPhoneEditText.getText().toString().equals("") && !mEmailEdtText.getText().toString().equals("")){
					String msg = messageText.getText().toString()+mLinkImage+", Phone Number:"+mPhoneEditText.getText().toString()+", Email:"+mEmailEdtText.getText();
					FeedbackActivity.requestFedback(FeedbackActivity.this,msg,mDeviceID,mDeviceInfo,getString(R.string.app_name)+" "+mAppVer);
				}else{
					Toast.makeText(mActivity, "Please type all required information.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Shows a loading dialog, posts on a new thread, then hides the dialog and, when the post
	 * reached the server, shows a toast and finishes mActivity through mHandler.
	 */
	public static void requestFedback(final Context mContext,final String msg,final String mDeviceID,final String mDeviceInfo,final String mAppVer) {
		CMUIUtility.showLoadingDialog2(mContext); // show loading please wait...
		mThread = new Thread(new Runnable() {

            @Override
            public void run() {
            	// No response means the post failed; the screen then stays open with the feedback.
            	final HttpResponse response = HttpUtil.postFeedback(msg,mDeviceID,mDeviceInfo,mAppVer);
 
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	// The dialog is hidden before checking the outcome, so it closes on
                    	// failure as well as success.
                    	CMUIUtility.hideLoadingDialog(mContext);
                    	if (response == null) {
                    		Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_LONG).show();
                    		return;
                    	}
                    	Toast.makeText(mContext, mContext.getResources().getString(R.string.feedback_toast), Toast.LENGTH_LONG).show();
                    	// Finishes the last bound FeedbackActivity held in mActivity, not
                    	// necessarily the screen passed as mContext.
                    	mActivity.finish();
                    }
                });
            }
        });
		mThread.start();
	}
}
