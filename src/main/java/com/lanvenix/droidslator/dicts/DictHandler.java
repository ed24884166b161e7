/*
 * Static entry point that routes dictionary lookups to one shared DBAdapter, created lazily by
 * whichever method runs first. Each lookup picks the English or the Thai search by the first
 * character of the text. Any Exception is turned into an empty string, or into a caller list left
 * as it was. openDatabase and closeDatabase open and close that shared adapter.
 */
package com.lanvenix.droidslator.dicts;

import java.util.HashMap;
import java.util.List;

public class DictHandler {

    public static HashMap<String, String> cacheTranslation = new HashMap<String, String>();

    private static DBAdapter dbAdapter = null;

    /**
     * Creates the adapter if needed and calls open() on every call.
     */
    public static void openDatabase() throws Exception {
        if (dbAdapter == null)
            dbAdapter = new DBAdapter();
        dbAdapter.open();
    }

    public static void closeDatabase() {
        if (dbAdapter != null)
            dbAdapter.close();
    }

    /**
     * Skips the language test and always calls searchTELexNotHtml; any exception yields an empty
     * string.
     */
    public static String translateTENotHtml(String searchText) {
        String result = "";

        if (dbAdapter == null) {
            dbAdapter = new DBAdapter();
        }

        try {
            result = dbAdapter.searchTELexNotHtml(searchText);
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    public static String translate(String searchText) {
        String result = "";

        if (dbAdapter == null) {
            dbAdapter = new DBAdapter();
        }

        try {
            // Text whose first character is a Latin letter, digit, dot or space goes to the
            // English search and anything else to the Thai one; e.g. cat goes to searchETV1. Empty
            // or null text throws here and is caught, giving an empty string.
            if (searchText.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
                //english
                result = dbAdapter.searchETV1(searchText, false);
            } else {
                //thai
                result = dbAdapter.searchTELex(searchText);
            }
        } catch (Exception e) {
            result = "";
        }


        return result;
    }

    public static void listSimilar(String searchText, List<String> suggestedWords) {

        try {
            if (dbAdapter == null) {
                dbAdapter = new DBAdapter();
            }
            // Null and empty text are skipped here, since substring would throw on them; matches
            // are added to the caller's list.
            if (searchText != null && searchText.length() != 0) {
                if (searchText.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
                    dbAdapter.preSearchETV1(searchText, suggestedWords);
                } else {
                    dbAdapter.preSearchTE(searchText, suggestedWords);
                }
            }

        } catch (Exception e) {
        }

    }

    public static void listSimilarExam(String searchText, List<String> suggestedExams) {
        try {
            if (dbAdapter == null) {
                dbAdapter = new DBAdapter();
            }

            // Only text that starts like English is searched; other text leaves suggestedExams
            // unchanged.
            if (searchText.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
                dbAdapter.preSearchETV4EnglishExample(searchText, suggestedExams);
            }
        } catch (Exception e) {
        }
    }

    public static void searchExam(String searchText, List<String> examData) {


        try {
            if (dbAdapter == null) {
                dbAdapter = new DBAdapter();
            }

            // As in listSimilarExam, empty or null text throws at substring and is swallowed,
            // leaving examData untouched.
            if (searchText.substring(0, 1).matches("^[A-Za-z0-9. ]+$")) {
                dbAdapter.searchETV4EnglishExample(searchText, examData);
            }
        } catch (Exception e) {
        }
    }

}
