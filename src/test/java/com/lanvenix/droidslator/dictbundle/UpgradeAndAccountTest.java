/*
 * Covers the upgrade page, in-app and renewal purchases with no billing service, the account info
 * screen, and which ads and badges free and paid users see. Screens are built from the intents the
 * main screen starts, found through opened. Screens that ask for an account are answered at once
 * by picked. Purchase state lives in preferences such as purchase and PROGRAMME_EXPIRE, seeded
 * before startApp so the main screen reads them when it is created.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.account;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.startApp;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static com.lanvenix.droidslator.dictbundle.PushTest.text;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.text;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The upgrade page and one-off purchases (unpaid with no billing service), account info, and what a paid user is spared (ads). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndAccountTest {

    /**
     * Only permissions are prepared here; each test starts its own main screen after seeding the
     * preferences it needs.
     */
    @Before
    public void grant() {
        new DroidslatorActivityTest().grant();
    }

    /** Starts the screen and answers its account chooser with the given account. */
    static <T extends Activity> T picked(Class<T> type, Intent intent, String email) {
        // The screen asks for an account while it is set up, so the chooser intent is already
        // queued when this line returns; the next line takes the first queued request as that
        // chooser.
        T screen = Robolectric.buildActivity(type, intent).setup().visible().get();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // account builds the result the chooser would return for that e-mail.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, account(email));
        return screen;
    }

    @Test
    public void theUpgradePageLoadsForThePickedAccountTheAppStaysUnpaidAndAccountInfoShowsTheTrial() throws Exception {
        DroidslatorActivity main = startApp();
        main.findViewById(R.id.upgrade_textview).performClick();
        UpgradeActivity upgrade = picked(UpgradeActivity.class, opened(main, UpgradeActivity.class), "buyer@example.com");
        // Runs the status report directly; waitFor(5) then lets its reply arrive before the page
        // URL is checked.
        UpgradeActivity.sendStatusGooglePurchase2Ourserver(); // as after a Play purchase: the licence server still answers not active
        waitFor(5);
        // The page URL carries the picked account as a query parameter.
        assertEquals("https://vendor.example/dict/upgrade.php?account=buyer@example.com",
                shadowOf((WebView) upgrade.findViewById(R.id.webViewUpgrade)).getLastLoadedUrl());
        upgrade.findViewById(R.id.inapp_button).performClick();
        // Tapping the upgrade text opens the registration dialog; its OK sends the request that
        // stores sender_type.
        upgrade.findViewById(R.id.upgradeText).performClick();
        assertEquals("Tap OK to register your upgrade with this account's e-mail address.", text(ShadowDialog.getLatestDialog(), R.id.deteilTextView));
        assertEquals("Privacy policy", text(ShadowDialog.getLatestDialog(), R.id.privacyTextView));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        // sender_type stays empty until the reply is stored, so a non-empty value marks the end of
        // the request.
        until(() -> !GlobalVariable.getPrefData("sender_type", main).isEmpty());
        assertEquals("USER", GlobalVariable.getPrefData("sender_type", main));
        assertEquals("", GlobalVariable.getPrefData("purchase", main));

        // Account info asks for its own account, separately from the upgrade page.
        AccountInfoActivity info = picked(AccountInfoActivity.class, new Intent(main, AccountInfoActivity.class), "reader@example.com");
        assertEquals("reader@example.com", text(info, R.id.accountEditText));
        // With purchase empty the status reads as the trial, and the missing Facebook id shows as
        // No Setup.
        assertEquals("TRIAL VERSION", text(info, R.id.statusEditText));
        assertEquals("USER", text(info, R.id.userTypeEditText));
        assertEquals("No Setup", text(info, R.id.fbIDEditText));
    }

    @Test
    public void aPaidUserSeesProButRenewingAnExpiredProgrammeBuysNothing() throws Exception {
        // purchase ACTIVE together with an expiry earlier than now: the user counts as paid while
        // the programme has expired.
        GlobalVariable.setPreData("purchase", "ACTIVE", RuntimeEnvironment.getApplication());
        GlobalVariable.setPreData("PROGRAMME_EXPIRE", "2020-01-01", RuntimeEnvironment.getApplication());
        DroidslatorActivity main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.upgrade_textview).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.proicon_imageview).getVisibility());
        // Built directly without answering its account chooser, the upgrade screen still shows its
        // buy button disabled for a paid user.
        Button buy = (Button) Robolectric.buildActivity(UpgradeActivity.class, new Intent(main, UpgradeActivity.class)).setup().get().findViewById(R.id.inapp_button);
        assertEquals("Already Upgraded", buy.getText().toString());
        assertFalse(buy.isEnabled());

        // The graph area opens a dialog whose practice text reads Renew for this expired
        // programme.
        main.findViewById(R.id.graph_layout).performClick();
        TextView practice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.practiceTextView);
        assertEquals("Renew", practice.getText().toString());
        practice.performClick();
        UpgradeUnmangedItemActivity renew = picked(UpgradeUnmangedItemActivity.class, opened(main, UpgradeUnmangedItemActivity.class), "buyer@example.com");
        waitFor(5);
        // With no billing service the renewal fails with a toast, the screen stays open, and
        // getProgrammeHasExpired returns 0 afterwards.
        assertTrue(ShadowToast.showedToast("Transaction wasn't completed"));
        assertFalse(renew.isFinishing());
        assertEquals(0, GlobalVariable.getProgrammeHasExpired(main));
    }

    @Test
    public void theHistoryBannerIsForFreeUsersOnly() throws Exception {
        DroidslatorActivity main = startApp();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer row 2 starts the history screen.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        HistoryActivity free = Robolectric.buildActivity(HistoryActivity.class, opened(main, HistoryActivity.class)).setup().get();
        assertEquals(View.VISIBLE, free.findViewById(R.id.adView).getVisibility());

        // The purchase preference is read when the history screen is created, so setting it
        // between the two opens changes whether the banner shows.
        GlobalVariable.setPreData("purchase", "ACTIVE", main);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        HistoryActivity paid = Robolectric.buildActivity(HistoryActivity.class, opened(main, HistoryActivity.class)).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.adView).getVisibility());
    }
}
