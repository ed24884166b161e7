package com.lanvenix.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Short UI sounds (the click when a test cover is lifted off a meaning).
 */
public class Effects {

	private static Effects instance;

	public static Effects getInstance() {
		if (instance == null) {
			instance = new Effects();
		}
		return instance;
	}

	/**
	 * sound is one of the system's AudioManager.FX_* effects (1 = FX_FOCUS_NAVIGATION_UP).
	 */
	public void playSound(int sound, Context context) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(sound, 1f);
	}
}
