package com.lanvenix.droidslator.dictbundle;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start command (README): the stub servers come up, Robolectric boots the Application that the
 * manifest names, and what it set up is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        StubServer.start();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Database path: " + GlobalVariable.DB_PATH);
        System.out.println("Dictionary: " + GlobalVariable.DATABASE_NAME);
        System.out.println("Chat database: " + GlobalVariable.DB_CHAT);
        System.out.println("Image loader ready: " + ImageLoader.getInstance().isInited());
    }
}
