package com.lanvenix.droidslator.dictbundle.util;

import com.lanvenix.droidslator.dicts.IdiomTableBean;

import java.util.List;

/**
 * Called on the UI thread when the idiom category search has finished.
 */
public interface SearchIdiomCallBack {
	void didFinishedSearching(List<IdiomTableBean> result);
}
