package com.lanvenix.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The device's own speech engine, set up for one locale (the fallback when online speech is off).
 */
public class TTS_Manager {

	private TextToSpeech mTextToSpeech;

	public void createTextToSpeech(Context context, final Locale locale, final TTS_Manager_Listener listener) {
		mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.SUCCESS) {
					listener.onFailedToSpeak();
					return;
				}
				int result = mTextToSpeech.setLanguage(locale);
				if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
					listener.onFailedToSpeak();
				} else {
					listener.onReadyToSpeak(mTextToSpeech);
				}
			}
		});
	}
}
