package com.lanvenix.droidslator.dictbundle.util;

import android.net.Uri;

/**
 * Answer of CMFileCache.getFile: the local file of the remote URL.
 */
public interface CMFileCacheListener {

	void onDidFinishFindingPath(Uri path);
}
