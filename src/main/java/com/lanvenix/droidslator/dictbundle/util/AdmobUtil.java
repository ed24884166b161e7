package com.lanvenix.droidslator.dictbundle.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Full-screen (interstitial) ads: showExitAds preloads one, displayInterstitial shows it if it has
 * loaded. The exit ad always shows; a screen's ad shows only while none has been shown since the
 * main screen's setup (GlobalVariable.mIsInterstitialsShownYet). Paid users ("purchase" ==
 * "ACTIVE") get no ads.
 */
public class AdmobUtil {

	private InterstitialAd interstitial;

	public void showExitAds(Activity activity) {
		if (isPaid(activity)) {
			return;
		}
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public void displayInterstitial(boolean onExit, Activity activity) {
		if (interstitial == null || isPaid(activity) || !interstitial.isLoaded()) {
			return;
		}
		if (onExit || GlobalVariable.mIsInterstitialsShownYet == 0) {
			interstitial.show();
			GlobalVariable.mIsInterstitialsShownYet++;
		}
	}

	private static boolean isPaid(Activity activity) {
		return GlobalVariable.getPrefData("purchase", activity).equals("ACTIVE");
	}
}
