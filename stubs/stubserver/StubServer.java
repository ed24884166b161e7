// Stub of the app's backends and of the outside pages it reads, for this machine: HTTP on 127.0.0.1:80, HTTPS on
// 127.0.0.1:443 (certificate stubs/stub.p12) and the chat socket (ChatStub). Answers come from the seed data in
// stubs/data and from what was posted since start. Started by tests and the start command, never by the app.
package stubserver;

import com.sun.net.httpserver.*;

import java.io.FileInputStream;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;

import javax.net.ssl.*;

import org.json.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request, HTTP or socket, runs under the StubServer class lock. It is tried against the
 * routes list in the order routes() added them, and the first pattern matching the whole path
 * answers. An unmatched path falls back to the pages table, then to a 404 for .php, or else to a
 * generic HTML page. State lives in the static JSON and maps below and is lost when the JVM ends.
 */
public final class StubServer {

    static final String DIR = "stubs/data/", STICKERS = "https://dict-backend.example/biz/stickers/";

    /** An answer: status, content type, body. */
    record Out(int code, String type, byte[] body) {}

    interface H { Object on(Map<String, String> p, Matcher m) throws Exception; }

    static JSONObject feeds, chat;                       // seed data, also the state that posts change
    static final Map<String, String[]> EN = new HashMap<>(), TH = new HashMap<>(), pages = new HashMap<>();
    static final Map<String, Integer> counts = new HashMap<>(), credits = new HashMap<>(), calls = new HashMap<>(), chars = new HashMap<>();
    static final Map<String, Set<String>> likes = new HashMap<>();
    static final Set<String> expanded = new HashSet<>();
    static final List<JSONObject> questions = new ArrayList<>(), kept = new ArrayList<>();
    static final List<Object[]> routes = new ArrayList<>();
    /**
     * Shared counter for message and question ids; seed room messages take the first ones, from
     * 1001 up.
     */
    static int seq = 1000;

    public static synchronized void start() {
        // Shared by every class loader of the JVM, so a second Robolectric sandbox does not bind the ports again.
        if (System.getProperty("stubserver.started") != null) return;
        System.setProperty("java.awt.headless", "true");
        Exception[] err = {null};
        // Started from a daemon thread, so that the server threads are daemons and never keep the JVM up.
        Thread t = new Thread(() -> { try { boot(); } catch (Exception e) { err[0] = e; } });
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        if (err[0] != null) throw new IllegalStateException("stub server", err[0]);
        System.setProperty("stubserver.started", "true");
    }

