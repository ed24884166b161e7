/*
 * Abstract Activity base that takes the ImageLoader singleton at construction for its subclasses
 * and returns getApplication() cast to UILApplication.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class CMBaseActivity extends Activity {


	protected ImageLoader imageLoader;

	public CMBaseActivity() {
		imageLoader = ImageLoader.getInstance();

	}

	public UILApplication getCMApplication() {
		return (UILApplication) getApplication();
	}


}
