/*
 * Exercises the learning-article list, its article pager and the video grid, all opened by tile
 * clicks on the main activity. open clicks a tile, waits, then builds the started screen; articles
 * stores the learning screen in a field that article and the tests reuse, so articles must run
 * before article. article taps a row, builds LearningDetailsActivity from the intent started for a
 * result and returns the pager child whose date matches the FeedParser entry at that index.
 * Reading and listening scores are read from LearningDataAdapter after a result is delivered back
 * to the list or video screen, with a sleep of just over a second before it.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.BookmarkAndHistoryTest.until;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.text;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.*;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedParser;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** E-learning articles from the main screen's article tile and videos from its phrase tile. */
@RunWith(RobolectricTestRunner.class)
public class LearningAndVideoTest {

    DroidslatorActivity main;
    /**
     * Set by articles(); article() and the reading-time result depend on it.
     */
    LearningActivity learning;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    <T extends Activity> T open(int tile, Class<T> type) throws Exception {
        // waitFor(20) gives the click about a second to record its start before the screen is
        // built, and waitFor(40) afterwards lets the screen's loading finish.
        main.findViewById(tile).performClick();
        waitFor(20);
        T screen = Robolectric.buildActivity(type, opened(main, type)).setup().visible().get();
        waitFor(40);
        return screen;
    }

    ListView articles() throws Exception {
        learning = open(R.id.menu_article_btn, LearningActivity.class);
        return learning.findViewById(R.id.learningListView);
    }

    /** Taps article i and returns its page in the article pager. */
    View article(int i) throws Exception {
        ((ListView) learning.findViewById(R.id.learningListView)).performItemClick(null, i, i);
        // The article is started for a result, which the reading-time test later answers through
        // receiveResult.
        Intent intent = shadowOf(learning).getNextStartedActivityForResult().intent;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(learning); // the article comes over the list
        var pager = Robolectric.buildActivity(LearningDetailsActivity.class, intent).setup().visible().get().detailPager;
        // Drains every other start the list recorded, so tap() afterwards reads only the intent
        // its own click starts.
        while (shadowOf(learning).getNextStartedActivity() != null) { }
        // Pager children are matched by their date text against the feed entry rather than by
        // position; if none matches, getChildAt runs past the end, returns null and text then
        // throws.
        for (int c = 0; ; c++) {
            if (text(pager.getChildAt(c), R.id.dateText).equals(FeedParser.learningBeanList.get(i).getString("date"))) return pager.getChildAt(c);
        }
    }

    static Intent tap(View page, int id) {
        page.findViewById(id).performClick();
        // Returns the next start recorded by the page's activity, or null when the click starts
        // nothing, as with the audio link.
        return shadowOf((Activity) page.getContext()).getNextStartedActivity();
    }

    static int icon(View page) {
        // Resource id that the share icon's drawable was created from, which tells the play and
        // stop icons apart.
        return shadowOf(((ImageView) page.findViewById(R.id.sharefacebook)).getDrawable()).getCreatedFromResId();
    }

    static View video(YoutubeChannelActivity videos, int i) {
        GridView grid = videos.findViewById(R.id.youtubeGridView);
        // A negative index returns the grid itself; otherwise the adapter builds a fresh view for
        // that position, and clicks go to that new view.
        return i < 0 ? grid : grid.getAdapter().getView(i, null, grid);
    }

    @Test
    public void anArticleShowsItsVideoAndSponsorAndItsReadingTimeCounts() throws Exception {
        // Five articles are expected; article 1 carries a video thumbnail and a sponsor.
        assertEquals(5, articles().getAdapter().getCount());
        View page = article(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.youtubeSSImageView).getVisibility());
        assertEquals("English Club", text(page, R.id.sponsor_title));
        assertEquals("https://www.youtube.com/watch?v=gr33t1ng5", tap(page, R.id.youtube_icon_player).getDataString());
        assertEquals("http://vendor.example/club", tap(page, R.id.sponsor_website).getDataString());
        Activity detail = (Activity) page.getContext();
        assertNotNull(detail.findViewById(R.id.quick_dict_button));
        TextView description = page.findViewById(R.id.descriptionText);
        ((Spanned) description.getText()).getSpans(0, 6, ClickableSpan.class)[0].onClick(description);
        assertEquals("Listen", ((EditText) detail.findViewById(R.id.searchEdit)).getText().toString());
        // Sleeping just over a second before the cancelled result is returned makes the recorded
        // reading time nonzero, so entry 5 of the read scores must be positive.
        Thread.sleep(1100);
        shadowOf(learning).receiveResult(new Intent(learning, LearningDetailsActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(LearningDataAdapter.queryPracticeGraphScore(LearningDataAdapter.PRACTICE_READ).get(5).valueY > 0);
    }

    @Test
    public void pdfWebAndAudioLinksOpenWhereTheyBelong() throws Exception {
        articles();
        View pdf = article(0);
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.youtubeSSImageView).getVisibility());
        // The PDF link is expected to start a view intent carrying the PDF MIME type.
        assertEquals("application/pdf", tap(pdf, R.id.sharefacebook).getType());

