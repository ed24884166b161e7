/*
 * Drives the main screen's drawer account row and its Google account request under Robolectric,
 * checking what is stored in preferences and what the row shows. Each test starts from a main
 * screen launched after permissions are granted. tapAccountRow sets the system property
 * droidslator.fb.user to the user to sign in as, taps row 0 and waits. accountRow reads the row
 * back by building row 0 again from the adapter. The teardown clears that property and logs out
 * through LoginManager, so every test begins signed out, and picker drains the screen's
 * started-for-result queue to find the account chooser.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.account;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.launcher;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.startApp;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in and sign-out from the main screen's drawer, and the Google account the main screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The main screen launched afresh by start for each test; the helpers read the drawer from it.
     */
    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        // Permissions are granted before the screen is launched, so they are in place while it is
        // created.
        new DroidslatorActivityTest().grant();
        main = startApp();
    }

    @After
    public void signedOut() {
        // tapAccountRow with a null user leaves the property as it is, so without clearing it here
        // a later test's tap would still carry this test's user.
        System.clearProperty("droidslator.fb.user");
        // Also resets the Facebook SDK's login state, which is shared across tests in the same
        // run.
        LoginManager.getInstance().logOut();
    }

    /** Taps the drawer's account row (row 0) as the user named by "id,name,email" (null: none). */
    static void tapAccountRow(DroidslatorActivity main, String user) throws Exception {
        // A null user leaves the property untouched, so the tap runs with whatever is set; after
        // the teardown that is nothing, which models a cancelled sign-in.
        if (user != null) {
            System.setProperty("droidslator.fb.user", user);
        }
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // performItemClick needs a row view, so row 0 is built from the adapter rather than taken
        // from the list, which may not have laid it out.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        // Gives the sign-in work started by the click time to finish before callers assert.
        waitFor(5);
    }

    /**
     * Builds row 0 afresh each call so the text reflects the adapter's current data after each
     * sign-in or sign-out.
     */
    String accountRow(int id) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        return ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(id)).getText().toString();
    }

    @Test
    public void signingInShowsTheNameInTheDrawerAndSigningOutForgetsIt() throws Exception {
        // A full id,name,email triple signs in: the id is stored under FB_ID_KEY, and the name and
        // e-mail appear in the row.
        tapAccountRow(main, "1001,Somchai Jaidee,somchai@example.com");
        assertEquals("1001", GlobalVariable.getPrefData("FB_ID_KEY", main));
        assertEquals("Somchai Jaidee", accountRow(R.id.fb_name));
        assertEquals("somchai@example.com", accountRow(R.id.accountTextView));

        tapAccountRow(main, null);
        // The second tap happens while signed in and opens a confirmation dialog; its OK signs
        // out, which empties FB_ID_KEY and brings back the row's default label.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("", GlobalVariable.getPrefData("FB_ID_KEY", main));
        assertEquals("Facebook Login", accountRow(R.id.fb_name));
    }

    @Test
    public void aCancelledOrFailedSignInStoresNoProfile() throws Exception {
        // With no user property set, the sign-in ends with no profile stored and no toast shown.
        tapAccountRow(main, null);
        assertEquals("", GlobalVariable.getPrefData("FB_ID_KEY", main));
        assertEquals("Facebook Login", accountRow(R.id.fb_name));
        assertNull(ShadowToast.getLatestToast());

        // An id with no name or e-mail counts as a failed sign-in: a toast says so and nothing is
        // stored.
        tapAccountRow(main, "1001");
        assertEquals("Your login attempt was not successful. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", GlobalVariable.getPrefData("FB_ID_KEY", main));
    }

    /** The account chooser that the screen asked for, or null. */
    static Intent picker(Activity screen) {
        // Each call removes the intents it looks at from the queue, so a second call on the same
        // screen only sees intents started after the first.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            // Matches the platform account chooser by class name, skipping any other results
            // queued before it.
            if (next.intent.getComponent().getClassName().equals("android.accounts.ChooseTypeAndAccountActivity")) {
                return next.intent;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenAsksForAGoogleAccountUntilOneIsStored() throws Exception {
        Intent picker = picker(main);
        // The chooser is limited to Google accounts through its allowableAccountTypes extra.
        assertEquals("com.google", picker.getStringArrayExtra("allowableAccountTypes")[0]);
        // Handing an account back to the screen stores its name under KEY_PERMISSION_EMAIL.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, account("reader@example.com"));
        assertEquals("reader@example.com", GlobalVariable.getPrefData("KEY_PERMISSION_EMAIL", main));
        // A new screen built after the e-mail has been stored must not launch the chooser, because
        // the stored preference outlives the first screen.
        DroidslatorActivity later = Robolectric.buildActivity(DroidslatorActivity.class, launcher()).setup().get();
        assertNull(picker(later));
    }
}
