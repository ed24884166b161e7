/*
 * Exercises the quotes screen reached from the main screen's quote tile. open() taps the tile,
 * builds the quotes screen from the intent the tap started, and waits for the first page. row()
 * builds grid item views whose buttons are clicked like shown ones. scroll() selects the last item
 * so the screen loads its next page, then reports the new total. The user is signed out before and
 * after each test, so likes and comments start from a logged-out state. A free user stops at 20
 * quotes with an upgrade toast and a disabled love filter, while a paid user pages further and can
 * filter.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.text;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.facebook.login.LoginManager;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Arrays;

/** Quotes from the main screen's quote tile: paging, filters, comments, likes and the detail pager. */
@RunWith(RobolectricTestRunner.class)
public class QuotesTest {

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        // Also runs before each test, so a user property left by an earlier test class cannot sign
        // this one in.
        signOut();
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    @After
    public void signOut() {
        System.clearProperty("droidslator.fb.user");
        LoginManager.getInstance().logOut();
    }

    QuotesActivity open() throws Exception {
        main.findViewById(R.id.menu_quote_btn).performClick();
        waitFor(20);
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, opened(main, QuotesActivity.class)).setup().visible().get();
        waitFor(40);
        return quotes;
    }

    static View row(QuotesActivity quotes, int i) {
        GridView grid = quotes.findViewById(R.id.quotesGridView);
        // getView with no view to reuse builds a new row on each call.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Scrolls to the end of the grid; returns how many quotes it then holds. */
    static int scroll(QuotesActivity quotes) throws Exception {
        GridView grid = quotes.findViewById(R.id.quotesGridView);
        // Selecting the last item is what makes the screen fetch the next page. The count is read
        // after the wait.
        grid.setSelection(grid.getAdapter().getCount() - 1);
        waitFor(40);
        return grid.getAdapter().getCount();
    }

    static Dialog tap(View row, int id) throws Exception {
        row.findViewById(id).performClick();
        waitFor(40);
        // Returns the latest dialog shown, taken as the one this click opened.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the share chooser that the screen opened last. */
    static String shared(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the shared text is read from that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void likesAndCommentsNeedSignInAndComeBackAndAQuoteOpensInThePager() throws Exception {
        QuotesActivity quotes = open();
        View first = row(quotes, 0);
        assertEquals("The secret of getting ahead is getting started.", text(first, R.id.detailTextView));
        // While signed out, a like only opens a login alert.
        AlertDialog login = (AlertDialog) tap(first, R.id.like_btn);
        assertEquals("Please login first.", ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        login.dismiss();
        // The property holds the user as id, name and e-mail. The drawer's first row, tapped next,
        // is what the test relies on to sign that user in.
        System.setProperty("droidslator.fb.user", "200001,Nok,nok@example.com");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
        waitFor(5);
        Dialog notes = tap(first, R.id.comment_btn);
        int before = ((ListView) notes.findViewById(R.id.List_comment)).getAdapter().getCount();
        ((EditText) notes.findViewById(R.id.editText_comment)).setText("Starting today!");
        notes.findViewById(R.id.button_Post).performClick();
        waitFor(20);
        notes.dismiss();
        tap(first, R.id.like_btn).dismiss();

        ListView list = tap(first, R.id.comment_btn).findViewById(R.id.List_comment);
        // The post adds one comment and the like adds a second. That is why the count grows by
        // exactly 2, with the like's text taken from good_words_quote.
        assertEquals(before + 2, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(before, null, list);
        assertEquals("Nok: Starting today!", text(mine, R.id.quotes_NameComment) + ": " + text(mine, R.id.quotes_textComment));
        String like = text(list.getAdapter().getView(before + 1, null, list), R.id.quotes_textComment);
        assertTrue(like, Arrays.asList(quotes.getResources().getStringArray(R.array.good_words_quote)).contains(like));

        ShadowDialog.getLatestDialog().dismiss();
        idle();
        first.findViewById(R.id.shared_btn).performClick();
        assertEquals("The secret of getting ahead is getting started. Free Download CMThaiDict at (https://app-download.example)", shared(quotes));
        waitFor(20);
        assertEquals(20, scroll(quotes)); // the comment that the share posted leaves the quotes paging on

        row(quotes, 1).findViewById(R.id.quote_image).performClick();
        // Tapping the second quote's picture starts the detail pager, built here from that intent.
        QuotesDetailsActivity detail = Robolectric.buildActivity(QuotesDetailsActivity.class, shadowOf(quotes).getNextStartedActivity()).setup().get();
        assertEquals("Love all, trust a few, do wrong to none.", text(detail.getWindow().getDecorView(), R.id.text_header));
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // The detail screen shares from its menu, and its shared text has a different form from
        // the grid's.
        assertEquals("Love all, trust a few, do wrong to none.Free Download CMThaiDict at (http://dl.example/app)", shared(detail));
    }

    @Test
    public void aFreeUserGetsTwoPagesAndNoFiltersWhileAPaidUserGetsAll() throws Exception {
        QuotesActivity quotes = open();
        assertEquals(20, scroll(quotes));
        // A second scroll loads nothing more for a free user and shows the upgrade toast.
        assertEquals(20, scroll(quotes));
        assertEquals("Please upgrade to view more content", ShadowToast.getTextOfLatestToast());
        Dialog filter = tap(quotes.getWindow().getDecorView(), R.id.reload_btn);
        // The love filter is disabled for a free user, and the filter's upgrade button leads to
        // the upgrade screen.
        assertFalse(filter.findViewById(R.id.quote_love_filter_btn).isEnabled());
        filter.findViewById(R.id.quote_upgrade_filter_button).performClick();
        assertNotNull(started(quotes, UpgradeActivity.class));

        GlobalVariable.setPreData("purchase", "ACTIVE", main);
        // A new screen is opened so it reads the paid state.
        quotes = open();
        assertEquals("The secret of getting ahead is getting started.", text(row(quotes, 0), R.id.detailTextView));
        scroll(quotes);
        // The paid listing pages past the free limit of 20, ending at 22 quotes.
        assertEquals(22, scroll(quotes));
        tap(quotes.getWindow().getDecorView(), R.id.reload_btn).findViewById(R.id.quote_love_filter_btn).performClick();
        waitFor(40);
        // The love filter reloads the grid with 5 quotes.
        assertEquals(5, scroll(quotes));
        assertEquals("Love all, trust a few, do wrong to none.", text(row(quotes, 0), R.id.detailTextView));
        // A newly opened screen starts unfiltered again.
        assertEquals("The secret of getting ahead is getting started.", text(row(open(), 0), R.id.detailTextView));
    }
}
