/*
 * Drives the chat screens and the class-programme screen end to end under Robolectric, against a
 * local chat stub reached over real sockets. Tests enter through the helpers: home signs a user in
 * and shares a link into the running main screen to reach the chat home, start and open build the
 * screen whose launch intent the previous screen queued, and tab switches a home tab and lays its
 * list out. Peer plays the other party by writing one JSON object per line to the stub and
 * collecting what it reads on its own thread. Lists are checked through texts, rows, row and
 * shown, which flatten visible text into strings where each text ends in "|". Several tests rebind
 * one row view to another position to check that a recycled view drops the previous row's state,
 * and leave() closes peer sockets and the app's chat connection after each test.
 */
package com.lanvenix.droidslator.dictbundle;

import static com.lanvenix.droidslator.dictbundle.DroidslatorActivityTest.opened;
import static com.lanvenix.droidslator.dictbundle.MeaningScreensTest.waitFor;
import static com.lanvenix.droidslator.dictbundle.PushTest.text;
import static com.lanvenix.droidslator.dictbundle.TranslationAndSpeechTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.lanvenix.droidslator.dictbundle.chat.ChatSocket;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.ductbundle.feeds.FeedChatParser;

import java.io.*;
import java.net.Socket;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Chat (reached by sharing a link when signed in) and myClass. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    /**
     * LINK is the text shared into the app and expected back in the chat's input field; HELLO is
     * both what the user sends in a chat and the room post whose likes are counted.
     */
    static final String LINK = "https://youtu.be/?v=abc123", HELLO = "Hello everyone!";
    /**
     * A Vector because Peer constructors add to it while leave() iterates it after each test; it
     * is never emptied, so sockets from earlier tests are closed again, which Socket.close
     * ignores.
     */
    static final List<Socket> peers = new Vector<>();

    @Before
    public void stubs() { new DroidslatorActivityTest().grant(); }

    @After
    public void leave() throws Exception {
        for (Socket s : peers) s.close();
        ChatSocket.getInstance().getDelegateList().clear(); // as leaving the screens does
        ChatSocket.getInstance().closeConnection();
    }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    static void signIn(String id) {
        // The display name is "User " plus the id, which is why likers and invites show names such
        // as "User 100023".
        GlobalVariable.setPreData("FB_ID_KEY", id, app());
        GlobalVariable.setPreData("FB_NAME_KEY", "User " + id, app());
    }

    /**
     * Reaches the chat home the way a user does: sign-in preferences are set, then a link is
     * shared into the already running main screen, which starts the chat home.
     */
    static ChatMainActivity home(String id) throws Exception {
        DroidslatorActivity main = DroidslatorActivityTest.startApp();
        signIn(id);
        shadowOf(main).setCurrentFocus(DroidslatorActivityTest.searchView());
        // The share is delivered to the running instance through onNewIntent, as singleTask does
        // (asserted in the first test), rather than by building a second main screen.
        main.onNewIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, LINK));
        waitFor(5);
        // open asserts that the main screen queued a start of the chat home and builds it from
        // that same intent.
        return open(main, ChatMainActivity.class);
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) throws Exception {
        // With no source screen a plain explicit intent is used; otherwise opened() takes the
        // intent the source queued for this type, consuming any other queued intents before it.
        // setup() drives create, start, resume and post-resume.
        ActivityController<T> c = Robolectric.buildActivity(type, from == null ? new Intent(app(), type) : opened(from, type)).setup();
        waitFor(10);
        return c;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception { return start(from, type).get(); }

    static ListView tab(ChatMainActivity home, int tab) throws Exception {
        // Rows arrive asynchronously, so the count is awaited first; the 480×2000 layout then
        // creates on-screen children, without which getChildAt returns null and clicks on children
        // cannot be made.
        home.findViewById(tab).performClick();
        ListView list = home.findViewById(R.id.list);
        until(() -> list.getCount() > 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * The field is found by id under the given view, so a dialog is typed into through its
     * window's decor view.
     */
    static void type(View form, int id, String text) { ((EditText) form.findViewById(id)).setText(text); }

    /** Visible texts, each followed by "|". */
    static String texts(View v) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Buttons and EditTexts are TextViews too, so their text counts; an empty TextView still
        // yields "|", so a name followed by an empty text flattens to "name||".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        // Views that are neither text nor groups, such as images, add nothing; e.g. a row holding
        // an image, a TextView "Hi" and a Button "OK" flattens to "Hi|OK|".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static List<String> rows(View list) {
        Adapter a = ((ListView) list).getAdapter();
        List<String> l = new ArrayList<>();
        // Each position gets a freshly built view (convertView null), so rows below the laid-out
        // height are included too; a list with no adapter yields an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(texts(a.getView(i, null, (ListView) list)));
        return l;
    }

    /**
     * Matches against the list's toString, so the text may span rows joined by ", ", as the
     * friends check "Friends (3)|, ..." relies on.
     */
    static boolean shows(View list, String text) { return rows(list).toString().contains(text); }

    static View row(ListView list, String text) {
        List<String> l = rows(list);
        // Returns a new view built for the first matching position, not the child currently on
        // screen.
        for (int i = 0; i < l.size(); i++) if (l.get(i).contains(text)) return list.getAdapter().getView(i, null, list);
        throw new AssertionError(text + " not in " + l);
    }

    /**
     * (?s) lets . cross line breaks inside the texts; e.g. "Hello everyone!|LIKE(4)|Like|" becomes
     * "4". When no LIKE(n) is present the string comes back unchanged and parseInt throws.
     */
    static int likes(ListView list) { return Integer.parseInt(texts(row(list, HELLO)).replaceAll("(?s).*LIKE\\((\\d+)\\).*", "$1")); }

    /** Lays the list out at that height, as the screen shows it, and returns its row view that shows the text. */
    static View shown(ListView list, int height, String text) {
        // Measuring and laying out at the given height leaves as children only the rows that fit,
        // so the returned child is the exact view the list recycles; assertSame on two calls tells
        // whether that view was rebound to another row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not shown");
    }

    /** The other party: a plain client of the chat stub. */
    static class Peer {
        /**
         * A StringBuffer because the reader thread appends while the test thread searches; lines
         * are appended with no separator between them.
         */
        final StringBuffer lines = new StringBuffer();
        final PrintWriter out;

        Peer(String id) throws Exception {
            // Connects to the host and port named by the droidslator.chat.host and
            // droidslator.chat.port system properties, where the stub must be listening; the
            // socket is registered for closing in leave().
            Socket s = new Socket(System.getProperty("droidslator.chat.host"), Integer.getInteger("droidslator.chat.port"));
            peers.add(s);
            // Autoflush makes each println reach the stub at once.
            out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // The loop ends when the socket is closed and readLine throws or returns null.
            new Thread(() -> { try { for (String l; (l = in.readLine()) != null; ) lines.append(l); } catch (IOException e) { } }).start();
            // Joining under its own id right away puts the peer on the stub before the app sends
            // anything to it.
            send("join", id, "");
        }

        void send(String type, String to, String text) throws Exception {
            // The same value goes into fbuserid and roomid, so one call addresses a user id
            // (i_msg, add_friend_req) or a room name (g_msg); one JSON object goes out per line.
            out.println(new JSONObject().put("type", type).put("fbuserid", to).put("roomid", to).put("message", text));
        }

        /**
         * Searches everything read so far, so a text that arrived at any earlier moment counts.
         */
        boolean got(String text) { return lines.indexOf(text) >= 0; }
    }

    @Test
    public void aSharedLinkOpensTheChatHomeAndGoesIntoTheChatOpenedFromIt() throws Exception {
        ChatMainActivity home = home("100021");
        // a share from another app's task reaches the running main screen's onNewIntent only in singleTask
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, home.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0).activityInfo.launchMode);
        // An invite row with its Accept and Decline buttons precedes the friends header and its
        // count.
        assertTrue(rows(tab(home, R.id.chat_tab_friends)).toString().startsWith("[Invites|, Tom|Accept|Decline|, Friends (2)|"));
        ListView all = tab(home, R.id.chat_tab_all);
        assertEquals("Somchai|", rows(all).get(0));
        // Clicking the first user opens a one-to-one chat in which the shared link is already in
        // the input field.
        all.performItemClick(all.getChildAt(0), 0, 0);
        ChatActivity chat = open(home, ChatActivity.class);
        assertEquals("Somchai " + LINK, text(chat, R.id.headerText) + " " + text(chat, R.id.editText));
        // Somchai reads what was sent: the message shows the read mark
        Peer somchai = new Peer("100001");
        ((EditText) chat.findViewById(R.id.editText)).setText(HELLO);
        chat.sendClick(null);
        // Waiting on the peer's stream proves the message passed through the stub before the read
        // update is sent back to the sender's id.
        until(() -> somchai.got(HELLO));
        somchai.send("i_msg_read_update", "100021", "");
        until(() -> shows(chat.getListView(), HELLO + "|Read|"));
        // His link among words opens that link; the row view that showed it, reused for his plain text, offers copy again.
        somchai.send("i_msg", "100021", "See https://www.example.com/page today");
        somchai.send("i_msg", "100021", "Thanks");
        until(() -> shows(chat.getListView(), "Thanks|"));
        ListView list = chat.getListView();
        List<String> l = rows(list);
        int link = 0, plain = 0;
        // The loop keeps the last matching index for each text.
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).contains("https://www.example.com/page")) link = i;
            if (l.get(i).contains("Thanks|")) plain = i;
        }
        while (shadowOf(chat).getNextStartedActivity() != null) ;
        list.getAdapter().getView(link, null, list).findViewById(R.id.otherMessageTextView).performClick();
        assertEquals("https://www.example.com/page", shadowOf(chat).getNextStartedActivity().getDataString());
        // One view is built for the plain message, rebound to the link message and back; tapping
        // its text must then start nothing and show the dialog with its copy button, so the link
        // row's click behaviour must not stay on a reused view.
        View reused = list.getAdapter().getView(plain, null, list);
        list.getAdapter().getView(link, reused, list);
        list.getAdapter().getView(plain, reused, list).findViewById(R.id.otherMessageTextView).performClick();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btnCopy).getVisibility());
    }

    @Test
    public void aTutorChatCarriesACallRequestAndItsAnswer() throws Exception {
        ChatMainActivity home = home("100022");
        // The learn button of the second tutors row opens a chat with that tutor.
        tab(home, R.id.chat_tab_tutors).getChildAt(1).findViewById(R.id.button_learn_tutor).performClick();
        // The tutor's peer joins before the chat screen opens.
        Peer john = new Peer("200002");
        ChatActivity chat = open(home, ChatActivity.class);
        chat.findViewById(R.id.callRequestButton).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        type(form.getWindow().getDecorView(), R.id.callTopicEditText, "TOEIC");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> john.got("CALL_REQ") && john.got("TOEIC"));
        // The answer travels as a JSON string in the message text; the chat shows its topic,
        // phone, time and OTP as labelled lines in the order checked below.
        john.send("i_msg", "100022", "{\"CALL_ACCEPT\":\"1234\",\"WAY\":\"0800000000\",\"TOPIC\":\"TOEIC\",\"TIME\":\"20:00\"}");
        until(() -> shows(chat.getListView(), "Topic : TOEIC|Mobile : 0800000000|Time : 20:00|OTP Number : 1234|"));
    }

    @Test
    public void anInviteShowsOnReturnToTheHomeAndAnAcceptedOneMakesAFriend() throws Exception {
        signIn("100025");
        // Starts the chat home directly, with no source screen and without the shared-link path.
        ActivityController<ChatMainActivity> c = start(null, ChatMainActivity.class);
        ListView friends = tab(c.get(), R.id.chat_tab_friends);
        until(() -> rows(friends).size() == 5);
        Peer newcomer = new Peer("100035");
        newcomer.send("add_friend_req", "100025", "");
        // Waiting for "pong" on the newcomer's stream precedes the pause and resume, which make
        // the home load its lists again.
        until(() -> newcomer.got("pong"));
        c.pause().resume();
        // Refilled on a worker thread: a layout before the feed is done must not meet the longer list.
        for (int i = 0; i < 2000 && FeedChatParser.getInstance().getChatFriendsBeanList().size() != 6; i++) Thread.sleep(10);
        friends.layout(0, 0, 480, 2000);
        until(() -> shows(friends, "User 100035|Accept"));
        // Accepting an existing invite moves that user under the friends header, whose count goes
        // from 2 to 3.
        row(friends, "Tom|Accept").findViewById(R.id.invite_accept).performClick();
        until(() -> shows(friends, "Friends (3)|, Somchai||, Anna||, Tom||"));
        // After the accept completes its progress dialog is gone and the chat socket is no longer
        // open.
        assertFalse(c.get().getReqProgressDialog().isShowing());
        assertFalse(ChatSocket.getInstance().isOpen());
    }

    @Test
    public void aRoomShowsItsHistoryTakesOneLikeAUserAndListsFriendStatusLikersAndJoiners() throws Exception {
        ChatMainActivity home = home("100023");
        ListView rooms = tab(home, R.id.chat_tab_rooms);
        // Opens the second room on the rooms tab.
        rooms.performItemClick(rooms.getChildAt(1), 1, 0);
        ChatRoomActivity room = open(home, ChatRoomActivity.class);
        ListView list = room.getListView();
        until(() -> shows(list, HELLO));
        int likes = likes(list);
        // Two taps with one expected increase: after each tap the count must equal likes + 1, so a
        // second like by the same user does not add to it.
        for (int i = 0; i < 2; i++) {
            row(list, HELLO).findViewById(R.id.likeOtherMessageTextView).performClick();
            // Each like tap shows a dialog; waiting for it to close lets the new count reach the
            // list.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(likes + 1, likes(list));
        }
        // Niran posts: the row view that showed Anna's post at the bottom now shows his, and its LIKE and Like act on his post.
        View post = shown(list, 300, "สวัสดี Somchai");
        Peer niran = new Peer("100005");
        niran.send("g_msg", "General", "Any news?");
        until(() -> shows(list, "Any news?"));
        assertSame(post, shown(list, 300, "Any news?"));
        post.findViewById(R.id.likeOtherMessageTextView).performClick();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(list, "Any news?|LIKE(1)|"));
        // Two photos: the first photo's row view, reused for the second, opens the second.
        String photos = "http://" + System.getProperty("droidslator.chat.host") + "/";
        List<String> sent = List.of(photos + "phuket_sunset.jpg", photos + "doi_suthep.jpg"), msgs = new ArrayList<>();
        for (String photo : sent) niran.send("g_msg", "General", photo);
        // Positions in the parser's message list are then used directly as adapter positions.
        until(() -> { msgs.clear(); FeedChatParser.getInstance().getChatMessageBeanList().forEach(m -> msgs.add(m.getMsg())); return msgs.containsAll(sent); });
        View reused = list.getAdapter().getView(msgs.indexOf(sent.get(0)), null, list);
        // The first photo's view is rebound to the second photo; tapping its image and then Open
        // must pass the second URL to the image viewer.
        list.getAdapter().getView(msgs.indexOf(sent.get(1)), reused, list).findViewById(R.id.otherImageImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        assertEquals(sent.get(1), opened(room, ChatViewImageActivity.class).getStringExtra("url"));
        row(list, HELLO).findViewById(R.id.personOtherMessageImageView).performClick();
        until(() -> room.dialog_layout.getVisibility() == View.VISIBLE);
        assertEquals("Somchai", room.dialog_nameTextView.getText().toString());
        // In the profile dialog opened from the person's image, the add-friend button is disabled
        // for this user.
        assertFalse(room.dialog_add_button.isEnabled());
        post.findViewById(R.id.otherMessageTextView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLike).performClick();
        ChatLikerActivity likers = open(room, ChatLikerActivity.class);
        // Liking through the text dialog opens the likers screen, which must list the signed-in
        // user's name as set by signIn.
        until(() -> rows(likers.findViewById(R.id.list)).contains("User 100023|"));
        // The last joined room's row view, reused for another room, shows it in the layout's colours.
        View general = row(rooms, "General|");
        // A freshly built view draws the last joined room's name in this colour.
        assertEquals(0xFFAC1E24, ((TextView) general.findViewById(R.id.room_nameTextView)).getCurrentTextColor());
        // Rebinding that view to position 2 must restore the layout's text_dark colour, so the
        // joined-room colour is not carried to another room.
        TextView travel = rooms.getAdapter().getView(2, general, rooms).findViewById(R.id.room_nameTextView);
        assertEquals("Travel Talk", travel.getText().toString());
        assertEquals(app().getColor(R.color.text_dark), travel.getCurrentTextColor());
        // Tapping the right-hand part of a room row opens the joiners screen instead of the room.
        rooms.getChildAt(1).findViewById(R.id.roomRightLayout).performClick();
        ChatJoinerActivity joiners = open(home, ChatJoinerActivity.class);
        until(() -> rows(joiners.findViewById(R.id.list)).containsAll(List.of("Somchai|", "Anna|", "Malee|")));
        // The room left, a one-to-one chat's photo tap asks no room for a profile.
        room.finish();
        ListView all = tab(home, R.id.chat_tab_all);
        all.performItemClick(all.getChildAt(0), 0, 0);
        Peer somchai = new Peer("100001");
        ChatActivity chat = open(home, ChatActivity.class);
        somchai.send("i_msg", "100023", "Hi");
        until(() -> shows(chat.getListView(), "Hi|"));
        Dialog shown = ShadowDialog.getLatestDialog();
        row(chat.getListView(), "Hi|").findViewById(R.id.personOtherMessageImageView).performClick();
        // No new dialog appears: the latest dialog is still the one from before the tap.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLongPressedUserOpensTheProfile() throws Exception {
        ChatMainActivity home = home("100028");
        ListView all = tab(home, R.id.chat_tab_all);
        // The long-click listener is called directly with the second child and position 1.
        all.getOnItemLongClickListener().onItemLongClick(all, all.getChildAt(1), 1, 0);
        List<String> rows = rows(open(home, ChatFriendsProfileActivity.class).findViewById(R.id.ProfileListView));
        assertEquals("[Anna|, Level|2|]", rows.subList(0, 2).toString());
    }

    @Test
    public void aTutorsPageShowsCommentsAndTakesACallBackAndLeadsToTheApplication() throws Exception {
        ChatMainActivity home = home("100024");
        // Tapping the tutor's image, rather than the learn button, opens the detail screen.
        tab(home, R.id.chat_tab_tutors).getChildAt(1).findViewById(R.id.tutor_imageView).performClick();
        ChatTutorDetailActivity tutor = open(home, ChatTutorDetailActivity.class);
        assertEquals("John Parker Chiang Mai", text(tutor, R.id.headerText) + " " + text(tutor, R.id.tutor_ProvinceTextView));
        tutor.findViewById(R.id.tutor_button_Comment).performClick();
        until(() -> shows(tutor.findViewById(R.id.CommentListView), "Helped me pass TOEIC."));
        tutor.findViewById(R.id.tutor_callBackButton).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(form, R.id.editTextPhone, "0899999999");
        type(form, R.id.editTextNote, "Evenings");
        form.findViewById(R.id.button_Alert).performClick();
        // Submitting the call-back form closes it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.tutorApplyButton).performClick();
        open(home, ChatTutorApplyActivity.class);
    }

    @Test
    public void aStickerPackIsDownloadedFromThePackBarAndSentAndTheStoreListsThePacks() throws Exception {
        ChatMainActivity home = home("100029");
        ListView all = tab(home, R.id.chat_tab_all);
        all.performItemClick(all.getChildAt(0), 0, 0);
        Peer somchai = new Peer("100001");
        ActivityController<ChatActivity> c = start(home, ChatActivity.class);
        ChatActivity chat = c.get();
        // Opens the sticker panel.
        chat.stickerClick(null);
        // nothing sent yet: the history lists no page
        assertEquals(0, ((ListView) chat.findViewById(R.id.stickerListView)).getCount());
        ViewGroup bar = chat.findViewById(R.id.stickerBar);
        // Bar child 1 opens the detail screen of a pack not yet downloaded.
        bar.getChildAt(1).performClick();
        StickerDetailActivity pack = open(chat, StickerDetailActivity.class);
        assertEquals("Happy Cat", text(pack, R.id.nameTextView));
        pack.downloadClick(null);
        until(() -> text(pack, R.id.downloadButton).equals("Downloaded"));
        // Pause and resume let the chat reload its packs, so the same bar child then shows the
        // downloaded pack's 2 pages.
        c.pause().resume();
        bar.getChildAt(1).performClick();
        ListView pages = chat.findViewById(R.id.stickerListView);
        assertEquals(2, pages.getCount());
        pages.getAdapter().getView(0, null, pages).findViewById(R.id.img1).performClick();
        // The sticker goes out as the text {sticker} with a sticker_code starting with pack 1 and
        // page 0; the slash is escaped as \/ in the JSON text the peer reads.
        until(() -> somchai.got("\"message\":\"{sticker}\"") && somchai.got("\"sticker_code\":\"1\\/0"));
        // page 0's view, reused for page 1, sends page 1's first sticker
        File[] icons = new File(chat.getCacheDir(), "1/sticker").listFiles((dir, name) -> name.contains("_icon.png"));
        // Page 0's view rebound to page 1 must send page 1's first sticker, which the history
        // preference records as its first comma-separated entry.
        pages.getAdapter().getView(1, pages.getAdapter().getView(0, null, pages), pages).findViewById(R.id.img1).performClick();
        assertEquals("1/sticker/" + icons[4].getName(), GlobalVariable.getPrefData("MyStickerHistory", chat).split(",")[0]);
        chat.stickerStoreClick(null);
        StickerListActivity store = open(chat, StickerListActivity.class);
        // The store lists the packs by name, with the pro-version offer after them.
        until(() -> shows(store.findViewById(R.id.stickerListView), "Study Buddies|Pixel Friends|Pro Version, Get This Free!|"));
    }

    @Test
    public void aProStickerPackDownloadsOnlyInThePaidVersion() throws Exception {
        // Clearing the parser's sticker data makes the detail screen load pack "3" itself.
        FeedChatParser.getInstance().setStickerBean(null);
        StickerDetailActivity pack = Robolectric.buildActivity(StickerDetailActivity.class, new Intent(app(), StickerDetailActivity.class).putExtra("id", "3")).setup().get();
        until(() -> text(pack, R.id.nameTextView).equals("Study Buddies"));
        pack.downloadClick(null);
        // Without a purchase the download stops at an alert mentioning the pro version.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Pro Version"));
        // A purchase preference of "ACTIVE" lets the same click download, after which the pack's
        // folder holds 6 files.
        GlobalVariable.setPreData("purchase", "ACTIVE", pack);
        pack.downloadClick(null);
        until(() -> text(pack, R.id.downloadButton).equals("Downloaded"));
        assertEquals(6, new File(pack.getCacheDir(), "3/sticker").list().length);
    }

    @Test
    public void myClassShowsTheProgrammeAndItsOffer() throws Exception {
        DroidslatorActivity main = DroidslatorActivityTest.startApp();
        // The graph area shows a dialog; sign-in is set after it appears and before its myclass
        // button is clicked.
        main.findViewById(R.id.graph_layout).performClick();
        signIn("100001");
        ShadowDialog.getLatestDialog().findViewById(R.id.myclassBtn).performClick();
        waitFor(5);
        ChatProgramActivity program = open(main, ChatProgramActivity.class);
        ListView list = program.findViewById(R.id.programListView);
        until(() -> rows(list).size() == 7);
        // Row 0 is the student header; the rows after it list subjects with their scores and
        // ratings.
        assertTrue(rows(list).get(0).startsWith("Somchai|||ACTIVE|2026/12/31|20|"));
        assertTrue(rows(list).get(2).contains("Speaking|3|Rating: 3/5|"));
        // vocabulary is not rated yet
        assertTrue(rows(list).get(6).contains("Vocabulary||Rating: /5|"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.specialOfferBtn).performClick();
        WebView web = program.findViewById(R.id.webview);
        // The offer page's URL ends with the user's id as its last query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&fbid=100001"));
        // A page start at the webview_close path makes the screen finish itself.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://app.vendor.example/student/webview_close", null);
        assertTrue(program.isFinishing());
    }
}
