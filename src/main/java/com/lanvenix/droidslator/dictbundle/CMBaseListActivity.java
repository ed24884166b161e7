/*
 * ListActivity counterpart of the base activity: it holds the ImageLoader singleton and returns
 * getApplication() cast to UILApplication for list screens.
 */
package com.lanvenix.droidslator.dictbundle;

import android.app.ListActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class CMBaseListActivity extends ListActivity {

	protected ImageLoader imageLoader;

	public CMBaseListActivity() {
		imageLoader = ImageLoader.getInstance();
	}

	public UILApplication getCMApplication() {
		return (UILApplication) getApplication();
	}


}
