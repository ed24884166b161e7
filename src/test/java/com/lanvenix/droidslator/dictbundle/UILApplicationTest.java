/*
 * Checks the state the application object sets up when it is created under Robolectric: the
 * GlobalVariable paths, a chat database copied into place with its tables and its flag, and the
 * image loader. Every check reads only what application creation left, so no activity is started.
 */
package com.lanvenix.droidslator.dictbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UILApplicationTest {

    @Test
    public void startSetsPathsCopiesChatDatabaseAndInitialisesImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UILApplication);
        // The database file must lie in the droidslator2 folder under DB_PATH; the assertion
        // message shows the actual name when it does not.
        assertTrue(GlobalVariable.DATABASE_NAME, GlobalVariable.DATABASE_NAME.startsWith(GlobalVariable.DB_PATH + "/droidslator2/"));
        assertTrue(new File(GlobalVariable.DB_PATH).isDirectory());

        assertTrue(new File(GlobalVariable.DB_CHAT).isFile());
        // The ChatPref preference holds 1 after the copy.
        assertEquals("1", GlobalVariable.getPrefData("ChatPref", RuntimeEnvironment.getApplication()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GlobalVariable.DB_CHAT, null, SQLiteDatabase.OPEN_READWRITE);
        // A query over all three tables fails if any of them is missing, so one query checks the
        // schema; the count itself is not read.
        Cursor c = db.rawQuery("SELECT count(*) FROM messages, room_messages, unread", null);
        assertTrue(c.moveToFirst());
        c.close();
        db.close();

        assertTrue(ImageLoader.getInstance().isInited());
    }
}
