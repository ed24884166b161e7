/*
 * Shows an incoming chat push as a popup that wakes the screen, shows over the keyguard and can
 * play an alert sound. extractPushMsg parses the push JSON from the current intent into the sender
 * fields, and setPushData picks how to render the message and raises the received counter. A reply
 * is sent in two stages: sendMessage stores the text and opens the shared ChatSocket with this
 * activity as listener, then onMessageReceived sends it when a pending_messages event arrives,
 * saves a copy through DBChatAdapter on a worker thread and closes the connection. The view button
 * leaves the popup for the translator or chat screen.
 */
package com.lanvenix.droidslator.dictbundle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.chat.ChatCallBack;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.CMFileCache;
import com.lanvenix.droidslator.dictbundle.util.CMFileCacheListener;
import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPopupDialogActivity extends CMBaseActivity implements ChatCallBack {

	private DBChatAdapter mDBChatAdapter;
	private CMFileCache cmFileCache ;
	/**
	 * Sender id, alias and raw message text from the last parsed push; setPushData and the view
	 * button read them.
	 */
	private String mFbuserid,mAlias,mMessage;
	private ImageView fbuserImageView,msgImageView;
	private TextView usernameTextView,timeTextView,msgTextView,repliedTextView,chatReceivedCountTextView, yourMsgTextLabel,msgTextCallView;
	private LinearLayout chatMsgCreditsLayout;
	private TextView mNumCreditTextView;

	/**
	 * mSendText is the trimmed reply held between sendMessage and onMessageReceived; mOtherID is
	 * the push's appID, sent back as otherAppID; mStickerCode is appended to the sticker URL.
	 */
	private String mSendText,mOtherID,mStickerCode;
	private EditText editText;
	private Button closeBtn, viewBtn;
	protected ImageLoader imageLoader;
	private DisplayImageOptions optionsRounded;
	/**
	 * Counters shown in the labels; recievedCount is reset to zero by sendMessage, while sentCount
	 * only grows for the life of the activity.
	 */
	private int sentCount,recievedCount;
	/**
	 * Fallback for a room with no stored privilege; onMessageReceived reads the characters at
	 * index 1 and 2 as student and tutor flags, and with '0' in both this value resolves to USER.
	 */
	private static String DEFAULT_PRIVILAGE = "00000000000000000000000000000000"; // no any privilege
	private ImageButton soundImg;
	/**
	 * credit holds the CHARGER_CREDIT value of the last call-charge message.
	 */
	private String checkSoundStatus,credit;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent); 
		mDBChatAdapter = getCMApplication().getChatDBAdapter();
		// Replaces the stored intent so that extractPushMsg, which calls getIntent, reads the new
		// push rather than the one that created the activity; widgets and counters are kept, so
		// the received count keeps rising across pushes.
		setIntent(intent);
		extractPushMsg();
		wakeupYourDevice();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBChatAdapter = getCMApplication().getChatDBAdapter();
		setContentView(R.layout.dialog_chat_popup);
		bindWidgets();
		cmFileCache = new CMFileCache(this);
		imageLoader = getCMApplication().getImageLoader();
		optionsRounded = this.getCMApplication().getImageRoundedOption( R.drawable.default_image_icon, 5 );
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		checkSoundStatus = prefs.getString("soundStatus", "");
		// The icon is the opposite of the stored status, the same pairing turnOnTurnOffSound uses;
		// a missing value reads as "" and shows alert_sound_off.
		if (checkSoundStatus.equalsIgnoreCase("Off"))
			soundImg.setImageResource(R.drawable.alert_sound_on);
		else
			soundImg.setImageResource(R.drawable.alert_sound_off);
		
		
		// Listeners and the first push are set up only after bindWidgets has filled the view
		// fields they use.
		setWidgetsEvent();
		extractPushMsg();
		wakeupYourDevice();
	}
	
	@SuppressWarnings("deprecation")
	private void wakeupYourDevice() {
		//=== Turn on the screen =========================
		 PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		 // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; the posted runnable
		 // releases it 5000 ms later on this thread's looper, so the screen is held on for about
		 // five seconds per push.
		 final WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "TAG");
		 wl.acquire();
		 Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {
		            wl.release();
		        }
		     }, 5000);

		 //=== Show over the keyguard (a secure lock stays in place) ======================
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		 //====================
		 if (GlobalVariable.getPrefData("soundStatus", this).equalsIgnoreCase("On")) {
			 // The alert plays only when the stored sound status is On, ignoring case.
			 MediaPlayer mp = new MediaPlayer();
				mp = MediaPlayer.create(this, R.raw.notification_sound);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setLooping(false);
				mp.setVolume(1.0f, 1.0f);
				mp.start();
		}
	}
	
	private void extractPushMsg() {
		// Get Intent ===========
		Intent intent = getIntent();
		if (intent != null) {
			try {
				String push_msg = intent.getStringExtra("push_msg");
				// The extra must hold a JSON object with fbuserid, alias, message, appID and
				// sticker_code; getString throws on any missing key, and the catch then skips
				// setPushData, leaving the previous push on screen.
				JSONObject jsonpush = new JSONObject(push_msg);
				mFbuserid = jsonpush.getString("fbuserid");
				mAlias = jsonpush.getString("alias");
				mMessage = jsonpush.getString("message");
				mOtherID=jsonpush.getString("appID");
				mStickerCode=jsonpush.getString("sticker_code");
				// Profile picture URL built from the sender id; the image loads asynchronously
				// into fbuserImageView with the rounded options.
				String mFbuserImage="http://graph.facebook.com/"+mFbuserid+"/picture?type=normal";
				
				imageLoader.displayImage(mFbuserImage, fbuserImageView,optionsRounded);
				setPushData();
				
			} catch (Exception e) {
			}
		}
	}
	
	private void setPushData() {

		// Checks run in this order and the first match wins, so a message matching several checks
		// takes the earliest branch; each branch sets the visibility of all four message views
		// because they are reused when onNewIntent delivers another push.
		if (mMessage.equals("{sticker}")) {
			// A sticker message carries only a marker; the picture comes from
			// GlobalVariable.URL_STICKER plus mStickerCode.
			String stickerUrl = GlobalVariable.URL_STICKER + mStickerCode;
			imageLoader.displayImage(stickerUrl, msgImageView,optionsRounded);
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.GONE);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else if (URLUtil.isValidUrl(mMessage) && StringUtil.isURLofImage(mMessage)) {
			imageLoader.displayImage(mMessage, msgImageView,optionsRounded);
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.GONE);
			// The tag holds the URL for the click listener, which acts only on audio URLs.
			msgImageView.setTag(mMessage);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		} 
		
		else if (StringUtil.isAudioURL(mMessage)) {
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			msgImageView.setTag(mMessage);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.GONE);
			// Audio is not fetched here; the play icon waits for a click, which hands the tagged
			// URL to playAudio.
			msgImageView.setImageResource(R.drawable.play_voice);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else if (StringUtil.isCallRequest(mMessage)) {
			// Call request, accept and deny each show a fixed caption and icon; their tag is set,
			// but the click handler ignores non-audio values.
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.VISIBLE);
			msgTextCallView.setText("You have call request from student.");
			msgImageView.setTag(mMessage);
			msgImageView.setImageResource(R.drawable.call_request);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else if (StringUtil.isCallAccept(mMessage)) {
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.VISIBLE);
			msgTextCallView.setText("Tutor has accepted your request !");
			msgImageView.setTag(mMessage);
			msgImageView.setImageResource(R.drawable.call_accept_image);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else if (StringUtil.isCallDeny(mMessage)) {
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.VISIBLE);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.VISIBLE);
			msgTextCallView.setText("Tutor inconvenient to talk with you at this moment.");
			msgImageView.setTag(mMessage);
			msgImageView.setImageResource(R.drawable.call_sorry_icon);
			msgImageView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else if (StringUtil.isCallCharger(mMessage)) {
			try {
				// The call-charge message is itself JSON; for example a CHARGER_CREDIT of "3" puts
				// 3 in the credit badge and into the caption below. On a parse error credit keeps
				// its prior value.
				JSONObject jsonobj = new JSONObject(mMessage);
			    credit	=jsonobj.getString("CHARGER_CREDIT");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgTextView.setVisibility(View.GONE);
			msgImageView.setVisibility(View.GONE);
			chatMsgCreditsLayout.setVisibility(View.VISIBLE);
			msgTextCallView.setVisibility(View.VISIBLE);
			mNumCreditTextView.setText(credit);
			msgTextCallView.setText("You used "+credit+" credits for Phone converstion.");
			chatMsgCreditsLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		else {
			// Any other message is shown as plain text.
			msgTextView.setText(mMessage);
			chatMsgCreditsLayout.setVisibility(View.GONE);
			msgTextCallView.setVisibility(View.GONE);
			msgTextView.setVisibility(View.VISIBLE);
			msgImageView.setVisibility(View.GONE);
			msgTextView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		}
		
		usernameTextView.setText(mAlias);
		// Display time on a 12-hour clock with seconds and no AM/PM marker, e.g. 02:05:09.
		String now_time = DateFormat.format("hh:mm:ss", new Date()).toString();
		timeTextView.setText(now_time);
		
		// Pre-increment, so the first push after a reply shows Received (1).
		chatReceivedCountTextView.setText(String.format("Received (%d): ", ++recievedCount));
		// Stores the last message per sender under a key ending in the sender id; sendMessage
		// overwrites the same key with the reply.
		GlobalVariable.setPreData("CMDICT_CHAT_LASTMSG_"+mFbuserid,mMessage,this);

	}
	/**
	 * Set when a reply is waiting; onMessageReceived sends only while it is true and clears it, so
	 * each sendMessage call sends at most once.
	 */
	private boolean isSendMessage = false;
	/**
	 * Has the View parameter of an Android click handler. Updates the counters and shows the reply
	 * at once, but the network send is deferred to onMessageReceived.
	 */
	public void sendMessage(View v) {
		recievedCount = 0;
		chatReceivedCountTextView.setText("Received:");
		yourMsgTextLabel.setText(String.format("Yours (%d): ", ++sentCount));

		// The reply label and stored last message are updated even for empty input; only non-empty
		// text starts a send.
		mSendText = editText.getText().toString().trim();
		repliedTextView.setText(mSendText);
		GlobalVariable.setPreData("CMDICT_CHAT_LASTMSG_"+mFbuserid, mSendText, this);

		repliedTextView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake));
		String now_time = DateFormat.format("hh:mm:ss", new Date()).toString();
		timeTextView.setText(now_time);

		if (!mSendText.equals("")) {

			isSendMessage = true;
			// Open Chat:
			ChatSocket.getInstance().setContext(getCMApplication());
			ChatSocket.getInstance().registerNetworkListener(this);
			if (!ChatSocket.getInstance().isJoin())
				ChatSocket.getInstance().openConnection();

		}
	}

	private void bindWidgets() {

		fbuserImageView = (ImageView) findViewById(R.id.fbuserImageView);
		msgImageView = (ImageView) findViewById(R.id.msgImageView);
		yourMsgTextLabel = (TextView) findViewById(R.id.yourMsgTextLabel);
		//for call Credit
		chatMsgCreditsLayout = (LinearLayout) findViewById(R.id.chatMsgCreditsLayout);
		mNumCreditTextView= (TextView) findViewById(R.id.NumCreditTextView);
		msgTextCallView= (TextView) findViewById(R.id.msgTextCallView);
		
		
		
		chatReceivedCountTextView = (TextView) findViewById(R.id.chatReceivedCountTextView);
		repliedTextView = (TextView) findViewById(R.id.yourMsgTextView);
		closeBtn = (Button) findViewById(R.id.closeBtn);
		viewBtn = (Button) findViewById(R.id.viewBtn);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		msgTextView = (TextView) findViewById(R.id.msgTextView);
		usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		editText = (EditText) findViewById(R.id.editText);
		// Keeps the IME from switching to full-screen extract mode, so the popup stays visible
		// while typing in landscape.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		soundImg = (ImageButton) findViewById(R.id.soundImg);


	}

	/**
	 * Resolves the audio URL to a local Uri through CMFileCache and plays it inside the callback.
	 */
	private void playAudio(String audioPath) {
		
		cmFileCache.getFile(audioPath, new CMFileCacheListener() {
			private MediaPlayer mMediaPlayer;
			
			@Override
			public void onDidFinishFindingPath(final Uri audioPath) {
				try {
					// The stop icon shows while playing; the completion listener releases the
					// player and restores the play icon.
					msgImageView.setImageResource(R.drawable.stop_voice);
					mMediaPlayer = MediaPlayer.create(getApplicationContext(), audioPath);
					mMediaPlayer.setVolume(0.8f, 0.8f);
					mMediaPlayer.start();
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							msgImageView.setImageResource(R.drawable.play_voice);
						}
					});
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}
	
	private void setWidgetsEvent() {
		msgImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stickers carry no tag
				Object tag = v.getTag();
				if (tag == null)
					return;
				String audioPath = tag.toString();
				// Only audio URLs play; image and call tags reach this point and are ignored.
				if (StringUtil.isAudioURL(audioPath))
					playAudio(audioPath);
			}
		});
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		viewBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent;
				// Messages containing the <TRQ01> marker open the translator; all others open the
				// chat screen for this sender as an ad hoc conversation, and the popup finishes
				// either way.
				if (mMessage.contains("<TRQ01>")) {
					intent = new Intent(getApplicationContext(), TranslatorActivity.class);
				} 
				else{
					intent = new Intent(getApplicationContext(), ChatActivity.class);
					intent.putExtra("mLastClientID", mFbuserid);
					intent.putExtra("mAppID",mOtherID);
					intent.putExtra("mAlias",mAlias);
					intent.putExtra("type",GlobalVariable.TYPE_ADHOC);
					
				}
				startActivity(intent);
				finish();

			}
		});
		soundImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				turnOnTurnOffSound();
			}
		});
		

	}
	
	protected void turnOnTurnOffSound() {
		// Flips the stored sound status and sets the icon that onCreate pairs with the new status;
		// turning sound on also plays the alert once.
		if ((GlobalVariable.getPrefData("soundStatus", this).equalsIgnoreCase("On"))) {
			soundImg.setImageResource(R.drawable.alert_sound_on);
			GlobalVariable.setPreData("soundStatus", "Off", this);

		} else {
			soundImg.setImageResource(R.drawable.alert_sound_off);
			GlobalVariable.setPreData("soundStatus", "On", this);
			MediaPlayer mp = new MediaPlayer();
			mp = MediaPlayer.create(this, R.raw.notification_sound);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setLooping(false);
			mp.setVolume(1.0f, 1.0f);
			mp.start();// no need to call prepare(); create() does that for you
		}
	}

	@Override
	public  boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat_popup_dialog, menu);
		return true;
	}
	
	@Override
	public void onMessageReceived(String message) {
		
			try {
				JSONObject json = new JSONObject(message);

				// Only the pending_messages event is handled; other types are ignored and leave
				// the connection open.
				if (json.getString("type").equals("pending_messages")) {

					if (isSendMessage) {
						
						// Cleared before sending so a second pending_messages event on the same
						// connection does not resend.
						isSendMessage = false;
						
						final String room = mFbuserid;
						final String writter = GlobalVariable.getPrefData("FB_ID_KEY", this);
						final String writter_alias = GlobalVariable.getPrefData("FB_NAME_KEY", this);
						// The purchase preference chooses the app id: ACTIVE selects the pro id,
						// anything else the lite id.
						final String appId = (GlobalVariable.getPrefData("purchase", this).equals("ACTIVE")) ? GlobalVariable.cmthaidict_pro_android : GlobalVariable.cmthaidict_lite_android;
						final String deviceID = StringUtil.getDeviceID(this);

						// Outgoing payload: roomid is always general, fbuserid is the popup's
						// sender as recipient, and otherAppID echoes the appID from the push.
						JSONObject resultBackJson = new JSONObject();
						resultBackJson.put("appid", appId);
						resultBackJson.put("type", "i_msg");
						resultBackJson.put("roomid", "general");
						resultBackJson.put("from_alias", writter_alias);
						resultBackJson.put("from_fbuserid", writter);
						resultBackJson.put("fbuserid", room);
						resultBackJson.put("udid", deviceID);
						resultBackJson.put("message", mSendText);
						resultBackJson.put("otherAppID", mOtherID);
						
						ChatSocket.getInstance( ).sendMessage(resultBackJson.toString());
						editText.setText("");

							// Timestamp captured on the calling thread for the saved row.
							final String timestamp = StringUtil.getTimestampChat();
							// Save the sent message locally
							new Thread() {
								@Override
								public void run() {
									try {
										HashMap<String, String> msgData = new HashMap<String, String>();
										msgData.put("timestamp", timestamp);
										msgData.put("type", "i_msg");
										msgData.put("message", mSendText);
										msgData.put("room", room);
										String sender_type = GlobalVariable.getPrefData("sender_type", "USER", getApplicationContext());
										// Index 1 marks student and index 2 tutor; e.g. "01..."
										// gives STUDENT, "001..." gives TUTOR, and student wins
										// when both are 1. substring needs at least three
										// characters.
										String receiver_type = GlobalVariable.getPrefData("lastKnownPrivilege_" + room, DEFAULT_PRIVILAGE, getApplicationContext());
										String receiverStudent = receiver_type.substring(1, 2);
										String receiverTutor = receiver_type.substring(2, 3);
										
										if (receiverStudent.equals("1")) {
											receiver_type = "STUDENT";
										} else if (receiverTutor.equals("1")) {
											receiver_type = "TUTOR";
										} else {
											receiver_type = "USER";
										}
										
										msgData.put("receiver_type", receiver_type);
										msgData.put("sender_type", sender_type);
										msgData.put("writter", writter);
										msgData.put("sticker_code", "no");
										msgData.put("writter_alias", writter_alias);
										
										// The local id hashes a second getTimestampChat call with
										// the writer and text, not the timestamp captured above.
										msgData.put("local_msg_id", StringUtil.md5(StringUtil.getTimestampChat() + writter + mSendText) );
										mDBChatAdapter.saveMessage(msgData);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						
					}
					
					// The listener is removed and the connection closed on every pending_messages
					// event, whether or not a reply was sent.
					ChatSocket.getInstance().removeNetworkListener(this);
					ChatSocket.getInstance().closeConnection();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
