/*
 * Exercises the translator screen, spoken words and the clipboard-driven quick translation service
 * end to end under Robolectric, starting each test from a launched main screen with permissions
 * granted. Screens the app opens are built by hand from the intents it started, and slow work is
 * awaited with until, which re-checks a condition between short waitFor calls. Clipboard changes
 * reach the service through copied, which sets the clip, lets the looper run and looks up the
 * resulting notification by title with notified. Preferences written through GlobalVariable are
 * state shared by the tests and the app: tests seed them before acting and read them back to see
 * what was stored.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The translator screen, speech (online voice with its cache, device voice) and Copy-to-Translate (service, notifications, receivers). */
@RunWith(RobolectricTestRunner.class)
public class TranslationAndSpeechTest {

    /**
     * The Robolectric application, used for system services and preferences that the tests share
     * with the screens and service they build.
     */
    Application app = RuntimeEnvironment.getApplication();
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    /** Lets the main looper and the app's threads run until done holds (for up to about 20 s), and asserts that it does. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked once before any waiting, so a condition that already holds
        // costs no wait.
        boolean held = done.getAsBoolean();
        // At most 400 rounds; the loop stops at the first round in which the condition holds.
        for (int i = 0; i < 400 && !held; i++) {
            waitFor(1);
            held = done.getAsBoolean();
        }
        // Fails the test when the rounds ran out before the condition held.
        assertTrue(held);
    }

    /**
     * Setting the primary clip is what the running service reacts to; idle lets its listener run
     * before the notification is looked up. Returns null when no notification has that title.
     */
    Notification copied(String text, String title) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        idle();
        return notified(title);
    }

    Notification notified(String title) {
        // Returns the first posted notification whose EXTRA_TITLE equals the given title.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (n.extras.getString(Notification.EXTRA_TITLE).equals(title)) {
                return n;
            }
        }
        return null;
    }

    /**
     * The view with that id must exist in the dialog and be a TextView.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and hands back the same view as an ImageView, so its icon can be read straight after
     * the click.
     */
    static ImageView tapped(View button) {
        button.performClick();
        return (ImageView) button;
    }

    /**
     * Reads which drawable resource the button shows from Robolectric's record of the resource id
     * its drawable was created from.
     */
    static int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aSentenceIsTranslatedByMachineAndForASignedInUserByAHumanBothKeptInTheHistory() throws Exception {
        // A voice request that a translator answered after two hours, across a month's end, as the server lists it.
        GlobalVariable.setPreDataArray(app, new ArrayList<String>(List.of(new org.json.JSONObject().put("question_id", "900").put("question", "")
                .put("type", "VOICE").put("link", "https://app.example/voice/q900.mp3").put("translateBy", "human").put("status", "COMPLETE")
                .put("timestamp_req", "2024-01-31 23:10:00").put("timestamp_res", "2024-02-01 01:15:00").put("lang_from", "th").put("lang_to", "en")
                .put("answer", "Good morning").put("answer_by", "300300").put("answer_alias", "Tutor").put("note", "-").put("estimate_credit", "1").toString())), "TRANS_HISTORY");
        // Submitting a query of several words makes the main screen start the translator rather
        // than look up a single word; the next line waits for that start.
        searchView().setQuery("good book", true);
        Intent[] intent = { null };
        // The lambda stores into a one-element array because locals it captures must be
        // effectively final.
        until(() -> (intent[0] = started(main, TranslatorActivity.class)) != null);
        // Building the translator from the captured intent gives it the same extras, so the query
        // reaches it.
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, intent[0]).setup().visible().get();
        assertNull(translator.getActionBar());
        translator.findViewById(R.id.computerButton).performClick();
        // Waits until the latest dialog is the translation result dialog, not just any dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogTran_TranslatorText) != null);
        assertEquals("ดี หนังสือ", text(ShadowDialog.getLatestDialog(), R.id.dialogTran_TranslatorText));

        translator.findViewById(R.id.humanButton).performClick();
        // With no FB_ID_KEY stored, the request for a human translation is refused with an alert.
        assertEquals("Please login first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Storing an id is enough for the next tap on the human button to go through.
        GlobalVariable.setPreData(GlobalVariable.FB_ID_KEY, "200200", app);
        translator.findViewById(R.id.humanButton).performClick();
        // The seeded entry plus the machine and the human requests make three history entries.
        until(() -> GlobalVariable.getPrefDataArray(app, "TRANS_HISTORY").size() == 3);
        ListView list = (ListView) translator.findViewById(R.id.translator_list);
        // Row 0 holds the newest request, the unanswered human one, so its time ends in Waiting.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("good book", text(ShadowDialog.getLatestDialog(), R.id.dialogTran_SubText));
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialogTran_Time).endsWith(" - Waiting"));

        // The answered voice request shows its whole wait; a voice the player cannot play leaves play shown, in the dialog and in the row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The wait runs across midnight and a month's end: 23:10 to 01:15 is 2 h 5 min, shown as
        // 125 min after the request time.
        assertEquals("2024/01/31 23:10:00 - Wait( 125 min)", text(ShadowDialog.getLatestDialog(), R.id.dialogTran_Time));
        // The player cannot play the voice, so after the tap the dialog's button is back to the
        // play icon.
        assertEquals(R.drawable.play_voice, icon(tapped(ShadowDialog.getLatestDialog().findViewById(R.id.dialogTran_play_button))));
        View play = list.getAdapter().getView(2, null, list).findViewById(R.id.voice_play_button);
        // In the row, a tap shows the stop icon at once while the voice is fetched.
        assertEquals(R.drawable.stop_voice, icon(tapped(play)));
        // Once the playback attempt fails, the row's button goes back to the play icon.
        until(() -> icon((ImageView) play) == R.drawable.play_voice);
        // A further tap shows stop again, and the tap after it, made before the download ends,
        // stops it and shows play.
        assertEquals(R.drawable.stop_voice, icon(tapped(play)));
        assertEquals(R.drawable.play_voice, icon(tapped(play))); // stopped before its file arrived
    }

    @Test
    public void aWordIsSpokenWithTheOnlineVoiceOnceFetchedThenFromTheCacheAndAWordSaidToTheVoiceSearchIsSearched() throws Exception {
        // Collects every MediaPlayer the app creates, so each playback can be checked by its
        // index.
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every data source is reported as playable, with a 300 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // A partial query that is not submitted fills the word list with suggestions; clicking row
        // 0's arrow_or_Delete button speaks its word.
        searchView().setQuery("boo", false);
        idle();
        ListView list = (ListView) main.findViewById(R.id.word_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow_or_Delete).performClick();
        // Waits for the first player to leave IDLE, which it does once its data source is set.
        until(() -> players.size() == 1 && shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.IDLE);
        // The player's source must be the file the fetch wrote under VOICE_PATH.
        DataSource voice = DataSource.toDataSource(new File(GlobalVariable.VOICE_PATH).listFiles()[0].getPath());
        assertEquals(voice, shadowOf(players.get(0)).getDataSource());

        // With no active network, the second tap has to use the cached file, and the second player
        // gets the same source.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow_or_Delete).performClick();
        idle();
        assertEquals(voice, shadowOf(players.get(1)).getDataSource());

        // A word said to the voice search, while no view of the screen has focus, is searched.
        ResolveInfo recognizer = new ResolveInfo();
        // Registers an activity for ACTION_RECOGNIZE_SPEECH so the speech request resolves in the
        // package manager.
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        // The case checked is the one where no view of the screen has focus.
        assertNull(main.getCurrentFocus());
        shadowOf(main).clickMenuItem(R.id.action_voice_search_en);
        ShadowActivity.IntentForResult[] asked = { null };
        // Skips other started-for-result intents until the recognizer request is found; the
        // one-element array lets the lambda hand it out.
        until(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null && RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(asked[0].intent.getAction()));
        // A one-item result list is returned, and the screen puts that word into the search view.
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(List.of("book"))));
        assertEquals("book", searchView().getQuery().toString());
    }

    @Test
    public void aVoiceThePlayerCannotPlayIsSpokenByTheDeviceEngineAndNotKept() throws Exception {
        // Makes US English available to the shadow engine so the device voice can speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Seeds one bookmark so the bookmark list has a row 0.
        GlobalVariable.setPreData("bookmark", "tall", app);
        // This menu item starts the bookmark screen, which is then built from the intent opened
        // returns.
        shadowOf(main).clickMenuItem(R.id.action_voice_search_bookmark);
        idle();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, opened(main, BookmarkActivity.class)).setup().visible().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<MeaningDetailForBookmarkActivity> pager = Robolectric.buildActivity(MeaningDetailForBookmarkActivity.class,
                opened(bookmarks, MeaningDetailForBookmarkActivity.class)).setup().visible();
        // No media info is registered in this test, so the voice cannot be played and speaking
        // falls to the device engine.
        pager.get().findViewById(R.id.menu_speak_btn).performClick();
        until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Init success is delivered through the engine's captured listener; after it, the
        // bookmarked word has been spoken.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("tall", shadowOf(engine).getLastSpokenText());
        // A word spoken by the device engine leaves nothing in the voice cache.
        assertEquals(0, new File(GlobalVariable.VOICE_PATH).list().length);
        // Runs the pager through pause, stop and destroy before the test ends.
        pager.pause().stop().destroy();
    }

    /** The service that the main screen starts, as a fresh process has it, started again as each new menu of the main screen does. */
    ServiceController<CMQuickTranslationService> startCopyToTranslate() {
        // Clearing the static last-clip string makes the service treat the next copy as new, as it
        // would in a fresh process.
        CMQuickTranslationService.oldClipString = "";
        // Built from the service intent the main screen started; the two startCommand calls, with
        // start ids 1 and 2, repeat the start as a second menu build does.
        return Robolectric.buildService(CMQuickTranslationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).startCommand(0, 2);
    }

    @Test
    public void aCopiedWordIsNotifiedWithItsMeaningAndTheBootReceiverStartsTheService() throws Exception {
        startCopyToTranslate();
        // The copied text is trimmed and lower-cased: "Cat " is notified under the title cat, and
        // cat is stored in history.
        Notification n = copied("Cat ", "cat");
        assertEquals("แมว", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("cat", GlobalVariable.getPrefData("history", app));
        // Tapping the notification opens the main screen with the word in the quick_translation
        // extra.
        assertEquals("cat", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("quick_translation"));
        n.contentIntent.send();
        // Sending the PendingIntent only records the started intent; it is handed to the open
        // screen's onNewIntent, which searches for the word.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, started(main, DroidslatorActivity.class)); // the open main screen takes the tap
        assertEquals("cat", searchView().getQuery().toString());

        // For a free user, action 0 leads to the upgrade screen instead of doing its work.
        n.actions[0].actionIntent.send();
        idle();
        assertNotNull(started(main, UpgradeActivity.class));
        // Clearing earlier started services means the service checked next comes from the boot
        // broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(CMQuickTranslationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void copiedSuggestionsRepeatsLongTextTheSwitchAndTheProActions() throws Exception {
        ServiceController<CMQuickTranslationService> service = startCopyToTranslate();
        // A prefix is notified under a suggested word as its title.
        assertNotNull(copied("boo", "book"));
        copied("book", "book");
        // Text over twenty characters gets the long-vocabulary title and is not added to history,
        // which still holds book.
        assertNotNull(copied("a sentence longer than twenty", app.getString(R.string.copy_to_translate_long_vocabulary_title)));
        assertEquals("book", GlobalVariable.getPrefData("history", app));
        // These two phrases act as commands that switch the pushTranslatePref preference off and
        // on; no notification is expected from them.
        copied("turn off copy-to-translate", "");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pushTranslatePref), true));
        // While the switch is off, a copied word raises no notification and history stays
        // unchanged.
        assertNull(copied("house", "house"));
        assertEquals("book", GlobalVariable.getPrefData("history", app));
        copied("turn on copy-to-translate", "");

        // With purchase ACTIVE the actions do their work instead of opening the upgrade screen:
        // files appear in the voice cache, and cat is stored in the bookmarks followed by a |
        // separator.
        GlobalVariable.setPreData("purchase", "ACTIVE", app);
        // Lets the fetched voice be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Notification n = copied("cat", "cat");
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        until(() -> new File(GlobalVariable.VOICE_PATH).list().length == 2);
        assertEquals("cat|", GlobalVariable.getPrefData("bookmark", app));
        assertNull(started(main, UpgradeActivity.class));

        // A cleared clipboard is neither translated, spoken nor bookmarked.
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // The counts checked below are those left by the paid actions above, so any work done for
        // the empty clipboard would change them.
        n.actions[0].actionIntent.send();
        n.actions[1].actionIntent.send();
        idle();
        assertNull(notified("Error"));
        assertEquals("cat|", GlobalVariable.getPrefData("bookmark", app));
        assertEquals(2, new File(GlobalVariable.VOICE_PATH).list().length);
        // Once the service is destroyed a copy raises no notification, so notifications depend on
        // the service being alive.
        service.destroy();
        assertNull(copied("house", "house"));
    }
}
