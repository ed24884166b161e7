/*
 * Loads a registration form in an embedded WebView by POSTing the stored Facebook id, email and
 * name as a form body, with each value URI-encoded. A progress dialog covers the first load. Page
 * errors raise both a toast and an alert. Links keep opening inside the same WebView. The back key
 * and the back button both go through one confirmation dialog, so the activity closes only when
 * the user taps OK.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.apache.http.util.EncodingUtils;

public class ChatTutorApplyActivity extends CMBaseActivity {

	private WebView webview;
	private ProgressDialog progressBar;
	private WebView imageView;
	private WebView mWebViewTutor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tutor_apply);
		
		setWidgetListener();
		webview = (WebView) findViewById(R.id.webView_tutor);
		webview.setWebChromeClient(new WebChromeClient());

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Built once and reused by every onReceivedError call, which resets its title, message and
		// button before showing it again.
		final AlertDialog alertDialog = new AlertDialog.Builder(
				ChatTutorApplyActivity.this).create();
		// Dismissed by the first onPageFinished; the isShowing check lets later page loads skip
		// the dismiss.
		progressBar = ProgressDialog.show(ChatTutorApplyActivity.this, "Tutor",
				"Loading...");
		webview.setWebViewClient(new WebViewClient() {
			// Loads the link in this same view and returns true, so the system does not hand it to
			// another app and the user stays inside the form.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}

			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				CustomToast.makeText(ChatTutorApplyActivity.this, "Error"
						+ description, "");
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				alertDialog.show();
			}
		});
		// Each value is URI-encoded before it goes into the body, so an ampersand or equals sign
		// in a stored name or email cannot break into an extra field.
		String postData = String.format("fbid=%s&fbemail=%s&fbname=%s",
				Uri.encode(GlobalVariable.getPrefData("FB_ID_KEY", ChatTutorApplyActivity.this)),
				Uri.encode(GlobalVariable.getPrefData("FB_EMAIL_KEY", ChatTutorApplyActivity.this)),
				Uri.encode(GlobalVariable.getPrefData("FB_NAME_KEY", ChatTutorApplyActivity.this)));
		webview.postUrl("https://api.tutor-service.example/pro/CMMessaging/tutor/register.php",
				EncodingUtils.getBytes(postData, "base64"));
	}

	private void setWidgetListener() {
	}

	/**
	 * OK dismisses the dialog and finishes the activity; Cancel only dismisses it and leaves the
	 * form as it was.
	 */
	private void backDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you complete the form?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void backClick(View v) {
		backDialog();
	}
	
	/**
	 * Consumes the back key by returning true, so the default finish is skipped and only the
	 * dialog's OK button closes the screen; other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backDialog();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}
