/*
 * Robolectric tests that start the app, go from the main screen into the bookmark, iBookmark,
 * history and top-twenty screens, and check their list rows and the meaning pages they open. Rows
 * and pages are filled by work that finishes later, so most checks poll with until instead of
 * reading at once. open and meaning build each new screen from the intent the previous one sent,
 * so the screens under test are real activities built from the app's own extras. The last test
 * empties the stub server's count map and restores it in a finally block so that later tests still
 * get the seeded data.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Bookmarks and iBookmark sets, history and the top-20 words, each opening the meaning pages. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkAndHistoryTest {

    /**
     * The launcher activity, started afresh by start() before each test.
     */
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        // Permissions are granted before startApp, in the same order as in AppStart.
        new DroidslatorActivityTest().grant();
        main = startApp();
    }

    /** Runs the main looper until the condition holds (a list that a worker is refilling may throw: not yet), for at least 10 s. */
    static boolean until(Callable<Boolean> done) throws Exception {
        // The condition is checked before each wait, so one that already holds returns at once;
        // false lets callers fail through an assertion instead of hanging.
        for (int i = 0; i < 200; i++) {
            try {
                if (done.call()) return true;
            } catch (IndexOutOfBoundsException e) {
            }
            waitFor(1);
        }
        return false;
    }

    /** The screen of that type that `from` started, built from the intent it sent. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // A one-element array, because the lambda can only assign to an effectively final local;
        // it keeps the intent the condition found.
        Intent[] intent = new Intent[1];
        assertTrue(until(() -> (intent[0] = started(from, type)) != null));
        // setup() drives the new screen through create, start and resume, and visible() attaches
        // its window so that views can be found and clicked.
        T screen = Robolectric.buildActivity(type, intent[0]).setup().visible().get();
        waitFor(10);
        return screen;
    }

    static void drawer(Activity main, int row) {
        // Row indexes follow the drawer adapter's order: the tests use row 1 for the bookmarks and
        // row 3 for the top twenty.
        tap((ListView) main.findViewById(R.id.left_drawer), row);
    }

    static String rows(ListView list, int id) {
        StringBuilder s = new StringBuilder();
        // Each row is built fresh through getView with no recycled view, so the text comes from
        // the adapter's current data; every row ends in "\n", e.g. "1. go\n2. book\n".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append('\n');
        }
        return s.toString();
    }

    static void tap(ListView list, int row) {
        // performItemClick needs a row view, so one is built; the row index also serves as the
        // item id, and idle() runs what the click posted.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The page that a pager shows. */
    static View current(View pager) {
        for (int i = 0; i < ((ViewPager) pager).getChildCount(); i++) {
            // A pager places its pages side by side, so the page on screen is the child whose left
            // edge equals the pager's scroll offset; null if none matches.
            if (((ViewPager) pager).getChildAt(i).getLeft() == pager.getScrollX()) return ((ViewPager) pager).getChildAt(i);
        }
        return null;
    }

    /** Header and meaning on the page of the meaning screen that `from` started. */
    static String meaning(Activity from) throws Exception {
        // The class comes from the intent's component, so this works for whichever meaning screen
        // was started; getNextStartedActivity also takes that intent off the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
        waitFor(10);
        View page = current(screen.findViewById(R.id.meaningDetailsPager));
        return text(page, R.id.textHeader) + " = " + text(page, R.id.details);
    }

    /** Deletes the row in the screen's edit mode, then leaves edit mode. */
    static void delete(Activity screen, ListView list, int row) {
        // The first Edit tap turns edit mode on and the second turns it off; the row's delete
        // control is clicked in between.
        screen.findViewById(R.id.Edit_button).performClick();
        list.getAdapter().getView(row, null, list).findViewById(R.id.arrow_or_Delete).performClick();
        screen.findViewById(R.id.Edit_button).performClick();
    }

    @Test
    public void wordsBookmarkedFromTheSearchAreInMyBookmarksOpenTheirMeaningAndCanBeDeleted() throws Exception {
        ListView words = (ListView) main.findViewById(R.id.word_list);
        for (String word : new String[] { "book", "go" }) {
            searchView().setQuery(word, false);
            idle();
            // The first result row's bookmark icon is tapped, so "book" is bookmarked before "go".
            words.getAdapter().getView(0, null, words).findViewById(R.id.bookmarkIcon).performClick();
        }
        drawer(main, 1);
        BookmarkActivity mine = open(main, BookmarkActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.bookmark_list);
        // Newest first: "go" was bookmarked last, so it is row 1; after deleting it the pref holds
        // "book" followed by its "|".
        assertEquals("1. go\n2. book\n", rows(list, R.id.vocabulary));
        tap(list, 1);
        assertEquals("book = หนังสือ\nจอง", meaning(mine));
        delete(mine, list, 0);
        assertEquals("1. book\n", rows(list, R.id.vocabulary));
        assertEquals("book|", GlobalVariable.getPrefData("bookmark", main));
    }

    @Test
    public void aFreeSetFromTheStoreIsArchivedAndTheLeastReadSetsComeFirst() throws Exception {
        main.findViewById(R.id.bottom_start_iBookmark_btn).performClick();
        BookmarkActivity sets = open(main, BookmarkActivity.class);
        ListView list = (ListView) sets.findViewById(R.id.bookmark_list);
        assertTrue(until(() -> list.getAdapter().getCount() > 0));
        assertEquals("Travel words\n5 words\nAt school\n6 words\nAnimals\n2 words\n", rows(list, R.id.vocabulary));
        tap(list, 0);
        tap(list, 1);
        // peek leaves the intent queued for meaning() below; receiveResult then hands RESULT_OK
        // back to the set screen as if the reader had finished.
        Intent read = shadowOf(sets).peekNextStartedActivity();
        assertEquals("house = บ้าน", meaning(sets));
        shadowOf(sets).receiveResult(read, Activity.RESULT_OK, null);

        sets.onBackPressed();
        sets.findViewById(R.id.ibookmark_archive_btn).performClick();
        // Word counts such as "\n5 words\n" are cut out, so only the set names and their order are
        // compared.
        assertEquals("Describing words\nEveryday verbs\nTravel words\n", rows(list, R.id.vocabulary).replaceAll("\n\\d+ words\n", "\n"));
    }

    BookmarkActivity typeCode(String code) throws Exception {
        searchView().setQuery(code, false);
        idle();
        ListView words = (ListView) main.findViewById(R.id.word_list);
        // The code's entry is taken from row 1 of the search results.
        words.getAdapter().getView(1, null, words).findViewById(R.id.vocabulary).performClick();
        return open(main, BookmarkActivity.class);
    }

    @Test
    public void anIBookmarkCodeTypedInTheSearchOpensAFreeSetAndSendsAPaidOneToPurchase() throws Exception {
        BookmarkActivity free = typeCode("SCHOOL01");
        assertTrue(until(() -> text(free.getWindow().getDecorView(), R.id.headerText).equals("At school")));
        // substring(0, 10) is exactly "1. school\n", so only the first row is checked.
        assertEquals("1. school\n", rows((ListView) free.findViewById(R.id.bookmark_list), R.id.vocabulary).substring(0, 10));

        BookmarkActivity paid = typeCode("TOEIC001");
        Intent[] buy = new Intent[1];
        // A paid code does not open the set; it starts the purchase screen with the code as
        // item_code.
        assertTrue(until(() -> (buy[0] = started(paid, UpgradeUnmangedItemActivity.class)) != null));
        assertEquals("TOEIC001", buy[0].getStringExtra("item_code"));
        UpgradeUnmangedItemActivity buying = UpgradeAndAccountTest.picked(UpgradeUnmangedItemActivity.class, buy[0], "buyer@example.com");
        buying.sendStatusGooglePurchase2Ourserver(); // as after a Play purchase: the server records no set that billing did not sell
        waitFor(20);
        // After the server call the purchase screen must stay open, and the archive must not list
        // the set.
        assertFalse(buying.isFinishing());
        paid.findViewById(R.id.ibookmark_archive_btn).performClick();
        String archive = rows((ListView) paid.findViewById(R.id.bookmark_list), R.id.vocabulary);
        assertFalse(archive, archive.contains("TOEIC"));
    }

    @Test
    public void copiedWordsAreInTheHistoryNewestFirstOpenTheirMeaningAndCanBeDeleted() throws Exception {
        // The service the app started at launch is built from that intent and started, so the
        // clipboard copies below reach the history.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CMQuickTranslationService.class, service).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "book"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "go"));
        shadowOf(main).clickMenuItem(R.id.action_voice_search_history);
        HistoryActivity history = open(main, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        assertEquals("1. go\n2. book\n", rows(list, R.id.vocabulary));
        tap(list, 1);
        assertEquals("book = หนังสือ\nจอง", meaning(history));
        delete(history, list, 0);
        assertEquals("1. book\n", rows(list, R.id.vocabulary));
        // Once "go" is deleted, the history pref holds only "book".
        assertEquals("book", GlobalVariable.getPrefData("history", main));
    }

    @Test
    public void theTopTwentyWordsShowTheirShareOfAllSearchesAndOpenTheirMeaning() throws Exception {
        drawer(main, 3);
        SearchTopTwentyActivity top = open(main, SearchTopTwentyActivity.class);
        ListView list = (ListView) top.findViewById(R.id.search_top_list);
        assertTrue(until(() -> list.getAdapter() != null));
        assertEquals("Total Search 14,430 times", text(top.getWindow().getDecorView(), R.id.total));
        // 17 characters are exactly "1. love\n" plus "2. happy\n", the first two rows.
        assertEquals("1. love\n2. happy\n", rows(list, R.id.searchVocab).substring(0, 17));
        // Index 1 of the split is the count line of the second row.
        assertEquals("9% / 1,310 times", rows(list, R.id.searchViewCount).split("\n")[1]);
        tap(list, 1);
        assertEquals("happy = มีความสุข", meaning(top));

        // A server that has counted no searches yet sends an empty list: the screen stays open with no rows.
        Class<?> stub = Class.forName("stubserver.StubServer");
        // counts is a static field of the stub server that is reached by reflection; a copy is
        // kept so the finally block can put the seeded entries back even when an assertion fails.
        java.lang.reflect.Field f = stub.getDeclaredField("counts");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<Object, Object> counts = (java.util.Map<Object, Object>) f.get(null);
        java.util.Map<Object, Object> seeded = new java.util.HashMap<Object, Object>(counts);
        // Clearing and refilling the map both happen while holding the StubServer class lock.
        synchronized (stub) { counts.clear(); }
        try {
            drawer(main, 3);
            SearchTopTwentyActivity none = open(main, SearchTopTwentyActivity.class);
            ListView empty = (ListView) none.findViewById(R.id.search_top_list);
            assertTrue(until(() -> empty.getAdapter() != null));
            assertEquals(0, empty.getAdapter().getCount());
            assertFalse(none.isFinishing());
        } finally {
            synchronized (stub) { counts.putAll(seeded); }
        }
    }
}
