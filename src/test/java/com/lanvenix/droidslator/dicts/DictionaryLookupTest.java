/*
 * Checks DictHandler's lookup rules under Robolectric against the dictionary that ships as the
 * droidslator2.zip asset. Before each test, setup copies and unpacks the archive under
 * GlobalVariable.SDCARD_DROIDSLATOR_PATH and initialises DictUtil. The tests call DictHandler's
 * static methods and then inspect the shared state those calls leave behind:
 * GlobalVariable.isVerb, DictHandler.cacheTranslation and DataFactory's Tanaka lists.
 */
package com.lanvenix.droidslator.dicts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvenix.droidslator.dictbundle.util.CMCommonUtil;
import com.lanvenix.droidslator.dictbundle.util.DataFactory;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.util.CMAssetBundle;
import com.lanvenix.util.DBImportCSVAdapter;
import com.lanvenix.util.DictUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules that every dictionary lookup rests on, over the dictionary that the app installs. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryLookupTest {

    @Before
    public void install() {
        new CMAssetBundle().copyAssetFile(GlobalVariable.SDCARD_DROIDSLATOR_PATH, "droidslator2.zip", GlobalVariable.DATABASE_ZIP, true,
                RuntimeEnvironment.getApplication());
        // The unpack result is asserted so that a missing or broken archive fails in setup rather
        // than showing up later as empty lookups.
        assertTrue(CMCommonUtil.unpackZip(GlobalVariable.SDCARD_DROIDSLATOR_PATH, "droidslator2.zip"));
        DictUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void missesGiveTheEmptyMeaningAndNoSuggestions() {
        // An unknown English or Thai word still gets the font wrapper with nothing inside, while
        // an empty query gets an empty string with no wrapper.
        assertEquals("<font color='#8E44AD'></font>", DictHandler.translate("zebra"));
        assertEquals("<font color='#8E44AD'></font>", DictHandler.translate("ฆ้อง"));
        assertEquals("", DictHandler.translate(""));
        List<String> words = new ArrayList<String>();
        // A miss and an empty prefix both leave the list untouched, so one list checks both.
        DictHandler.listSimilar("qqq", words);
        DictHandler.listSimilar("", words);
        assertTrue(words.isEmpty());
    }

    @Test
    public void englishLookupFindsEveryCategoryAndMarksVerbs() {
        String book = DictHandler.translate("Book");
        assertTrue(book, book.contains("หนังสือ") && book.contains("จอง"));
        // translate sets the static GlobalVariable.isVerb as a side effect. The apple lookup below
        // must clear it again.
        assertTrue(GlobalVariable.isVerb);
        // The cache is keyed by the word as typed and holds only the meanings joined by ", ",
        // without the HTML of the returned string.
        assertEquals("หนังสือ, จอง", DictHandler.cacheTranslation.get("Book"));
        DictHandler.translate("apple");
        assertFalse(GlobalVariable.isVerb);
    }

    @Test
    public void thaiLookupUsesTheTableOfTheFirstLetterLeadingVowelsIncluded() {
        // The table is picked by the first character even when that is a leading vowel such as แ
        // or เ.
        assertTrue(DictHandler.translate("แมว").contains("cat"));
        assertTrue(DictHandler.translate("เรียน").contains("learn"));
        assertEquals("eye", DictHandler.translateTENotHtml("ตา"));
    }

    @Test
    public void suggestionsKeepTheSeparator() {
        List<String> words = new ArrayList<String>();
        DictHandler.listSimilar("b", words);
        // Each suggestion is the word, a space, a colon and then the meaning.
        assertTrue(words.contains("bad :เลว, ไม่ดี") && words.contains("beautiful :สวย"));
    }

    @Test
    public void examplesCountTheirSentencesInTheOrderOfTheSharedLists() {
        List<String> exams = new ArrayList<String>();
        DictHandler.listSimilarExam("b", exams);
        assertTrue(exams.contains("bookCMTANAKA2"));
        // An entry's index in this list is also the index of its head word in the Tanaka head and
        // list arrays. Here "bookCMTANAKA2" maps to head "book", whose list entry has "103" as its
        // second field.
        int i = exams.indexOf("bookCMTANAKA2");
        assertEquals("book", DataFactory.getInstance().getTanakaNumberBn().getTanakaHead().get(i));
        assertEquals("103", DataFactory.getInstance().getTanakaNumberBn().getTanakaList().get(i)[1]);
    }

    @Test
    public void theVersionRowIsNoWordAndCountsAsTheRevision() {
        // The cmthai_dict_version row supplies the revision but gives the empty meaning and no
        // suggestion for its prefix.
        assertEquals("1", DBImportCSVAdapter.getCurrentDictDBRevision());
        assertEquals("<font color='#8E44AD'></font>", DictHandler.translate("cmthai_dict_version"));
        List<String> words = new ArrayList<String>();
        DictHandler.listSimilar("cmthai", words);
        assertTrue(words.isEmpty());
    }
}
