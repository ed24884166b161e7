/*
 * Checks the floating quick-dictionary button on the web meaning screen, its search results and
 * their translation dialog, and the free quota on the word list's example icon. The button's
 * inflater is static, so start() clears it before launching the app. tap() sends a down and an up
 * at the same spot, which the button's parent handles as a tap rather than a drag. Searches fill
 * the shared likeWordsList, and clicking a result opens the translation dialog that the assertions
 * read. The second test shows the example screen opening, then the upgrade screen once the count
 * preference reaches 30, and the example screen again once the user has paid.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The floating quick dictionary on the screens that host it, its result dialog, and the free-use quota. */
@RunWith(RobolectricTestRunner.class)
public class QuickDictionaryTest {

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        // The floating button is static: a screen that earlier tests left open still holds it.
        QuickDictWidget.clearInflater();
        main = DroidslatorActivityTest.startApp();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events are at (5, 5) and 50 ms apart, with no movement between them, so the view
        // sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aWordLookedUpInTheQuickDictionaryShowsItsMeaning() throws Exception {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), MeaningDetailWebActivity.class).putExtra("words", "cat");
        MeaningDetailWebActivity web = Robolectric.buildActivity(MeaningDetailWebActivity.class, host).setup().visible().get();
        View button = web.findViewById(R.id.quick_dict_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A drag upward moves the button and opens no search.
        long now = SystemClock.uptimeMillis();
        ((View) button.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 100, 0));
        ((View) button.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, 40, 0));
        ((View) button.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 40, 0));
        // After the drag moves the button from y 100 to y 40, a 60 px move, the button stays
        // visible. Only the tap that follows opens the search.
        assertEquals(View.VISIBLE, button.getVisibility());
        tap((View) button.getParent());

        ((EditText) web.findViewById(R.id.searchEdit)).setText("boo");
        idle();
        ListView results = (ListView) web.findViewById(R.id.search_listview);
        // likeWordsList is the static list that the search fills, one "word :meaning" string per
        // match.
        assertEquals("book :หนังสือ, จอง", GlobalVariable.likeWordsList.get(0));
        // The row view is built fresh from the adapter so the list's item-click listener runs as
        // it would on a real tap.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialogTran_SubText)).getText().toString().startsWith("book"));
        assertTrue(((TextView) dialog.findViewById(R.id.dialogTran_TranslatorText)).getText().toString().contains("หนังสือ"));

        // A Thai noun after a verb is no verb.
        dialog.findViewById(R.id.dialogTran_close).performClick();
        ((EditText) web.findViewById(R.id.searchEdit)).setText("ครู");
        idle();
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        idle();
        // The subtitle is exactly the word, with nothing added after it.
        assertEquals("ครู", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTran_SubText)).getText().toString());
    }

    @Test
    public void examplesOpenUntilTheFreeQuotaIsUsedThenOnlyForAPaidUser() throws Exception {
        DroidslatorActivityTest.searchView().setQuery("book", false);
        idle();
        ListView list = (ListView) main.findViewById(R.id.word_list);
        // A row view built from the adapter carries the listeners, so clicks on its icon act as on
        // a shown row.
        View row = list.getAdapter().getView(0, null, list);

        row.findViewById(R.id.exampleIcon).performClick();
        // Gives the click's work time to start the next screen before it is read.
        waitFor(20);
        assertNotNull(started(main, UsageExamTypeListActivity.class));

        // With the used count set to 30, a free user is sent to the upgrade screen instead.
        GlobalVariable.setPreData("count", "30", main);
        row.findViewById(R.id.exampleIcon).performClick();
        waitFor(20);
        assertNotNull(started(main, UpgradeActivity.class));

        // A paid user gets the example screen even with the count still at 30.
        GlobalVariable.setPreData("purchase", "ACTIVE", main);
        row.findViewById(R.id.exampleIcon).performClick();
        waitFor(20);
        assertNotNull(started(main, UsageExamTypeListActivity.class));
    }
}
