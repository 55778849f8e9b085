// Stands in for the photo site's servers: the REST API, the account pages (http and https), the
// images, the web pages and the raw upload socket that the app reaches under its prod config. It
// keeps everything in memory and computes every answer from what clients sent it.
package site;

import com.sun.net.httpserver.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PhotoSite {
    static final String WWW = "http://www.photosite.example", IMG = "http://images.photosite.example";
    static final String R = "/site/rest/v1.0", DOC = "/imaging-site/services/doc/";
    static final int PARTITION = 4711;
    static final String KEY = "site.PhotoSite.stop";
    static final TimeZone LA = TimeZone.getTimeZone("America/Los_Angeles");
    private static PhotoSite instance;

    static class User {
        long id, lastViewed;
        boolean anon;
        String email, first, pass, c2dm;
        Long avatar;
        Set<Long> redeemed = new LinkedHashSet<Long>();

        String name() {
            return first != null && first.length() > 0 ? first : anon ? "Anonymous" : email;
        }
    }

    static class Album {
        long id, edited, updated;
        int type;
        User owner;
        String name, desc, token;
        List<Pic> pics = new ArrayList<Pic>();
    }

    static class Pic {
        long id, time;
        int w, h;
        Album album;
        User by;
        byte[] bytes;
        String caption;
        List<Note> comments = new ArrayList<Note>(), likes = new ArrayList<Note>();
    }

    /** A comment or a like. */
    static class Note {
        long id, time;
        User by;
        String text, visibility;
    }

    static class Group {
        long id, created;
        Album album;
        User founder;
        Set<User> members = new LinkedHashSet<User>();
        Set<String> keys = new HashSet<String>();
    }

    static class Event {
        long id, time, objId;
        User subj, objOwner;
        Album album;
        String pred, objType, objName, objIcon, digest;
    }

    final Map<String, User> users = new HashMap<String, User>(); // by lower-case email
    final Map<String, User> sessions = new HashMap<String, User>(); // by EK_S
    final Map<Long, Album> albums = new LinkedHashMap<Long, Album>();
    final Map<Long, Pic> pics = new HashMap<Long, Pic>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final List<Event> events = new ArrayList<Event>();
    final Random random = new Random();
    long nextId = 100000001;
    byte[] placeholder;
    HttpServer http, https;
    ServerSocket upload;

    /** Starts the site once per JVM (a copy loaded by another class loader is stopped first). */
    public static synchronized PhotoSite start() {
        if (instance == null) {
            Object old = System.getProperties().get(KEY);
            if (old instanceof Runnable)
                ((Runnable) old).run();
            try {
                instance = new PhotoSite();
                instance.open();
            } catch (Exception e) {
                instance = null;
                throw new IllegalStateException("photo site did not start", e);
            }
            final PhotoSite site = instance;
            System.getProperties().put(KEY, (Runnable) site::stop);
        }
        return instance;
    }

    public synchronized void stop() {
        http.stop(0);
        https.stop(0);
        try {
            upload.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (PhotoSite.class) {
            if (instance == this)
                instance = null;
        }
        System.getProperties().remove(KEY);
    }

    void open() throws Exception {
        final ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "photo-site");
            t.setDaemon(true);
            return t;
        });
        placeholder = png(placeholderImage());
        // listens where the hosts file (stubs/hosts) points the site's names
        InetAddress www = InetAddress.getByName("www.photosite.example");
        http = HttpServer.create(new InetSocketAddress(www, 80), 50);
        https = HttpsServer.create(new InetSocketAddress(www, 443), 50);
        ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl()));
        for (HttpServer s : Arrays.asList(http, https)) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
        }
        upload = ssl().getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("upload.photosite.example"));
        // started from a daemon thread so that the servers' dispatcher threads are daemons too
        pool.submit(() -> {
            http.start();
            https.start();
            return null;
        }).get();
        pool.execute(() -> {
            while (!upload.isClosed()) {
                try {
                    final Socket s = upload.accept();
                    pool.execute(() -> serveUpload(s));
                } catch (IOException e) {
                    if (!upload.isClosed())
                        e.printStackTrace();
                }
            }
        });
    }

    static SSLContext ssl() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/site.jks"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    // ---------------------------------------------------------------- http plumbing

    static class Reply {
        int code;
        String type;
        byte[] body;
        List<String> cookies = new ArrayList<String>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static Reply text(int code, String s) {
        return new Reply(code, "text/plain", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply xml(String s) {
        return new Reply(200, "text/xml", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String body) {
        return new Reply(200, "text/html", ("<html><head><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json", toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /** For answers the app never reads. Not 204: the app's readResponse needs an entity. */
    static Reply none() {
        return json(obj());
    }

    void handle(HttpExchange x) throws IOException {
        Reply r;
        try {
            URI uri = x.getRequestURI();
            // Bodies are read in the charset they declare; XML with none is UTF-8, other text ISO-8859-1.
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.US);
            String body = new String(x.getRequestBody().readAllBytes(),
                    type.contains("charset=utf-8") || type.contains("xml") && !type.contains("charset=") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            synchronized (this) {
                r = route(x, x.getRequestMethod(), uri.getPath(), query(uri.getRawQuery()), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, String.valueOf(e));
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        for (String c : r.cookies)
            x.getResponseHeaders().add("Set-Cookie", c);
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(r.code, r.body.length);
        x.getResponseBody().write(r.body);
        x.close();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String k = dec(i < 0 ? kv : kv.substring(0, i));
                if (!m.containsKey(k))
                    m.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** All Cookie headers; for each name the first non-empty value. */
    static Map<String, String> cookies(List<String> headers) {
        Map<String, String> m = new HashMap<String, String>();
        if (headers != null)
            for (String h : headers)
                for (String c : h.split(";")) {
                    int i = c.indexOf('=');
                    String k = (i < 0 ? c : c.substring(0, i)).trim(), v = i < 0 ? "" : c.substring(i + 1).trim();
                    if (v.length() > 0 && !m.containsKey(k))
                        m.put(k, v);
                }
        return m;
    }

    /** The caller: DYN_EMAIL from the query, the header or a cookie; else the EK_S session. */
    User caller(String email, Map<String, String> cookies) {
        if (empty(email))
            email = cookies.get("DYN_EMAIL");
        User u = empty(email) ? null : users.get(email.toLowerCase(Locale.US));
        return u != null ? u : sessions.get(cookies.get("EK_S"));
    }

    static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    static String[] match(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        if (!m.matches())
            return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++)
            g[i] = m.group(i);
        return g;
    }

    Reply route(HttpExchange x, String method, String path, Map<String, String> q, String body) throws Exception {
        Map<String, String> cookies = cookies(x.getRequestHeaders().get("Cookie"));
        if (path.startsWith(R + "/")) {
            String[] g;
            String s = path.substring(R.length() + 1);
            if ((g = match(s, "user/(\\d+)/avatar/jpeg")) != null)
                return avatar(Long.parseLong(g[1]));
            String email = q.get("DYN_EMAIL");
            User u = caller(empty(email) ? x.getRequestHeaders().getFirst("DYN_EMAIL") : email, cookies);
            if (u == null)
                return text(403, "unknown user");
            return rest(u, method, s, q, body);
        }
        if (path.equals("/ecomm/xml/createAnonymousAccount.jsp")) {
            User u = newUser("anon_" + UUID.randomUUID() + "@gallery.example", null);
            u.anon = true;
            Reply r = xml("<anonymousAccount><sybaseId>" + u.id + "</sybaseId></anonymousAccount>");
            r.cookies.add("DYN_EMAIL=" + u.email + "; Path=/");
            return session(r, u);
        }
        if (path.equals("/gallery/account/login.jsp") || path.equals("/gallery/account/join.jsp"))
            return account(path.endsWith("join.jsp"), q, cookies);
        if (path.startsWith(DOC)) {
            String[] g = match(path, DOC + "(?:\\d*:)?(\\d+)/jpeg/.*");
            Pic p = g == null ? null : pics.get(Long.parseLong(g[1]));
            return p != null ? new Reply(200, "image/jpeg", p.bytes) : new Reply(200, "image/png", placeholder);
        }
        if (path.startsWith("/gallery/"))
            return page(path, q);
        return text(404, "no such page");
    }

    // ---------------------------------------------------------------- accounts

    User newUser(String email, String first) {
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.first = first;
        users.put(email.toLowerCase(Locale.US), u);
        return u;
    }

    Reply session(Reply r, User u) {
        String ekS = hex();
        sessions.put(ekS, u);
        r.cookies.add("JSESSIONID=" + hex() + "; Path=/");
        r.cookies.add("EK_E=" + hex() + "; Path=/");
        r.cookies.add("EK_S=" + ekS + "; Path=/");
        return r;
    }

    String hex() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    Reply account(boolean join, Map<String, String> q, Map<String, String> cookies) {
        String sso = cookies.get("ssoCookies");
        String creds = sso == null ? "" : dec(sso);
        String email = jsonField(creds, "email"), pass = jsonField(creds, "password");
        User u = email == null ? null : users.get(email.toLowerCase(Locale.US));
        if (join) {
            if (u != null)
                return html("Join", "<p>duplicateUser</p>");
            if (email == null || pass == null)
                return html("Join", "<p>missing email or password</p>");
            u = newUser(email, q.get("firstName"));
            u.pass = pass;
        } else if (u == null || u.pass == null || !u.pass.equals(pass)) {
            return html("Sign in", "<p>invalidCredentials</p>");
        }
        return session(html("Welcome", "<script>esg.ident.model.ssId = '" + u.id + "';\nesg.ident.model.firstName = \""
                + u.name() + "\";</script>"), u);
    }

    // ---------------------------------------------------------------- REST

    Reply rest(User u, String m, String s, Map<String, String> q, String body) throws IOException {
        String[] g;
        long now = System.currentTimeMillis();
        if (m.equals("GET")) {
            if (s.equals("albumList")) {
                List<Object> l = new ArrayList<Object>();
                for (Album a : albums.values())
                    if (a.owner == u && a.type == 0)
                        l.add(albumJson(a, false));
                return json(obj("AlbumList", obj("Album", l)));
            }
            if (s.equals("friendsAlbumList")) {
                List<Object> l = new ArrayList<Object>();
                for (Long id : u.redeemed)
                    if (albums.containsKey(id) && albums.get(id).owner != u && !inGroup(albums.get(id), u))
                        l.add(albumJson(albums.get(id), false));
                return json(obj("VisibleAlbumList", obj("VisibleAlbum", l)));
            }
            if (match(s, "(microsite/)?(user/\\d+/)?eventAlbumList") != null) {
                List<Object> l = new ArrayList<Object>();
                for (Group gr : groups.values())
                    if (gr.founder == u || gr.members.contains(u))
                        l.add(obj("Album", albumJson(gr.album, false), "Group", groupJson(gr, false),
                                "memberCount", gr.members.size() + 1));
                return json(obj("EventAlbumList", obj("EventAlbum", l)));
            }
            if ((g = match(s, "album/(\\d+)")) != null) {
                Album a = albums.get(Long.parseLong(g[1]));
                return a == null ? text(404, "no such album") : json(obj("Album", albumJson(a, true)));
            }
            if ((g = match(s, "album/(\\d+)/annotations")) != null) {
                Album a = albums.get(Long.parseLong(g[1]));
                if (a == null)
                    return text(404, "no such album");
                List<Object> l = new ArrayList<Object>();
                for (Pic p : a.pics)
                    l.add(obj("id", p.id, "annotations", likes(p)));
                return json(obj("AlbumAnnotations", obj("pictureAnnotations", l)));
            }
            if ((g = match(s, "group/(\\d+)")) != null) {
                Group gr = groups.get(Long.parseLong(g[1]));
                return gr == null ? text(404, "no such group") : json(obj("Group", groupJson(gr, true)));
            }
            if ((g = match(s, "picture/(\\d+)/(comments|annotations)")) != null) {
                Pic p = pics.get(Long.parseLong(g[1]));
                if (p == null)
                    return text(404, "no such picture");
                if (g[2].equals("annotations"))
                    return json(obj("Annotations", obj("id", p.id, "annotations", likes(p))));
                List<Object> l = new ArrayList<Object>();
                for (Note c : p.comments)
                    l.add(obj("id", c.id, "authorId", c.by.id, "visibility", c.visibility, "author", c.by.name(),
                            "text", c.text, "lastUpdated", date(c.time)));
                return json(obj("Comments", obj("Comment", l)));
            }
            if (s.equals("activity/events"))
                return json(eventStream(u, q.containsKey("rowCount") ? Integer.parseInt(q.get("rowCount")) : 99));
            if ((g = match(s, "(activity/)?event/(\\d+)")) != null)
                for (Event e : events)
                    if (e.id == Long.parseLong(g[2]))
                        return json(obj("Event", eventJson(e)));
        } else if (m.equals("POST")) {
            if (s.equals("album/0")) {
                Album a = newAlbum(u, xmlField(body, "name"), xmlField(body, "description"), 0,
                        parseDate(xmlField(body, "userEditedDate"), now));
                return xml("<Album><id>" + a.id + "</id><name>" + a.name + "</name><type>0</type><size>0</size>"
                        + "<lastUpdatedDate>" + date(a.updated) + "</lastUpdatedDate><userEditedDate>" + date(a.edited)
                        + "</userEditedDate><autoShareLink></autoShareLink><autoShareToken></autoShareToken></Album>");
            }
            if ((g = match(s, "album/(\\d+)/arrange")) != null) {
                Album a = albums.get(Long.parseLong(g[1]));
                if (a == null)
                    return text(404, "no such album");
                List<Pic> front = new ArrayList<Pic>();
                Matcher ids = Pattern.compile("<photoId>(\\d+)</photoId>").matcher(body);
                while (ids.find()) {
                    Pic p = pics.get(Long.parseLong(ids.group(1)));
                    if (p != null && p.album == a && !front.contains(p))
                        front.add(p);
                }
                a.pics.removeAll(front);
                a.pics.addAll(0, front);
                return xml("<AlbumPhotos><size>" + a.pics.size() + "</size></AlbumPhotos>");
            }
            if ((g = match(s, "album/(\\d+)/picture/(\\d+)/edit/rotate/(90|270)")) != null) {
                Pic p = pics.get(Long.parseLong(g[2]));
                if (p == null)
                    return text(404, "no such picture");
                p.bytes = rotate(p.bytes, g[3].equals("90"));
                int w = p.w;
                p.w = p.h;
                p.h = w;
                pics.remove(p.id);
                p.id = nextId++; // new bytes, new URLs
                pics.put(p.id, p);
                return json(obj("OneClickEdit", obj("photoId", p.id, "partitionId", PARTITION)));
            }
            if (s.equals("group/0")) {
                Group gr = new Group();
                gr.album = newAlbum(u, jsonField(body, "name"), jsonField(body, "description"),
                        "102".equals(jsonField(body, "groupAlbumType")) ? 102 : 101, now);
                gr.id = nextId++;
                gr.founder = u;
                gr.created = now;
                groups.put(gr.id, gr);
                return json(obj("Group", groupJson(gr, true)));
            }
            if ((g = match(s, "group/(\\d+)/(anonjoin|invite/(.+))")) != null) {
                Group gr = groups.get(Long.parseLong(g[1]));
                if (gr == null || (g[3] != null && !gr.keys.contains(g[3])))
                    return text(404, "no such group or invitation");
                if (gr.founder != u && gr.members.add(u))
                    emit(u, "JOIN", gr.album, null, null);
                return json(obj("Group", groupJson(gr, true)));
            }
            if ((g = match(s, "group/(\\d+)/inviteListNoEmail")) != null) {
                Group gr = groups.get(Long.parseLong(g[1]));
                if (gr == null)
                    return text(404, "no such group");
                String key = hex();
                gr.keys.add(key);
                emit(u, "SHARE", gr.album, null, null);
                return xml("<Group><rsvpLink>" + WWW + "/gallery/rsvp/G" + gr.id + ":" + key + "</rsvpLink></Group>");
            }
            if ((g = match(s, "picture/(\\d+)/comment")) != null) {
                Pic p = pics.get(Long.parseLong(g[1]));
                if (p == null)
                    return text(404, "no such picture");
                Note c = note(u, now);
                c.text = xmlField(body, "text");
                c.visibility = xmlField(body, "visibility");
                p.comments.add(c);
                emit(u, "COMMENT", p.album, p, c.text);
                return xml("<Comment><id>" + c.id + "</id></Comment>");
            }
            if ((g = match(s, "picture/(\\d+)/annotation/(?i:like)")) != null) {
                Pic p = pics.get(Long.parseLong(g[1]));
                if (p == null)
                    return text(404, "no such picture");
                for (Note l : p.likes)
                    if (l.by == u)
                        return json(obj("Annotation", like(l)));
                Note l = note(u, now);
                p.likes.add(l);
                emit(u, "LIKE", p.album, p, null);
                return json(obj("Annotation", like(l)));
            }
            if (s.equals("share/create")) {
                String text = unescape(body);
                Matcher am = Pattern.compile("<albumId>(\\d+)</albumId>").matcher(text);
                Matcher pm = Pattern.compile("<pictureId>(\\d+)</pictureId>").matcher(text);
                Pic p = pm.find() ? pics.get(Long.parseLong(pm.group(1))) : null;
                Album a = am.find() ? albums.get(Long.parseLong(am.group(1))) : p != null ? p.album : null;
                if (a == null)
                    return text(404, "nothing to share");
                if (a.token == null)
                    a.token = "T" + hex();
                emit(u, "SHARE", a, null, null);
                return xml("<ShareEmail><shareToken>" + a.token + "</shareToken><albumId>" + a.id + "</albumId></ShareEmail>");
            }
            if ((g = match(s, "share/redeem/(.+)")) != null) {
                for (Album a : albums.values())
                    if (g[1].equals(a.token)) {
                        if (a.owner != u && !inGroup(a, u) && u.redeemed.add(a.id))
                            emit(u, "REDEEM", a, null, null);
                        return json(obj("Album", albumJson(a, true)));
                    }
                return text(404, "no such share");
            }
            if (s.equals("activity/events")) {
                u.lastViewed = now;
                return none();
            }
            if (match(s, "mobile/register/c2dm/user/\\d+") != null) {
                u.c2dm = jsonField(body, "registrationId");
                return json(obj("MobileRegistration", obj("registrationId", u.c2dm,
                        "appName", jsonField(body, "appName"), "appVersion", jsonField(body, "appVersion"))));
            }
        } else if (m.equals("PUT")) {
            if (match(s, "anonMember/\\d+") != null) {
                u.first = jsonField(body, "firstName");
                return none();
            }
            if (match(s, "user/\\d+/avatar") != null) {
                String photo = jsonField(body, "photoId");
                u.avatar = photo != null && photo.matches("\\d+") ? Long.valueOf(photo) : null;
                return none();
            }
        } else if (m.equals("DELETE")) {
            if ((g = match(s, "(microsite/)?album/\\d+/picture/(\\d+)")) != null) {
                Pic p = pics.get(Long.parseLong(g[2]));
                if (p != null && (p.by == u || p.album.owner == u)) {
                    p.album.pics.remove(p);
                    pics.remove(p.id);
                }
                return none();
            }
            if ((g = match(s, "annotation/(\\d+)")) != null) {
                for (Pic p : pics.values())
                    for (Note l : p.likes)
                        if (l.id == Long.parseLong(g[1]) && l.by == u) {
                            p.likes.remove(l);
                            return none();
                        }
                return none();
            }
        }
        return text(404, "no such service: " + m + " " + s);
    }

    Album newAlbum(User owner, String name, String desc, int type, long edited) {
        Album a = new Album();
        a.id = nextId++;
        a.owner = owner;
        a.name = name;
        a.desc = desc;
        a.type = type;
        a.edited = edited;
        a.updated = System.currentTimeMillis();
        albums.put(a.id, a);
        return a;
    }

    Note note(User by, long now) {
        Note n = new Note();
        n.id = nextId++;
        n.by = by;
        n.time = now;
        return n;
    }

    Group groupOf(Album a) {
        for (Group g : groups.values())
            if (g.album == a)
                return g;
        return null;
    }

    boolean inGroup(Album a, User u) {
        Group g = groupOf(a);
        return g != null && (g.founder == u || g.members.contains(u));
    }

    boolean canSee(User u, Album a) {
        return a.owner == u || inGroup(a, u) || u.redeemed.contains(a.id);
    }

    // ---------------------------------------------------------------- JSON answers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null)
                m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String avatarPath(User u) {
        return R + "/user/" + u.id + "/avatar/jpeg" + (u.avatar != null ? "?v=" + u.avatar : "");
    }

    static String thumb(Pic p) {
        return IMG + DOC + PARTITION + ":" + p.id + "/jpeg/SM";
    }

    Map<String, Object> albumJson(Album a, boolean full) {
        List<Object> l = new ArrayList<Object>();
        if (full)
            for (Pic p : a.pics)
                l.add(picJson(p));
        return obj("id", a.id, "name", a.name, "description", a.desc, "size", a.pics.size(), "type", a.type,
                "ownerid", a.owner.id, "ownerName", a.owner.name(), "userEditedDate", date(a.edited),
                "lastUpdatedDate", date(a.updated), "autoShareLink", a.token == null ? "" : WWW
                        + "/gallery/sharing/shareRedirectSwitchBoard.jsp?token=" + a.token,
                "autoShareToken", a.token == null ? "" : a.token,
                "firstPhoto", a.pics.isEmpty() ? null : picJson(a.pics.get(0)), "pictures", l);
    }

    Map<String, Object> picJson(Pic p) {
        String doc = IMG + DOC + PARTITION + ":" + p.id + "/jpeg/";
        return obj("id", p.id, "partitionId", PARTITION, "photoUriThumbJpeg", doc + "SM", "photoUriSmallJpeg", doc + "ALB",
                "photoUriMediumJpeg", doc + "MED", "width", p.w, "height", p.h, "numOfComments", p.comments.size(),
                "numOfAnnotations", p.likes.size(), "favorite", 0, "uploadedDate", date(p.time), "caption", p.caption,
                "UploadedBy", obj("uploaderId", p.by.id, "firstName", p.by.name(), "memberAvatarLink", avatarPath(p.by)));
    }

    Map<String, Object> member(Group g, User m) {
        int uploads = 0;
        for (Pic p : g.album.pics)
            if (p.by == m)
                uploads++;
        return obj("firstName", m.name(), "email", m.email, "role", m == g.founder ? "FOUNDER" : "MEMBER",
                "uploadCount", uploads, "memberAvatarLink", avatarPath(m));
    }

    Map<String, Object> groupJson(Group g, boolean withAlbum) {
        List<Object> members = new ArrayList<Object>();
        for (User m : g.members)
            members.add(member(g, m));
        String link = R + "/album/" + g.album.id;
        return obj("id", g.id, "groupAlbumLink", link, "groupAlbumUploadLink", link + "/upload",
                "timeCreated", date(g.created), "timeUpdated", date(g.album.updated), "GroupFounder", member(g, g.founder),
                "GroupMembers", members.isEmpty() ? "" : obj("groupMember", members), "memberCount", members.size() + 1,
                "Album", withAlbum ? albumJson(g.album, false) : null);
    }

    List<Object> likes(Pic p) {
        List<Object> l = new ArrayList<Object>();
        for (Note n : p.likes)
            l.add(like(n));
        return l;
    }

    static Map<String, Object> like(Note n) {
        return obj("id", n.id, "annotatorId", n.by.id, "annotatorName", n.by.name(), "type", "LIKE", "timestamp", date(n.time));
    }

    void emit(User subj, String pred, Album a, Pic p, String digest) {
        Event e = new Event();
        e.id = nextId++;
        e.time = System.currentTimeMillis();
        e.subj = subj;
        e.pred = pred;
        e.album = a;
        e.objType = p != null ? "PHOTO" : "ALBUM";
        e.objId = p != null ? p.id : a.id;
        e.objName = p != null ? p.caption : a.name;
        e.objOwner = p != null ? p.by : a.owner;
        e.objIcon = p != null ? thumb(p) : a.pics.isEmpty() ? IMG + DOC + PARTITION + ":" + a.id + "/jpeg/SM" : thumb(a.pics.get(0));
        e.digest = digest;
        events.add(e);
    }

    Map<String, Object> eventJson(Event e) {
        return obj("id", e.id, "link", WWW + R + "/activity/event/" + e.id, "SubjType", "PERSON", "SubjName", e.subj.name(),
                "SubjIcon", WWW + avatarPath(e.subj), "ObjType", e.objType, "ObjName", e.objName, "ObjIcon", e.objIcon,
                "PredType", e.pred, "Time", date(e.time), "SubjId", e.subj.id, "ObjOwnerId", e.objOwner.id,
                "Digest", e.digest, "AlbumIdHint", e.album.id, "PublisherId", e.album.id, "ObjId", e.objId,
                "ObjOwnerName", e.objOwner.name());
    }

    /** Member order matters: the app reads this with a streaming reader. */
    Map<String, Object> eventStream(User u, int rows) {
        List<Object> l = new ArrayList<Object>();
        int fresh = 0;
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.subj == u || canSee(u, e.album)) {
                if (l.size() < rows)
                    l.add(eventJson(e));
                if (e.subj != u && e.time > u.lastViewed)
                    fresh++;
            }
        }
        return obj("Events", obj("EventList", obj("Event", l), "LastViewedTime", u.lastViewed, "NewEventsCount", fresh));
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<?>) o)
                sb.append(sb.length() > 1 ? "," : "").append(toJson(e));
            return sb.append(']').toString();
        }
        if (!(o instanceof String))
            return String.valueOf(o);
        sb.append('"');
        for (char c : ((String) o).toCharArray())
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        return sb.append('"').toString();
    }

    static String date(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        f.setTimeZone(LA);
        return f.format(new Date(t));
    }

    static long parseDate(String s, long otherwise) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).parse(s).getTime();
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---------------------------------------------------------------- request bodies

    /** A string member of a request's JSON, e.g. {"Group":{"name":"x"}}; bodies may be malformed. */
    static String jsonField(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (!m.find())
            return null;
        String v = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c != '\\' || i + 1 >= v.length()) {
                sb.append(c);
                continue;
            }
            c = v.charAt(++i);
            if (c == 'u' && i + 4 < v.length()) {
                sb.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = "nrtbf".indexOf(c);
                sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
            }
        }
        return sb.toString();
    }

    /** The first <name>..</name> of a request's XML, unescaped. */
    static String xmlField(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? unescape(m.group(1)) : null;
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    // ---------------------------------------------------------------- images

    Reply avatar(long userId) {
        synchronized (this) {
            for (User u : users.values())
                if (u.id == userId && u.avatar != null && pics.containsKey(u.avatar))
                    return new Reply(200, "image/jpeg", pics.get(u.avatar).bytes);
        }
        return new Reply(200, "image/png", placeholder);
    }

    /** A plain grey square. */
    static BufferedImage placeholderImage() {
        BufferedImage i = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 96; x++)
                i.setRGB(x, y, 0x9e9e9e);
        return i;
    }

    static byte[] png(BufferedImage i) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(i, "png", out);
        return out.toByteArray();
    }

    static BufferedImage decode(byte[] b) {
        try {
            return ImageIO.read(new ByteArrayInputStream(b));
        } catch (Exception e) {
            return null;
        }
    }

    /** Turned a quarter clockwise or anticlockwise; bytes that are no image stay as they are. */
    static byte[] rotate(byte[] b, boolean clockwise) throws IOException {
        BufferedImage s = decode(b);
        if (s == null)
            return b;
        int w = s.getWidth(), h = s.getHeight();
        BufferedImage d = new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                d.setRGB(clockwise ? h - 1 - y : y, clockwise ? x : w - 1 - x, s.getRGB(x, y));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(d, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- upload socket

    /** One hand-written multipart POST of its declared length, answered (head, then body) and closed. */
    void serveUpload(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(60 * 1000);
            InputStream in = socket.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
                int c = in.read();
                if (c < 0)
                    return;
                head.append((char) c);
            }
            String[] lines = head.toString().split("\r\n");
            Map<String, String> headers = new HashMap<String, String>();
            List<String> cookieHeaders = new ArrayList<String>();
            for (String line : lines) {
                int i = line.indexOf(':');
                if (i > 0) {
                    headers.put(line.substring(0, i).trim().toLowerCase(Locale.US), line.substring(i + 1).trim());
                    if (line.substring(0, i).trim().equalsIgnoreCase("Cookie"))
                        cookieHeaders.add(line.substring(i + 1));
                }
            }
            String type = headers.get("content-type");
            String boundary = type == null ? "" : type.replaceAll(".*boundary=", "");
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
            byte[] buf = new byte[32768];
            while (bodyOut.size() < length) {
                int n = in.read(buf, 0, Math.min(buf.length, length - bodyOut.size()));
                if (n < 0)
                    break;
                bodyOut.write(buf, 0, n);
            }
            byte[] bytes = bodyOut.toByteArray();
            String body = new String(bytes, StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"uploadFile\"")) + 4;
            int stop = body.lastIndexOf("\r\n--" + boundary + "--");
            String caption = part(body, "Caption");
            byte[] data = start < 4 || stop < start ? new byte[0] : Arrays.copyOfRange(bytes, start, stop);
            BufferedImage image = decode(data);
            URI uri = new URI(lines[0].split(" ")[1]);
            String reply = "HTTP/1.1 400 Bad Request\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\nbad host";
            if ("upload.photosite.example".equals(headers.get("host"))) {
                synchronized (this) {
                    reply = upload(uri.getPath(), query(uri.getRawQuery()).get("DYN_EMAIL"), cookies(cookieHeaders),
                            caption == null ? null : new String(caption.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                            data, image);
                }
            }
            int split = reply.indexOf("\r\n\r\n");
            byte[] content = reply.substring(split + 4).getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write((reply.substring(0, split) + "\r\nContent-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.write(content);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String part(String body, String name) {
        int i = body.indexOf("name=\"" + name + "\"\r\n\r\n");
        if (i < 0)
            return null;
        i = body.indexOf("\r\n\r\n", i) + 4;
        return body.substring(i, body.indexOf("\r\n--", i));
    }

    String upload(String path, String email, Map<String, String> cookies, String caption, byte[] data, BufferedImage image) {
        String[] g = match(path, R + "/album/(\\d+)/upload");
        Album a = g == null ? null : albums.get(Long.parseLong(g[1]));
        User u = caller(email, cookies);
        if (a == null || u == null || !(a.owner == u || inGroup(a, u)) || data.length == 0)
            return "HTTP/1.1 403 Forbidden\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\nupload refused";
        Pic p = new Pic();
        p.id = nextId++;
        p.album = a;
        p.by = u;
        p.bytes = data;
        p.caption = caption;
        p.time = a.updated = System.currentTimeMillis();
        p.w = image == null ? 0 : image.getWidth();
        p.h = image == null ? 0 : image.getHeight();
        a.pics.add(p);
        pics.put(p.id, p);
        emit(u, "UPLOAD", a, p, null);
        return "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nConnection: close\r\n\r\n<Picture><id>" + p.id
                + "</id><albumId>" + a.id + "</albumId></Picture>";
    }

    // ---------------------------------------------------------------- web pages

    Reply page(String path, Map<String, String> q) {
        String[] g;
        String launch = "http://share.example/gallery/mobile/appLaunch.jsp?allowAnon=true&shareToken=";
        if (path.equals("/gallery/sharing/shareRedirectSwitchBoard.jsp")) {
            for (Album a : albums.values())
                if (a.token != null && a.token.equals(q.get("token")))
                    return html(a.name, "<p>" + a.pics.size() + " photos shared by " + esc(a.owner.name()) + "</p><p><a href=\""
                            + launch + a.token + "&amp;albumId=" + a.id + "\">Open in the app</a></p>");
        }
        String token = path.equals("/gallery/sharing/landingPageSwitchboard.jsp") ? q.get("token")
                : (g = match(path, "/gallery/rsvp/(.+)")) != null ? g[1] : null;
        if (token != null && (g = match(token, "G(\\d+):(.+)")) != null) {
            Group gr = groups.get(Long.parseLong(g[1]));
            if (gr != null && gr.keys.contains(g[2]))
                return html(gr.album.name, "<p>" + esc(gr.founder.name()) + " invites you to this group.</p><p><a href=\""
                        + launch + URLEncoder.encode(token, StandardCharsets.UTF_8) + "\">Join in the app</a></p>");
        }
        if (path.equals("/gallery/mobile/app/groupWelcome.jsp"))
            return html("Welcome", "<p>" + esc(q.get("ownerName")) + " has invited you to the group album "
                    + esc(q.get("albumTitle")) + ". Add your photos and see everyone else's.</p>");
        String[][] pages = {
            {"/gallery/mobile/app/termsOfService.jsp", "Terms of Service", "Use the photo site kindly and share only photos you may share."},
            {"/gallery/mobile/app/mobile_app_tutorial.jsp", "Tutorial", "Make an album, add photos, then share it with friends."},
            {"/gallery/mobile/app/generalWelcome.jsp", "Welcome", "Keep your photos in albums and share them with anyone."},
            {"/gallery/mobile/app/friendsWelcome.jsp", "Welcome", "A friend shared an album with you. Like and comment on the photos."},
            {"/gallery/ma_reset_password.jsp", "Reset password", "Enter the email address you signed up with to get a new password."}};
        for (String[] p : pages)
            if (p[0].equals(path))
                return html(p[1], "<p>" + p[2] + "</p>");
        return text(404, "no such page");
    }
}