    static void boot() throws Exception {
        load();
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/stub.p12")) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService ex = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        for (HttpServer s : new HttpServer[] {HttpServer.create(new InetSocketAddress(lo, 80), 50), https}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(ex);
            s.start();
        }
        ChatStub.start(lo);
    }

    static void load() throws Exception {
        feeds = new JSONObject(read("feeds.json"));
        chat = new JSONObject(read("chat.json"));
        for (String[] r : tsv("words.tsv")) word(r[0], r[1], r[2]);
        for (String[] r : tsv("top20.tsv")) counts.put(r[0], Integer.parseInt(r[1]));
        for (String[] r : tsv("pages.tsv")) pages.put(r[0], r);
        for (JSONObject room : list(chat, "rooms"))
            for (JSONObject m : list(room, "messages")) m.put("msgID", "" + ++seq).put("room", room.getString("title")).put("sticker_code", m.optString("sticker_code", "no"));
        routes();
    }


    static String read(String f) throws Exception { return new String(Files.readAllBytes(Paths.get(DIR + f)), UTF_8); }

    static List<String[]> tsv(String f) throws Exception {
        List<String[]> l = new ArrayList<>();
        for (String s : read(f).split("\n")) if (!s.isBlank() && !s.startsWith("#")) l.add(s.split("\t"));
        return l;
    }

    static void word(String en, String th, String pos) {
        String[] r = {en, th, pos};
        // putIfAbsent keeps the first row for a word, so a later file line or a posted word never
        // replaces it as the translation.
        EN.putIfAbsent(en.toLowerCase(), r);
        TH.putIfAbsent(th, r);
    }

    static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> f) { l.removeIf(f.negate()); return l; }

    static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject copy(JSONObject o) throws Exception { return new JSONObject(o.toString()); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static int num(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }

    /** First non-empty parameter of the given names, or "". */
    static String p(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) != null && !p.get(k).isEmpty()) return p.get(k);
        return "";
    }

    static boolean has(JSONObject o, String q, String... keys) {
        for (String k : keys) if (o.optString(k).toLowerCase().contains(q.toLowerCase())) return true;
        return false;
    }

    /** The page of l that the page and size parameters name (all of it without a size). */
    static JSONArray page(List<JSONObject> l, Map<String, String> p, String sizeKey) {
        // Example: 25 items, size 10, page 3 gives from = min(25, 20) = 20, so items 20 to 24;
        // page 4 gives from 25 and an empty array. A size of 0 always gives an empty page, and a
        // page below 1 gives the first page.
        int size = num(p(p, sizeKey), l.size()), from = Math.min(l.size(), Math.max(0, (num(p(p, "page"), 1) - 1) * size));
        return new JSONArray(l.subList(from, Math.min(from + size, l.size())));
    }

    static Object keep(Map<String, String> p, Matcher m) throws Exception {
        kept.add(new JSONObject(p).put("path", m.group()).put("timestamp", now()));
        return obj("result", "OK");
    }


    static void handle(HttpExchange x) {
        try {
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            form(new String(x.getRequestBody().readAllBytes(), ISO_8859_1), p);
            Out o;
            synchronized (StubServer.class) { o = answer(x.getRequestURI().getPath(), p); }
            x.getResponseHeaders().set("Content-Type", o.type);
            x.sendResponseHeaders(o.code, o.body.length == 0 ? -1 : o.body.length);
            x.getResponseBody().write(o.body);
        } catch (Exception e) {
            e.printStackTrace();
            try { x.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        // Raw UTF-8 bytes in a URL arrive as ISO-8859-1 characters: read them back as UTF-8.
        if (s.chars().allMatch(c -> c < 256)) s = new String(s.getBytes(ISO_8859_1), UTF_8);
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Body values are put after query values, so a name in both ends with the body's
            // value.
            if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (Exception e) { return s; } }

    static Out answer(String path, Map<String, String> p) throws Exception {
        for (Object[] r : routes) {
            Matcher m = ((Pattern) r[0]).matcher(path);
            if (m.matches()) return out(((H) r[1]).on(p, m));
        }
        String[] page = pages.get(path);
        return out(page != null ? html(page[1], page[2]) : path.endsWith(".php") ? null : html(path, "Page " + path));
    }

    static Out out(Object o) {
        if (o instanceof Out) return (Out) o;
        if (o == null) return new Out(404, "text/plain", "Not found".getBytes());
        String s = o.toString();
        String type = o instanceof JSONObject || o instanceof JSONArray ? "application/json" : s.startsWith("<") ? "text/html" : "text/plain";
        return new Out(200, type + "; charset=utf-8", s.getBytes(UTF_8));
    }

    static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    static void on(String regex, H h) { routes.add(new Object[] {Pattern.compile(regex), h}); }

    static void routes() {
        // Feeds on the backEnd: quotes, learning, guidelines, iBookmark, top-20, videos, myClass profile
        on(".*/quotesFeed\\.php", (p, m) -> page(quotes(p(p, "searchtag")), p, "sizePerPage"));
        on(".*/quotesGetComment\\.php", (p, m) -> comments(p(p, "article_id")));
        on(".*/quotesSendComment\\.php", (p, m) -> {
            seen(p(p, "fbUserID"), p(p, "alias"), p(p, "app_id"));
            feeds.getJSONArray("quote_comments").put(obj("article_id", p(p, "article_id"), "fbUserID", p(p, "fbUserID"), "alias", p(p, "alias"), "comment", p(p, "comment"), "timestamp", now()));
            return comments(p(p, "article_id"));
        });
        on(".*/learnFeed\\.php", (p, m) -> page(tagged(list(feeds, "learning"), p(p, "searchtag", "tag")), p, "sizePerPage"));
        on(".*/guidelinesFeed\\.php", (p, m) -> page(list(feeds, "guidelines"), p, "sizePerPage"));
        on(".*/iBookmarkFeedV2\\.php", (p, m) -> page(bookmarks(where(list(feeds, "ibookmarks"),
                b -> (p(p, "status").isEmpty() || b.optString("status").equalsIgnoreCase(p(p, "status"))) && has(b, p(p, "keyword"), "title", "input", "code"))), p, "sizePerPage"));
        on(".*/ibookmarkList\\.php", (p, m) -> obj("bookmark", new JSONArray()));
        on("/ibookmark/(\\w+)", (p, m) -> bookmarks(where(list(feeds, "ibookmarks"), b -> b.optString("code").equals(m.group(1)))).stream().findFirst().orElse(null));
        on(".*/ibookmarkPurchased\\.php", (p, m) -> obj("result", "NOK"));
        on(".*/vocabCountTopFeed\\.php", (p, m) -> {
            List<Map.Entry<String, Integer>> l = new ArrayList<>(counts.entrySet());
            l.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            int total = counts.values().stream().mapToInt(Integer::intValue).sum();
            JSONArray a = new JSONArray();
            for (Map.Entry<String, Integer> e : l.subList(0, Math.min(20, l.size())))
                a.put(obj("vocab", e.getKey(), "viewed_count", "" + e.getValue(), "percen", "" + Math.round(e.getValue() * 100.0 / total), "count_total", "" + total));
            return a;
        });
        on(".*/loadConfigVocab\\.php", (p, m) -> {
            for (String kv : p(p, "stat").split(",")) {
                String[] a = kv.split(":");
                // Example: stat "Cat:3,dog" adds 3 to cat and 1 to dog; a non-number after the
                // colon counts 1.
                if (!a[0].isBlank()) counts.merge(a[0].trim().toLowerCase(), a.length > 1 ? num(a[1], 1) : 1, Integer::sum);
            }
            return "OK";
        });
        on(".*/youtubeFeed\\.php", (p, m) -> feeds.getJSONArray("videos"));
        on("/feeds/api/videos/([^/]+)", (p, m) -> {
            JSONObject v = find(list(feeds, "videos"), "full_page_link", m.group(1));
            return obj("data", obj("duration", v == null ? "60" : v.getString("duration")));
        });
        on(".*/my_class/general_info\\.php", (p, m) -> profile(p(p, "fbUserID")));

        // Chat directory, tutors, rooms, likes, friends, stamps, credit, stickers
        on(".*/chatRoomFeed\\.php", (p, m) -> {
            JSONArray a = new JSONArray();
            for (JSONObject r : list(chat, "rooms")) {
                JSONArray msgs = r.getJSONArray("messages");
                JSONObject o = copy(r), last = msgs.length() == 0 ? new JSONObject() : msgs.getJSONObject(msgs.length() - 1);
                o.remove("joiners");
                o.remove("messages");
                a.put(o.put("lastJoining", obj("joiners", "" + r.getJSONArray("joiners").length(), "last_msg", last.optString("message"),
                        "timestamp", last.optString("timestamp"), "last_fbuserid", last.optString("from_fbuserid")).toString()));
            }
            return a;
        });
        on(".*/getAllUserJSON\\.php", (p, m) -> page(rows(where(list(chat, "users"),
                u -> !u.optString("fbUserID").equals(p(p, "fbUserID")) && has(u, p(p, "searchMsg"), "alias"))), p, "sizePerPage"));
        on(".*/getAllTutorsJSON\\.php", (p, m) -> page(rows(where(list(chat, "tutors"),
                t -> num(t.optString("level"), 0) >= num(p(p, "minlevel"), 0) && has(t, p(p, "searchMsg"), "alias", "real_name", "nickname", "province"))), p, "sizePerPage"));
        on(".*/getTutorsComments\\.php", (p, m) -> {
            List<JSONObject> l = where(list(chat, "tutor_comments"), c -> c.optString("tutor_fbUserID").equals(p(p, "tutor_fbUserID")));
            Collections.reverse(l);
            return new JSONArray(l);
        });
        on(".*/setTutorComments\\.php", (p, m) -> {
            seen(p(p, "commentor_fbUserID"), p(p, "alias"), "");
            chat.getJSONArray("tutor_comments").put(obj("tutor_fbUserID", p(p, "tutor_fbUserID"), "commentor_fbUserID", p(p, "commentor_fbUserID"),
                    "alias", p(p, "alias"), "score", p(p, "score"), "comment", p(p, "comment"), "timestamp", now()));
            return obj("result", "OK");
        });
        on(".*/getAllRoomLiker\\.php", (p, m) -> users(likes.getOrDefault(p(p, "msgID"), Set.of())));
        on(".*/getAllRoomJoiners\\.php", (p, m) -> {
            JSONObject r = room(p(p, "roomID"));
            List<String> ids = new ArrayList<>();
            for (int i = 0; r != null && i < r.getJSONArray("joiners").length(); i++) ids.add(r.getJSONArray("joiners").getString(i));
            return users(ids);
        });
        on(".*/getFriendJSON\\.php", (p, m) -> {
            String me = p(p, "fbUserID");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : relations(me)) {
                String other = f.getString("from").equals(me) ? f.getString("to") : f.getString("from");
                JSONObject u = row(user(other));
                if (has(u, p(p, "keywordSearch"), "alias"))
                    l.add(obj("appID", u.getString("appID"), "privilege", u.getString("privilege"), "friendID", other, "alias", u.getString("alias"),
                            "level", u.getString("level"), "status", friendStatus(me, other), "statusOnOff", u.getString("status")));
            }
            return page(l, p, "sizePerPage");
        });
        on(".*/getFriendStatus\\.php", (p, m) -> obj("status", friendStatus(p(p, "fbUserID"), p(p, "friendID"))));
        on(".*/setRoomMsgLike\\.php", (p, m) -> {
            String id = p(p, "msgID", "msgId", "msg_id"), fb = p(p, "fbUserID", "fbuserid");
            seen(fb, p(p, "alias", "fbName", "from_alias"), "");
            return !id.isEmpty() && likes.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(fb) ? "LIKE_UPDATE_OK\n" : "LIKE_NOT_UPDATED\n";
        });
        on(".*/loadRooms(Paging)?MsgHistoryJSON\\.php", (p, m) -> {
            JSONObject r = room(p(p, "roomID"));
            // The plain history is the last 20 messages; the Paging form first keeps only those
            // whose timestamp string sorts before the given one, then takes the last 20 of them.
            List<JSONObject> l = where(r == null ? new ArrayList<>() : list(r, "messages"), o -> m.group(1) == null || o.optString("timestamp").compareTo(p(p, "timestamp")) < 0);
            JSONArray a = new JSONArray();
            for (JSONObject o : l.subList(Math.max(0, l.size() - 20), l.size())) {
                Set<String> ls = likes.getOrDefault(o.getString("msgID"), Set.of());
                a.put(copy(o).put("likeCount", "" + ls.size()).put("doYouLike", ls.contains(p(p, "fbUserID")) ? "1" : "0").put("commentCount", "0"));
            }
            return obj("messages", a);
        });
        on(".*/setAddStamp\\.php", (p, m) -> {
            JSONObject admin = user(p(p, "admin_id")), t = find(list(chat, "tutors"), "fbUserID", p(p, "fbuserid"));
            // Only a user of level 6 can add stamps; the quantity defaults to 1 and the count is
            // kept as a string on the tutor.
            if (admin == null || !admin.optString("level").equals("6") || t == null) return obj("result", "NOK");
            return obj("result", "OK", "countStamps", t.put("countStamps", "" + (num(t.optString("countStamps"), 0) + num(p(p, "stamps_quantity"), 1))).getString("countStamps"));
        });
        on(".*/setStudentApply\\.php", StubServer::keep);
        on(".*/updateUserLocation\\.php", (p, m) -> {
            JSONObject t = find(list(chat, "tutors"), "fbUserID", p(p, "fbuserid"));
            if (t != null) t.put("loc_lat", p(p, "loc_lat")).put("loc_lng", p(p, "loc_lng"));
            return obj("result", t == null ? "NOK" : "OK");
        });
        on(".*/send_credit_confirm\\.php", (p, m) -> {
            String fb = p(p, "fbUserID");
            int c = credit(fb);
            // A balance starts from the seeded profile credit on first use; each confirmed call
            // takes one credit and counts one call, and at zero nothing changes.
            if (c > 0) { credits.put(fb, c - 1); calls.merge(fb, 1, Integer::sum); }
            return obj("result", c > 0 ? "OK" : "NOK", "question_id", p(p, "question_id"), "credit_balance", "" + credit(fb));
        });
        on(".*/get_sticker\\.php", (p, m) -> {
            JSONArray a = new JSONArray();
            if (p(p, "id").isEmpty()) {
                for (JSONObject s : list(chat, "stickers")) a.put(pack(s));
                return a;
            }
            JSONObject s = find(list(chat, "stickers"), "id", p(p, "id"));
            if (s == null || p(p, "download").isEmpty()) return s == null ? null : pack(s);
            for (String f : Media.stickerFiles(num(s.getString("size"), 0))) a.put(obj("name", f, "url", STICKERS + s.getString("id") + "/" + f));
            return a;
        });
        on("/biz/stickers/(\\w+)/[^/]*\\.zip", (p, m) -> {
            JSONObject s = find(list(chat, "stickers"), "id", m.group(1));
            return s == null ? null : new Out(200, "application/zip", Media.zip(m.group(1), Media.stickerFiles(num(s.getString("size"), 0))));
        });

        // Dictionary update, new words, feedback, registration and activation
        on(".*/update_dict_db\\.php", (p, m) -> {
            JSONArray en = new JSONArray(), th = new JSONArray();
            // An entry with a tentry field goes to EN, any other to TH. Example: client_db_ver 5
            // gets only revisions above 5.
            for (JSONObject e : list(feeds, "dict_update")) if (e.getInt("rev") > num(p(p, "client_db_ver"), 0)) (e.has("tentry") ? en : th).put(e);
            return obj("REV", "" + revision(), "EN", en, "TH", th);
        });
        on(".*/new_vocabulary_(eng|thai)\\.php", (p, m) -> {
            boolean eng = m.group(1).equals("eng");
            String id = p(p, "_id"), meaning = p(p, eng ? "tentry" : "eentry");
            if (id.isEmpty() || meaning.isEmpty()) return "NOK";
            // The new entry takes the current top revision plus one, so the next update with the
            // old version sees it.
            JSONObject e = obj("rev", revision() + 1, "_id", id, "create_by", p(p, "create_by"), "source", p(p, "source"));
            for (String k : eng ? new String[] {"tentry", "ecat", "esyn", "eant"} : new String[] {"eentry", "tcat", "tsyn", "tant"}) e.put(k, p(p, k));
            feeds.getJSONArray("dict_update").put(e);
            if (eng) word(id, meaning, p(p, "ecat").toLowerCase()); else word(meaning, id, p(p, "tcat").toLowerCase());
            return "OK";
        });
        on(".*/(send_mail_iphone_allapp_feedback|sendActiveByPlay)\\.php", (p, m) -> { keep(p, m); return "OK"; });
        on("/cmdict/register\\.php|/cmimport_dictionary/examination\\.php", (p, m) -> {
            String email = p(p, "Email"), sender = find(list(chat, "tutors"), "fbUserID", p(p, "fbuserid")) != null ? "TUTOR" : "USER";
            return "NOT_ACTIVE|" + email + "|" + now() + "|" + sender + "|" + revision();
        });

        // Translation, outside dictionaries, speech
        on("/translationkey\\.php", (p, m) -> "stub-client-id:stub-client-secret");
        on("/translate_a/t", (p, m) -> {
            String q = p(p, "q").trim();
            String[] w = lookup(q);
            JSONObject o = obj("sentences", new JSONArray().put(obj("trans", translate(q, p(p, "sl")), "orig", q)), "src", p(p, "sl"));
            return w == null ? o : o.put("dict", new JSONArray().put(obj("pos", w[2], "terms", new JSONArray().put(latin(q) ? w[1] : w[0]), "base_form", q)));
        });
        on("/mobile\\.php", (p, m) -> {
            String q = p(p, "search").trim();
            String[] w = lookup(q);
            return html("Longdo Dict", w == null ? "Search for <b>" + q + "</b>: word not found in any database"
                    : "<table border=1><tr><td><b>" + w[0] + "</b></td><td>[" + w[2] + "] " + w[1] + "</td></tr></table>");
        });
        on(".*/translator/computer_translation\\.php", (p, m) -> translate(p(p, "text"), p(p, "from")));
        on(".*/translator/human_translation\\.php", (p, m) -> {
            if (p(p, "question", "link").isEmpty()) return obj("result", "NOK");
            String id = "" + ++seq;
            questions.add(obj("question_id", id, "fbUserID", p(p, "fbUserID"), "question", p(p, "question"), "lang_from", p(p, "from"), "lang_to", p(p, "to"),
                    "type", p(p, "type").isEmpty() ? "TEXT" : p(p, "type"), "link", p(p, "link"), "translateBy", "human", "status", "PENDING", "timestamp_req", now(),
                    "timestamp_res", "", "answer", "", "answer_by", "", "answer_alias", "", "note", "", "estimate_credit", "1"));
            return obj("result", "OK", "question_id", id);
        });
        on(".*/translator/human_translation_list\\.php", (p, m) -> {
            List<JSONObject> l = where(new ArrayList<>(questions), q -> q.optString("fbUserID").equals(p(p, "fbUserID")));
            Collections.reverse(l);
            return new JSONArray(l);
        });
        on(".*/tts/speak\\.php", (p, m) -> p(p, "text").isBlank() ? new Out(400, "text/plain", "text is empty".getBytes()) : Media.wav(p(p, "text").length(), p(p, "lang")));

        // Pictures and media
        on("/(\\w+)/picture", (p, m) -> Media.png(m.group(1), p(p, "type").equals("large") ? 200 : 100, p(p, "type").equals("large") ? 200 : 100));
        on(".*/(\\w*)\\.(png|jpe?g|gif)", (p, m) -> m.group(1).startsWith("hq") ? Media.png(m.group(), 480, 360) : Media.png(m.group(), 160, 120));
        on(".*\\.(mp3|wav)", (p, m) -> Media.wav(40, "en"));
    }


    static List<JSONObject> quotes(String tag) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject q : tag.equals("random") ? list(feeds, "quotes") : tagged(list(feeds, "quotes"), tag))
            l.add(copy(q).put("comment_count", "" + comments(q.getString("id")).length()));
        // Seeded by the list size, so the shuffled order is the same on every call for a given
        // number of quotes.
        if (tag.equals("random")) Collections.shuffle(l, new Random(l.size()));
        return l;
    }

    static List<JSONObject> tagged(List<JSONObject> l, String tag) { return tag.isEmpty() ? l : where(l, o -> o.optString("tag").equals(tag)); }

    static JSONArray comments(String article) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : where(list(feeds, "quote_comments"), c -> c.optString("article_id").equals(article))) {
            JSONObject o = copy(c);
            o.remove("article_id");
            a.put(o);
        }
        return a;
    }

    /** iBookmark sets with their keys also under the bookmark_ names that the paid list and the purchase answer use. */
    static List<JSONObject> bookmarks(List<JSONObject> l) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject b : l) {
            JSONObject o = copy(b);
            for (String k : new String[] {"code", "title", "thumbnail", "input"}) o.put("bookmark_" + k, b.getString(k));
            r.add(o);
        }
        return r;
    }

    static int revision() {
        int r = 0;
        for (JSONObject e : list(feeds, "dict_update")) r = Math.max(r, e.optInt("rev"));
        return r;
    }

    static int credit(String fb) { return credits.computeIfAbsent(fb, k -> num(feeds.optJSONObject("profile").optString("credit_balance"), 0)); }

    /** The myClass programme of a user; its nested objects go out as JSON strings, as ChatProgramAdapter parses them. */
    static JSONObject profile(String fb) throws Exception {
        JSONObject u = user(fb), t = copy(feeds.getJSONObject("profile")), o = new JSONObject();
        String[] name = (u == null ? "" : u.getString("alias")).split(" ", 2);
        int asked = where(new ArrayList<>(questions), q -> q.optString("fbUserID").equals(fb)).size();
        t.put("first_name", name[0]).put("last_name", name.length > 1 ? name[1] : "").put("email", u == null ? "" : u.optString("email")).put("credit_balance", "" + credit(fb))
                .put("chat_usage", obj("character_eng", "" + chars.getOrDefault(fb, 0))).put("call_usage", obj("call_count", "" + calls.getOrDefault(fb, 0)))
                .put("translation_usage", obj("request_count", "" + asked, "credits", "" + asked));
        for (Iterator<String> it = t.keys(); it.hasNext(); ) { String k = it.next(); Object v = t.get(k); o.put(k, v instanceof JSONObject ? v.toString() : v); }
        return o;
    }


    static JSONObject user(String id) { return find(list(chat, "users"), "fbUserID", id); }

    /** Keeps a user first met in a post or on the socket; a given alias or app id replaces the old one. */
    static void seen(String id, String alias, String appID) throws Exception {
        if (id == null || id.isEmpty()) return;
        JSONObject u = user(id);
        if (u == null) chat.getJSONArray("users").put(u = obj("fbUserID", id, "alias", "User " + id, "appID", "cmthaidict_lite_android", "level", "0"));
        if (!alias.isEmpty()) u.put("alias", alias);
        if (!appID.isEmpty()) u.put("appID", appID);
    }

    /** A user or tutor as the lists show it: online state from the chat socket, friend count, rating from the comments. */
    static JSONObject row(JSONObject u) throws Exception {
        JSONObject o = u == null ? obj("fbUserID", "", "alias", "", "appID", "", "level", "0") : copy(u);
        String id = o.getString("fbUserID");
        o.put("privilege", o.optString("privilege", "00000000000000000000000000000000")).put("status", ChatStub.online().contains(id) ? "online" : "offline");
        o.put("countFriend", "" + where(list(chat, "friends"), f -> f.optString("status").equals("Active") && (f.optString("from").equals(id) || f.optString("to").equals(id))).size());
        List<JSONObject> c = where(list(chat, "tutor_comments"), x -> x.optString("tutor_fbUserID").equals(id));
        // Average score times 20: scores 4 and 5 give 9 * 20 / 2 = 90, shown as "90/100". Set only
        // when the row already has the field and the tutor has comments.
        if (o.has("tutor_rating_score") && !c.isEmpty()) o.put("tutor_rating_score", Math.round(c.stream().mapToDouble(x -> x.optDouble("score", 0)).sum() * 20 / c.size()) + "/100");
        return o;
    }

    static List<JSONObject> rows(List<JSONObject> l) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject u : l) r.add(row(u));
        return r;
    }

    static JSONArray users(Collection<String> ids) throws Exception {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            JSONObject u = row(user(id));
            a.put(obj("appID", u.getString("appID"), "fbUserID", id, "alias", u.getString("alias"), "level", u.getString("level"), "status", u.getString("status")));
        }
        return a;
    }

    static JSONObject room(String key) {
        for (JSONObject r : list(chat, "rooms")) if (key.equals(r.optString("title")) || key.equals(r.optString("id")) || key.equals(r.optString("full_page_link"))) return r;
        return null;
    }

    /** Adds a room message sent on the socket and returns it with its msgID. */
    static JSONObject roomMessage(String key, String from, String alias, String message, String sticker) throws Exception {
        JSONObject r = room(key);
        JSONObject m = obj("msgID", "" + ++seq, "timestamp", now(), "message", message, "room", r == null ? key : r.getString("title"), "from_fbuserid", from, "from_alias", alias, "sticker_code", sticker);
        if (r != null) {
            r.getJSONArray("messages").put(m);
            if (!from.isEmpty() && !r.getJSONArray("joiners").toString().contains("\"" + from + "\"")) r.getJSONArray("joiners").put(from);
        }
        return m;
    }

    /** The friend links of a user; links seeded with "*" become the user's own the first time it asks. */
    static List<JSONObject> relations(String me) throws Exception {
        if (!me.isEmpty() && expanded.add(me))
            for (JSONObject f : list(chat, "friends")) {
                String from = f.getString("from").replace("*", me), to = f.getString("to").replace("*", me);
                // A link seeded with "*" is copied with the user in its place, once per user, and
                // skipped when the pair is already linked or would link the user to itself.
                if (f.toString().contains("*") && !from.equals(to) && link(from, to) == null) chat.getJSONArray("friends").put(obj("from", from, "to", to, "status", f.getString("status")));
            }
        return where(list(chat, "friends"), f -> !f.toString().contains("*") && (f.optString("from").equals(me) || f.optString("to").equals(me)));
    }

    static JSONObject link(String a, String b) {
        for (JSONObject f : list(chat, "friends"))
            if (f.optString("from").equals(a) && f.optString("to").equals(b) || f.optString("from").equals(b) && f.optString("to").equals(a)) return f;
        return null;
    }

    /** "Active", "Pending" (an invite to me), "WaitingForResponse" (my invite) or "None". */
    static String friendStatus(String me, String other) throws Exception {
        relations(me);
        JSONObject f = link(me, other);
        // Example: a Pending link from B to A makes friendStatus(A, B) "Pending" and
        // friendStatus(B, A) "WaitingForResponse".
        return f == null ? "None" : f.getString("status").equals("Active") ? "Active" : f.getString("to").equals(me) ? "Pending" : "WaitingForResponse";
    }

    /** A friend request sent on the socket: add_friend_req (or friend_req), accept_friend_req, deny_friend_req. */
    static void friendRequest(String type, String me, String other) throws Exception {
        relations(me);
        JSONObject f = link(me, other);
        JSONArray a = chat.getJSONArray("friends");
        // Accept with no link does nothing. Deny drops the found link itself, compared by
        // identity, and does nothing when there is none. Any other type adds a Pending link from
        // me only when the pair has none.
        if (type.startsWith("accept") && f != null) f.put("status", "Active");
        else if (type.startsWith("deny")) { for (int i = 0; i < a.length(); i++) if (a.get(i) == f) a.remove(i--); }
        else if (f == null && !type.startsWith("accept")) a.put(obj("from", me, "to", other, "status", "Pending"));
    }


    /** Word by word from the seed list; Thai text is cut by longest match; unknown words are kept. */
    static String translate(String text, String from) {
        if (text.isEmpty()) return "";
        if (!from.equals("en") && !from.equals("th")) from = latin(text) ? "en" : "th";
        StringBuilder b = new StringBuilder();
        if (from.equals("en")) {
            Matcher m = Pattern.compile("[A-Za-z']+|[^A-Za-z']+").matcher(text);
            while (m.find()) { String[] w = EN.get(m.group().toLowerCase()); b.append(w == null ? m.group() : w[1]); }
            return b.toString();
        }
        for (int i = 0; i < text.length(); ) {
            // Longest match first: tries the next 16 characters, then fewer down to 1; an unknown
            // character is copied and the scan moves on by one.
            int n = Math.min(text.length() - i, 16);
            while (n > 0 && !TH.containsKey(text.substring(i, i + n))) n--;
            if (n == 0) b.append(text.charAt(i++));
            else { b.append(' ').append(TH.get(text.substring(i, i + n))[0]).append(' '); i += n; }
        }
        return b.toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Judged from the first character only. An empty string throws here, which translate and
     * lookup avoid by checking for empty first.
     */
    static boolean latin(String s) { return s.substring(0, 1).matches("[A-Za-z0-9. ]"); }

    static String[] lookup(String q) { return q.isEmpty() ? null : latin(q) ? EN.get(q.toLowerCase()) : TH.get(q); }

    static JSONObject pack(JSONObject s) throws Exception {
        return copy(s).put("base_url", STICKERS).put("zip", STICKERS + s.getString("id") + "/" + s.getString("id") + ".zip");
    }
}
