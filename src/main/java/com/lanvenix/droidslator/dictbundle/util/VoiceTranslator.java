package com.lanvenix.droidslator.dictbundle.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.OnTTSOnline;
import com.lanvenix.util.StringUtil;

import java.io.File;
import java.net.URLEncoder;

/**
 * Online speech: the backend's voice for a text, cached as a file in GlobalVariable.VOICE_PATH and
 * played with MediaPlayer. When it cannot speak (setting off, no network, download or playback
 * error) it calls OnUseTTSOffline.onUseTTSOffline so the caller can use the device's voice; at the
 * end of playback it calls OnTTSOnline.onOnlineTTSPlayFinished.
 */
public class VoiceTranslator {

	private static final String URL_SPEAK = "https://app.example/pro/CMMessaging/tts/speak.php";
	private static MediaPlayer mPlayer;

	public static boolean isOnline(Context context) {
		return Utils.isOnline(context);
	}

	/**
	 * Language from the text itself: any Thai character makes it "th".
	 */
	public static void speakWithCaching(String text, Context context, OnUseTTSOffline offline, OnTTSOnline online) {
		voiceCachingV2(text, text.matches("(?s).*[\u0E00-\u0E7F].*") ? "th" : "en", context, offline, online);
	}

	/**
	 * isShowToast: show "Speaking.." (a single tap does, a slideshow step doesn't).
	 */
	public static void speakWithCachingV2(boolean isShowToast, String text, Context context, OnUseTTSOffline offline, OnTTSOnline online) {
		if (isShowToast) {
			Toast.makeText(context, "Speaking..", Toast.LENGTH_SHORT).show();
		}
		speakWithCaching(text, context, offline, online);
	}

	/**
	 * loadingView, when given, is shown while the call runs.
	 */
	public static void speakWithCachingV3(final View loadingView, boolean isShowToast, String text, Context context, final OnUseTTSOffline offline, final OnTTSOnline online) {
		if (loadingView == null) {
			speakWithCachingV2(isShowToast, text, context, offline, online);
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		speakWithCachingV2(isShowToast, text, context, new OnUseTTSOffline() {

			@Override
			public void onUseTTSOffline() {
				loadingView.setVisibility(View.GONE);
				offline.onUseTTSOffline();
			}
		}, new OnTTSOnline() {

			@Override
			public void onOnlineTTSPlayFinished() {
				loadingView.setVisibility(View.GONE);
				online.onOnlineTTSPlayFinished();
			}
		});
	}

	/**
	 * Speaks text in lang ("en" or "th"): from the cache when it is there, else downloaded first
	 * (off the UI thread). Callbacks come on the UI thread.
	 */
	public static void voiceCachingV2(final String text, final String lang, Context context, final OnUseTTSOffline offline, final OnTTSOnline online) {
		final File file = new File(GlobalVariable.VOICE_PATH, StringUtil.md5(lang + text) + ".wav");
		if (GlobalVariable.useOfflineTTS_Temporary) {
			offline.onUseTTSOffline();
		} else if (file.exists()) {
			play(file, offline, online);
		} else if (!isOnline(context)) {
			offline.onUseTTSOffline();
		} else {
			final Handler handler = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean ok = false;
					try {
						file.getParentFile().mkdirs();
						ok = FileCache.download(URL_SPEAK + "?lang=" + lang + "&text=" + URLEncoder.encode(text, "UTF-8"), file);
					} catch (Exception e) {
					}
					final boolean downloaded = ok;
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (downloaded) {
								play(file, offline, online);
							} else {
								offline.onUseTTSOffline();
							}
						}
					});
				}
			}).start();
		}
	}

	// One voice at a time: a new one releases the one still playing.
	private static void play(File file, OnUseTTSOffline offline, final OnTTSOnline online) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(file.getPath());
			mPlayer.prepare();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					if (mPlayer == mp) {
						mPlayer = null;
					}
					online.onOnlineTTSPlayFinished();
				}
			});
			mPlayer.start();
		} catch (Exception e) {
			mPlayer.release();
			mPlayer = null;
			file.delete();
			offline.onUseTTSOffline();
		}
	}
}
