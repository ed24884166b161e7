/*
 * Abstract base for chat screens whose feedAllList passes this activity, the caller's callback and
 * the age filter straight to FeedChatParser.feedChatAll.
 */
package com.lanvenix.droidslator.dictbundle;

import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParserCallBack;

public abstract class CMChatBaseActivity extends CMBaseActivity {

    public CMChatBaseActivity() {
    }

    public void feedAllList(FeedChatParserCallBack callBack, String aAgeFilter){
        FeedChatParser.feedChatAll(this, callBack, aAgeFilter);
    }



}
