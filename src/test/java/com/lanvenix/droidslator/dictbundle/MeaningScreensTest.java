package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The meaning screens a search opens: the meaning pager, inflections and the online fallback. */
@RunWith(RobolectricTestRunner.class)
public class MeaningScreensTest {

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    static void waitFor(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Types the word into the main screen's search and submits it, as a user does. */
    MeaningDetailActivity search(String word) throws Exception {
        DroidslatorActivityTest.searchView().setQuery(word, false);
        idle();
        DroidslatorActivityTest.searchView().setQuery(word, true);
        waitFor(20);
        Intent meaning = opened(main, MeaningDetailActivity.class);
        MeaningDetailActivity detail = Robolectric.buildActivity(MeaningDetailActivity.class, meaning).setup().visible().get();
        waitFor(10);
        return detail;
    }

    static View page(MeaningDetailActivity detail) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.meaningDetailsPager);
        return pager.getChildAt(pager.getChildCount() - 1);
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aSearchedVerbShowsItsMeaningAndIrregularForms() throws Exception {
        View page = page(search("go"));
        assertEquals("go", text(page, R.id.textHeader));
        assertEquals("ไป", text(page, R.id.details));
        assertTrue(text(page, R.id.irregularText), text(page, R.id.irregularText).contains("went") && text(page, R.id.irregularText).contains("gone"));
    }

    @Test
    public void inflectionsAreDashedUntilPaid() throws Exception {
        MeaningDetailActivity detail = search("go");
        page(detail).findViewById(R.id.more_irregularText).performClick();
        Intent inflection = shadowOf(detail).getNextStartedActivity();
        assertEquals(InflectionWordActivity.class.getName(), inflection.getComponent().getClassName());

        InflectionWordActivity free = Robolectric.buildActivity(InflectionWordActivity.class, inflection).setup().get();
        String shown = text(free.getWindow().getDecorView(), R.id.inflection_v3_textview);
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
        GlobalVariable.setPreData("history", "zebra|go", RuntimeEnvironment.getApplication());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals("history", intent.getStringExtra("from"));
        MeaningDetailActivity detail = Robolectric.buildActivity(MeaningDetailActivity.class, intent).setup().visible().get();
        waitFor(40);
        assertEquals("zebra", text(page(detail), R.id.textHeader));
        assertEquals("zebra", text(page(detail), R.id.details));
        View go = ((ViewPager) detail.findViewById(R.id.meaningDetailsPager)).getChildAt(0);
        assertEquals("go", text(go, R.id.textHeader));
        assertEquals("ไป", text(go, R.id.details));
    }

    @Test
    public void aSubmittedWordOutsideTheDictionaryOpensTheOnlineMeaningPage() throws Exception {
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
        BookmarkActivity.mBookmarkWordsList = new java.util.ArrayList<String>(java.util.Arrays.asList("go", "tall==สูง"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeaningDetailForBookmarkActivity.class).putExtra("translated_output", "tall")
                .putExtra("words", "").putExtra("scrollIndex", "1").putExtra("bookmark_title", "Describing words");
        MeaningDetailForBookmarkActivity detail = Robolectric.buildActivity(MeaningDetailForBookmarkActivity.class, intent).setup().visible().get();
        waitFor(10);
        assertTrue(!detail.isFinishing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.menu_translate).getVisibility());
        assertEquals(1, detail.meanDetailsPager.getCurrentItem());
    }
}
