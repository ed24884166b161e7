package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.PreferenceManager;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Copy-to-Translate: the clipboard service, its notifications with their Bookmark and Speak actions, and the boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class CopyToTranslateTest {

    Application app = RuntimeEnvironment.getApplication();
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        CMQuickTranslationService.oldClipString = "";
        main = DroidslatorActivityTest.startApp();
        Robolectric.buildService(CMQuickTranslationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    Notification copied(String text, String title) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        idle();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TITLE).equals(title)) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void aCopiedWordIsNotifiedWithItsMeaningAndTappedOpensTheMainScreenOnIt() throws Exception {
        Notification n = copied("Cat ", "cat");
        assertEquals("แมว", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("cat", GlobalVariable.getPrefData("history", app));
        n.contentIntent.send();
        Robolectric.buildActivity(DroidslatorActivity.class, started(main, DroidslatorActivity.class)).setup().visible();
        until(() -> GlobalVariable.likeWordsList.size() > 0 && GlobalVariable.likeWordsList.get(0).equals("cat :แมว"));

        n.actions[0].actionIntent.send();
        idle();
        assertNotNull(started(main, UpgradeActivity.class));
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(CMQuickTranslationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void suggestionsRepeatsLongTextUrlsTheSwitchAndTheProActions() throws Exception {
        assertNotNull(copied("boo", "book"));
        copied("book", "book");
        assertNotNull(copied("a sentence longer than twenty", app.getString(R.string.copy_to_translate_long_vocabulary_title)));
        copied("http://example.com/book", "");
        assertEquals("book", GlobalVariable.getPrefData("history", app));
        copied("turn off copy-to-translate", "");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pushTranslatePref), true));

        GlobalVariable.setPreData("purchase", "ACTIVE", app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Notification n = copied("cat", "cat");
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        until(() -> new File(GlobalVariable.VOICE_PATH).list().length == 2);
        assertEquals("cat|", GlobalVariable.getPrefData("bookmark", app));
        assertNull(started(main, UpgradeActivity.class));
    }
}
