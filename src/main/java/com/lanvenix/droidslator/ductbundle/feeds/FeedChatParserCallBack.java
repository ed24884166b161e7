/*
 * Callback pair reporting completion or failure of a chat feed with an int code.
 */
package com.lanvenix.droidslator.ductbundle.feeds;

public interface FeedChatParserCallBack {
    public void didFinishedChatFeeding(int code);
    public void didFailedChatFeeding(int code);
}
