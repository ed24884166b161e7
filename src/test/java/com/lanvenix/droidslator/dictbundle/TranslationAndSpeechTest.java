package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.*;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.*;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The translator screen (machine and human translation, history) and speech (online voice with its cache, device voice). */
@RunWith(RobolectricTestRunner.class)
public class TranslationAndSpeechTest {

    Context app = RuntimeEnvironment.getApplication();
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    /** Lets the main looper and the app's threads run until done holds (for up to about 20 s), and asserts that it does. */
    static void until(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 400 && !held; i++) {
            waitFor(1);
            held = done.getAsBoolean();
        }
        assertTrue(held);
    }

    TranslatorActivity translator(String sentence) throws Exception {
        searchView().setQuery(sentence, true);
        Intent[] intent = { null };
        until(() -> (intent[0] = started(main, TranslatorActivity.class)) != null);
        return Robolectric.buildActivity(TranslatorActivity.class, intent[0]).setup().visible().get();
    }

    String translated(TranslatorActivity translator) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        translator.findViewById(R.id.computerButton).performClick();
        until(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTran_TranslatorText)).getText().toString();
    }

    @Test
    public void aSentenceIsTranslatedByMachineAndForASignedInUserByAHumanBothKeptInTheHistory() throws Exception {
        TranslatorActivity translator = translator("good book");
        assertEquals("ดี หนังสือ", translated(translator));
        translator.findViewById(R.id.humanButton).performClick();
        assertEquals("Please login first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        GlobalVariable.setPreData(GlobalVariable.FB_ID_KEY, "200200", app);
        translator.findViewById(R.id.humanButton).performClick();
        until(() -> GlobalVariable.getPrefDataArray(app, "TRANS_HISTORY").size() == 2);
        ListView list = (ListView) translator.findViewById(R.id.translator_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("good book", ((TextView) dialog.findViewById(R.id.dialogTran_SubText)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.dialogTran_Time)).getText().toString().endsWith(" - Waiting"));
    }

    @Test
    public void aWordIsSpokenWithTheOnlineVoiceOnceFetchedAndThenFromTheCache() throws Exception {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        searchView().setQuery("boo", false);
        idle();
        ListView list = (ListView) main.findViewById(R.id.word_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow_or_Delete).performClick();
        until(() -> players.size() == 1 && shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.IDLE);
        DataSource voice = DataSource.toDataSource(new File(GlobalVariable.VOICE_PATH).listFiles()[0].getPath());
        assertEquals(voice, shadowOf(players.get(0)).getDataSource());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getAdapter().getView(0, null, list).findViewById(R.id.arrow_or_Delete).performClick();
        idle();
        assertEquals(voice, shadowOf(players.get(1)).getDataSource());
    }

    @Test
    public void aVoiceThePlayerCannotPlayIsSpokenByTheDeviceEngineAndNotKept() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        GlobalVariable.setPreData("bookmark", "tall", app);
        shadowOf(main).clickMenuItem(R.id.action_voice_search_bookmark);
        idle();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, started(main, BookmarkActivity.class)).setup().visible().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<MeaningDetailForBookmarkActivity> pager = Robolectric.buildActivity(MeaningDetailForBookmarkActivity.class,
                started(bookmarks, MeaningDetailForBookmarkActivity.class)).setup().visible();
        pager.get().findViewById(R.id.menu_speak_btn).performClick();
        until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("tall", shadowOf(engine).getLastSpokenText());
        assertEquals(0, new File(GlobalVariable.VOICE_PATH).list().length);
        pager.pause().stop().destroy();
    }
}
