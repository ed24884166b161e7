/*
 * Callback through which FeedParser reports a finished load, passing its feed type.
 */
package com.lanvenix.droidslator.ductbundle.feeds;

public interface FeedParserCallBack {
    public void didFinishedFeeding(int type);
}