        // Article 3's link starts WebViewActivity, which is built here to read the URL it loads.
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, tap(article(3), R.id.sharefacebook)).setup().get();
        assertEquals("https://vendor.example/learning/family.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());

        // the stream takes 2 s to load: the tap returns at once and the clip plays once loaded
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://dict-backend.example/files/ordering_food.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 2000));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Players are recorded in creation order, so index 0 is the first play and index 1 the
        // replay after it was stopped.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        View audio = article(2);
        long tapped = SystemClock.uptimeMillis();
        assertNull(tap(audio, R.id.sharefacebook));
        // The uptime clock has not moved, showing the tap returned without waiting out the
        // two-second preparation.
        assertEquals(tapped, SystemClock.uptimeMillis());
        assertEquals(R.drawable.stop_voice, icon(audio));
        assertTrue(until(() -> players.get(0).isPlaying()));
        // Tapping the playing clip stops it and restores the play icon; the next tap creates a
        // second player.
        tap(audio, R.id.sharefacebook);
        assertEquals(R.drawable.play_normal, icon(audio));

        // leaving the article while it plays releases the player
        tap(audio, R.id.sharefacebook);
        assertTrue(until(() -> players.get(1).isPlaying()));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy((Activity) audio.getContext());
        // END is the state a released player reaches, so this shows that destroying the article
        // released the second player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void offlineArticlesComeFromTheBackupOrTheScreenSaysThereIsNoConnection() throws Exception {
        var network = main.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The original network info is kept so online mode can be restored; with none active the
        // list is empty and a toast reports it.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(0, articles().getAdapter().getCount());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        articles();
        learning.findViewById(R.id.reload_btn).performClick();
        // Item 2 of the reload dialog selects the listening category, which is expected to hold
        // two articles.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Listening
        waitFor(40);
        assertEquals(2, ((ListView) learning.findViewById(R.id.learningListView)).getAdapter().getCount());
        // Offline again, a new list still shows five articles, which the test name attributes to
        // the backup.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(5, articles().getAdapter().getCount());
    }

    @Test
    public void aVideoPlaysInTheYouTubeAppCountsAsListeningAndLaterVideosArePaid() throws Exception {
        YoutubeChannelActivity videos = open(R.id.menu_phrase_btn, YoutubeChannelActivity.class);
        // Six videos in total; position 4 is locked for free users, and clicking it starts
        // UpgradeActivity.
        assertEquals(6, ((GridView) video(videos, -1)).getAdapter().getCount());
        View locked = video(videos, 4);
        assertEquals("Upgrade Required", text(locked, R.id.ListViewDateTxt));
        locked.findViewById(R.id.youtube_icon_player).performClick();
        assertNotNull(started(main, UpgradeActivity.class));

        video(videos, 0).findViewById(R.id.youtube_icon_player).performClick();
        // The video is started for a result, so the listening time is counted when the result
        // arrives after the sleep.
        Intent play = shadowOf(videos).getNextStartedActivityForResult().intent;
        assertEquals("https://www.youtube.com/watch?v=gr33t1ng5", play.getDataString());
        waitFor(20);
        Thread.sleep(1100);
        shadowOf(videos).receiveResult(play, Activity.RESULT_OK, null);
        assertTrue(LearningDataAdapter.queryPracticeGraphScore(LearningDataAdapter.PRACTICE_LISTEN).get(5).valueY > 0);

        // After the purchase a new video screen shows the locked video's title and plays it.
        GlobalVariable.setPreData("purchase", "ACTIVE", main);
        videos = open(R.id.menu_phrase_btn, YoutubeChannelActivity.class);
        assertEquals("Job interview", text(video(videos, 4), R.id.ListViewDateTxt));
        video(videos, 4).findViewById(R.id.youtube_icon_player).performClick();
        assertEquals("https://www.youtube.com/watch?v=j0b1nt", shadowOf(videos).getNextStartedActivityForResult().intent.getDataString());
    }
}
