/*
 * Launches the app through its launcher intent under Robolectric and checks the first-run
 * dictionary install, the one-time intro and the main screen's search. grant starts the stub
 * server and grants the permissions before each test, and other test classes call it as well as
 * startApp, opened and searchView. startApp lets the main looper run, then, if the install screen
 * was queued, drives it through its account picker until it finishes. started and opened read the
 * intents a screen queued, consuming them as they go.
 */
package com.lanvenix.droidslator.dictbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** The app as a user starts it: first-run install, the intro once, the main screen and its search. */
@RunWith(RobolectricTestRunner.class)
public class DroidslatorActivityTest {

    /**
     * Granted through the application's shadow, so permission checks in the screens succeed.
     */
    static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE };

    @Before
    public void grant() {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    static Intent launcher() {
        // The MAIN action and LAUNCHER category with an explicit class match what the launcher
        // sends.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DroidslatorActivity.class);
    }

    static void idle() {
        // Advances the main looper's clock by 2 s, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    static Intent started(Activity activity, Class<?> type) {
        Intent next;
        // Intents for other screens are consumed and dropped on the way, so a later call for one
        // of them returns null; null also comes back once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The intent that started the screen of that type; fails when nothing started it. */
    static Intent opened(Activity activity, Class<?> type) {
        Intent next = started(activity, type);
        assertNotNull(type.getSimpleName() + " was not started", next);
        return next;
    }

    static Intent account(String name) {
        // Mimics the account picker's result, which carries only the chosen account name.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    /** Starts the main screen the way the launcher does, and installs the dictionary on first run. */
    static DroidslatorActivity startApp() throws Exception {
        DroidslatorActivity main = Robolectric.buildActivity(DroidslatorActivity.class, launcher()).setup().visible().get();
        // The idle gives the main screen time to queue the install screen on first run; on later
        // runs nothing is queued and install is skipped.
        idle();
        Intent install = started(main, CMDownloadFileActivity.class);
        if (install != null) {
            install(install);
        }
        return main;
    }

    /** The install screen as the user goes through it: picks an account, and it unpacks the dictionary and closes. */
    static void install(Intent install) throws Exception {
        CMDownloadFileActivity download = Robolectric.buildActivity(CMDownloadFileActivity.class, install).setup().get();
        // The install screen's first request for a result is the account picker; answering
        // RESULT_OK with an account lets the unpack begin.
        Intent picker = shadowOf(download).getNextStartedActivityForResult().intent;
        shadowOf(download).receiveResult(picker, Activity.RESULT_OK, account("user@example.com"));
        // Polls for up to 100 × 50 ms = 5 s of wall time, idling the main looper each round so
        // whatever the unpack posts back runs.
        for (int i = 0; i < 100 && !download.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(download.isFinishing());
    }

    @Test
    public void theInstallScreenLeftWithoutAnAccountStopsTurningItsPictures() throws Exception {
        DroidslatorActivity main = Robolectric.buildActivity(DroidslatorActivity.class, launcher()).setup().visible().get();
        idle();
        ActivityController<CMDownloadFileActivity> install = Robolectric.buildActivity(CMDownloadFileActivity.class, opened(main, CMDownloadFileActivity.class)).setup();
        CMDownloadFileActivity download = install.get();
        shadowOf(download).receiveResult(shadowOf(download).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // index advances as the install screen turns its pictures; over 10 s of looper time it
        // must move while the screen is up.
        int shown = download.index;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(download.index > shown);
        download.onBackPressed();
        // After back and the full teardown, 5 s let pending tasks run; index must then hold still
        // for another 30 s.
        install.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shown = download.index;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(shown, download.index);
    }

    static SearchView searchView() throws Exception {
        Field f = DroidslatorActivity.class.getDeclaredField("searchView");
        f.setAccessible(true);
        // get(null) works because searchView is a static field, so no screen instance is needed.
        return (SearchView) f.get(null);
    }

    @Test
    public void firstRunInstallsTheDictionaryShowsTheIntroOnceAndTheMainScreen() throws Exception {
        // The database must be absent before the first launch, so the install path is taken.
        assertFalse(new File(GlobalVariable.DATABASE_NAME).exists());
        DroidslatorActivity main = Robolectric.buildActivity(DroidslatorActivity.class, launcher()).setup().visible().get();
        idle();
        Intent install = started(main, CMDownloadFileActivity.class);
        // The install screen learns which archive to unpack from the _DESFILE extra.
        assertEquals(GlobalVariable.DATABASE_ZIP, install.getStringExtra("_DESFILE"));
        install(install);
        assertTrue(new File(GlobalVariable.DATABASE_NAME).exists());
        assertTrue(new File(GlobalVariable.DATABASE_TANAKA).exists());

        // After the first launch the intro counter is 1; a second launch then queues neither the
        // intro nor the install screen.
        assertEquals(1, GlobalVariable.getPrefInt(GlobalVariable.INTRO_COUNT, 0, main));
        DroidslatorActivity again = Robolectric.buildActivity(DroidslatorActivity.class, launcher()).setup().visible().get();
        idle();
        assertEquals(null, started(again, GuidelineActivity.class));
        assertEquals(null, started(again, CMDownloadFileActivity.class));
        assertFalse(again.isFinishing());
        assertNotNull(again.findViewById(R.id.word_list));
    }

    @Test
    public void searchSuggestsEnglishAndThaiWordsAndOpensTheMeaning() throws Exception {
        DroidslatorActivity main = startApp();
        SearchView search = searchView();
        ListView list = (ListView) main.findViewById(R.id.word_list);

        // A query without submit only fills the suggestion list, whose first entry is "word
        // :meanings".
        search.setQuery("boo", false);
        idle();
        assertEquals("book :หนังสือ, จอง", GlobalVariable.likeWordsList.get(0));
        // measure and layout give the list a size so its adapter can build row views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.vocabulary);
        assertTrue(row.getText().toString().startsWith("book :"));

        row.performClick();
        // 20 rounds of a 50 ms sleep and a 2 s idle let the lookup finish and start the meaning
        // screen.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        Intent tapped = started(main, MeaningDetailActivity.class);
        assertEquals("book", tapped.getStringExtra("translated_output"));
        assertEquals("0", tapped.getStringExtra("scrollIndex"));

        // A Thai prefix is looked up the other way round, Thai word first.
        search.setQuery("แม", false);
        idle();
        assertEquals("แมว :cat", GlobalVariable.likeWordsList.get(0));

        // Submitting the query, instead of tapping a suggestion, also opens the meaning screen,
        // marked with "dict" as its source.
        search.setQuery("book", true);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
        Intent meaning = started(main, MeaningDetailActivity.class);
        assertEquals("book", meaning.getStringExtra("translated_output"));
        assertEquals("dict", meaning.getStringExtra("from"));
    }
}
