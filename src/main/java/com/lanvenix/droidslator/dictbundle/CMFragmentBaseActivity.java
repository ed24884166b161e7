/*
 * FragmentActivity counterpart of the base activity: it takes the ImageLoader singleton when
 * constructed and returns getApplication() cast to UILApplication.
 */
package com.lanvenix.droidslator.dictbundle;

import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class CMFragmentBaseActivity extends FragmentActivity {

	protected ImageLoader imageLoader;

	public CMFragmentBaseActivity() {
		imageLoader = ImageLoader.getInstance();
	}

	public UILApplication getCMApplication() {
		return (UILApplication) getApplication();
	}


}
