/*
 * Drives the main screen under Robolectric to check the practice graph and the practice programme
 * dialog that opens from it. Before each test, start() sets the learning-data adapter's static
 * singleton to null so that the next screen builds it against this test's own database. It then
 * reopens the main screen and waits until the graph has at least one child view. programmeDialog()
 * taps the graph and returns the dialog's practice text view. That view's text and click target
 * depend on the purchase and programme-expiry preferences, so the tests set those before opening
 * the dialog.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The main screen's practice graph and the practice programme dialog. */
@RunWith(RobolectricTestRunner.class)
public class PracticeProgrammeTest {

    Context app = RuntimeEnvironment.getApplication();
    ActivityController<DroidslatorActivity> controller;
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        // The adapter keeps the database path of the first screen that set it up; each test has its own files.
        java.lang.reflect.Field f = LearningDataAdapter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        DroidslatorActivityTest.startApp();
        // Opened again after the first-run install, as the user comes back to the main screen.
        controller = Robolectric.buildActivity(DroidslatorActivity.class, DroidslatorActivityTest.launcher()).setup().visible();
        main = controller.get();
        // The graph fills in after the screen is shown, so the tests read it only once it holds a
        // child view.
        until(() -> main.graphLine.getChildCount() > 0);
    }

    TextView programmeDialog() {
        main.findViewById(R.id.graph_layout).performClick();
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.practiceTextView);
    }

    @Test
    public void todaysPracticeFillsTheGraphAndTheChosenProgrammeSetsTheGoal() throws Exception {
        // Marks the user as paid. Without this, the dialog shows "Upgrade" instead of the
        // programme, as the second test checks.
        GlobalVariable.setPreData("purchase", "ACTIVE", app);
        // Half an hour of reading on the oldest of the graph's six days.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(GlobalVariable.DB_LEARNING_DATA, null, 0);
        // The row goes straight into the table, bypassing the adapter. Its timestamp is noon five
        // days back: now minus 5 × 86 400 000 ms.
        db.execSQL("INSERT INTO summary_practice (practice_type, practice_score, timestamp) VALUES (?, 1800, ?)", new Object[] {
                LearningDataAdapter.PRACTICE_READ, DateFormat.format("yyyy-MM-dd 12:00:00", System.currentTimeMillis() - 5 * 86400000L) });
        db.close();
        // Unlike the raw insert above, this update goes through the adapter. The test expects it
        // to post the first notification, whose text is read next.
        LearningDataAdapter.updatePractice_score(LearningDataAdapter.PRACTICE_VOCAB, 900);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.PRACTICE_SCORE_50), shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));

        TextView practice = programmeDialog();
        assertEquals("0.5 hour/day", practice.getText().toString());
        practice.performClick();
        // Picks the third programme in the list. The main screen then shows a 1 hr/day goal at 25
        // percent and sets the graph's Y bound to 30.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        until(() -> main.percentTextView.getText().toString().equals("25"));
        assertEquals("1 hr/day", main.programmeTextView.getText().toString());
        assertEquals(30.0, LearningDataAdapter.YMaxBound, 0.001);

        practice.performClick();
        // The first list item clears the programme, so the main screen switches to its
        // no-programme layout.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> main.noProgrammeLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theProgrammeAsksAFreeUserToUpgradeAndAnExpiredOneToRenew() throws Exception {
        // No purchase preference is set here, so the dialog offers an upgrade instead of a
        // programme.
        TextView practice = programmeDialog();
        assertEquals("Upgrade", practice.getText().toString());
        practice.performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        GlobalVariable.setPreData("purchase", "ACTIVE", app);
        // An expiry date of yesterday (now minus one day) makes the paid programme count as
        // expired.
        GlobalVariable.setPreData("PROGRAMME_EXPIRE", DateFormat.format("yyyy-MM-dd", System.currentTimeMillis() - 86400000L).toString(), app);
        // Pausing and resuming makes the main screen read the new preferences again. The next line
        // waits for the expired layout that results.
        controller.pause().resume();
        until(() -> main.expireProgrammeLayout.getVisibility() == View.VISIBLE);
        practice = programmeDialog();
        assertEquals("Renew", practice.getText().toString());
        practice.performClick();
        // Renewing leads to a different upgrade screen than the first upgrade does.
        assertEquals(UpgradeUnmangedItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
