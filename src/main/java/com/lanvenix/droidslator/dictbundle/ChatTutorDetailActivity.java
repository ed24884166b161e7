/*
 * Shows one tutor's profile, picked by the "index" extra from the tutor list held by
 * FeedChatParser: photo, university badge, names, province, degree and a star rating. Three tab
 * buttons switch between a course frame, a comment list and a contact list. The course frame is a
 * WebView built from the tutor's working experience. The course page, the comment fetch and both
 * adapters are rebuilt in every onResume. Dialogs let the user ask for a call back or post a rated
 * comment. The static submit methods send form POSTs on background threads, using the user id that
 * onCreate stores in the static mYourFbUserID, so they depend on onCreate having run first.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import caffeine.utils.DisplayUtil;

import com.lanvenix.droidslator.dictbundle.adapter.ChatTutorCommentAdapter;
import com.lanvenix.droidslator.dictbundle.adapter.ChatTutorContactAdapter;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ChatTutorDetailActivity extends CMFragmentBaseActivity {
	
	/**
	 * Static so the static submit methods can read it from their worker threads; it is shared by
	 * every instance, holds whatever the latest onCreate read from preferences, and stays null
	 * until some instance has been created.
	 */
	public static String mYourFbUserID;
	private RelativeLayout header;
	private ImageView back_button;
	private TextView  mHeaderText;
	private ImageView mTutor_imageView;
	private TextView  mTutor_nicknameTextView;
	private TextView  mTutor_nameTextView;
	private TextView  mTutor_ProvinceTextView;
	private TextView  mTutor_universityTextView;
	private ImageView mTutorLogo_imageView;
	private RatingBar mRatingBar;
	private LinearLayout mTutorButtonCourse; 
	private LinearLayout mTutorButtonComment;
	private LinearLayout mTutorButtonContact;
	private LinearLayout mTutorFrameCourse; 
	private LinearLayout mTutorFrameComment;
	private LinearLayout mTutorFrameContact;
	/**
	 * Tutor being shown, taken from FeedChatParser's list at the index passed in; the header,
	 * tabs, dialogs and requests all read their tutor data from it.
	 */
	private ChatMainBean chatBn;
	private TextView mTutorCallBackButton;
	private TextView mTutorCommentButton;
	private ListView  mCommentListView;
	private ListView  mContactListView;
	
	/**
	 * Recreated in each onResume and null before the first one, so onFinishFeedChatTutorComment
	 * and the comment tab rely on onResume having run.
	 */
	private ChatTutorCommentAdapter mAdapter;
	private ChatTutorContactAdapter mAdapterContact;
	
	private DisplayImageOptions options;
	private DisplayImageOptions optionsLogo;
	
	
	private WebView mCourseWebView;
	
	
	//COMMENT
	private RatingBar mRatingBarComment;
	/**
	 * Reassigned each time commentDialog opens, so these fields point only at the views of the
	 * most recent comment dialog.
	 */
	private ImageView mTutorMeImageView;
	private TextView mTutorMeNameTextView;
	private TextView mTutorMeDateTextView; 
	private EditText mEditTextComment; 
	
	private LocationManager locationManager;
	
	private String dataImage;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tutor_detail);
		mYourFbUserID = GlobalVariable.getPrefData("FB_ID_KEY", ChatTutorDetailActivity.this);
		// getExtras() must be non-null; a missing "index" key yields 0, and an index outside the
		// tutor list throws.
		int idx = getIntent().getExtras().getInt("index");
		chatBn = FeedChatParser.getInstance().getChatTutorBeanList().get(idx);
		// bindWidgets must come first, because prepareForTablets and setWidgetListener dereference
		// the views it looks up.
		bindWidgets();
		prepareForTablets();
		setWidgetListener();
		setMap();
		setupLocationListener();
		
		
		
		// Kept in a field, not a local, because commentDialog later reuses the same loader for the
		// user's own photo.
		imageLoader = getCMApplication().getImageLoader();
		
		options = getCMApplication().getImageDefaultOption(
				R.drawable.facebook_photo);
		
		optionsLogo = getCMApplication().getImageDefaultOption(
				R.drawable.tutor_univerrsity_logo);
		
		// A value of "-" marks a missing upload just like null; both fall back to the tutor's
		// Facebook profile picture requested at 200x200.
		if(chatBn.getUploadedImage()!=null && !chatBn.getUploadedImage().equals("-")){
			imageLoader.displayImage(chatBn.getUploadedImage(), mTutor_imageView, options, animateFirstListener);
		}else{
			String imgUrl = "http://graph.facebook.com/"+chatBn.getFbUserID()+"/picture?width=200&height=200";
			imageLoader.displayImage(imgUrl, mTutor_imageView, options, animateFirstListener);
		}
		
		imageLoader.displayImage(chatBn.getEducation_main_badge(), mTutorLogo_imageView, optionsLogo, animateFirstListener);
		
		mHeaderText.setText(chatBn.getReal_name()+" "+chatBn.getReal_lastName());
		mTutor_nameTextView.setText(chatBn.getReal_name()+" "+chatBn.getReal_lastName());
		mTutor_nicknameTextView.setText(chatBn.getNickname());
		mTutor_ProvinceTextView.setText(chatBn.getProvince());
		mTutor_universityTextView.setText(chatBn.getEductaion_bachelor_degree());
		
		// score is "x/100", shown on a 5-star bar
		String rateString = chatBn.getTutor_rating_score().split("/")[0];
		// For "80/100" the part before the slash is "80", giving 80 / 100 * 5 = 4.0 stars. A score
		// with no slash is parsed whole, and a non-numeric part throws NumberFormatException.
		float rate = (float) ((double) Float.parseFloat(rateString)/100.0*5.0);
		mRatingBar.setRating(rate);
		
	}
	
	private void prepareForTablets() {
		boolean isTablet = DisplayUtil.isTablet(this);
		if (isTablet) {
			// These are raw pixel sizes, not dp, so the header is 120 px tall and the back button
			// 90 px wide at any screen density; only the text size is scaled as sp.
			header.getLayoutParams().height = 120;
			back_button.getLayoutParams().width = 90;
			mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
	}

	/**
	 * Hands the rating and comment to FeedChatParser together with the current user's stored name
	 * and id and the shown tutor's id.
	 */
	private void commentUpdate(String rateStr, String comment) {

		String fbID = GlobalVariable.getPrefData("FB_ID_KEY", ChatTutorDetailActivity.this);
		String fbUserName = GlobalVariable.getPrefData("FB_NAME_KEY", ChatTutorDetailActivity.this);
		FeedChatParser.commentUpdate(this, ChatTutorDetailActivity.this, fbUserName, fbID, chatBn.getFbUserID(), rateStr, comment);

	}
	
	private void feedChatTutorComment() {
		FeedChatParser.feedChatTutorComment(this, ChatTutorDetailActivity.this, chatBn.getFbUserID());
	}
	
	/**
	 * Only redraws the list through mAdapter; it needs onResume to have created the adapter, or it
	 * fails on null.
	 */
	public void onFinishFeedChatTutorComment() {
		mAdapter.notifyDataSetChanged();
	}
	
	
	private void setWidgetListener() {
		// Each tab paints itself the darker grey and the other two the lighter grey, then shows
		// its own frame and hides the other two, so exactly one frame is visible after any tap.
		mTutorButtonCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTutorButtonCourse.setBackgroundColor(Color.parseColor("#B9B9B9"));
				mTutorButtonComment.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorButtonContact.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorFrameCourse.setVisibility(View.VISIBLE);
				mTutorFrameComment.setVisibility(View.GONE);
				mTutorFrameContact.setVisibility(View.GONE);
			} 
		});
		mTutorButtonComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment tab also redraws the list, so the current comment data shows when
				// the tab opens.
				mAdapter.notifyDataSetChanged();
				mTutorButtonCourse.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorButtonComment.setBackgroundColor(Color.parseColor("#B9B9B9"));
				mTutorButtonContact.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorFrameCourse.setVisibility(View.GONE);
				mTutorFrameComment.setVisibility(View.VISIBLE);
				mTutorFrameContact.setVisibility(View.GONE);
				
			}
		});
		mTutorButtonContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTutorButtonCourse.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorButtonComment.setBackgroundColor(Color.parseColor("#D9D9D9"));
				mTutorButtonContact.setBackgroundColor(Color.parseColor("#B9B9B9"));
				mTutorFrameCourse.setVisibility(View.GONE);
				mTutorFrameComment.setVisibility(View.GONE);
				mTutorFrameContact.setVisibility(View.VISIBLE);
			}
		});
		
		mTutorCallBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				courseDialog();
			}
		});
		
		mTutorCommentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog();
			}
		});
	}
	
	private void bindWidgets() {
		
		header = (RelativeLayout) findViewById(R.id.header);
		back_button = (ImageView) findViewById(R.id.back_button);
		mHeaderText = (TextView) findViewById(R.id.headerText);
		
		mTutor_imageView = (ImageView) findViewById(R.id.tutor_imageView);
		mTutor_nicknameTextView = (TextView) findViewById(R.id.tutor_nicknameTextView);
		mTutor_nameTextView= (TextView) findViewById(R.id.tutor_nameTextView);
		mTutor_ProvinceTextView= (TextView) findViewById(R.id.tutor_ProvinceTextView);
		mTutor_universityTextView= (TextView) findViewById(R.id.tutor_universityTextView);
		mTutorLogo_imageView = (ImageView) findViewById(R.id.tutor_logo_imageView);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		
		mTutorButtonCourse = (LinearLayout) findViewById(R.id.tutor_button_Course);
		mTutorButtonComment = (LinearLayout) findViewById(R.id.tutor_button_Comment);
		mTutorButtonContact = (LinearLayout) findViewById(R.id.tutor_button_Contact);
		
		mTutorFrameCourse = (LinearLayout) findViewById(R.id.tutor_LinearLayout_Course);
		mTutorFrameComment = (LinearLayout) findViewById(R.id.tutor_LinearLayout_Comment);
		mTutorFrameContact = (LinearLayout) findViewById(R.id.tutor_LinearLayout_Contact);
		
		
		
		mTutorCallBackButton = (TextView) findViewById(R.id.tutor_callBackButton);
		mCourseWebView = (WebView) findViewById(R.id.Course_webView);
		
		
		mTutorCommentButton = (TextView) findViewById(R.id.tutor_commentButton);
		mCommentListView = (ListView) findViewById(R.id.CommentListView);
		
		mContactListView = (ListView) findViewById(R.id.ContactListView);
		
	}
	

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and loader thread in
		 * the process. Once a URI is recorded, that image never fades in again, even on another
		 * screen.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Null bitmaps and repeated URIs are skipped; the first successful load of each URI
			// fades in over 500 ms, then the URI is recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public void backClick(View v) {
		this.finish();
	}
	
	public void setWebView() {
		
		// Encoding first makes angle brackets and ampersands in the tutor's text show as text; the
		// replacement below then adds the only markup.
		String experience = TextUtils.htmlEncode(chatBn.getWorking_experience());
		// turns image links in the text into centered <img> tags
		String pattern = "(https://|http://).+?(png|PNG|jpg|jpeg|JPG|JPEG|gif|GIF)/{0,1}";
		dataImage = "<a href=\"$0\"><br><br><center><img width=\"200\" src=\"$0\" /></center><br></a>";
		// The lazy .+? stops at the first image extension after the scheme, even across spaces on
		// the same line, and $0 is the whole match. For example, the text "see", then an http link
		// ending in .png, then "now" keeps both words and turns the link into an anchor wrapping a
		// centered, 200-wide image of itself.
		mNewsString = experience.replaceAll(pattern,"<a href=\"$0\"><br><br><center><img width=\"200\" src=\"$0\" /></center><br></a>");
	
		mCourseWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mCourseWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mCourseWebView.getSettings().setJavaScriptEnabled(true);
		mCourseWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Newlines are replaced only after the text is wrapped, so each line break in the tutor's
		// text becomes a break tag inside the page body.
		String text = "<html><head></head><body><p>" + mNewsString
				+ "</body></html>";
		mCourseWebView.loadDataWithBaseURL("http://nada", text.replaceAll("\n", "</br>"), "text/html", "utf8",
				"");
		
	}
	
	private Object mNewsString;
	
	public void courseDialog() {
		
		// Each call builds a new cancelable dialog that asks for a phone number and a note before
		// the call-back request is sent.
		final Dialog mDialog = new Dialog(this, R.style.ThemeDialogCustom);
		mDialog.setContentView(R.layout.dialog_chat_tutor_detail_cours);
		mDialog.setCancelable(true);
		
		final EditText mEditTextPhone = (EditText) mDialog.findViewById(R.id.editTextPhone);
		final EditText mEditTextNote = (EditText) mDialog.findViewById(R.id.editTextNote);
		

		Button button_Alert = (Button) mDialog.findViewById(R.id.button_Alert);
		button_Alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check does not trim, so a field holding only spaces counts as filled. The
				// dialog is dismissed before the request starts, and the user hears back only if
				// the request throws.
				if (!mEditTextPhone.getText().toString().equals("") && !mEditTextNote.getText().toString().equals("")) {
					mDialog.dismiss();
					submitStudentApplyRequest(ChatTutorDetailActivity.this, chatBn.getFbUserID(), mEditTextPhone.getText().toString(), mEditTextNote.getText().toString());
				} else {
					CustomToast.makeText(ChatTutorDetailActivity.this, "Please complete the information.", "");
				}
			}
		});
		
		Button button_Cancel = (Button) mDialog.findViewById(R.id.button_Cancel);
		button_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.show();

	}
	
	public void commentDialog() {
		
		// Each call builds a fresh dialog showing the current user's Facebook picture, stored
		// name, and today's date as day/month/four-digit year.
		final Dialog mDialogComment = new Dialog(this, R.style.ThemeDialogCustom);
		mDialogComment.setContentView(R.layout.dialog_chat_tutor_detail_comment);
		mDialogComment.setCancelable(true);
		
		mTutorMeImageView = (ImageView) mDialogComment.findViewById(R.id.tutor_meImageView);
		mTutorMeNameTextView = (TextView) mDialogComment.findViewById(R.id.tutor_meNameTextView);
		mTutorMeDateTextView = (TextView) mDialogComment.findViewById(R.id.tutor_meDateTextView);
		mEditTextComment = (EditText) mDialogComment.findViewById(R.id.editText_comment);
		mRatingBarComment = (RatingBar) mDialogComment.findViewById(R.id.ratingBarComment);
		
		
		String fbID = GlobalVariable.getPrefData("FB_ID_KEY", ChatTutorDetailActivity.this);
		String fbUserName = GlobalVariable.getPrefData("FB_NAME_KEY", ChatTutorDetailActivity.this);
		String date = (String) DateFormat.format("dd/MM/yyyy", System.currentTimeMillis());
		
		
		String imgUrl = "http://graph.facebook.com/"+fbID+"/picture?width=200&height=200";
		imageLoader.displayImage(imgUrl, mTutorMeImageView, options, animateFirstListener);
		mTutorMeNameTextView.setText(fbUserName);
		mTutorMeDateTextView.setText(date);
		

		Button button_Post = (Button) mDialogComment.findViewById(R.id.button_Post);
		button_Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getRating returns a float, so three stars are sent as "3.0" and three and a half
				// as "3.5"; the trimmed comment is passed on even when empty.
				String rateStr = String.valueOf(mRatingBarComment.getRating());
				commentUpdate(rateStr, mEditTextComment.getText().toString().trim());
				
				getCMApplication().hideKeySoftKeyboard(ChatTutorDetailActivity.this);
				// getCurrentFocus() can return null here; the resulting exception is swallowed so
				// the dialog still closes. This runs after the application's own
				// hideKeySoftKeyboard call.
				try {
					InputMethodManager inputManager = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
				
				mDialogComment.dismiss();
			}
		});
		
		Button button_Cancel = (Button) mDialogComment.findViewById(R.id.button_Cancel);
		button_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				getCMApplication().hideKeySoftKeyboard(ChatTutorDetailActivity.this);
				try {
					InputMethodManager inputManager = (InputMethodManager) 
							getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
				
				mDialogComment.dismiss();
			}
		});
		
		mDialogComment.show();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// Runs on every resume, so coming back to this screen reloads the course page, fetches the
		// comments again and replaces both adapters.
		setWebView();
		feedChatTutorComment();
		
		mAdapter = new ChatTutorCommentAdapter(this);
		mCommentListView.setAdapter(mAdapter);
		
		mAdapterContact = new ChatTutorContactAdapter(this, chatBn);
		mContactListView.setAdapter(mAdapterContact);
		
		
		// Check if Google Play Services Available or not
    	int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
    	if (code != ConnectionResult.SUCCESS) {
    		// Request code 1 tags this dialog's result; the null check covers status codes for
    		// which no dialog is returned.
    		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, ChatTutorDetailActivity.this, 1);
    		if (errorDialog != null)
    			errorDialog.show();
    	}
		
	}
	
	/**
	 * Posts the student and tutor ids, note and mobile as a UTF-8 form on a new thread, keeping
	 * the network call off the UI thread; the response is not read. Any exception, whatever its
	 * cause, shows a "No Internet Connection" toast, posted back through runOnUiThread because a
	 * toast must be shown from the main thread.
	 */
	public static void submitStudentApplyRequest(final Activity _activity, final String tutorFBUserID,final String mobile,final String note) {
				
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost request = new HttpPost(
							"https://api.tutor-service.example/pro/CMMessaging/setStudentApply.php");

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Read at send time from the static field, so it is the id stored by the
					// latest onCreate.
					nameValuePairs.add(new BasicNameValuePair("student_fbuserid", mYourFbUserID));
					nameValuePairs.add(new BasicNameValuePair("tutor_fbuserid", tutorFBUserID));
					nameValuePairs.add(new BasicNameValuePair("note", note));
					nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					
					client.execute(request);
					
				} catch (Exception e) {
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(_activity, "No Internet Connection", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}
	
	/**
	 * Uses the same pattern as the apply request, sending the stored user id and the location's
	 * latitude and longitude as decimal strings; failures are dropped, with no toast and no retry.
	 */
	public static void submitCurrentUserLocation(final Location currentLocation) {
		
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost request = new HttpPost(
							"https://api.tutor-service.example/pro/CMMessaging/updateUserLocation.php");

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("fbuserid", mYourFbUserID));
					
					String lat = String.valueOf(currentLocation.getLatitude());
					String lng = String.valueOf(currentLocation.getLongitude());
					
					nameValuePairs.add(new BasicNameValuePair("loc_lat", lat));
					nameValuePairs.add(new BasicNameValuePair("loc_lng", lng));
					request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					
					client.execute(request);
					
				} catch (Exception e) {
				}
			}
		}).start();

	}
	
	private void setMap(){
		
	}
	
	private void setupLocationListener(){
		
	}
	
	private void setUpMap(){
		
	}
	
	private void getBestLastKnownLocation(){

	}



}
