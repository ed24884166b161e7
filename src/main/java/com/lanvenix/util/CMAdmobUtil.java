/*
 * Shows or hides a banner ad depending on a stored purchase flag. When the flag is not ACTIVE, it
 * builds an ad request with background and text colour extras and shows a placeholder drawable
 * while loading. Once the ad loads, a listener clears the background, drops the click handler and
 * lets the parent resize.
 */
package com.lanvenix.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvenix.droidslator.dictbundle.R;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class CMAdmobUtil {
	
	public static void requestAdmob(final AdView adView, Context context){
		
		// check purchase
		if (GlobalVariable.getPrefData("purchase", context).equals("ACTIVE")) {
			// Only the exact stored string ACTIVE hides the banner; any other value requests an
			// ad.
			adView.setVisibility(View.GONE);
		} else {

				Bundle bundle = new Bundle();
				bundle.putString("color_bg", "AAAAFF");
				bundle.putString("color_text", "808080");
				AdMobExtras adsExtras = new AdMobExtras(bundle);

				AdRequest adRequest = new AdRequest.Builder().addNetworkExtras(adsExtras).build();

				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// Hide background
						adView.setBackgroundColor(Color.parseColor("#00FFFFFF"));

						// Disable touch
						adView.setOnClickListener(null);

						// Reset layout size
						View parentView = (View) adView.getParent();
						ViewGroup.LayoutParams parentParam = parentView.getLayoutParams();
						// A RelativeLayout parent gets its own params back unchanged, which asks
						// for a fresh layout pass. A LinearLayout parent gets its height set to
						// WRAP_CONTENT so it fits the loaded banner.
						if(parentParam instanceof RelativeLayout.LayoutParams){
							parentView.setLayoutParams((RelativeLayout.LayoutParams) parentParam);
						}
						else if(parentParam instanceof LinearLayout.LayoutParams){
							LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) parentParam ;	
							linearParam.height = ViewGroup.LayoutParams.WRAP_CONTENT ;
							parentView.setLayoutParams(linearParam);
						}
						
					}
				});
				adView.loadAd(adRequest);

				// Set after loadAd starts. Loading is asynchronous, so this placeholder shows
				// until onAdLoaded replaces it with a transparent background.
				adView.setBackgroundResource(R.drawable.training_banner);
		}

	}

}
