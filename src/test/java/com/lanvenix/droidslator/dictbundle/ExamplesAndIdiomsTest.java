/*
 * Drives the usage-example and idiom screens under Robolectric, each test starting from the main
 * activity that start() launches after calling grant() on a fresh DroidslatorActivityTest. The
 * examples helper opens the example list from the main menu and may type a query, while idioms
 * opens the idiom screen from drawer item 4 and waits for its loading indicator to turn invisible.
 * Tests read list rows, tap them and inspect what the tap leaves as Robolectric's latest dialog,
 * so dialogText and page only see the dialog shown most recently. Paid access is switched on by
 * writing the purchase preference, and the free example quota is set through the count preference.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.BookmarkAndHistoryTest.*;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** Usage examples from the Tanaka sentences, and the idiom sets. */
@RunWith(RobolectricTestRunner.class)
public class ExamplesAndIdiomsTest {

    /**
     * Set anew before each test and used by both screen helpers as the activity that starts the
     * screens.
     */
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = startApp();
    }

    /**
     * A null typed leaves the input untouched so the list keeps its default words, which the
     * second test relies on; idle() runs after the text is set so the list reflects it before rows
     * are read.
     */
    UsageExamActivity examples(String typed) throws Exception {
        main.findViewById(R.id.menu_example_btn).performClick();
        UsageExamActivity usage = open(main, UsageExamActivity.class);
        if (typed != null) ((EditText) usage.findViewById(R.id.inputText)).setText(typed);
        idle();
        return usage;
    }

    /**
     * The assertion fails the test unless loading ends, so later getCount checks never read a list
     * that is still filling.
     */
    IdiomActivity idioms() throws Exception {
        drawer(main, 4);
        IdiomActivity idioms = open(main, IdiomActivity.class);
        assertTrue(until(() -> idioms.findViewById(R.id.indicator).getVisibility() == View.INVISIBLE));
        return idioms;
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.word_list);
    }

    /**
     * Reads a text view from the newest dialog's window, so it must follow the tap that opened
     * that dialog and come before any other dialog is shown.
     */
    static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** That web view on the page that the idiom dialog shows. */
    static WebView page(int id) {
        // The dialog's pager goes to current(), and id then picks the meaning or example web view
        // on the view that current() returns.
        return (WebView) current(ShadowDialog.getLatestDialog().findViewById(R.id.idiomDetailsPager)).findViewById(id);
    }

    @Test
    public void aTypedWordListsItsExampleCountAndOpensItsTanakaSentencesWhichAreSpoken() throws Exception {
        // Typing "bo" narrows the list to one word, whose found column shows its example count in
        // brackets; each expected string ends every row with a newline.
        UsageExamActivity usage = examples("bo");
        assertEquals("book\n", rows(list(usage), R.id.vocabulary));
        assertEquals("(2)\n", rows(list(usage), R.id.found));
        tap(list(usage), 0);
        UsageExamTypeListActivity sentences = open(usage, UsageExamTypeListActivity.class);
        assertEquals("[N.][VT.]", text(sentences.getWindow().getDecorView(), R.id.headType));
        assertEquals("1. She likes to read a book before bed. เธอชอบอ่านหนังสือก่อนนอน\n2. Please book a table for two. กรุณาจองโต๊ะสำหรับสองคน\n",
                rows(list(sentences), R.id.vocabulary));

        // the online voice cannot be played here, so the device engine speaks the tapped sentence
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Row 1 is the second sentence, which is the text the spoken result must match.
        tap(list(sentences), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_speak_btn).performClick();
        assertTrue(until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report readiness by itself, so the test fires onInit with
        // SUCCESS before checking the last spoken text.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Please book a table for two. กรุณาจองโต๊ะสำหรับสองคน", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void aWordWithoutExamplesOpensNothingLeavingKeepsTheSearchAndTheLastKeyAndTheFreeQuotaEnds() throws Exception {
        // The query is left in the main search before the example screen opens, so after that
        // screen is stopped and destroyed likeWordsList can be checked to still hold the match for
        // this query.
        searchView().setQuery("boo", false);
        idle();
        UsageExamActivity first = examples("b");
        tap(list(first), 0);
        // waitFor(10) sleeps and idles ten times, about half a second, so any delayed start would
        // already be recorded when started is checked.
        waitFor(10);
        assertNull(started(first, UsageExamTypeListActivity.class));
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first);
        assertEquals("[book :หนังสือ, จอง]", GlobalVariable.likeWordsList.toString());

        UsageExamActivity usage = examples(null);
        assertEquals("bad\nbig\nbuy\nbook\nbeautiful\n", rows(list(usage), R.id.vocabulary));
        // With count at 30 the tap on row 3 opens no sentences and shows the Upgrade dialog;
        // writing purchase as ACTIVE then lets the same tap through.
        GlobalVariable.setPreData("count", "30", usage);
        tap(list(usage), 3);
        waitFor(10);
        assertNull(started(usage, UsageExamTypeListActivity.class));
        assertEquals("Upgrade", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        GlobalVariable.setPreData("purchase", "ACTIVE", usage);
        tap(list(usage), 3);
        assertNotNull(open(usage, UsageExamTypeListActivity.class));
    }

    @Test
    public void theIdiomCategoriesOpenTheirIdiomsWithMeaningAndExampleAndFromTheFourthNeedThePaidVersionAndAMissingFileComesBack() throws Exception {
        IdiomActivity idioms = idioms();
        // Six categories are expected in this order; rows 0 and 2 open free idiom dialogs and row
        // 3, the fourth, needs the purchase.
        assertEquals("ความรัก\nชีวิตประจำวัน\nกำลังใจ\nปรัชญา\nการทำงาน\nคำจีบ\n", rows(list(idioms), R.id.idiom));
        tap(list(idioms), 0);
        assertEquals("1. head over heels", dialogText(R.id.textView_head1));
        assertTrue(shadowOf(page(R.id.meaningTxt)).getLastLoadData().data.contains("หลงรักอย่างหัวปักหัวปำ"));
        assertTrue(shadowOf(page(R.id.exampleTxt)).getLastLoadData().data.contains("He fell head over heels for her the day they met."));
        // The dialog is dismissed after next so that the following dialogText reads the dialog
        // opened by the next tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.nextBtn).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        tap(list(idioms), 2);
        assertEquals("1. hang in there", dialogText(R.id.textView_head1));
        ShadowDialog.getLatestDialog().dismiss();

        tap(list(idioms), 3);
        // Without purchase row 3 starts UpgradeActivity; once purchase is ACTIVE the same tap
        // starts none and shows that category's first idiom.
        assertNotNull(started(idioms, UpgradeActivity.class));
        GlobalVariable.setPreData("purchase", "ACTIVE", idioms);
        tap(list(idioms), 3);
        assertNull(started(idioms, UpgradeActivity.class));
        assertEquals("1. actions speak louder than words", dialogText(R.id.textView_head1));

        // a missing idioms file ends the screen's wait with an empty list and is copied back for the next visit
        new File(GlobalVariable.DB_IDIOM_NAME_BASIC).delete();
        // The first idioms() call after the delete shows zero rows; the second, on a new screen,
        // shows all six again.
        assertEquals(0, list(idioms()).getAdapter().getCount());
        assertEquals(6, list(idioms()).getAdapter().getCount());
    }

    @Test
    public void eachLevelTabListsItsOwnLessonsWhoseExamplesCanBeTranslated() throws Exception {
        IdiomActivity idioms = idioms();
        // tabs and lessons are parallel arrays indexed by i: each tab must load four lessons, and
        // its header text joined by a colon to the rows must start with its lessons entry.
        int[] tabs = { R.id.highIntermdiateListBtn, R.id.lowIntermediateListBtn, R.id.highBeginListBtn };
        String[] lessons = { "High Intermediate:Business\n", "Low Intermediate:Phrasal verbs\n", "High Beginning:Greetings\n" };
        for (int i = 0; i < 3; i++) {
            idioms.findViewById(tabs[i]).performClick();
            String shown = lessons[i];
            assertTrue(shown, until(() -> list(idioms).getAdapter().getCount() == 4
                    && (text(idioms.getWindow().getDecorView(), R.id.headerText) + ":" + rows(list(idioms), R.id.idiom)).startsWith(shown)));
        }
        // The last tab selected is the High Beginning one, so row 0 opens its greetings lesson.
        tap(list(idioms), 0);
        assertEquals("1. How are you doing?", dialogText(R.id.textView_head1));
        assertEquals("สบายดีไหม", dialogText(R.id.textView_head2));

        WebView examples = page(R.id.meaningTxt);
        // The lazy prefix and greedy suffix keep only the first href value beginning with "ex: ",
        // which is then handed to the page's WebViewClient as though the link had been tapped.
        String link = shadowOf(examples).getLastLoadData().data.replaceAll("(?s).*?href=\"(ex: [^\"]+)\".*", "$1");
        shadowOf(examples).getWebViewClient().shouldOverrideUrlLoading(examples, link);
        assertEquals("Hi Tom, how are you doing?", dialogText(R.id.inputHead));
        // The translation comes back as a toast; the test waits for one and checks that it
        // contains the expected Thai word.
        ShadowDialog.getLatestDialog().findViewById(R.id.translate_btn).performClick();
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("คุณ"));
    }
}
