/*
 * Feeds cloud pushes to the app and checks what each kind does. Chat messages are stored as
 * unread, raise a floating popup and a notification, and can be answered from the popup. News
 * payloads flag new quotes or articles, and other titles only notify. push() is the single way in:
 * it checks that the manifest routes a RECEIVE intent to the receiver service, runs that service,
 * and then polls the caller's condition for a bounded time. The reply test joins the chat server
 * through its own socket as user 2002, using the host and port from system properties, so it can
 * read what the popup sends. After each test the shared chat connection is closed, the user is
 * logged out and the test user property is cleared, so the next test starts signed out.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.idle;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.startApp;
import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.started;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.util.function.BooleanSupplier;

/** C2DM pushes (chat, news, notices) and the chat popup with its reply over the chat socket. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    DroidslatorActivity main;

    @Before
    public void start() throws Exception {
        new DroidslatorActivityTest().grant();
        main = startApp();
    }

    @After
    public void signedOut() {
        // The chat socket is a singleton. If left open, it would carry into the next test.
        ChatSocket.getInstance().closeConnection();
        LoginManager.getInstance().logOut();
        System.clearProperty("droidslator.fb.user");
    }

    /** Delivers a push as C2DM does (a RECEIVE intent to the app's service that takes it), then waits until done or 10 s. */
    void push(BooleanSupplier done, String... extras) throws Exception {
        // setPackage limits resolution to the app's own components.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName());
        // Extras come as key, value pairs and need an even count. For example, ("title", "Quotes",
        // "add_news_elearning", "New quote of the day") puts two extras.
        for (int i = 0; i < extras.length; i += 2) {
            push.putExtra(extras[i], extras[i + 1]);
        }
        // Fails early if the manifest no longer routes RECEIVE to PUSH_C2DMReceiver.
        assertEquals(PUSH_C2DMReceiver.class.getName(), main.getPackageManager().resolveService(push, 0).serviceInfo.name);
        Robolectric.buildIntentService(PUSH_C2DMReceiver.class, push).create().startCommand(0, 1);
        // Polls at most 200 times. Running out is not a failure in itself; the caller's asserts
        // that follow catch it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            waitFor(1);
        }
    }

    /** A chat push from Nok (2002); returns the popup it starts, or null. */
    Intent chatPush(String message) throws Exception {
        // The unread count is taken first so the wait ends once this message is stored. A fixed
        // target count would already hold for a second push.
        int unread = unreadFromNok();
        push(() -> unreadFromNok() > unread, "chat_message", chat("2002", "Nok", message));
        // Returns null when the push starts no popup, as happens with the sound off.
        return started(main, ChatPopupDialogActivity.class);
    }

    /**
     * Every payload carries the same fixed timestamp and no sticker. The sender id and alias
     * decide whose unread count and notification it feeds.
     */
    static String chat(String from, String alias, String message) throws Exception {
        return new JSONObject().put("timestamp", "2024-05-01 10:00:00").put("message", message)
                .put("appID", "cmthaidict_lite_android").put("fbuserid", from).put("alias", alias).put("sticker_code", "no").toString();
    }

    /**
     * setup() runs create, start and resume. Callers add visible() when they need the window.
     */
    static ActivityController<ChatPopupDialogActivity> popup(Intent intent) {
        return Robolectric.buildActivity(ChatPopupDialogActivity.class, intent).setup();
    }

    List<Notification> notifications() {
        // Every notification the app has posted so far in this test.
        return shadowOf((NotificationManager) main.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** What tapping the notification with this text opens. */
    Intent opens(String text) {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing text into "null", so a notification without text
            // fails to match instead of throwing.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // The intent saved in the notification's PendingIntent, which is what a tap would
                // start.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    int unreadFromNok() {
        // Unread messages from sender 2002, read from the app's chat database.
        return ((UILApplication) main.getApplication()).getChatDBAdapter().checkCountUnread("2002");
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aChatPushPopsUpAndTheReplyReachesTheSender() throws Exception {
        // Signs in as user 1001 so the reply carries that id and name as its sender.
        SignInTest.tapAccountRow(main, "1001,Somchai Jaidee,somchai@example.com");
        Socket nok = new Socket(System.getProperty("droidslator.chat.host"), Integer.getInteger("droidslator.chat.port"));
        // A 20 s read timeout makes a missing reply fail the test instead of hanging it.
        nok.setSoTimeout(20000);
        BufferedReader toNok = new BufferedReader(new InputStreamReader(nok.getInputStream(), "UTF-8"));
        new PrintWriter(nok.getOutputStream(), true).println("{\"type\":\"join\",\"fbuserid\":\"2002\"}");
        toNok.readLine(); // welcome
        toNok.readLine(); // pending_messages

        ChatPopupDialogActivity popup = popup(chatPush("hello there")).visible().get();
        assertTrue(popup.getWindow().isFloating());
        assertEquals("hello there", text(popup, R.id.msgTextView));
        assertEquals("Nok", text(popup, R.id.usernameTextView));
        // One push from 2002 leaves exactly one unread message from that sender.
        assertEquals(1, unreadFromNok());
        // A second sender (2004) gets a notification of its own. Each notification's intent keeps
        // its own sender in mLastClientID.
        push(() -> opens("hi from Tom") != null, "chat_message", chat("2004", "Tom", "hi from Tom"));
        assertEquals("2002", opens("hello there").getStringExtra("mLastClientID"));
        assertEquals("2004", opens("hi from Tom").getStringExtra("mLastClientID"));

        ((TextView) popup.findViewById(R.id.editText)).setText("hi back");
        ((ViewGroup) popup.findViewById(R.id.editText).getParent()).getChildAt(1).performClick();
        // Waits up to 200 polls for the reply line so that readLine below does not block.
        for (int i = 0; i < 200 && !toNok.ready(); i++) {
            waitFor(1);
        }
        JSONObject reply = new JSONObject(toNok.readLine());
        // The socket is closed before the asserts, so a failing assert does not leave it open.
        nok.close();
        assertEquals("hi back", reply.getString("message"));
        assertEquals("1001", reply.getString("from_fbuserid"));
        assertEquals("Somchai Jaidee", reply.getString("from_alias"));
    }

    @Test
    public void aSecondPushReachesTheOpenPopupAndATranslationRequestOpensTheTranslator() throws Exception {
        ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, ChatPopupDialogActivity.class), 0);
        // The popup is singleTop, so a second push reaches the open instance as a new intent.
        // newIntent replays that here.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        ActivityController<ChatPopupDialogActivity> controller = popup(chatPush("hello there"));
        controller.newIntent(chatPush("please translate this <TRQ01>"));
        ChatPopupDialogActivity popup = controller.get();
        // The counter shows both received messages.
        assertEquals("Received (2): ", text(popup, R.id.chatReceivedCountTextView));
        assertEquals("please translate this <TRQ01>", text(popup, R.id.msgTextView));
        // This message carries the translation-request marker. With that marker, the view button
        // opens the translator and finishes the popup.
        popup.findViewById(R.id.viewBtn).performClick();
        assertEquals(TranslatorActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void withTheSoundOffChatPushesAreKeptWithoutPopupAndWithNotificationsOffNothingComes() throws Exception {
        // Gives every media source a 200 ms duration and no preparation delay, so the popup's
        // sound can play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ChatPopupDialogActivity popup = popup(chatPush("one")).get();
        // The first tap turns the sound on, as the preference shows. The second tap turns it off
        // again before the popup closes.
        popup.findViewById(R.id.soundImg).performClick();
        assertEquals("On", GlobalVariable.getPrefData("soundStatus", popup));
        popup.findViewById(R.id.soundImg).performClick();
        popup.findViewById(R.id.closeBtn).performClick();

        // With the sound off, a push starts no popup, yet the message is still stored as unread
        // and notified.
        assertNull(chatPush("two"));
        assertEquals(2, unreadFromNok());
        assertNotNull(opens("two"));

        // Turning push off in the default preferences makes the third push leave both the unread
        // count and the notifications as they were.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.pushPref), false).commit();
        chatPush("three");
        assertEquals(2, unreadFromNok());
        assertEquals(1, notifications().size());
    }

    @Test
    public void newsPushesMarkQuotesOrArticlesAndTheirNotificationOpensThem() throws Exception {
        // A "Quotes" title with news text flags new quotes only. The next push, sent without a
        // title, flags a new article.
        push(() -> GlobalVariable.getPrefBoolean("IS_THERE_NEW_QUOTES", main), "title", "Quotes", "add_news_elearning", "New quote of the day");
        assertTrue(GlobalVariable.getPrefBoolean("IS_THERE_NEW_QUOTES", main));
        assertFalse(GlobalVariable.getPrefBoolean("IS_THERE_NEW_ELEARNING", main));
        push(() -> GlobalVariable.getPrefBoolean("IS_THERE_NEW_ELEARNING", main), "add_news_elearning", "A new article on phrasal verbs");
        assertTrue(GlobalVariable.getPrefBoolean("IS_THERE_NEW_ELEARNING", main));
        // A push with only a title just notifies. It leaves the purchase preference empty and is
        // waited on as the third notification.
        push(() -> notifications().size() == 3, "title", "Droidslator Pro is on sale");
        assertEquals("", GlobalVariable.getPrefData("purchase", main));
        Intent article = opens("A new article on phrasal verbs");
        // Opening the main screen with the quote notification's intent forwards to the quotes
        // screen and shows the quote icon. The article's intent forwards to the learning screen.
        DroidslatorActivity opened = Robolectric.buildActivity(DroidslatorActivity.class, opens("New quote of the day")).setup().visible().get();
        idle();
        assertNotNull(started(opened, QuotesActivity.class));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.quotes_notification_icon).getVisibility());
        opened = Robolectric.buildActivity(DroidslatorActivity.class, article).setup().visible().get();
        idle();
        assertNotNull(started(opened, LearningActivity.class));
    }
}
