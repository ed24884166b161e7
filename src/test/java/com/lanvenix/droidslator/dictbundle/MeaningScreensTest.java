/*
 * Tests the screens a word lookup reaches: the meaning pager, the inflection screen, the online
 * fallbacks and the bookmark pager with its slideshow. waitFor, text and page are static helpers
 * that other test classes import: waitFor alternates sleeps with idle(), text reads a TextView's
 * string, and page returns the last child the meaning pager holds. search and bookmarked go from
 * the main activity to the target screen by building it from the intent its launcher recorded.
 * Bookmarks and history are stored as preferences whose entries are joined or ended by a vertical
 * bar, and a bookmark may carry a meaning after a double equals sign.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The meaning screens a search opens: the meaning pager, inflections and the online fallback. */
@RunWith(RobolectricTestRunner.class)
public class MeaningScreensTest {

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    /**
     * Each step sleeps 50 ms and then calls idle(), so waitFor(20) spends about a second of real
     * time, leaving background work time to post back before the queue is idled.
     */
    static void waitFor(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Types the word into the main screen's search and submits it, as a user does. */
    MeaningDetailActivity search(String word) throws Exception {
        // The query is first set without submitting and idled, then submitted, as typing followed
        // by pressing search would be.
        DroidslatorActivityTest.searchView().setQuery(word, false);
        idle();
        DroidslatorActivityTest.searchView().setQuery(word, true);
        waitFor(20);
        // The meaning screen is built from the intent the main activity recorded and given about
        // half a second to fill its pager.
        Intent meaning = opened(main, MeaningDetailActivity.class);
        MeaningDetailActivity detail = Robolectric.buildActivity(MeaningDetailActivity.class, meaning).setup().visible().get();
        waitFor(10);
        return detail;
    }

    static View page(MeaningDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.meaningDetailsPager);
        // The last child is taken as the page under test; in the history test it is the tapped
        // word, while child 0 holds the other history entry.
        return pager.getChildAt(pager.getChildCount() - 1);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchedVerbShowsItsMeaningAndIrregularForms() throws Exception {
        // The list starts as "ago|"; bookmarking go prepends "go|", and a second click removes
        // exactly that entry, leaving ago as it was.
        GlobalVariable.setPreData("bookmark", "ago|", RuntimeEnvironment.getApplication());
        MeaningDetailActivity detail = search("go");
        View page = page(detail);
        assertEquals("go", text(page, R.id.textHeader));
        assertEquals("ไป", text(page, R.id.details));
        assertTrue(text(page, R.id.irregularText), text(page, R.id.irregularText).contains("went") && text(page, R.id.irregularText).contains("gone"));
        detail.findViewById(R.id.menu_bookmark).performClick();
        assertEquals("go|ago|", GlobalVariable.getPrefData("bookmark", RuntimeEnvironment.getApplication()));
        detail.findViewById(R.id.menu_bookmark).performClick();
        assertEquals("ago|", GlobalVariable.getPrefData("bookmark", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void inflectionsAreDashedUntilPaid() throws Exception {
        MeaningDetailActivity detail = search("go");
        // Clicking for more forms starts InflectionWordActivity, and that one intent builds first
        // a free and then a paid instance.
        page(detail).findViewById(R.id.more_irregularText).performClick();
        Intent inflection = shadowOf(detail).getNextStartedActivity();
        assertEquals(InflectionWordActivity.class.getName(), inflection.getComponent().getClassName());

        InflectionWordActivity free = Robolectric.buildActivity(InflectionWordActivity.class, inflection).setup().get();
        String shown = text(free.getWindow().getDecorView(), R.id.inflection_v3_textview);
        // Without the purchase the third form shows dashes instead of went, and the upgrade button
        // is visible.
        assertTrue(shown, shown.contains("----") && !shown.contains("went"));
        assertEquals(View.VISIBLE, ((Button) free.findViewById(R.id.upgradeBtn)).getVisibility());

        GlobalVariable.setPreData("purchase", "ACTIVE", RuntimeEnvironment.getApplication());
        InflectionWordActivity paid = Robolectric.buildActivity(InflectionWordActivity.class, inflection).setup().get();
        shown = text(paid.getWindow().getDecorView(), R.id.inflection_v3_textview);
        assertTrue(shown, shown.contains("went"));
        assertTrue(text(paid.getWindow().getDecorView(), R.id.inflection_ing_textview).contains("going"));
    }

    @Test
    public void aHistoryWordWithNoMeaningFallsBackToTheOnlineDictionary() throws Exception {
        // Row 0 is zebra, which has no dictionary meaning, so its page shows the word itself as
        // details, while the pager's first child keeps go with its meaning.
        GlobalVariable.setPreData("history", "zebra|go", RuntimeEnvironment.getApplication());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals("history", intent.getStringExtra("from"));
        MeaningDetailActivity detail = Robolectric.buildActivity(MeaningDetailActivity.class, intent).setup().visible().get();
        // About two seconds of sleeps and idles leave time for the online lookup to fill the page.
        waitFor(40);
        assertEquals("zebra", text(page(detail), R.id.textHeader));
        assertEquals("zebra", text(page(detail), R.id.details));
        View go = ((ViewPager) detail.findViewById(R.id.meaningDetailsPager)).getChildAt(0);
        assertEquals("go", text(go, R.id.textHeader));
        assertEquals("ไป", text(go, R.id.details));
    }

    @Test
    public void aSubmittedWordOutsideTheDictionaryOpensTheOnlineMeaningPage() throws Exception {
        // Submitted in one step, a word the dictionary lacks starts the web meaning page, with the
        // word passed as the words extra.
        DroidslatorActivityTest.searchView().setQuery("rice", true);
        waitFor(20);
        Intent intent = started(main, MeaningDetailWebActivity.class);
        assertEquals("rice", intent.getStringExtra("words"));
        MeaningDetailWebActivity web = Robolectric.buildActivity(MeaningDetailWebActivity.class, intent).setup().visible().get();
        waitFor(40);
        String html = shadowOf((WebView) web.findViewById(R.id.webViewMeaning)).getLastLoadData().data;
        assertTrue(html, html.contains("ข้าว"));
    }

    @Test
    public void theBookmarkPagerOpensAWordWithNoEntry() throws Exception {
        // Entry 1 carries its meaning inline and the intent opens it at scrollIndex 1 with an
        // empty words extra; the screen must stay open, show the translate button and sit on page
        // 1.
        BookmarkActivity.mBookmarkWordsList = new java.util.ArrayList<String>(java.util.Arrays.asList("go", "tall==สูง"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeaningDetailForBookmarkActivity.class).putExtra("translated_output", "tall")
                .putExtra("words", "").putExtra("scrollIndex", "1").putExtra("bookmark_title", "Describing words");
        MeaningDetailForBookmarkActivity detail = Robolectric.buildActivity(MeaningDetailForBookmarkActivity.class, intent).setup().visible().get();
        waitFor(10);
        assertTrue(!detail.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.menu_translate).getVisibility());
        assertEquals(1, detail.meanDetailsPager.getCurrentItem());
    }

    /** Opens My bookmarks from the main screen and taps the row, which opens the bookmark pager. */
    MeaningDetailForBookmarkActivity bookmarked(int row) throws Exception {
        // Clicking the menu item records a start of BookmarkActivity, which opened reads back
        // before the screen is built.
        shadowOf(main).clickMenuItem(R.id.action_voice_search_bookmark);
        idle();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, opened(main, BookmarkActivity.class)).setup().visible().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        // row serves as both position and id, and the clicked view comes from the adapter for that
        // row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        MeaningDetailForBookmarkActivity pager = Robolectric.buildActivity(MeaningDetailForBookmarkActivity.class,
                opened(bookmarks, MeaningDetailForBookmarkActivity.class)).setup().visible().get();
        waitFor(10);
        return pager;
    }

    @Test
    public void theBookmarkPagerLooksUpAOneLetterWordAndUnbookmarksOnlyItsOwnEntry() throws Exception {
        // The first bookmark is a one-letter word with a meaning after ==; both the online and the
        // example button must pass just i as the words extra.
        GlobalVariable.setPreData("bookmark", "i==ฉัน|go|ago|", RuntimeEnvironment.getApplication());
        MeaningDetailForBookmarkActivity pager = bookmarked(0);
        View page = BookmarkAndHistoryTest.current(pager.meanDetailsPager);
        page.findViewById(R.id.online_btn).performClick();
        assertEquals("i", opened(pager, MeaningDetailWebMiniActivity.class).getStringExtra("words"));
        page.findViewById(R.id.exam_btn).performClick();
        waitFor(10);
        assertEquals("i", opened(pager, MeaningDetailWebMiniActivity.class).getStringExtra("words"));
        // searchURL is a static field, read directly once the example button has opened the mini
        // web page.
        assertEquals("http://www.merriam-webster.com/dictionary/", MeaningDetailWebMiniActivity.searchURL);

        // Row 1 is go; unbookmarking it removes only "go|" and leaves the entries on either side.
        bookmarked(1).findViewById(R.id.menu_bookmark).performClick();
        assertEquals("i==ฉัน|ago|", GlobalVariable.getPrefData("bookmark", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCancelledSlideshowLeavesTheSpeakButtonAndARunningOneShowsTheNextWordASecondLater() throws Exception {
        // Purchase, a creation listener and media of 600000 ms with no preparation delay are set
        // up first, so every player that speaking or the slideshow creates is recorded and can
        // start at once.
        GlobalVariable.setPreData("purchase", "ACTIVE", RuntimeEnvironment.getApplication());
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        GlobalVariable.setPreData("bookmark", "go|book|", RuntimeEnvironment.getApplication());
        MeaningDetailForBookmarkActivity pager = bookmarked(0);
        pager.findViewById(R.id.menu_play_btn).performClick();
        // Cancelling the slideshow dialog must leave the speak button working, as the toast and
        // the first started player show.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        pager.findViewById(R.id.menu_speak_btn).performClick();
        assertEquals("Speaking..", ShadowToast.getTextOfLatestToast());
        until(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED);

        pager.findViewById(R.id.menu_play_btn).performClick();
        // The normal-speed slideshow creates the second player; completing it leaves the pager on
        // page 0 until time advances.
        ShadowDialog.getLatestDialog().findViewById(R.id.play_normal_btn).performClick();
        until(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(players.get(1)).invokeCompletionListener();
        assertEquals(0, pager.meanDetailsPager.getCurrentItem());
        // Advancing the main looper by one second moves the pager to page 1 and leads to a third
        // player; the last click presses play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.meanDetailsPager.getCurrentItem());
        until(() -> players.size() == 3 && shadowOf(players.get(2)).getState() == ShadowMediaPlayer.State.STARTED);
        pager.findViewById(R.id.menu_play_btn).performClick();
    }
}
