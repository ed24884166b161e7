// Stub of the chat socket server (TCPClient, ChatSocket): one JSON object a line. It greets with "welcome", takes
// "join" and answers with the queued one-to-one messages and "pending_messages", relays "i_msg" to the addressee
// (queued while offline), "g_msg" to every client, "i_msg_read_update" to the addressee, answers "ping" with "pong",
// and keeps friend requests (add_friend_req, accept_friend_req, deny_friend_req), acknowledged with a "pong".
package stubserver;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each connection runs on its own daemon thread. Every incoming line is handled while holding the
 * StubServer class lock, which the HTTP handler also takes, so socket and HTTP changes to the
 * shared seed data never interleave.
 */
final class ChatStub {

    static final class Conn {
        PrintWriter out;
        String id = "";

        synchronized void send(String line) { out.print(line + "\n"); out.flush(); }
    }

    interface Job { void run() throws Exception; }

    static final List<Conn> conns = new CopyOnWriteArrayList<>();
    static final Map<String, List<String>> queued = new HashMap<>();

    /** Listens on droidslator.chat.host/port, setting them to 127.0.0.1 and 8282 (or a free port) when unset. */
    static void start(InetAddress lo) throws Exception {
        if (System.getProperty("droidslator.chat.host") == null) System.setProperty("droidslator.chat.host", "127.0.0.1");
        String port = System.getProperty("droidslator.chat.port");
        ServerSocket ss;
        try {
            ss = new ServerSocket(port == null ? 8282 : Integer.parseInt(port), 50, lo);
        } catch (BindException e) {
            if (port != null) throw e;
            ss = new ServerSocket(0, 50, lo);
        }
        System.setProperty("droidslator.chat.port", "" + ss.getLocalPort());
        ServerSocket server = ss;
        daemon(() -> { while (true) { Socket s = server.accept(); daemon(() -> serve(s)); } });
    }

    static void daemon(Job job) {
        Thread t = new Thread(() -> { try { job.run(); } catch (Exception ignored) { } }, "stub-chat");
        t.setDaemon(true);
        t.start();
    }

    static void serve(Socket s) throws Exception {
        Conn c = new Conn();
        c.out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
        conns.add(c);
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
            c.send("{\"type\":\"welcome\"}");
            for (String line; (line = in.readLine()) != null; )
                if (!line.isBlank()) synchronized (StubServer.class) { on(c, new JSONObject(line)); }
        } finally {
            conns.remove(c);
        }
    }

    static Set<String> online() {
        Set<String> s = new HashSet<>();
        for (Conn c : conns) if (!c.id.isEmpty()) s.add(c.id);
        return s;
    }

    static void on(Conn c, JSONObject m) throws Exception {
        String type = m.optString("type"), from = m.optString("from_fbuserid"), alias = m.optString("from_alias"), text = m.optString("message");
        if (from.isEmpty()) from = c.id;
        if (type.equals("join")) {
            c.id = m.optString("fbuserid");
            StubServer.seen(c.id, "", m.optString("appid"));
            // Queued lines are handed over only once: remove clears them, so a second join gets a
            // count of zero.
            List<String> l = queued.containsKey(c.id) ? queued.remove(c.id) : List.of();
            for (String line : l) c.send(line);
            c.send(StubServer.obj("type", "pending_messages", "count", l.size()).toString());
        } else if (type.equals("i_msg") || type.equals("g_msg")) {
            StubServer.seen(from, alias, m.optString("appid"));
            StubServer.chars.merge(from, text.length(), Integer::sum);
            String sticker = m.optString("sticker_code", "no"), to = m.optString("fbuserid");
            if (type.equals("i_msg")) {
                String line = StubServer.obj("type", type, "message", text, "from_fbuserid", from, "from_alias", alias, "sticker_code", sticker,
                        "appID", StubServer.user(from) == null ? "" : StubServer.user(from).optString("appID")).toString();
                if (!deliver(to, line)) queued.computeIfAbsent(to, k -> new ArrayList<>()).add(line);
                return;
            }
            String room = m.optString("roomid", m.optString("roomID", m.optString("room")));
            JSONObject msg = StubServer.roomMessage(room, from, alias, text, sticker);
            // a new post goes out with no like count yet: null
            String line = StubServer.obj("type", type, "msgID", msg.getString("msgID"), "message", text, "roomid", room, "from_fbuserid", from,
                    "from_alias", alias, "likeCount", JSONObject.NULL, "doYouLike", "0", "sticker_code", sticker).toString();
            for (Conn o : conns) o.send(line);
        } else if (type.equals("i_msg_read_update")) {
            deliver(m.optString("fbuserid"), StubServer.obj("type", type, "from_fbuserid", from).toString());
        } else if (type.equals("ping")) {
            c.send("{\"type\":\"pong\"}");
        } else if (type.endsWith("friend_req")) {
            String other = "";
            // Picks the first of these keys whose value is neither empty nor the sender's id; with
            // none, other stays empty.
            for (String k : new String[] {"friendID", "reqID", "to_fbuserid", "fbuserid"}) if (other.isEmpty() && !m.optString(k).equals(from)) other = m.optString(k);
            StubServer.friendRequest(type, from, other);
            c.send(StubServer.obj("type", "pong", "req", type, "friendID", other, "result", "OK").toString());
        }
    }

    static boolean deliver(String to, String line) {
        boolean sent = false;
        for (Conn o : conns) if (!to.isEmpty() && o.id.equals(to)) { o.send(line); sent = true; }
        return sent;
    }
}
