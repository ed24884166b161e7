/*
 * Drives the settings screens, the dictionary update from the backend, adding a word the
 * dictionary lacks, and sending feedback. start() resets the static state for each test by setting
 * the server revision to "0" and closing the dictionary database before launching the app.
 * settings() finds the toolbar icon by its "Settings" description and builds the settings screen
 * from the intent it started. entry() taps a row by title and returns the started screen's intent,
 * and click() taps a preference by key, optionally confirms it, and returns its summary. The
 * feedback test reads the stub server's static "kept" list by reflection to see what the server
 * stored.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.preference.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dicts.DictHandler;
import com.lanvenix.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

/** Settings, the dictionary update from the backend, a word added by the user, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsUpdateAndFeedbackTest {

    Context app = RuntimeEnvironment.getApplication();
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        // Each test is a fresh install: no server revision heard yet, no dictionary file held open.
        GlobalVariable.DATABASE_VERSION_IN_SERVER = "0";
        DictHandler.closeDatabase();
        main = DroidslatorActivityTest.startApp();
    }

    SettingPreferenceActivity settings() {
        ArrayList<View> icon = new ArrayList<View>();
        // Matches views by content description, not by shown text. get(0) takes the first match
        // and throws if there is none.
        main.getWindow().getDecorView().findViewsWithText(icon, "Settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icon.get(0).performClick();
        return Robolectric.buildActivity(SettingPreferenceActivity.class, opened(main, SettingPreferenceActivity.class)).setup().get();
    }

    /** Taps the entry of that title as a user does, and returns the intent of the screen that it started. */
    static Intent entry(PreferenceActivity screen, int title, Class<?> type) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows of a preference list are Preference items. String.valueOf turns a missing title
            // into "null", so such a row never matches. The loop does not stop, so every row with
            // that title is clicked.
            if (screen.getString(title).equals(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()))) {
                list.performItemClick(null, i, i);
            }
        }
        // If no title matched, nothing was clicked and opened() finds no screen of that type.
        return opened(screen, type);
    }

    /** Taps the preference, answers yes to the dialog it opens if asked, and returns its summary. */
    static String click(PreferenceActivity screen, int key, boolean yes) {
        Preference preference = screen.findPreference(screen.getString(key));
        // Runs the preference's own click handling, as a tap on its row would.
        preference.performClick(screen.getPreferenceScreen());
        if (yes) {
            // Only the positive button is ever pressed. With yes false, any dialog is left open.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Lets posted work finish so the summary read next is the updated one.
        idle();
        return String.valueOf(preference.getSummary());
    }

    @Test
    public void settingsClearTheHistorySwitchCopyToTranslateSignOutAndHideTheQuickDictionaryAndShowItAgain() throws Exception {
        GlobalVariable.setPreData("history", "book|cat", app);
        GlobalVariable.setPreData(GlobalVariable.FB_ID_KEY, "100001", app);
        SettingPreferenceActivity settings = settings();
        // With the server revision reset in start(), the version row reports the dictionary as
        // current, as the toast confirms.
        assertEquals("Updated Ver. (1.9)", click(settings, R.string.dbVersionPref, false));
        assertEquals("Your database is already up to date", ShadowToast.getTextOfLatestToast());
        click(settings, R.string.clearHistory, true);
        assertEquals("", GlobalVariable.getPrefData("history", app));
        // This row puts its text on the clipboard, which the next line reads.
        click(settings, R.string.pushTranslatePref, false);
        assertEquals("turn off copy-to-translate", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Confirming sign-out empties the stored account id.
        click(settings, R.string.chatSignOutPref, true);
        assertEquals("", GlobalVariable.getPrefData(GlobalVariable.FB_ID_KEY, app));

        QuickDictWidget.clearInflater(); // no floating button left over from a screen of an earlier test
        Intent host = new Intent(app, MeaningDetailWebActivity.class).putExtra("words", "cat");
        ActivityController<MeaningDetailWebActivity> web = Robolectric.buildActivity(MeaningDetailWebActivity.class, host).setup().visible();
        // Tapping the button opens the quick dictionary, which shows its settings button.
        QuickDictionaryTest.tap((View) web.get().findViewById(R.id.quick_dict_button).getParent());
        web.get().findViewById(R.id.quick_dict_setting_button).performClick();
        // Toggles the quick dictionary off. The next host screen, built after this one is
        // destroyed, then has no floating button.
        click(Robolectric.buildActivity(SettingQuickDictPreferenceActivity.class, shadowOf(web.get()).getNextStartedActivity()).setup().get(), R.string.quickDict, false);
        web.pause().stop().destroy();
        assertNull(Robolectric.buildActivity(MeaningDetailWebActivity.class, host).setup().get().findViewById(R.id.quick_dict_button));
        SettingPreferenceActivity again = settings();
        // The same toggle, reached through the settings entry, turns the button back on for new
        // host screens.
        click(Robolectric.buildActivity(SettingQuickDictPreferenceActivity.class, entry(again, R.string.setting_quick_dict, SettingQuickDictPreferenceActivity.class)).setup().get(), R.string.quickDict, false);
        assertNotNull(Robolectric.buildActivity(MeaningDetailWebActivity.class, host).setup().get().findViewById(R.id.quick_dict_button));
    }

    @Test
    public void settingsOpenAccountInfoTheVendorAndUpdatePagesAndTheExamWhichLoadsAndStopsLoading() throws Exception {
        SettingPreferenceActivity settings = settings();
        entry(settings, R.string.setting_account_info, AccountInfoActivity.class);
        entry(settings, R.string.setting_info, InfoActivity.class);
        entry(settings, R.string.setting_update_page, com.lanvenix.droidslator.subscribe.InAppPurchaseActivity.class);
        TestActivity exam = Robolectric.buildActivity(TestActivity.class, entry(settings, R.string.setting_exam, TestActivity.class)).setup().get();
        WebView page = exam.findViewById(R.id.webViewTest);
        assertEquals("https://dictionary.example/cmimport_dictionary/android/examination.php", shadowOf(page).getLastLoadedUrl());
        // Robolectric loads no page, so the finished callback is called by hand. Its loading
        // dialog must then be closed.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aNewerDictionaryOnTheServerIsAddedAndItsRevisionKept() throws Exception {
        // The test relies on this post so that the version row reports a newer dictionary on the
        // server.
        HttpUtil.postInAppPurchase("user@example.com", "", "7.8", app); // as the upgrade screen's e-mail form does
        SettingPreferenceActivity settings = settings();
        assertTrue(click(settings, R.string.dbVersionPref, false).contains("New Version Available!"));
        Intent update = started(settings, AddDatabaseActivity.class);
        // The installed revision "1" is passed to the update screen.
        assertEquals("1", update.getStringExtra("curDictDBVer"));
        ListView rows = (ListView) Robolectric.buildActivity(AddDatabaseActivity.class, update).setup().get().findViewById(R.id.word_list);
        // The adapter is set only once the update's words have loaded.
        until(() -> rows.getAdapter() != null);
        assertEquals("แฮชแท็ก", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.vocabulary_meaning)).getText().toString());
        // After the update, the stored revision equals the server revision held in the global.
        assertEquals(GlobalVariable.DATABASE_VERSION_IN_SERVER, DBImportCSVAdapter.getCurrentDictDBRevision());
        // The added word is now found by a prefix search.
        searchView().setQuery("hashta", false);
        assertEquals("hashtag :แฮชแท็ก", GlobalVariable.likeWordsList.get(0));

        // A Thai word of the update keeps its own category, shown in the full meaning.
        searchView().setQuery("ยิ้ม", false);
        idle();
        // The first query, without submit, lets suggestions load on idle. Submitting then opens
        // the meaning screen.
        searchView().setQuery("ยิ้ม", true);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] meaning = { null };
        until(() -> (meaning[0] = started(main, MeaningDetailActivity.class)) != null);
        MeaningDetailActivity detail = Robolectric.buildActivity(MeaningDetailActivity.class, meaning[0]).setup().visible().get();
        MeaningScreensTest.page(detail).findViewById(R.id.full_meaning_btn).performClick();
        until(() -> MeaningScreensTest.text(MeaningScreensTest.page(detail), R.id.details).startsWith("(verb.) smile"));
        MeaningScreensTest.page(detail).findViewById(R.id.full_meaning_btn).performClick(); // back to the short meaning that later tests read
        // Waits until the global full-format flag is off again.
        until(() -> !GlobalVariable.mISShowMeaningInFullFormat);

        // Closing the update screen while it still works closes its progress dialog too.
        update.putExtra("curDictDBVer", DBImportCSVAdapter.getCurrentDictDBRevision());
        // With curDictDBVer now equal to the stored revision, the update screen still shows its
        // progress dialog on setup.
        ActivityController<AddDatabaseActivity> closed = Robolectric.buildActivity(AddDatabaseActivity.class, update).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        closed.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // After the screen is destroyed, its loading image is hidden as well.
        until(() -> closed.get().findViewById(R.id.loading_ImageSwitcher).getVisibility() == View.GONE);
    }

    @Test
    public void aWordMissingFromTheDictionaryIsAddedLocallyOnlyWhenTheServerTakesIt() throws Exception {
        searchView().setQuery("vlog", false);
        ListView list = (ListView) main.findViewById(R.id.word_list);
        // The second row's vocabulary view opens the add-word screen for the missing word.
        list.getAdapter().getView(1, null, list).findViewById(R.id.vocabulary).performClick();
        idle();
        AddVocabActivity add = Robolectric.buildActivity(AddVocabActivity.class, opened(main, AddVocabActivity.class)).setup().get();
        add.findViewById(R.id.addBtn).performClick();
        // The add button is disabled while the request runs and enabled again when it ends, so
        // this marks the reply.
        until(() -> add.findViewById(R.id.addBtn).isEnabled());
        // Without an account id, the server's reply reports an invalid parameter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("INVALID PARAMETER"));

        GlobalVariable.setPreData(GlobalVariable.FB_ID_KEY, "100001", app);
        add.findViewById(R.id.addBtn).performClick();
        until(() -> add.findViewById(R.id.addBtn).isEnabled());
        // With an id but no meaning, the add fails and nothing is stored locally, so a prefix
        // search finds nothing.
        assertEquals("Not Success", ShadowToast.getTextOfLatestToast());
        searchView().setQuery("vlo", false);
        assertEquals(0, GlobalVariable.likeWordsList.size());

        ((EditText) add.findViewById(R.id.meaningEditText)).setText("วิดีโอบล็อก");
        add.findViewById(R.id.addBtn).performClick();
        // With a meaning, the server accepts the word and the screen finishes. After that, the
        // word is found locally.
        until(() -> add.isFinishing());
        searchView().setQuery("vlog", false);
        assertEquals("vlog :วิดีโอบล็อก", GlobalVariable.likeWordsList.get(0));
    }

    @Test
    public void feedbackNeedsAPhoneNumberAndIsSentWithTheAccountsAddress() throws Exception {
        ShadowActivity.IntentForResult picker;
        // Entries with a negative request code are skipped until the first started-for-result one.
        do {
            picker = shadowOf(main).getNextStartedActivityForResult();
        } while (picker.requestCode < 0);
        // The main screen's own account question on first run.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, account("user@example.com"));
        shadowOf(main).clickMenuItem(R.id.action_voice_contact_developer);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, opened(main, FeedbackActivity.class)).setup().get();
        ((EditText) feedback.findViewById(R.id.messageText)).setText("Please add more idioms");
        // The stub server's static "kept" list holds each feedback payload it received, in order.
        java.lang.reflect.Field stub = Class.forName("stubserver.StubServer").getDeclaredField("kept");
        stub.setAccessible(true);
        List<?> kept = (List<?>) stub.get(null);
        int before = kept.size();
        feedback.findViewById(R.id.submitBtn).performClick();
        // Without a phone number, the form is refused with a toast and nothing is sent.
        assertEquals("Please type all required information.", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.phoneText)).setText("0812345678");
        feedback.findViewById(R.id.submitBtn).performClick();
        until(() -> feedback.isFinishing());
        assertEquals(before + 1, kept.size());
        // 0812345678 is sent as 08-1234-5678, with the e-mail from the account answer given at
        // first run.
        assertEquals("Please add more idioms, Phone Number:08-1234-5678, Email:user@example.com", ((JSONObject) kept.get(before)).getString("feedback"));

        // Feedback on a quote's picture that has no credit keeps the picture's link when the screen is recreated.
        main.findViewById(R.id.menu_quote_btn).performClick();
        Intent[] intent = { null };
        until(() -> (intent[0] = started(main, QuotesActivity.class)) != null);
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, intent[0]).setup().visible().get();
        GridView grid = quotes.findViewById(R.id.quotesGridView);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        TextView credit = null;
        // Walks the rows from the first until one shows "credit: n/a". This requires such a quote
        // to be on the grid.
        for (int i = 0; credit == null || !credit.getText().toString().equals("credit: n/a"); i++) {
            credit = QuotesTest.row(quotes, i).findViewById(R.id.creditTextView);
        }
        // The tag holds "n/a::" followed by the picture's link. Stripping the prefix leaves the
        // link.
        String picture = credit.getTag().toString().substring("n/a::".length());
        credit.performClick();
        ActivityController<FeedbackActivity> onPicture = Robolectric.buildActivity(FeedbackActivity.class, opened(quotes, FeedbackActivity.class)).setup();
        // Recreating the screen checks that the picture's link survives. The quote image stays
        // visible and the link is still sent.
        onPicture.recreate();
        FeedbackActivity again = onPicture.get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.quote_image).getVisibility());
        ((EditText) again.findViewById(R.id.messageText)).setText("[credit name: Ann]");
        ((EditText) again.findViewById(R.id.phoneText)).setText("0812345678");
        ((EditText) again.findViewById(R.id.emailText)).setText("user@example.com");
        again.findViewById(R.id.submitBtn).performClick();
        until(() -> again.isFinishing());
        // The picture's link is appended directly after the typed message, before the phone and
        // e-mail parts.
        assertEquals("[credit name: Ann]" + picture + ", Phone Number:08-1234-5678, Email:user@example.com", ((JSONObject) kept.get(before + 1)).getString("feedback"));
    }
}
