/*
 * Runs the app's home screen: a dictionary search bar whose typed text fills a suggestion list, a
 * side drawer of features, and a daily-practice graph built from stored learning statistics.
 * Startup waits for storage, account and phone-state permissions; setup then binds views, wires
 * listeners, installs the dictionary database and hooks Facebook login, so every lifecycle
 * callback that touches views checks those permissions first. Typed text is matched against the
 * dictionary into the shared GlobalVariable.likeWordsList, which the inner EfficientAdapter reads
 * by reference. Submitting a query or tapping a row runs an irregular-word lookup on a worker
 * thread, then posts back through mGeneralHandler to open a detail screen. Much state lives in
 * static fields and preferences, such as the purchase flag, the chosen practice minutes and the
 * stored Facebook profile, and this state decides which layouts and features appear.
 */
package com.lanvenix.droidslator.dictbundle;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import caffeine.utils.ContextUtil;
import caffeine.utils.DisplayUtil;

import com.lanvenix.customfont.CMFontConfig;
import com.lanvenix.droidslator.dictbundle.adapter.MenuAdapter;
import com.lanvenix.droidslator.dictbundle.util.AdmobUtil;
import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.OnUseTTSOffline;
import com.lanvenix.droidslator.dictbundle.util.VoiceTranslator;
import com.lanvenix.droidslator.dicts.DBIrregular;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.CMAssetBundle;
import com.lanvenix.util.CMDownloadFileUtil;
import com.lanvenix.util.CMLog;
import com.lanvenix.util.CMTranslatorUtil;
import com.lanvenix.util.DBImportCSVAdapter;
import com.lanvenix.util.DictUtil;
import com.lanvenix.util.HttpUtil;
import com.lanvenix.util.StringUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.AccountPicker;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeries.GraphViewSeriesStyle;
import com.jjoe64.graphview.LineGraphView;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zemariamm.appirater.AppiraterBase;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Acts as the translation-service listener for human translation requests. It is also the single
 * click listener for the menu buttons, the graph area and the how-to image, and onClick dispatches
 * on the view id.
 */
public class DroidslatorActivity extends AppiraterBase implements OnTranslationServiceListener, OnClickListener {

	/**
	 * Suggestion-list adapter, created at the end of bindWidget and wrapped in a fade-in adapter
	 * in setup, so it is null until setup has run.
	 */
	public EfficientAdapter			adapter;
	/**
	 * Request code for the speech recognizer; onActivityResult matches it to copy the first
	 * recognized phrase into the search view.
	 */
	public static final int			VOICE_RECOGNITION_REQUEST_CODE	= 2;

	protected static final String	tag								= "DroidslatorActivity";

	/**
	 * Titles for the web-news rows, loaded from resources on first use in
	 * EfficientAdapter.getCount and then cached statically for getView and onRowClick. Each entry
	 * holds a title, a colon, then an image location.
	 */
	private static String[]			webnewsArray;
	/**
	 * The search view's inner text field, found by resource name in onCreateOptionsMenu; it stays
	 * null until the menu is built, so readers check it first.
	 */
	private EditText				searchEditText;

	private ImageView				menu_translate_btn, menu_example_btn, menu_phrase_btn, menu_toeic_btn, menu_bookmark_btn, menu_quote_btn, menu_article_btn;
	private ImageView				bottom_lines_sticker_iBookmark_btn;
	private ImageView				bottom_start_iBookmark_btn;

	/**
	 * Headword of the first suggestion, compared with the submitted query to decide whether the
	 * query is an exact dictionary hit.
	 */
	protected String				_firstLikeWord;
	private String					currentOnlineTranslationResult;

	protected boolean				found;
	private TextView				mAppVerTextView;
	private String					isNewsFromELearning;
	/**
	 * Holds the creation bundle while permissions are being requested, so the granted callback can
	 * pass it on to setup.
	 */
	private Bundle					mSaveInstanceState;

	public static boolean			isBlackBerry;

	private String					client_os;

	private FrameLayout				upgradeLayout;

	private DrawerLayout			drawerLayout;
	private ListView				drawerListView;
	private ActionBarDrawerToggle	actionBarDrawerToggle;

	private ListView				word_list;

	private boolean					doubleBackToExitPressedOnce;

	/**
	 * Request code for the account picker started from setup and handled in onActivityResult.
	 */
	private int						ACCOUNT_NAME_CODE				= 1005;

	/**
	 * Banner hidden while the search box has text or the suggestion list has entries, and shown
	 * again when the box empties or back is pressed.
	 */
	private RelativeLayout			bannerCMO;
	/**
	 * Static so that the static isSearchWWW and the adapter can read the live query; it is null
	 * until onCreateOptionsMenu runs.
	 */
	private static SearchView		searchView;

	/**
	 * Built on the main thread together with the activity, so runnables that worker threads post
	 * to it run on the UI thread.
	 */
	private Handler					mGeneralHandler					= new Handler();
	private ArrayList<String>		voiceWordArray;

	/**
	 * Value of the sender extra from the latest new intent; when it equals cmtoeic, a single back
	 * press leaves the screen.
	 */
	private String					senderApp;

	/**
	 * Irregular-form lookup that worker threads open and close around each search.
	 */
	private DBIrregular				mDBIrregular					= new DBIrregular();
	public Context					mContext;

	// New UI
	public TextView						vocabularyTextView;
	public View							vocabularyView;
	public TextView						readingTextView;
	public View							readingView;
	public TextView						listeningTextView;
	public TextView						conversationTextView;
	public View							conversationView;

	private LoginManager				mLoginManager;

	private CallbackManager				mCallbackManager;
	private Dialog						mLogoutDialogAlert;
	private Dialog						dialogAlert;

	public FrameLayout					graphLevel;
	public LinearLayout					graphLegend;
	public ImageView					graphPercent;
	public LinearLayout					graphLine;
	public ImageView					howtoImage;
	public ImageView					percentLine;
	public RelativeLayout				graphLayout;
	private ImageView					upgrade_textview_layout;
	private ImageView					pro_icon_imageview;
	public TextView						percentTextView;
	public TextView						programmeTextView;					// shows the daily practice programme
	public LinearLayout					showProgrammeLayout;
	public LinearLayout					noProgrammeLayout;
	public LinearLayout					expireProgrammeLayout;
	private LinearLayout					submenu_layout_row1;
	private LinearLayout					submenu_layout_row2;
	/**
	 * Daily practice target in minutes, as read in showLearningGraph; a stored -1 means no
	 * programme was chosen.
	 */
	public int							practiceMinute;

	/**
	 * Shared image loader and rounded display options. setup assigns them before bindWidget
	 * because the drawer's menu adapter is built with them.
	 */
	public static ImageLoader			imageLoader;
	public static DisplayImageOptions	options;

	public final static int				ACTIVITY_RESULT_TO_HOME			= 1048569;
	private String						accountName;

	private String						fbUserEmail;
	private String						mfbuserID;

	/**
	 * Worker thread for the latest irregular lookup; each submit or row tap assigns a new thread
	 * here.
	 */
	private Thread						mThreadFeedIrregular;
	private DBChatAdapter				mDBChatAdapter;

	private MenuAdapter					menuAdapter;
	private int							mIntroCountNum;
	/**
	 * Worker thread that loads learning data for the graph; updateGraph checks whether it is alive
	 * before starting another.
	 */
	private Thread						mThreadFeedGraph;
	/**
	 * Created on the first graph load, after the learning database has been copied from assets, so
	 * later loads skip the copy.
	 */
	private CMAssetBundle				cmBundle;

	public static boolean	isProVersion;

	/**
	 * Casts the application object; the start-activity helpers, image loader, chat database and
	 * tracker all come from it.
	 */
	public UILApplication getCMApplication() {
		return (UILApplication) getApplication();
	}

	/**
	 * Forwards results to Nammu first so that the callback given in askPermission fires, then
	 * passes them to the platform.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	/**
	 * Permissions the screen needs before setup. onCreate, onResume and onPostCreate each check
	 * the whole set.
	 */
	private String	mPermission[]	= { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE };

	/**
	 * Requests the missing permissions. On grant it runs the setup that onCreate skipped, using
	 * the held bundle; on refusal it toasts the ignored list and closes the screen.
	 */
	public void askPermission() {
		Nammu.init(this.getApplicationContext());
		Nammu.askForPermission(this, mPermission, new PermissionCallback() {
			@Override
			public void permissionGranted() {
				setup(mSaveInstanceState);
			}

			@Override
			public void permissionRefused() {
				// Shown to the user so they can see which permissions blocked startup.
				ArrayList<String> ignoredPermissions = Nammu.getIgnoredPermissions();
				Toast.makeText(DroidslatorActivity.this.getApplicationContext(), "Required Permission are not allowed", Toast.LENGTH_SHORT).show();
				Toast.makeText(DroidslatorActivity.this.getApplicationContext(), ignoredPermissions.toString(), Toast.LENGTH_SHORT).show();

				finish();
			}
		});
	}

