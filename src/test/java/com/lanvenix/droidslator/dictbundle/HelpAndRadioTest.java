/*
 * Checks the help page opened from the main screen's drawer and the radio player opened from the
 * view whose content description is Radio. Each test builds the started screen with Robolectric
 * from the intent the main activity recorded, then drives it by clicks and reads its status text.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;

/** Help from the main screen's drawer and the radio from its radio button. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndRadioTest {

    /**
     * ShadowMediaPlayer matches prepared media info and injected errors by data source, so the app
     * must request exactly this source for either to apply.
     */
    static final DataSource RADIO = DataSource.toDataSource("http://vprbbc.streamguys.net:80/vprbbc24.mp3");

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = DroidslatorActivityTest.startApp();
    }

    @Test
    public void theDrawersHelpItemShowsTheHelpPage() throws Exception {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 13, 13);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened(main, HelpActivity.class)).setup().get();
        assertEquals("https://help.example/help.php", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theRadioPlaysStopsAndReportsAStreamItCannotOpen() throws Exception {
        // One hour of media with a 100 ms preparation delay lets the first play click reach
        // Playing once idle() runs.
        ShadowMediaPlayer.addMediaInfo(RADIO, new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        ArrayList<View> button = new ArrayList<>();
        // The button is looked up by content description, so that description must stay "Radio"
        // for the lookup to find it.
        main.getWindow().getDecorView().findViewsWithText(button, "Radio", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        MediaPlayerActivity radio = Robolectric.buildActivity(MediaPlayerActivity.class, opened(main, MediaPlayerActivity.class)).setup().get();
        View page = radio.getWindow().getDecorView();
        radio.findViewById(R.id.radioPlayBtn).performClick();
        idle();
        assertEquals("Playing", text(page, R.id.radioStatusText));
        radio.findViewById(R.id.radioPlayBtn).performClick();
        assertEquals("Stopped", text(page, R.id.radioStatusText));

        // With an IOException registered for the source, the next play attempt fails; the status
        // must carry the exception message and the button must read Play again.
        ShadowMediaPlayer.addException(RADIO, new IOException("stream unreachable"));
        radio.findViewById(R.id.radioPlayBtn).performClick();
        assertTrue(text(page, R.id.radioStatusText).contains("stream unreachable"));
        assertEquals("Play", text(page, R.id.radioPlayBtn));
    }
}
