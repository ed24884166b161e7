package com.lanvenix.util;

import android.speech.tts.TextToSpeech;

/**
 * Answer of TTS_Manager.createTextToSpeech: the engine ready for the locale, or no voice for it.
 */
public interface TTS_Manager_Listener {

	void onReadyToSpeak(TextToSpeech textToSpeech);

	void onFailedToSpeak();
}