	/**
	 * Runs setup at once when every permission is held. Otherwise setup waits for the permission
	 * callback, and the views stay unbound until then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Nammu.hasPermission(this, mPermission)) {
			setup(savedInstanceState);
		} else {
			mSaveInstanceState = savedInstanceState;
			askPermission();
		}
	}

	/**
	 * Builds the screen in a fixed order. mContext is set before bindWidget, whose purchase check
	 * reads it. The image loader and options come before bindWidget, which builds the drawer
	 * adapter with them. bindWidget comes before setWidgetListener and the list hookup, which use
	 * its views, and the drawer adapter exists before the Facebook UI update refreshes it.
	 */
	public void setup(Bundle savedInstanceState) {

		// When the launcher starts this screen while it is not the root of its task, the screen
		// closes at once instead of building a second copy on top of the task.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		mContext = this;

		CMFontConfig.setup(this.getApplicationContext());

		mDBChatAdapter = getCMApplication().getChatDBAdapter();
		// An empty stored address sends the user to the Google account picker below; the chosen
		// address is saved in onActivityResult, so later starts skip the picker.
		accountName = GlobalVariable.getPrefData("KEY_PERMISSION_EMAIL", this);

		// Ask the user to pick a Google account when none is stored yet.
		if (accountName.equals(""))
			startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null), ACCOUNT_NAME_CODE);

		// Resets the interstitial counter for this session before the exit ad is prepared.
		GlobalVariable.mIsInterstitialsShownYet = 0;
		admobUtil = new AdmobUtil();
		admobUtil.showExitAds(this);
		// Clears any notifications this app has posted once the home screen opens.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
		imageLoader = getCMApplication().getImageLoader();
		options = getCMApplication().getImageRoundedOption(R.drawable.facebook_photo, 0);

		bindWidget();

		ContextUtil.CONTEXT = getApplicationContext();

		// Row heights come from dimension resources chosen by orientation and tablet size, so each
		// of the four combinations needs its own pair of dimen entries.
		if (DisplayUtil.isLandscape()) {
			if (DisplayUtil.isTablet(this)) {
				submenu_layout_row1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row_tablet_land_height);
				submenu_layout_row2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row2_tablet_land_height);

			} else {
				submenu_layout_row1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row_land_height);
				submenu_layout_row2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row2_land_height);
			}

		} else {
			if (DisplayUtil.isTablet(this)) {
				submenu_layout_row1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row_tablet_height);
				submenu_layout_row2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row2_tablet_height);

			} else {
				submenu_layout_row1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row_height);
				submenu_layout_row2.getLayoutParams().height = (int) getResources().getDimension(R.dimen.submenu_layout_row2_height);

			}

		}

		// Clears the exit flag that the drawer's exit item sets, so a fresh start isn't closed
		// again by onResume.
		_firstLikeWord = "";
		GlobalVariable.isAppExit = false;

		if (DisplayUtil.isTablet(this)) {
			GlobalVariable.IS_FOR_TABLETS = true;
		}

		// Extra present when the screen is opened from a learning push; onResume acts on it once
		// and then clears it.
		isNewsFromELearning = getIntent().getStringExtra("elearning");
		// Installs the database named by DATABASE_NAME from DATABASE_ZIP, ahead of DictUtil.init.
		CMDownloadFileUtil.install(GlobalVariable.DATABASE_ZIP, GlobalVariable.DATABASE_NAME, mContext);

		setWidgetListener();

		DictUtil.init(DroidslatorActivity.this);

		// Wraps the suggestion adapter so rows fade in; the wrapper is told about its list view
		// before it is set on that view.
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(adapter);
		animAdapter.setAbsListView(word_list);
		word_list.setAdapter(animAdapter);

		// Login FB
		mLoginManager = LoginManager.getInstance();
		// The callback manager receives login results through onActivityResult, so it must exist
		// before any login can start.
		mCallbackManager = CallbackManager.Factory.create();

		// Restores the account state from any saved access token. A token fetches the profile; no
		// token clears the stored profile and chat data.
		updateFacebookButtonUI();

		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				updateFacebookButtonUI();

			}

			@Override
			public void onCancel() {
				// A cancelled or failed login leaves the account logged out and wipes the local
				// chat data.
				setFBNotLogin();
				clearDataChat();
			}

			@Override
			public void onError(FacebookException exception) {

				setFBNotLogin();
				clearDataChat();

				Log.i("IMAGINIST", "" + exception);
				Toast toast = Toast.makeText(getApplicationContext(), "Your login attempt was not successful. Please try again.", Toast.LENGTH_LONG);
				toast.show();

			}
		});

	}

	private void updateFacebookButtonUI() {
		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
		if (enableButtons) {
			getUserProfile(AccessToken.getCurrentAccessToken());
		} else {
			setFBNotLogin();
			clearDataChat();
		}
	}

	/**
	 * Asks the Graph API for id, name and email. On completion it stores them as preferences,
	 * refreshes the drawer's account row and opens the drawer to show it.
	 */
	private void getUserProfile(AccessToken currentAccessToken) {
		GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {

				// The dash placeholders remain when the response object is null, so the drawer
				// still has a value to display.
				String userid = "-", email = "-", name = "-";

				try {
					if (object != null) {
						if (object.getString("id") != null)
							userid = object.getString("id");
						if (object.getString("name") != null)
							name = object.getString("name");
						if (object.getString("email") != null)
							email = object.getString("email");
					}

					// Stored under the same keys that setFBNotLogin empties and that the
					// shared-link and class-button checks read.
					GlobalVariable.setPreData("FB_ID_KEY", userid, mContext);
					GlobalVariable.setPreData("FB_NAME_KEY", name, mContext);
					GlobalVariable.setPreData("FB_EMAIL_KEY", email, mContext);

					menuAdapter.updateAcc();
					menuAdapter.notifyDataSetChanged();

					// Opens the drawer on the new account and drops the keyboard; the current
					// focus can be null, and the inner catch absorbs that.
					drawerLayout.openDrawer(Gravity.LEFT);
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Toggles the account. With a token it asks whether to log out; without one it starts a
	 * read-permission login whose result comes back through the callback manager.
	 */
	public void onClickLogin(View v) {
		if (AccessToken.getCurrentAccessToken() != null) {
			showLogoutAlertDialog();
		} else {
			mLoginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		}
	}

	/**
	 * Empties the stored profile, so the class button and the shared-link handling both see no
	 * login.
	 */
	private void setFBNotLogin() {
		GlobalVariable.setPreData("FB_ID_KEY", "", mContext);
		GlobalVariable.setPreData("FB_NAME_KEY", "", mContext);
		GlobalVariable.setPreData("FB_EMAIL_KEY", "", mContext);
		menuAdapter.updateAcc();
		menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Dismisses any open logout dialog first, so mLogoutDialogAlert holds only one dialog.
	 */
	public void showLogoutAlertDialog() {

		if (mLogoutDialogAlert != null) {
			try {
				mLogoutDialogAlert.dismiss();
				mLogoutDialogAlert = null;
			} catch (Exception e) {
			}
		}

		mLogoutDialogAlert = new Dialog(this, R.style.ThemeDialogCustom);
		mLogoutDialogAlert.setCancelable(true);
		mLogoutDialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLogoutDialogAlert.setContentView(R.layout.dialog_alert);

		LinearLayout idLinearLayoutDialog = (LinearLayout) mLogoutDialogAlert.findViewById(R.id.LinearLayout_dialog);
		TextView headerTextView = (TextView) mLogoutDialogAlert.findViewById(R.id.headerTextView);
		TextView deteilTextView = (TextView) mLogoutDialogAlert.findViewById(R.id.deteilTextView);
		Button cancelBtn = (Button) mLogoutDialogAlert.findViewById(R.id.cancel_button);
		Button okBtn = (Button) mLogoutDialogAlert.findViewById(R.id.ok_button);

		headerTextView.setVisibility(View.GONE);

		deteilTextView.setText(getString(R.string.logout_alert_txt_head));
		cancelBtn.setText(getString(R.string.logout_alert_btn_cancel));
		okBtn.setText(getString(R.string.logout_alert_btn_yes));

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogoutDialogAlert.dismiss();
			}
		});

		// Confirming logs out, clears the stored profile and deletes local chat data in the
		// background.
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoginManager.logOut();
				setFBNotLogin();
				clearDataChat();

				mLogoutDialogAlert.dismiss();
			}
		});

		mLogoutDialogAlert.show();
	}

	/**
	 * Handles intents delivered to the running screen, such as shared text, links or images.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the held intent lets later getIntent calls, such as the sender lookup below
		// and the quick-translation read in the menu setup, see the new extras.
		setIntent(intent);

		Intent localIntent = getIntent();

		if (localIntent != null) {
			Bundle extras = localIntent.getExtras();
			if (extras != null) {
				Uri streamUri = (Uri) extras.get("android.intent.extra.STREAM");
				String text = extras.getString("android.intent.extra.TEXT");
				if (text != null || streamUri != null) {

					String mFBUserId = GlobalVariable.getPrefData("FB_ID_KEY", mContext);
					// Shared images or valid web links go to the chat screen only when a Facebook
					// id is stored. Anything else is placed in the search box as plain text.
					if ((streamUri != null || URLUtil.isValidUrl(text)) && !mFBUserId.equals("")) {

						// to clipboard.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(text);
						} else {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("Youtube link", text);
							clipboard.setPrimaryClip(clip);
						}

						// Send link and image to the chat.
						Intent returnIntent = new Intent(mContext, ChatMainActivity.class);
						returnIntent.putExtra(Intent.EXTRA_TEXT, text);
						returnIntent.putExtra(Intent.EXTRA_STREAM, streamUri);

						getCMApplication().startActivtyForResultWithHideKeyboardFirst(returnIntent, this, 700, 0);

					} else {
						// Puts the shared text into the search box without submitting it.
						searchView.setQuery(text, false);
					}
				}

				// The sender extra decides the back-button behaviour in onBackPressed.
				senderApp = localIntent.getStringExtra("sender");
				// The sender's name is shown when a sister app gives it (a toast without text throws).
				if (senderApp != null) Toast.makeText(getApplicationContext(), senderApp, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a readable device name. For maker acme and model acme X1, the model already starts
	 * with the maker, so the result is Acme X1. For model X1 alone, the capitalised maker is
	 * prefixed, also giving Acme X1.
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
	 * Upper-cases only the first character and returns an empty string for null or empty input. A
	 * word that already starts with a capital is returned unchanged.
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
	 * Records the screen width and OS release, clears notifications and resets the exit flag; in
	 * this class it runs after an account is picked.
	 */
	public void checkBB10() {

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();

		// determine our screen width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		GlobalVariable.screen_width = dm.widthPixels;

		// remember the OS version
		client_os = "" + android.os.Build.VERSION.RELEASE;

		GlobalVariable.isAppExit = false;
	}

	/**
	 * Posts vocabulary statistics on a background thread. Then, unless the BB flag is set, it
	 * builds the database-update dialog back on the UI thread, since views may only be touched
	 * there.
	 */
	public void initDict() {

		Thread t = new Thread() {

			@Override
			public void run() {
				try {

					HttpUtil.postVocabStat(DroidslatorActivity.this);

					if (!GlobalVariable.BB_FLAG) {
						Log.i("ice", "11111111111");
						String lastUpdateDB = GlobalVariable.getPrefData("LAST_UPDATE_DATABASE_VERSION", getApplicationContext());
						DroidslatorActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (!lastUpdateDB.equals(GlobalVariable.DATABASE_VERSION_IN_SERVER) && GlobalVariable.DATABASE_VERSION_IN_SERVER.equals("0")) {

									final Dialog dialogAlert = new Dialog(DroidslatorActivity.this, R.style.ThemeDialogCustom);
									dialogAlert.setCancelable(true);
									dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialogAlert.setContentView(R.layout.dialog_update_database);

									TextView headerTextView = (TextView) dialogAlert.findViewById(R.id.headerTextView);
									Button updateBtn = (Button) dialogAlert.findViewById(R.id.updateBtn);
									Button cancelBtn = (Button) dialogAlert.findViewById(R.id.cancelBtn);
									LinearLayout checkBox = (LinearLayout) dialogAlert.findViewById(R.id.checkBox);
									final ImageView checkBox_confirm = (ImageView) dialogAlert.findViewById(R.id.checkBox_confirm);
									// The confirm box starts tagged as checked; in the toggle
									// below, a null tag stands for unchecked.
									checkBox.setTag("check");

									headerTextView.setText(String.format("Vocabulary Update V. %s.9", GlobalVariable.DATABASE_VERSION_IN_SERVER));

									updateBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

											dialogAlert.dismiss();

											// Compares revisions as integers. With server 12 and
											// local 10, the add-database screen opens with the
											// local revision; with local 12 or higher, only a
											// toast appears.
											String curDictDBVer = DBImportCSVAdapter.getCurrentDictDBRevision();

											int NewVer = Integer.valueOf(GlobalVariable.DATABASE_VERSION_IN_SERVER);
											int CurVer = Integer.valueOf(curDictDBVer);

											// Saved before the comparison, so either branch
											// records this server version as handled.
											GlobalVariable.setPreData("LAST_UPDATE_DATABASE_VERSION", GlobalVariable.DATABASE_VERSION_IN_SERVER, getApplicationContext());

											if (CurVer >= NewVer) {
												Toast.makeText(getApplicationContext(), "Your database is already up to date", Toast.LENGTH_LONG).show();
											} else {
												Intent it = new Intent(getApplicationContext(), AddDatabaseActivity.class);
												it.putExtra("curDictDBVer", curDictDBVer);
												startActivity(it);

											}
										}
									});

									cancelBtn.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											dialogAlert.dismiss();
										}
									});

									// Ticking stores the server version as handled; unticking
									// stores an empty value in its place.
									checkBox.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (v.getTag() == null) {
												checkBox_confirm.setImageResource(R.drawable.check_box);
												v.setTag("check");
												GlobalVariable.setPreData("LAST_UPDATE_DATABASE_VERSION", GlobalVariable.DATABASE_VERSION_IN_SERVER, getApplicationContext());
											} else {
												checkBox_confirm.setImageResource(R.drawable.check_box_default);
												v.setTag(null);
												GlobalVariable.setPreData("LAST_UPDATE_DATABASE_VERSION", "", getApplicationContext());
											}
										}
									});
								}
							}
						});
					}

				} catch (Exception e) {
				}
			}
		};
		t.start();
	}

	/**
	 * Inflates the menu and starts the quick translation service. It then builds the search view,
	 * tunes its inner text field and attaches the query listener that drives suggestions and
	 * lookups.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.options_menu, menu);
		startService(new Intent(getApplicationContext(), CMQuickTranslationService.class));

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// Assumes current activity is the searchable activity
		menu.findItem(R.id.search).expandActionView();

		// Stored in the static field so the adapter and isSearchWWW read the live query.
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconified(false);

		try {

			// Finds the platform's inner text field by its resource name. If any step in this try
			// block throws, the 200 ms quick-translation fill posted further down is skipped along
			// with it.
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			searchEditText = (EditText) searchView.findViewById(id);
			searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
			}, 50);

			// To change cursor color - START
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes"); //$NON-NLS-1$
			// Reflection on a private TextView field; where the field is absent, the exception
			// lands in the catch below.
			f.setAccessible(true);
			f.set(searchEditText, R.drawable.search_cursor);
			// To change cursor color - END

			mGeneralHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// After 200 ms, this consumes the quick_translation extra once. The extra is
					// removed before the box is filled, so a later menu build doesn't fill it
					// again.
					searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

					Intent localIntent = getIntent();

					if (localIntent != null) {
						String quickTranslation = localIntent.getStringExtra("quick_translation");
						if (quickTranslation != null) {
							getIntent().removeExtra("quick_translation");
							searchEditText.setText(quickTranslation);
						}
					}
				}
			}, 200);

		} catch (Exception e) {
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			SearchManager searchManagerHoneyComb = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			searchView.setSearchableInfo(searchManagerHoneyComb.getSearchableInfo(getComponentName()));
			searchView.setOnQueryTextListener(new OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {

					// While offline, a submit only shows a toast and no lookup starts.
					if (VoiceTranslator.isOnline(mContext) == false) {
						CustomToast.makeText(DroidslatorActivity.this, "Please connect your internet connection before translation", "3");
					} else {

						mThreadFeedIrregular = new Thread(new Runnable() {

							@Override
							public void run() {
								try {

									// Takes the headword before the first colon of the top
									// suggestion; for the entry run : to move fast, the headword
									// is run.
									if (GlobalVariable.likeWordsList.size() > 0) {
										_firstLikeWord = GlobalVariable.likeWordsList.get(0).split(":")[0];
										_firstLikeWord = _firstLikeWord.trim();
									}

									final String _words = searchView.getQuery().toString().trim();

									// The irregular lookup runs on this worker thread; the screen
									// change waits until the handler posts back to the UI thread.
									mDBIrregular.open(DroidslatorActivity.this);
									mDBIrregular.searchIrregular(_words, mContext);
									mDBIrregular.close();

									mGeneralHandler.post(new Runnable() {

										@Override
										public void run() {

											// A query containing a space goes to the sentence
											// translator. A single word equal to the top headword,
											// ignoring case, opens its dictionary detail, and any
											// other word opens the web meaning page. For the query
											// Run with top entry run : ..., the second branch
											// fires.
											if (_words.contains(" ")) {
												Intent in = new Intent(mContext, TranslatorActivity.class);
												in.putExtra("translated_output", _words);
												getCMApplication().startActivtyWithHideKeyboardFirst(in, DroidslatorActivity.this, 50);

											} else {
												if (!(_words.equals("")) && _words.equalsIgnoreCase(_firstLikeWord)) {

													// The exact-hit path repeats the irregular lookup on
													// a fresh thread, then opens the detail for the
													// first suggestion at index 0.
													mThreadFeedIrregular = new Thread(new Runnable() {

														@Override
														public void run() {
															try {

																mDBIrregular.open(DroidslatorActivity.this);
																mDBIrregular.searchIrregular(_words, mContext);
																mDBIrregular.close();

																mGeneralHandler.post(new Runnable() {

																	@Override
																	public void run() {

																		Intent in = new Intent(mContext, MeaningDetailActivity.class);
																		in.putExtra("translated_output", _words);
																		in.putExtra("words", GlobalVariable.likeWordsList.get(0));
																		in.putExtra("index", 0);
																		in.putExtra("from", "dict");
																		in.putExtra("scrollIndex", String.valueOf(0));
																		getCMApplication().startActivtyWithHideKeyboardFirst(in, DroidslatorActivity.this, 50);
																	}
																});
															} catch (Exception ex) {
																ex.printStackTrace();
															}
														}
													});
													mThreadFeedIrregular.start();

												} else {
													Intent in = new Intent(mContext, MeaningDetailWebActivity.class);
													in.putExtra("words", _words);
													getCMApplication().startActivtyWithHideKeyboardFirst(in, DroidslatorActivity.this, 50);
												}
											}
										}
									});

								} catch (Exception ex) {
								}
							}
						});
						mThreadFeedIrregular.start();

					}

					// Returning false leaves the search view free to carry out its own default
					// submit handling as well.
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {

					// The banner shows only while the trimmed text is empty.
					if (newText.toString().trim().length() > 0) {
						bannerCMO.setVisibility(View.GONE);
					} else {
						bannerCMO.setVisibility(View.VISIBLE);
					}

					// Clears and refills the shared list in place. The adapter holds a reference
					// to this same list object, so assigning a new list here would leave the
					// adapter reading the old one.
					GlobalVariable.likeWordsList.clear();
					DictHandler.listSimilar(newText.trim(), GlobalVariable.likeWordsList);
					adapter.notifyDataSetChanged();
					return false;
				}
			});
		}

		// Enable automatic activity tracking.
		((UILApplication) getApplication()).getTracker(
				UILApplication.TrackerName.APP_TRACKER).enableAutoActivityTracking(true);

		return true;
	}

	/**
	 * Closes the dictionary database that the graph loads open.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		DictHandler.closeDatabase();
	}

	/**
	 * Selects the whole query so the next keystroke replaces it.
	 */
	public void setSelectionForSearchBar() {
		if (searchEditText != null) {
			searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			searchEditText.setSelection(0, searchEditText.getText().toString().length());
		}
	}

	/**
	 * Everything here uses views bound in setup, so it runs only once the permissions are held.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (Nammu.hasPermission(this, mPermission)) {
			setSelectionForSearchBar();

			// A pending login request opens the drawer once, and the flag is reset so the drawer
			// doesn't open again.
			if (GlobalVariable.isLoginRequested) {
				GlobalVariable.isLoginRequested = false;
				drawerLayout.openDrawer(Gravity.LEFT);
			}

			updateNotificationIcons();

			// Set by the drawer's exit item; finishing here closes this screen when it comes back
			// to the front.
			if (GlobalVariable.isAppExit) {
				finish();
			}

			updateGraph();

			if (GlobalVariable.likeWordsList.size() > 0) {
				bannerCMO.setVisibility(View.GONE);
			}

			try {
				// Show keyboard at app start.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				// elearning จะเป็นตอนเปิดมาจาก push notification elearning
				if (isNewsFromELearning != null && isNewsFromELearning.length() > 1) {

					// A quote push opens the quotes screen and any other learning push opens the
					// learning screen. The extra is cleared first, so returning here doesn't
					// reopen it.
					if (isNewsFromELearning.toLowerCase().contains("quote")) {
						isNewsFromELearning = null;
						Intent intent = new Intent(getApplicationContext(), QuotesActivity.class);
						startActivity(intent);
					} else {
						isNewsFromELearning = null;
						Intent intent = new Intent(getApplicationContext(), LearningActivity.class);
						getCMApplication().startActivtyWithHideKeyboardFirst(intent, this, 50);
					}

				}
			} catch (Exception e) {
			}

			// Shows the copy-to-translate guide once: a stored count below 1 schedules it 500 ms
			// later, and the count is then raised and saved.
			mIntroCountNum = GlobalVariable.getPrefInt(GlobalVariable.INTRO_COUNT, 0, getApplicationContext());
			if (mIntroCountNum < 1) {
				mGeneralHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						Intent intent = new Intent(mContext, GuidelineActivity.class);
						// The static model and title are set before the start call, so they are in
						// place when the guide opens.
						GuidelineActivity.mWizardModel = new GuidelineModel_CTT(getApplicationContext());
						GuidelineActivity.title = "New Feature- Copy to Translate";
						getCMApplication().startActivtyWithHideKeyboardFirst(intent, DroidslatorActivity.this, 0);
						mIntroCountNum++;
						GlobalVariable.setPreInt(GlobalVariable.INTRO_COUNT, mIntroCountNum, getApplicationContext());

					}
				}, 500);

			}

		}
	}

	/**
	 * Loads learning data off the UI thread and posts the drawing back. If the previous load
	 * thread is still alive, this call interrupts it, clears the field and returns without
	 * starting another.
	 */
	private void updateGraph() {

		if (mThreadFeedGraph != null && mThreadFeedGraph.isAlive()) {
			mThreadFeedGraph.interrupt();
			mThreadFeedGraph = null;
		} else {

			mThreadFeedGraph = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Copying the learning database and initialising its adapter happen only
						// on the first load.
						if (cmBundle == null) {
							cmBundle = new CMAssetBundle();
							cmBundle.copyAssetFile(GlobalVariable.DB_PATH, "learning_data.db", GlobalVariable.DB_LEARNING_DATA, false, mContext);
							LearningDataAdapter.init(GlobalVariable.DB_LEARNING_DATA, DroidslatorActivity.this);
						}
						DictHandler.openDatabase();

						mGeneralHandler.post(new Runnable() {

							@Override
							public void run() {
								showLearningGraph();
							}
						});

					} catch (Exception e) {
						CMLog.log("lanvenix", e.getMessage());
					}
				}
			});
			mThreadFeedGraph.start();
		}

	}

	/**
	 * Shows or hides the two badges according to preference flags for new learning posts and new
	 * quotes.
	 */
	private void updateNotificationIcons() {
		ImageView elearningImageView = (ImageView) findViewById(R.id.elearning_notification_icon);
		// Check for new Elearning(post) is sent to the device. Yes, make show
		// the icon and No, hide the icon.
		boolean is_new_elearning = GlobalVariable.getPrefBoolean("IS_THERE_NEW_ELEARNING", this);
		if (is_new_elearning) {
			elearningImageView.setVisibility(View.VISIBLE);
		} else {
			elearningImageView.setVisibility(View.GONE);
		}

		ImageView quotestImageView = (ImageView) findViewById(R.id.quotes_notification_icon);
		boolean IS_THERE_NEW_QUOTES = GlobalVariable.getPrefBoolean("IS_THERE_NEW_QUOTES", this);
		if (IS_THERE_NEW_QUOTES) {
			quotestImageView.setVisibility(View.VISIBLE);
		} else {
			quotestImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The callback manager gets every result first so a Facebook login can finish; voice and
	 * account results are then handled by request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		mCallbackManager.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			// Fill voiceWordArray with the String values the recognition
			// engine thought it heard
			voiceWordArray = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The recognizer lists its candidates best first; only the first fills the search box.
			searchView.setQuery(voiceWordArray.get(0), false);
		}

		if (requestCode == ACCOUNT_NAME_CODE && resultCode == RESULT_OK) {

			// Saving the picked address keeps setup from showing the picker on the next start; the
			// screen metrics and dictionary checks then run.
			accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			GlobalVariable.setPreData("KEY_PERMISSION_EMAIL", accountName, getApplicationContext());
			checkBB10();
			initDict();
		}

	}

	/**
	 * Sets the programme panel and percentage dial, then rebuilds the line graph inside graphLine.
	 * Paid users get four score series; others get a flat placeholder line.
	 */
	private void showLearningGraph() {

		try {
			if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
				// Zero from the expiry check means the programme has run out.
				long point = GlobalVariable.getProgrammeHasExpired(mContext);

				if (point == 0) {
					// expire
					showProgrammeLayout.setVisibility(View.INVISIBLE);
					noProgrammeLayout.setVisibility(View.INVISIBLE);
					expireProgrammeLayout.setVisibility(View.VISIBLE);
					percentTextView.setText("0");
					graphPercent.setImageResource(R.drawable.percent_chart_0);
				} else {
					// A stored -1 means the user chose no programme.
					practiceMinute = GlobalVariable.getPrefInt("KEY_PRACTICE", 30, mContext);

					if (practiceMinute == -1) {
						showProgrammeLayout.setVisibility(View.INVISIBLE);
						noProgrammeLayout.setVisibility(View.VISIBLE);
						expireProgrammeLayout.setVisibility(View.INVISIBLE);
						percentTextView.setText("0");
						graphPercent.setImageResource(R.drawable.percent_chart_0);

					} else {

						showProgrammeLayout.setVisibility(View.VISIBLE);
						noProgrammeLayout.setVisibility(View.INVISIBLE);
						expireProgrammeLayout.setVisibility(View.INVISIBLE);

						// default
						practiceMinute = GlobalVariable.getPrefInt("KEY_PRACTICE", 0, mContext);
						if (practiceMinute == 0) {
							GlobalVariable.setPreInt("KEY_PRACTICE", 30, mContext);
							practiceMinute = 30;
						}

						// Converts minutes to hours: 30 gives 0.5 and the half-hour label, and 120
						// gives 2 and 2 hr/day.
						float mod = practiceMinute / 60f;
						if (mod == 0.5) {
							programmeTextView.setText("0.5 hr/day");
						} else {
							programmeTextView.setText(String.valueOf((int) mod) + " hr/day");
						}

						int percent = LearningDataAdapter.queryPracticeToday(practiceMinute, this); // ดึงข้อมูลการเรียนสถิติจากฐานข้อมูล
						// Today's practice as a share of the target picks one of ten dial images
						// by the first threshold it reaches. For example, 50 reaches 48 and shows
						// percent_chart_4, while anything below 2 shows the empty dial.
						DictUtil.runNumberEffect(percentTextView, percent);

						if (percent >= 98) {
							graphPercent.setImageResource(R.drawable.percent_chart_8);
						} else if (percent >= 86) {
							graphPercent.setImageResource(R.drawable.percent_chart_7);
						} else if (percent >= 73) {
							graphPercent.setImageResource(R.drawable.percent_chart_6);
						} else if (percent >= 61) {
							graphPercent.setImageResource(R.drawable.percent_chart_5);
						} else if (percent >= 48) {
							graphPercent.setImageResource(R.drawable.percent_chart_4);
						} else if (percent >= 35) {
							graphPercent.setImageResource(R.drawable.percent_chart_3);
						} else if (percent >= 23) {
							graphPercent.setImageResource(R.drawable.percent_chart_2);
						} else if (percent >= 11) {
							graphPercent.setImageResource(R.drawable.percent_chart_1);
						} else if (percent >= 2) {
							graphPercent.setImageResource(R.drawable.percent_chart_0_2);
						} else {
							graphPercent.setImageResource(R.drawable.percent_chart_0);
						}

					}
				}

			} else {
				// purchase not ACTIVE
				showProgrammeLayout.setVisibility(View.INVISIBLE);
				noProgrammeLayout.setVisibility(View.VISIBLE);
				expireProgrammeLayout.setVisibility(View.INVISIBLE);
				percentTextView.setText("0");
				graphPercent.setImageResource(R.drawable.percent_chart_0);

			}

			LineGraphView graphView = new LineGraphView(this // context
					, ""); // heading

			graphView.getGraphViewStyle().setGridColor(Color.parseColor("#ff608986"));
			graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.parseColor("#ff608986"));
			graphView.getGraphViewStyle().setVerticalLabelsColor(Color.parseColor("#ff608986"));
			graphView.setBackgroundColor(Color.parseColor("#00000000"));
			graphView.setDrawBackground(true);
			graphView.setManualMinY(true);
			graphView.setManualYMinBound(0d);

			graphView.setManualMaxY(true);

			// Builds six day labels ending today. The calendar starts five days back and advances
			// one day per label, and the last label is the word Today instead of a date; on a
			// Friday, the first label falls on the Sunday before.
			DateFormat dateFormat = new SimpleDateFormat("MMM dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DAY_OF_YEAR, -5);
			String labels[] = new String[6];
			String now = dateFormat.format(cal.getTime());
			labels[0] = now;
			cal.add(Calendar.DAY_OF_YEAR, 1);
			now = dateFormat.format(cal.getTime());
			labels[1] = now;
			cal.add(Calendar.DAY_OF_YEAR, 1);
			now = dateFormat.format(cal.getTime());
			labels[2] = now;
			cal.add(Calendar.DAY_OF_YEAR, 1);
			now = dateFormat.format(cal.getTime());
			labels[3] = now;
			cal.add(Calendar.DAY_OF_YEAR, 1);
			now = dateFormat.format(cal.getTime());
			labels[4] = now;
			now = "Today";
			labels[5] = now;

			graphView.setHorizontalLabels(labels);

			graphView.setScrollable(true);
			graphView.setScalable(true);

			// Label text is 7 dp, or 12 dp on tablets, converted to pixels for this display.
			float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
			graphView.getGraphViewStyle().setVerticalLabelsWidth((int) getResources().getDimension(R.dimen.graph_learning_VerticalLabelsWidth));

			if (GlobalVariable.IS_FOR_TABLETS == true) {
				pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				graphView.getGraphViewStyle().setVerticalLabelsWidth((int) getResources().getDimension(R.dimen.graph_learning_VerticalLabelsWidthTablet));
			}

			graphView.getGraphViewStyle().setTextSize(pixel);
			graphView.getGraphViewStyle().setNumHorizontalLabels(6);
			graphView.getGraphViewStyle().setNumVerticalLabels(4);

			if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {

				// Zeroed before the four score queries; the value read after them sets the top of
				// the graph.
				LearningDataAdapter.YMaxBound = 0;

				ArrayList<GraphViewData> myGraphViewData = LearningDataAdapter.queryPracticeGraphScore("PRACTICE_LISTEN"); // ดึงข้อมูลการเรียนสถิติจากฐานข้อมูล
				GraphViewData[] listGraphViewData = myGraphViewData.toArray(new GraphViewData[myGraphViewData.size()]); // convert ArrayList เป็น array
				GraphViewSeriesStyle listenGraphViewSeriesStyle = new GraphViewSeriesStyle();
				listenGraphViewSeriesStyle.color = Color.parseColor("#ff00b8cd");
				listenGraphViewSeriesStyle.thickness = (int) getResources().getDimension(R.dimen.droidslator_graph_thickness);
				GraphViewSeries listenGraphViewSeries = new GraphViewSeries("", listenGraphViewSeriesStyle, listGraphViewData);

				ArrayList<GraphViewData> mReadingScore = LearningDataAdapter.queryPracticeGraphScore("PRACTICE_READ"); // ดึงข้อมูลการเรียนสถิติจากฐานข้อมูล
				GraphViewData[] readingGraphViewData = mReadingScore.toArray(new GraphViewData[mReadingScore.size()]); // convert ArrayList เป็น array
				GraphViewSeriesStyle readingGraphViewSeriesStyle = new GraphViewSeriesStyle();
				readingGraphViewSeriesStyle.color = Color.parseColor("#ffffc900");
				readingGraphViewSeriesStyle.thickness = (int) getResources().getDimension(R.dimen.droidslator_graph_thickness);
				GraphViewSeries readingGraphViewSeries = new GraphViewSeries(
						"", readingGraphViewSeriesStyle, readingGraphViewData);

				ArrayList<GraphViewData> vocabularyScore = LearningDataAdapter.queryPracticeGraphScore("PRACTICE_VOCAB"); // ดึงข้อมูลการเรียนสถิติจากฐานข้อมูล
				GraphViewData[] vocabularyGraphViewData = vocabularyScore.toArray(new GraphViewData[vocabularyScore.size()]); // convert ArrayList เป็น array
				GraphViewSeriesStyle vocabularyGraphViewSeriesStyle = new GraphViewSeriesStyle();
				vocabularyGraphViewSeriesStyle.color = Color.parseColor("#ffff4b4c");
				vocabularyGraphViewSeriesStyle.thickness = (int) getResources().getDimension(R.dimen.droidslator_graph_thickness);
				GraphViewSeries vocabularyGraphViewSeries = new GraphViewSeries("", vocabularyGraphViewSeriesStyle, vocabularyGraphViewData);

				ArrayList<GraphViewData> conversationScore = LearningDataAdapter.queryPracticeGraphScore("PRACTICE_CONVERSATION"); // ดึงข้อมูลการเรียนสถิติจากฐานข้อมูล
				GraphViewData[] conversationGraphViewData = conversationScore.toArray(new GraphViewData[conversationScore.size()]); // convert ArrayList เป็น array
				GraphViewSeriesStyle conversationGraphViewSeriesStyle = new GraphViewSeriesStyle();
				conversationGraphViewSeriesStyle.color = Color.parseColor("#ffcb84bb");
				conversationGraphViewSeriesStyle.thickness = (int) getResources().getDimension(R.dimen.droidslator_graph_thickness);
				GraphViewSeries conversationGraphViewSeries = new GraphViewSeries(
						"", conversationGraphViewSeriesStyle, conversationGraphViewData);

				// Rounds the top of the Y axis up to a multiple of 30. A maximum of 47 gives
				// ceil(1.57) = 2 and a top of 60; with a zero maximum, the top stays at 30.
				if (LearningDataAdapter.YMaxBound != 0) {
					int top = (int) Math.ceil(LearningDataAdapter.YMaxBound / 30d) * 30;
					graphView.setManualYMaxBound(top);
				} else {
					graphView.setManualYMaxBound(30);
				}

				graphView.addSeries(listenGraphViewSeries); // data
				graphView.addSeries(readingGraphViewSeries);
				graphView.addSeries(vocabularyGraphViewSeries);
				graphView.addSeries(conversationGraphViewSeries);
				howtoImage.setVisibility(View.GONE);

			} else {

				// purchase not ACTIVE

				GraphViewData lisGraphViewData1 = new GraphViewData(1, 0);
				GraphViewData lisGraphViewData2 = new GraphViewData(2, 0);
				GraphViewData lisGraphViewData3 = new GraphViewData(3, 0);
				GraphViewData lisGraphViewData4 = new GraphViewData(4, 0);
				GraphViewData lisGraphViewData5 = new GraphViewData(5, 0);
				GraphViewData lisGraphViewData6 = new GraphViewData(6, 0);
				// Six zero points at x 1 to 6 draw a flat line across the six day labels for users
				// without the paid programme.
				ArrayList<GraphViewData> listGraphViewDataList = new ArrayList<GraphViewData>();
				listGraphViewDataList.add(lisGraphViewData1);
				listGraphViewDataList.add(lisGraphViewData2);
				listGraphViewDataList.add(lisGraphViewData3);
				listGraphViewDataList.add(lisGraphViewData4);
				listGraphViewDataList.add(lisGraphViewData5);
				listGraphViewDataList.add(lisGraphViewData6);

				GraphViewData[] listGraphViewData = listGraphViewDataList.toArray(new GraphViewData[listGraphViewDataList.size()]); // convert ArrayList เป็น array
				GraphViewSeriesStyle conversationGraphViewSeriesStyle = new GraphViewSeriesStyle();
				conversationGraphViewSeriesStyle.color = Color.parseColor("#ffcb84bb");
				conversationGraphViewSeriesStyle.thickness = (int) getResources().getDimension(R.dimen.droidslator_graph_thickness);
				GraphViewSeries conversationGraphViewSeries = new GraphViewSeries("", conversationGraphViewSeriesStyle, listGraphViewData);

				graphView.setManualYMaxBound(30);
				graphView.addSeries(conversationGraphViewSeries);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			graphView.setLayoutParams(params);

			// Removes the previous graph so repeated updates don't stack views.
			graphLine.removeAllViews();
			graphLine.addView(graphView);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Creates the voice cache folder, inflates the layout, looks up the views and sets up the
	 * drawer. It ends by creating a fresh shared suggestion list and the adapter that keeps a
	 * reference to it.
	 */
	private void bindWidget() {
		File voiceTempDir = new File(GlobalVariable.VOICE_PATH);
		if (!voiceTempDir.exists()) {
			voiceTempDir.mkdirs();
		}

		setContentView(R.layout.activity_droidslator_nexus);

		menuAdapter = new MenuAdapter(this, imageLoader, options);

		submenu_layout_row1 = (LinearLayout) findViewById(R.id.submenu_layout);
		submenu_layout_row2 = (LinearLayout) findViewById(R.id.submenu_layout_row2);

		mAppVerTextView = (TextView) findViewById(R.id.appversionTextView);
		upgrade_textview_layout = (ImageView) findViewById(R.id.upgrade_textview);
		pro_icon_imageview = (ImageView) findViewById(R.id.proicon_imageview);

		// Show the app version.
		try {
			mAppVerTextView.setText("Ver." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		bottom_lines_sticker_iBookmark_btn = (ImageView) findViewById(R.id.bottom_start_iBookmark_image);
		bottom_start_iBookmark_btn = (ImageView) findViewById(R.id.bottom_start_iBookmark_btn);

		menu_translate_btn = (ImageView) findViewById(R.id.menu_translate_btn);
		menu_example_btn = (ImageView) findViewById(R.id.menu_example_btn);
		menu_toeic_btn = (ImageView) findViewById(R.id.menu_toeic_btn);
		menu_phrase_btn = (ImageView) findViewById(R.id.menu_phrase_btn);
		menu_article_btn = (ImageView) findViewById(R.id.menu_article_btn);
		menu_bookmark_btn = (ImageView) findViewById(R.id.menu_bookmark_btn);
		menu_quote_btn = (ImageView) findViewById(R.id.menu_quote_btn);

		word_list = (ListView) findViewById(R.id.word_list);

		bannerCMO = (RelativeLayout) findViewById(R.id.bannerCMO);

		readingView = findViewById(R.id.learningGraphLegend);
		vocabularyView = findViewById(R.id.vocabularyView);
		conversationView = findViewById(R.id.conversationView);
		listeningTextView = (TextView) findViewById(R.id.listeningTextView);
		readingTextView = (TextView) findViewById(R.id.readingTextView);
		vocabularyTextView = (TextView) findViewById(R.id.vocabularyTextView);
		conversationTextView = (TextView) findViewById(R.id.conversationTextView);

		// Check if it is Nokia device, Change the position of upgrade page
		if (getDeviceName().contains("Nokia")) {
			// On devices whose reported name contains the string checked here, the upgrade badge
			// is aligned to the parent's right edge.
			upgradeLayout = (FrameLayout) findViewById(R.id.upgrade_textview_layout);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) upgradeLayout.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			upgradeLayout.setLayoutParams(params);
		}

		graphLevel = (FrameLayout) findViewById(R.id.graph_level);
		graphLayout = (RelativeLayout) findViewById(R.id.graph_layout);

		// A transparent view laid over the graph area hides the keyboard on any touch. Returning
		// false leaves the touch unconsumed, so the graph layout's click handler still runs.
		View emptyView = new View(this);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		graphLayout.addView(emptyView);
		emptyView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		graphLegend = (LinearLayout) findViewById(R.id.learningGraphLegend);
		graphPercent = (ImageView) findViewById(R.id.graph_percent);
		percentTextView = (TextView) findViewById(R.id.percentTextView);
		percentLine = (ImageView) findViewById(R.id.percent_line);
		showProgrammeLayout = (LinearLayout) findViewById(R.id.showProgrammeLayout);
		noProgrammeLayout = (LinearLayout) findViewById(R.id.noProgrammeLayout);
		expireProgrammeLayout = (LinearLayout) findViewById(R.id.expireProgrammeLayout);
		programmeTextView = (TextView) findViewById(R.id.hrTextView);
		graphLine = (LinearLayout) findViewById(R.id.learningGraphView);
		howtoImage = (ImageView) findViewById(R.id.howtoImageView);
		howtoImage.setVisibility(View.GONE);

		// The percentage marker blinks continuously.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.blink);
		percentLine.startAnimation(anim);

		// Paid users see the pro icon instead of the upgrade badge. The check reads mContext, so
		// setup must assign it before calling this method.
		if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
			upgrade_textview_layout.setVisibility(View.GONE);
			pro_icon_imageview.setVisibility(View.VISIBLE);
		}

		// ///////////////////////////////////////////

		drawerListView = (ListView) findViewById(R.id.left_drawer);
		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(menuAdapter);
		animAdapter.setAbsListView(drawerListView);
		drawerListView.setAdapter(animAdapter);

		// this is the main drawer that will be pulled out
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerListView.setOnItemClickListener(new DrawerItemClickListener());

		actionBarDrawerToggle = new ActionBarDrawerToggle(DroidslatorActivity.this, // host Activity
				drawerLayout, // DrawerLayout object
				R.drawable.ic_drawer, // nav drawer image to replace 'Up' caret
				R.string.drawer_open, // "open drawer" description for accessibility
				R.string.drawer_close // "close drawer" description for accessibility
		) {

			@Override
			public void onDrawerOpened(View drawerView) {

				super.onDrawerOpened(drawerView);
			}
		}; // ActionBarDrawerToggle

		// redirect events from the drawer layout to the actionBarDrawerToggle for proper icon drawing and indicator drawing
		drawerLayout.setDrawerListener(actionBarDrawerToggle);

		// make the home icon clickable so the user can pull out the drawer
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// ///////////////////////////////////////////

		GlobalVariable.likeWordsList = new ArrayList<String>();
		// The new shared list is assigned before the adapter is constructed, because the adapter
		// keeps whichever list object it sees at construction.
		adapter = new EfficientAdapter(this);

	}

	/**
	 * Syncs the drawer icon only when setup has run, since the toggle is created there.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (Nammu.hasPermission(this, mPermission)) {
			actionBarDrawerToggle.syncState();
		}

	}

	/**
	 * Opens the store page of the package named here, falling back to the web store when no market
	 * app handles the link.
	 */
	public void onClickCopytoTransBanner(View view) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvenix.android.copytotranslate")));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lanvenix.android.copytotranslate")));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Looks up installed speech recognizers; the voice items act only when at least one
		// exists.
		List<ResolveInfo> activities = null;
		try {
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			activities = pm.queryIntentActivities(intent, 0);
		} catch (Exception e) {
		}
		try {
			switch (item.getItemId()) {
				case R.id.action_voice_search_bookmark:
					Intent bookmarkIntent = new Intent(getApplicationContext(), BookmarkActivity.class);
					bookmarkIntent.putExtra("target", "mybookmark");
					getCMApplication().startActivtyWithHideKeyboardFirst(bookmarkIntent, this, 50);

					break;
				case R.id.action_voice_search_history:
					Intent historyIntent = new Intent(getApplicationContext(), HistoryActivity.class);
					getCMApplication().startActivtyWithHideKeyboardFirst(historyIntent, this, 50);

					break;
				case R.id.action_voice_contact_developer:
					Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
					feedbackIntent.putExtra("email", accountName);
					startActivity(feedbackIntent);
					return true;
				case R.id.action_voice_search_copy:
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("search edittext", searchEditText.getText());
					clipboard.setPrimaryClip(clip);

					return true;
				case R.id.action_voice_search_th:

					// Thai voice search is limited to paid users; others are sent to the upgrade
					// screen.
					if (activities.size() != 0) {

						if (GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
							// The user has pro-version
							startVoiceRecognitionActivity("th_TH"); // thai

						} else {
							Intent buyProPage = new Intent(getApplicationContext(), UpgradeActivity.class);
							startActivity(buyProPage);
						}
					}

					break;
				case R.id.action_voice_search_en:
					if (activities.size() != 0) {
						startVoiceRecognitionActivity("English"); // english
					}

					break;

			}
		} catch (Exception e) {
		}

		// let the drawer toggle handle the action if there is something to handle in it
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClickUpgrade(View v) {
		if (!GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
			Intent upgradeIntent = new Intent(getApplicationContext(), UpgradeActivity.class);
			startActivity(upgradeIntent);
		} else {
			Toast.makeText(mContext, "Congratulations! You're using Pro. version.", Toast.LENGTH_LONG).show();
		}
	}

	public void onClickSetting(View v) {
		Intent settingIntent = new Intent(getApplicationContext(), SettingPreferenceActivity.class);
		startActivity(settingIntent);
	}

	public void onClickRadio(View v) {
		Intent radioIntent = new Intent(getApplicationContext(), MediaPlayerActivity.class);
		startActivity(radioIntent);
	}

	/**
	 * Speaks a sentence through the caching voice call, passing empty offline and online
	 * callbacks.
	 */
	public void speakWithTTS(String sentence) {

		VoiceTranslator.speakWithCachingV3(null, true, sentence, this, new OnUseTTSOffline() {

			@Override
			public void onUseTTSOffline() {

			}
		}, new OnTTSOnline() {

			@Override
			public void onOnlineTTSPlayFinished() {
			}
		});

	}

	/**
	 * Speaks whichever side of a word:translation entry looks Latin, testing the translation
	 * first. With cat followed by a Thai gloss, the headword cat is spoken; with a Thai headword
	 * glossed as cat, the gloss cat is spoken.
	 */
	public void speakWithTTS(int index) {

		String sentence = null;
		String temp = GlobalVariable.likeWordsList.get(index);
		String talk[] = temp.split(":");

		// Only the first character of the trimmed translation is tested. An entry without a colon
		// throws an index error here, which the speak button's catch absorbs.
		String defaultTTS = talk[1].trim().substring(0, 1);
		String eng = "^[A-Za-z0-9. ]+$";
		if (defaultTTS.matches(eng) == true) {
			sentence = talk[1];
		} else {
			sentence = talk[0];
		}

		VoiceTranslator.speakWithCachingV3(null, true, sentence.trim(), this, new OnUseTTSOffline() {

			@Override
			public void onUseTTSOffline() {

			}
		}, new OnTTSOnline() {

			@Override
			public void onOnlineTTSPlayFinished() {
			}
		});
	}

	/**
	 * Routes the menu buttons, graph area, how-to image and bookmark buttons to onClick, and hides
	 * the keyboard when the word list scrolls down.
	 */
	private void setWidgetListener() {
		menu_translate_btn.setOnClickListener(this);
		menu_example_btn.setOnClickListener(this);
		menu_phrase_btn.setOnClickListener(this);
		menu_article_btn.setOnClickListener(this);
		menu_toeic_btn.setOnClickListener(this);
		menu_bookmark_btn.setOnClickListener(this);
		menu_quote_btn.setOnClickListener(this);
		graphLayout.setOnClickListener(this);
		howtoImage.setOnClickListener(this);
		bottom_start_iBookmark_btn.setOnClickListener(this);
		bottom_lines_sticker_iBookmark_btn.setOnClickListener(this);

		word_list.setOnScrollListener(new OnScrollListener() {

			private int	mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the first visible row index rises between scroll-state changes, for example
				// from 0 to 3, the list has moved down and the keyboard is hidden.
				if (view.getId() == word_list.getId()) {
					final int currentFirstVisibleItem = word_list.getFirstVisiblePosition();

					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						hideKeyboard();
					}

					mLastFirstVisibleItem = currentFirstVisibleItem;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Thai sets an explicit recognizer language; any other value asks for the free-form model
	 * without naming a language.
	 */
	private void startVoiceRecognitionActivity(String language) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		if (language.equals("th_TH")) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th_TH");
		} else {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		}
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");

		// Start the Voice recognizer activity for the result.
		getCMApplication().startActivtyForResultWithHideKeyboardFirst(intent, this, 100, DroidslatorActivity.VOICE_RECOGNITION_REQUEST_CODE);
	}

	/**
	 * getCurrentFocus can return null when nothing has focus; the catch absorbs the resulting
	 * exception.
	 */
	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		try {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	public class EfficientAdapter extends ArrayAdapter<Object> {

		private LayoutInflater			mInflater;
		public List<String>				adapterLikeWordList;
		public Context					adapterContext;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Keeps a reference to the shared list rather than a copy, so refills in
			// onQueryTextChange appear after notifyDataSetChanged.
			adapterLikeWordList = GlobalVariable.likeWordsList;
			adapterContext = context;
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				// Any exception, such as reading the query before the search view exists with an
				// empty list, leaves the count at 0 and the list blank.
				if (DroidslatorActivity.isSearchWWW()) {
					if (webnewsArray == null) {
						webnewsArray = adapterContext.getResources().getStringArray(R.array.web_news);
					}
					count = webnewsArray.length;
				} else {
					// word not found
					if (adapterLikeWordList.size() == 0 && !DroidslatorActivity.searchView.getQuery().toString().equals("")) {
						count = 2; // human translation | add new word
					} else {
						// แสดงคำศัพท์
						count = adapterLikeWordList.size();
					}

				}
			} catch (Exception e) {
			}
			return count;
		}

		/**
		 * Items are simply their positions; getView rebuilds each row from the shared lists.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int _index, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Listeners are attached once per inflated row. They read the row's position from view
			// tags that are set on every bind below, so a recycled row acts on its current
			// position.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_item, null);

				holder = new ViewHolder();

				holder.vocabulary = (TextView) convertView.findViewById(R.id.vocabulary);
				holder.mIconTrans = (ImageView) convertView.findViewById(R.id.icon_trans);
				holder.speakIcon = (ImageView) convertView.findViewById(R.id.arrow_or_Delete);
				holder.exampleIcon = (ImageView) convertView.findViewById(R.id.exampleIcon);
				holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmarkIcon);

				convertView.setTag(holder);

				holder.bookmarkIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Integer index = (Integer) v.getTag();
							String temp = GlobalVariable.likeWordsList.get(index);
							String s[] = temp.split(":");

							// Prepends the headword to a pipe-separated bookmark string: with a|b
							// stored and headword c, the value becomes c|a|b. A repeated word is
							// added again.
							String last = GlobalVariable.getPrefData("bookmark", mContext);
							Toast.makeText(mContext, "Bookmarked Already", Toast.LENGTH_LONG).show();

							GlobalVariable.setPreData("bookmark", s[0].trim() + "|" + last, getApplicationContext());
						} catch (Exception e) {
						}
					}
				});
				holder.vocabulary.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							final Integer index = (Integer) v.getTag();
							// The row click reaches onRowClick with the tagged position 300 ms
							// later.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onRowClick(index);
								}
							}, 300);
						} catch (Exception e) {
						}

					}
				});

				holder.speakIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Dictionary rows use the keyed tag, which only the word-list branch
							// of getView sets; with no matches, the speak path uses the online
							// result field instead.
							if (adapterLikeWordList.size() > 0) {
								Integer index = (Integer) v.getTag(R.id.accountEditText);
								speakWithTTS(index);
							} else {
								speakWithTTS(currentOnlineTranslationResult);
							}
						} catch (Exception e) {
						}

					}
				});

				holder.exampleIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Integer index = (Integer) v.getTag(R.id.accountEditText);
							String temp = GlobalVariable.likeWordsList.get(index);
							String s[] = temp.split(":");

							String word, trans;
							String eng = "^[A-Za-z0-9. ]+$";
							// Orders the pair by the headword's first character. A Latin start
							// keeps it as the word; otherwise the two sides swap, so word always
							// holds the side tested as Latin.
							String defaultTTS = s[0].trim().substring(0, 1);
							if (defaultTTS.matches(eng) == true) {
								word = s[0].trim();
								trans = s[1].trim();
							} else {
								word = s[1].trim();
								trans = s[0].trim();
							}

							UsageExamActivity.likeWordsList.clear();
							DictHandler.listSimilarExam(word, UsageExamActivity.likeWordsList);

							if (UsageExamActivity.likeWordsList.size() > 0) {
								for (int y = 0; y < UsageExamActivity.likeWordsList.size(); y++) {

									String temp2 = UsageExamActivity.likeWordsList.get(y);
									// Usage-example entries hold a word and a second field joined
									// by the marker CMTANAKA; only entries whose word equals ours,
									// ignoring case, are handled.
									String s2[] = temp2.split("CMTANAKA");
									Log.i("lanvenix", s2[0]);
									if (s2[0].equalsIgnoreCase(word)) {

										// ตรวจสอบจำนวนการใช้งานระบบ
										// ทั้งนี้ไม่ตรวจสอบ User ที่ทำการซื้อโปรเรียบร้อยแล้ว
										if (StringUtil.checkQuota(30, getApplicationContext())
												&& !GlobalVariable.getPrefData("purchase", getApplicationContext()).equals("ACTIVE")) {
											Toast.makeText(getApplicationContext(), "Over limited usage, please upgrade to unlock", Toast.LENGTH_LONG).show();
											Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);

											startActivity(intent);
										} else {
											// For paid users, or users under the quota, a second
											// field of 0 starts nothing; any other value starts
											// the example feed at this entry's index.
											String mWord = s2[0].trim();
											String tnk = s2[1];
											if (!tnk.equals("0")) {
												UsageExamActivity.startFeedTanaka(y, mWord, DroidslatorActivity.this);
											}
										}
									}
								}
							} else {
								// ไม่มีคำทั่วไปในพลพจน์
								MeaningDetailWebMiniActivity.searchURL = "http://bnc.bl.uk/saraWeb.php?qy=";
								// With no usage examples, the mini web screen opens with the word
								// and its translation, after its static search address has been
								// set.
								Intent intent = new Intent(getApplicationContext(), MeaningDetailWebMiniActivity.class);
								intent.putExtra("words", word.trim());
								intent.putExtra("translate", trans.trim());
								startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tags are refreshed on every bind, for new and recycled rows alike, so the listeners
			// see the current position.
			holder.vocabulary.setTag(_index);
			holder.bookmarkIcon.setTag(_index);

			if (DroidslatorActivity.isSearchWWW()) {
				holder.mIconTrans.setVisibility(View.VISIBLE);

				// Web-news entries split at the first colon into a title shown as text and an
				// image location passed to the loader. An entry without a colon makes the cut
				// throw, and the whole entry is shown as the title.
				String title = webnewsArray[_index];
				try {
					imageLoader.displayImage(title.substring(title.indexOf(":") + 1), holder.mIconTrans, options);
					holder.vocabulary.setText(title.subSequence(0, title.indexOf(":")));

				} catch (Exception e) {
					holder.vocabulary.setText(title);
				}

			} else {

				if (adapterLikeWordList.size() == 0 && !DroidslatorActivity.searchView.getQuery().toString().equals("")) {
					holder.mIconTrans.setVisibility(View.VISIBLE);

					// Row 0 offers human translation. Row 1 offers saving an iBookmark when the
					// query is a bookmark id, or adding the word otherwise.
					if (_index == 0) {
						holder.mIconTrans.setImageResource(R.drawable.menu_human_tran);
						holder.vocabulary.setText(adapterContext.getResources().getString(R.string.dict_optional_tran_with_human));

					} else {
						if (searchEditText != null && searchEditText.getText() != null) {

							if (DictUtil.isBookmarkID(searchEditText.getText().toString())) {
								holder.mIconTrans.setImageResource(R.drawable.save_this_ibookmark);
								holder.vocabulary.setText("Archive iBookmark");

							} else {
								holder.mIconTrans.setImageResource(R.drawable.menu_add_word);
								holder.vocabulary.setText(adapterContext.getResources().getString(R.string.dict_add_new_vocab));
							}
						}

					}

				} else {
					holder.mIconTrans.setVisibility(View.GONE);

					String temp = adapterLikeWordList.get(_index);
					String s[] = temp.split(":");
					// Shows the headword in bold, then the colon and the translation; the keyed
					// tags below let the speak and example buttons find this entry.
					holder.vocabulary.setText(Html.fromHtml("<b>" + s[0] + "</b> :" + s[1]));

					holder.speakIcon.setTag(R.id.accountEditText, _index);
					holder.exampleIcon.setTag(R.id.accountEditText, _index);

				}
			}

			return convertView;
		}

		public class ViewHolder {
			public TextView		vocabulary;
			public ImageView	mIconTrans;
			public ImageView	speakIcon;
			public ImageView	exampleIcon;
			public ImageView	bookmarkIcon;
		}

	}

	/**
	 * Acts on a tapped row using the same three modes as the adapter, chosen by the current query
	 * and the size of the shared list.
	 */
	public void onRowClick(int position) {

		if (DroidslatorActivity.isSearchWWW()) {
			String title = webnewsArray[position];
			Intent in = new Intent(mContext, MeaningDetailWebActivity.class);
			try {

				// Opens the web meaning page with the title before the colon, or with the whole
				// entry when it has no colon.
				String cleartext = title.subSequence(0, title.indexOf(":")).toString();
				in.putExtra("words", cleartext);
			} catch (Exception e) {

				in.putExtra("words", title);
			}
			getCMApplication().startActivtyWithHideKeyboardFirst(in, this, 50);

		} else {

			// word not found: human translation | add word
			if (GlobalVariable.likeWordsList.size() == 0) {

				if (VoiceTranslator.isOnline(mContext) == false) {
					CustomToast.makeText(DroidslatorActivity.this, "Please connect your internet connection before translation", "3");
				} else {

					if (position == 0) {
						String query = searchView.getQuery().toString().trim();
						if (query.length() > 0) {
							String firstChar = query.substring(0, 1);
							// Source language is guessed from the first character. A Latin letter,
							// digit, dot or space gives en, and anything else gives th; the target
							// is left as auto.
							String srcLang = firstChar.matches("^[A-Za-z0-9. ]+$") ? "en" : "th";
							String dstLang = "auto";
							CMTranslatorUtil.translateByHuman(query, srcLang, dstLang, "TEXT", "", this, DroidslatorActivity.this);

						}
					} else {

						// A query that is a bookmark id opens the bookmark screen with that id
						// appended to the service path; any other query opens the add-word screen
						// prefilled with it.
						if (DictUtil.isBookmarkID(searchEditText.getText().toString())) {
							Intent intent = new Intent(mContext, BookmarkActivity.class);
							intent.setData(Uri.parse("http://dictionary-service.example/ibookmark/" + searchEditText.getText().toString().trim()));
							getCMApplication().startActivtyWithHideKeyboardFirst(intent, this, 50);

						} else {

							String temp = searchView.getQuery().toString().trim();
							Intent in = new Intent(mContext, AddVocabActivity.class);
							in.putExtra("new_vocab", temp);
							getCMApplication().startActivtyWithHideKeyboardFirst(in, this, 50);

						}

					}
				}

			}
			// เจอคำศัพท์ในฐานคำ
			else {

				adapterClick(position);

			}
		}

	}

	/**
	 * Looks up irregular forms for the tapped headword on a worker thread, then opens the
	 * dictionary detail with the full entry and its position as the scroll index.
	 */
	private void adapterClick(final int _position) {

		final String _words = GlobalVariable.likeWordsList.get(_position);
		// Headword before the first colon; for run : to move fast, this is run.
		final String vocab = cutWord(_words);

		mThreadFeedIrregular = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					mDBIrregular.open(DroidslatorActivity.this);
					mDBIrregular.searchIrregular(vocab, mContext);
					mDBIrregular.close();

					mGeneralHandler.post(new Runnable() {

						@Override
						public void run() {

							Intent in = new Intent(mContext, MeaningDetailActivity.class);

							in.putExtra(
									"translated_output",
									_words.replaceAll("<b>", "").substring(0,
											_words.indexOf(" :")));
							in.putExtra("words", GlobalVariable.likeWordsList.get(_position));
							in.putExtra("index", 0);
							in.putExtra("from", "dict");
							in.putExtra("scrollIndex", String.valueOf(_position));
							getCMApplication().startActivtyWithHideKeyboardFirst(in, DroidslatorActivity.this, 50);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mThreadFeedIrregular.start();

	}

	public static boolean isSearchWWW() {
		try {
			if (searchView.getQuery().toString().length() > 3 && searchView.getQuery().toString().toLowerCase().substring(0, 4).equals("www.")) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Returns the trimmed text before the first colon, or the whole trimmed input when it has no
	 * colon.
	 */
	private String cutWord(String _input) {
		String s[] = _input.split(":");
		return s[0].trim();
	}

	private AdmobUtil	admobUtil;

	/**
	 * The first back press arms a 2000 ms window, shows an exit hint and displays an interstitial.
	 * A second press inside that window, or any press when the sender is cmtoeic, leaves the
	 * screen and forgets the sender.
	 */
	@Override
	public void onBackPressed() {
		bannerCMO.setVisibility(View.VISIBLE);
		if (!doubleBackToExitPressedOnce && (senderApp == null || !senderApp.equals("cmtoeic"))) {
			this.doubleBackToExitPressedOnce = true;
			CustomToast.makeTextWithExit(DroidslatorActivity.this, "Please click BACK again to exit", "3");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);

			admobUtil.displayInterstitial(true, this);

		} else {
			super.onBackPressed();
			senderApp = null;
			getIntent().removeExtra("sender");
		}
	}

	/**
	 * Deletes local chat data on a background thread. It runs on logout, on a cancelled or failed
	 * login, and when no token is found.
	 */
	public void clearDataChat() {

		Thread t = new Thread() {

			@Override
			public void run() {

				try {

					mDBChatAdapter.clearData();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	/**
	 * Dispatches shared clicks by view id. Feature buttons open their screens, while the graph
	 * area opens the programme dialog, whose content depends on the purchase and expiry state.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* main menu */
			case R.id.menu_translate_btn:
				openGoogleTranslator();
				break;
			case R.id.menu_article_btn:
				Intent intent = new Intent(getApplicationContext(), LearningActivity.class);
				getCMApplication().startActivtyWithHideKeyboardFirst(intent, this, 700);
				break;
			case R.id.menu_bookmark_btn:
				Intent bookmark = new Intent(getApplicationContext(), BookmarkActivity.class);
				getCMApplication().startActivtyWithHideKeyboardFirst(bookmark, this, 700);
				break;
			case R.id.menu_toeic_btn:
				Intent idiom = new Intent(getApplicationContext(), IdiomActivity.class);
				getCMApplication().startActivtyWithHideKeyboardFirst(idiom, this, 700);
				break;
			case R.id.menu_example_btn:
				Intent usageexam = new Intent(getApplicationContext(), UsageExamActivity.class);
				getCMApplication().startActivtyWithHideKeyboardFirst(usageexam, this, 700);
				break;

			case R.id.menu_phrase_btn:
				// The phrase button opens the channel screen with the oftenusedvocab database
				// extra.
				Intent cmotemplate = new Intent(getApplicationContext(), YoutubeChannelActivity.class);
				cmotemplate.putExtra("database", "oftenusedvocab");
				getCMApplication().startActivtyWithHideKeyboardFirst(cmotemplate, this, 700);
				break;
			case R.id.menu_quote_btn:
				Intent quotes = new Intent(getApplicationContext(), QuotesActivity.class);
				getCMApplication().startActivtyWithHideKeyboardFirst(quotes, this, 700);
				break;
			case R.id.bottom_start_iBookmark_image:
				Intent gotoLine = new Intent(Intent.ACTION_VIEW);
				gotoLine.setData(Uri.parse("http://line.me/S/sticker/1009210"));
				startActivity(gotoLine);
				break;
			case R.id.bottom_start_iBookmark_btn:
				Intent ibookmark = new Intent(getApplicationContext(), BookmarkActivity.class);
				ibookmark.putExtra("target", "freebookmark_auto_select");
				getCMApplication().startActivtyWithHideKeyboardFirst(ibookmark, this, 700);
				break;
			case R.id.graph_layout:
				final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
				dialog.setCancelable(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_choose_programme);

				dialog.show();

				final TextView practiceTextView = (TextView) dialog.findViewById(R.id.practiceTextView);
				TextView upgradeTextView = (TextView) dialog.findViewById(R.id.upgradeTextView);
				TextView creditTextView = (TextView) dialog.findViewById(R.id.creditTextView);
				TextView expireCreditTextView = (TextView) dialog.findViewById(R.id.expireCreditTextView);
				final RadioButton radioButton = (RadioButton) dialog.findViewById(R.id.radioButton);
				final Button helpBtn = (Button) dialog.findViewById(R.id.helpBtn);
				final Button closeBtn = (Button) dialog.findViewById(R.id.closeBtn);
				final ImageView myclassBtn = (ImageView) dialog.findViewById(R.id.myclassBtn);

				// Without a purchase, the practice label becomes an upgrade link and the push
				// switch is shown off and disabled.
				if (!GlobalVariable.getPrefData("purchase", mContext).equals("ACTIVE")) {
					// purchase not ACTIVE
					practiceTextView.setText("Upgrade");
					upgradeTextView.setVisibility(View.VISIBLE);
					creditTextView.setVisibility(View.INVISIBLE);
					expireCreditTextView.setVisibility(View.INVISIBLE);
					radioButton.setChecked(false);
					radioButton.setTextColor(Color.parseColor("#808184"));
					radioButton.setText("Off  ");
					radioButton.setVisibility(View.VISIBLE);
					radioButton.setEnabled(false);

					practiceTextView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
							startActivity(intent);
						}
					});

				} else {
					// Paid but expired, with zero days left: the label offers renewal through the
					// unmanaged-item purchase screen, with its SKU set before the start.
					long point = GlobalVariable.getProgrammeHasExpired(mContext);
					if (point == 0) {
						// expire
						practiceTextView.setText("Renew");
						upgradeTextView.setVisibility(View.INVISIBLE);
						creditTextView.setVisibility(View.INVISIBLE);
						expireCreditTextView.setVisibility(View.VISIBLE);

						practiceTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								UpgradeUnmangedItemActivity.ITEM_SKU = "com.lanvenix.droidslator.purchase.unmanaged.practice.programme90days";
								Intent intent = new Intent(getApplicationContext(), UpgradeUnmangedItemActivity.class);
								startActivity(intent);

							}
						});

					} else {

						// Active programme: shows the current target and the days of credit left.
						// A stored -1 matches no case, so the label keeps its layout text.
						final int now_practice = GlobalVariable.getPrefInt("KEY_PRACTICE", 30, mContext);

						switch (now_practice) {
							case 0:
								practiceTextView.setText("None");
								break;
							case 30:
								practiceTextView.setText("0.5 hour/day");
								break;
							case 60:
								practiceTextView.setText("1 hour/day");
								break;
							case 120:
								practiceTextView.setText("2 hours/day");
								break;
							case 180:
								practiceTextView.setText("3 hours/day");
								break;
						}

						upgradeTextView.setVisibility(View.INVISIBLE);
						creditTextView.setVisibility(View.VISIBLE);
						expireCreditTextView.setVisibility(View.INVISIBLE);
						creditTextView.setText("Credit: " + String.valueOf(point) + " days");

						practiceTextView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								String[] values = getResources().getStringArray(R.array.programme);

								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle("Choosing Your English Practice Programme");
								builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Picking an item stores its minutes, with None stored as
										// -1, and redraws the graph only when the choice changed.
										// From 30, picking 1 hour stores 60 and calls updateGraph,
										// while picking 0.5 hour again only closes the list.
										int newPractice = now_practice;
										if (which == 0) {
											GlobalVariable.setPreInt("KEY_PRACTICE", -1, mContext);
											practiceTextView.setText("None");
											newPractice = 0;
										} else if (which == 1) {
											GlobalVariable.setPreInt("KEY_PRACTICE", 30, mContext);
											practiceTextView.setText("0.5 hour/day");
											newPractice = 30;
										} else if (which == 2) {
											newPractice = 60;
											GlobalVariable.setPreInt("KEY_PRACTICE", 60, mContext);
											practiceTextView.setText("1 hour/day");

										} else if (which == 3) {
											GlobalVariable.setPreInt("KEY_PRACTICE", 120, mContext);
											practiceTextView.setText("2 hours/day");
											newPractice = 120;
										} else if (which == 4) {
											GlobalVariable.setPreInt("KEY_PRACTICE", 180, mContext);
											practiceTextView.setText("3 hours/day");
											newPractice = 180;
										}

										if (now_practice != newPractice) {
											updateGraph();
										}
										dialog.cancel();
									}
								});

								AlertDialog alert = builder.create();
								alert.show();

							}
						});
					}
					// The push switch mirrors KEY_PUSH, which defaults to true; each tap flips the
					// stored value and redraws the switch to match.
					radioButton.setChecked(GlobalVariable.getPrefBoolean("KEY_PUSH", true, mContext));
					if (radioButton.isChecked()) {
						radioButton.setTextColor(Color.parseColor("#1cc6a5"));
						radioButton.setText("On  ");
					} else {
						radioButton.setTextColor(Color.parseColor("#808184"));
						radioButton.setText("Off  ");
					}
					radioButton.setVisibility(View.VISIBLE);
					radioButton.setEnabled(true);

					radioButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (GlobalVariable.getPrefBoolean("KEY_PUSH", true, mContext)) {
								GlobalVariable.setPreBoolean("KEY_PUSH", false, mContext);

								radioButton.setTextColor(Color.parseColor("#808184"));
								radioButton.setText("Off  ");
								radioButton.setChecked(false);
							} else {
								GlobalVariable.setPreBoolean("KEY_PUSH", true, mContext);

								radioButton.setTextColor(Color.parseColor("#1cc6a5"));
								radioButton.setText("On  ");
								radioButton.setChecked(true);
							}
						}
					});

				}

				helpBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dictionary-service.example/practice/howto.php"));
						startActivity(in);
					}
				});

				closeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				myclassBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opening the class needs a stored Facebook id; without one, the login
						// flow starts instead.
						mfbuserID = GlobalVariable.getPrefData("FB_ID_KEY", mContext);
						if (mfbuserID == null || mfbuserID.equals("")) {
							onClickLogin(null);
						} else {
							Intent intent = new Intent(getApplicationContext(), ChatProgramActivity.class);
							getCMApplication().startActivtyWithHideKeyboardFirst(intent, DroidslatorActivity.this, 50);

						}
					}
				});
				break;
			case R.id.howtoImageView:
				Intent indexProgram = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dictionary-service.example/practice/howto.php"));
				startActivity(indexProgram);

				break;
			default:
				break;
		}
	}

	/**
	 * Plays the stream in a specific media player activity. When that player isn't installed, it
	 * opens the player's store page and asks the user to install it.
	 */
	private void openRadio() {
		try {
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
			it.setAction(Intent.ACTION_VIEW);
			it.setData(Uri.parse("http://vprbbc.streamguys.net:80/vprbbc24.mp3"));
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			// VLC is missing: open its store page
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.videolan.vlc")));
			Toast.makeText(getApplicationContext(), "Please install VLC app to open the radio", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends an English-to-Thai view request with an empty query to the Google Translate app. If
	 * that fails, a toast asks for the install and the market page opens, or the web store page if
	 * no market app exists.
	 */
	public void openGoogleTranslator() {
		try {

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_VIEW);

			// Open the Google Translate app directly.
			sendIntent.setPackage("com.google.android.apps.translate");

			Uri.Builder b = new Uri.Builder()
					.scheme("http")
					.authority("translate.google.com")
					.path("/m/translate")
					.appendQueryParameter("q", "")
					.appendQueryParameter("tl", "th")
					.appendQueryParameter("sl", "en");

			sendIntent.setData(b.build());

			startActivity(sendIntent);

		} catch (Exception e) {

			Toast.makeText(getApplicationContext(), getString(R.string.request_install_google_translate), Toast.LENGTH_SHORT).show();

			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.translate")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.translate")));
			}

		}
	}

	/**
	 * Broadcasts the launcher's uninstall-shortcut action for a shortcut named after the app that
	 * starts this screen.
	 */
	private void removeShortcut() {
		String shortcutName = getString(R.string.app_name);

		Intent homeIntent = new Intent(getApplicationContext(), DroidslatorActivity.class);
		homeIntent.setAction(Intent.ACTION_MAIN);

		Intent removeIntent = new Intent();
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeIntent);
		removeIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		removeIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(removeIntent);
	}

	/*
	 * convert px to dp
	 */
	public int pxToDp(int px) {
		// Divides by the density ratio against the 160 dpi baseline and rounds to the nearest
		// whole number: at 480 dpi the ratio is 3, so 90 px becomes 30.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return Math.round(px / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Adds a home-screen shortcut once, guarded by the IS_HOME_SHORTCUT_CREATED preference. Any
	 * old shortcut is removed first so none is duplicated.
	 */
	private void addShortcut() {
		String isShortcutCreated = GlobalVariable.getPrefData("IS_HOME_SHORTCUT_CREATED", this);

		if (isShortcutCreated == null || !isShortcutCreated.equals("YES")) {

			removeShortcut();

			String shortcutName = getString(R.string.app_name);

			Intent homeIntent = new Intent(getApplicationContext(), DroidslatorActivity.class);
			homeIntent.setAction(Intent.ACTION_MAIN);

			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, homeIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			getApplicationContext().sendBroadcast(addIntent);

			GlobalVariable.setPreData("IS_HOME_SHORTCUT_CREATED", "YES", this);
		}
	}

	/**
	 * Closes the screen when the phone starts ringing; other call states are ignored.
	 */
	private class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					finish();
					break;
			}
		}
	}

	/**
	 * Maps drawer rows by position, so the cases must follow the order of the rows the menu
	 * adapter lists. The drawer closes after any tap.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			Intent intent;

			switch (position) {

				case 0: // login
					onClickLogin(null);
					break;

				case 1:
					intent = new Intent(getApplicationContext(), BookmarkActivity.class);
					intent.putExtra("target", "mybookmark");
					getCMApplication().startActivtyWithHideKeyboardFirst(intent, DroidslatorActivity.this, 50);
					break;
				case 2:

					intent = new Intent(getApplicationContext(), HistoryActivity.class);
					startActivity(intent);
					break;
				case 3: // Search top 20 words
					intent = new Intent(getApplicationContext(), SearchTopTwentyActivity.class);
					startActivity(intent);

					break;
				case 4:
					intent = new Intent(getApplicationContext(), IdiomActivity.class);
					intent.putExtra("database", "idiom");
					startActivity(intent);
					break;

				case 5:
					intent = new Intent(getApplicationContext(), UsageExamActivity.class);
					startActivity(intent);
					break;

				case 6: // e-learning
					intent = new Intent(getApplicationContext(), LearningActivity.class);
					startActivity(intent);
					break;

				case 7: // Google Translate
					openGoogleTranslator();
					break;

				case 8: // facebook fan page
					startActivity(DictUtil.openFacebook(getApplicationContext()));
					break;

				case 9: // setting

					intent = new Intent(getApplicationContext(), SettingPreferenceActivity.class);
					startActivity(intent);

					break;

				case 10: // feedback
					intent = new Intent(getApplicationContext(), FeedbackActivity.class);
					startActivity(intent);
					break;

				case 11: // exit app
					// Sets the exit flag that onResume checks, then closes this screen.
					GlobalVariable.isAppExit = true;
					finish();
					break;

				case 12: // reset all data

					// Resets all stored data through the download utility, then closes the screen.
					CMDownloadFileUtil.resetAllData(mContext);
					DroidslatorActivity.this.finish();
					break;
				case 13:
					Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
					startActivity(helpIntent);
					break;
			}
			drawerLayout.closeDrawer(drawerListView);

		}

	}

	/**
	 * Machine translation results are ignored here; this screen only sends human translation
	 * requests.
	 */
	@Override
	public void onReceivedComputerTranslationResult(String result, String question, String languageFrom, String languageTo) {
		// Do nothing.
		return;
	}

	/**
	 * Confirms that a human translation request was queued; a null result shows nothing.
	 */
	@Override
	public void onReceivedHumanTranslationResult(JSONObject resultObject) {

		if (resultObject != null) {
			CustomToast.makeText(this, "Human translations success.Please wait for a reply.", "3");
		}
	}

}
