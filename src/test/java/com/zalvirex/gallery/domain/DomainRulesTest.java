/*
 * Unit-level checks of the domain, JSON and HTTP layers, with no screens. JSON parsing is fed
 * canned HttpResponse objects built by response(). HTTP behaviour is tested against a JDK
 * HttpServer bound to loopback on a free port and stopped in a finally block. The lists, events,
 * comments and permissions are built straight from JSON text with the shared user as owner. jsp()
 * runs the sign-in call and returns the ApiException it must throw.
 */
package com.zalvirex.gallery.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.sun.net.httpserver.HttpServer;
import com.zalvirex.gallery.db.EventStreamDbAdapter;
import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.intent.Invitation;
import com.zalvirex.gallery.json.FastJson;
import com.zalvirex.gallery.json.ReaderScanner;
import com.zalvirex.gallery.json.StringScanner;
import com.zalvirex.gallery.ui.ChatAction;
import com.zalvirex.gallery.ui.EventsAdapter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.EOFException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DomainRulesTest {
    /**
     * The owning user for every list and object below, with id 7. Albums with ownerid 7 count as
     * this user's own.
     */
    private final User me = new User(new Api("http://www.photosite.example", "/site/rest/v1.0",
            "http://www.photosite.example"), 7L, "me@people.test");

    /** A body is JSON only under exactly application/json; a missing element gives {}, a text one the whole object. */
    @Test
    public void jsonResponseRules() throws Exception {
        String body = "{\"Album\":{\"id\":5},\"Status\":\"ok\"}";
        // A charset parameter after the type makes the body count as not JSON, so the result is
        // null.
        assertNull(ApiBase.readJsonResponse(null, "Album", response("application/json; charset=UTF-8", body)));
        // The type is compared ignoring case.
        assertEquals(5, ApiBase.readJsonResponse(null, "Album", response("Application/JSON", body)).getInt("id"));
        // A missing element gives an empty object with length 0.
        assertEquals(0, ApiBase.readJsonResponse(null, "Picture", response("application/json", body)).length());
        // "Status" is a string rather than an object, so the whole body comes back, including
        // "Album".
        assertTrue(ApiBase.readJsonResponse(null, "Status", response("application/json", body)).has("Album"));
    }

    /** Login/join answers without a session id: an error status and an unknown failure. */
    @Test
    public void accountAnswersWithoutSession() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            // The query is the status code to answer with. The declared length 4 matches "oops".
            String q = x.getRequestURI().getQuery();
            x.sendResponseHeaders(Integer.parseInt(q), 4);
            x.getResponseBody().write("oops".getBytes());
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
        try {
            // A 500 answer becomes a message of status and body: "500: oops".
            assertEquals("500: oops", jsp(url + 500).getMessage());
            // A 200 answer without a session id gives exactly ApiException; assertSame on the
            // class rules out subclasses.
            assertSame(ApiException.class, jsp(url + 200).getClass());
        } finally {
            server.stop(0);
        }
    }

    /** Requests and answers: an item's URL, a bodiless answer, a post call's body, and an error logged without cookie values. */
    @Test
    public void requestsAndAnswers() throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().toString());
            byte[] body = x.getRequestBody().readAllBytes();
            x.getResponseHeaders().set("Content-Type", "application/json");
            // POST gets 200 and GET gets 400; anything else, here DELETE, gets 204. A length of -1
            // tells HttpServer there is no body, and the request body is echoed back.
            x.sendResponseHeaders(x.getRequestMethod().equals("POST") ? 200 : x.getRequestMethod().equals("GET") ? 400 : 204,
                    body.length > 0 ? body.length : -1);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        Api api = new Api(host, "/site/rest/v1.0", host);
        try {
            // The GET gets a 400 answer, so an error is logged carrying the request; the loop
            // below checks the session value never appears in the logs.
            api.getService("activity/event", "me@people.test", "Events", new Session("s3cret"), 5L).getString();
            // The id 5 is appended to the path, '@' is encoded as %40, and alt=json is always
            // added.
            assertEquals("/site/rest/v1.0/activity/event/5?DYN_EMAIL=me%40people.test&alt=json", asked.get(0));
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                assertFalse(item.msg, item.msg.contains("s3cret"));
            // A 204 answer with no body still returns a response with its status.
            assertEquals(204, api.execute(new HttpDelete(host + "/x")).getStatusLine().getStatusCode());
            // The server echoes the posted body, so reading "Comment" back shows the non-ASCII
            // text survives both encoding and decoding.
            ApiPostCall call = new ApiPostCall(new WriteRequest(api, "picture/5/comment", "me@people.test", "Comment",
                    Pair.create("text", "Łódź")).build(), new Session("s3cret"));
            call.execute();
            assertEquals("Łódź", call.getJsonResponse("Comment").getString("text"));
        } finally {
            server.stop(0);
        }
    }

    /** Built URLs and bodies: no email still starts the query with '?'; a body without a name has no wrapper. */
    @Test
    public void urlsAndBodies() throws Exception {
        // With no email, the query still begins at '?' with alt=json.
        assertEquals("/site/rest/v1.0/albumList?alt=json", me.getApi().buildUrl("albumList", null, null, true));
        // The call joins the endpoint's host and base path into an absolute URI.
        assertEquals("http://www.photosite.example/site/rest/v1.0/albumList?alt=json", new ApiGetCall(new ApiEndpoint(
                "http://www.photosite.example", "/site/rest/v1.0"), "albumList", null, "AlbumList", null).request.getURI().toString());
        // A null name gives the pairs as a bare object with no wrapping element.
        assertEquals("{\"text\":\"hi\"}", WriteRequest.toJson((String) null, Pair.create("text", "hi")).toString());
        assertEquals("uqma", new Boot("uqma").getConfigName());
        assertEquals("local", new Boot("local").getConfigName());
    }

    /** The fast JSON scanners: from the first character, a key matches whole, and the input's end ends a search. */
    @Test
    public void fastJsonScanners() throws Exception {
        // "a" is a prefix of "ab", so a search for "ab" must not stop at "a".
        String json = "{\"a\":\"1\",\"ab\":\"2\"}";
        assertTrue(new StringScanner(json).isAt('{'));
        assertEquals("2", new StringScanner(json).readValue("ab"));
        assertEquals("2", new ReaderScanner(new StringReader(json)).readValue("ab"));
        // A key that is absent gives null.
        assertNull(new FastJson(json, null).optString("b"));
        // Two inputs that end before a match: a key that is absent from complete JSON, and a value
        // with no closing quote.
        for (final String[] cut : new String[][] { { json, "b" }, { "{\"a\":\"1", "a" } }) {
            // Reading runs on its own daemon thread so a scanner that never returns fails the test
            // at the 5-second timeout instead of hanging it. Being a daemon, a stuck thread does
            // not keep the JVM alive.
            FutureTask<CharSequence> read = new FutureTask<CharSequence>(
                    () -> new ReaderScanner(new StringReader(cut[0])).readValue(cut[1]));
            Thread reader = new Thread(read);
            reader.setDaemon(true);
            reader.start();
            try {
                // Returning any value is a failure; only an exception is expected.
                fail(cut[0] + " gave " + read.get(5, TimeUnit.SECONDS));
            } catch (ExecutionException e) {
                // The scanner's EOFException arrives as the cause of the ExecutionException.
                assertSame(EOFException.class, e.getCause().getClass());
            }
        }
    }

    /** The site's times: the trailing zone is ignored (device zone); empty or bad text gives null. */
    @Test
    public void timestamps() throws Exception {
        // The "-0700" suffix is dropped, so the result equals the same wall time parsed in the
        // device zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2011-05-04 10:20:30.400"),
                TimestampFactory.parse("2011-05-04T10:20:30.400-0700"));
        assertNull(TimestampFactory.parse(""));
        assertNull(TimestampFactory.parse("yesterday"));
    }

    /** Anonymous addresses are the whole "anon_...@gallery.example"; they and empty names show as Anonymous. */
    @Test
    public void anonymousAddresses() {
        assertEquals("Anonymous", Email.getFloweryName("anon_2f0c@gallery.example"));
        assertEquals("Anonymous", Email.getFloweryName(""));
        // The anonymous pattern must match the whole address, so an extra ".org" makes it an
        // ordinary one.
        assertFalse(Email.isAnon("anon_2f0c@gallery.example.org"));
        assertEquals("ann@people.test", Email.getFloweryName("ann@people.test"));
    }

    /** The site's event stream, read as the app reads it, down to the bar's text. */
    @Test
    public void eventStream() throws Exception {
        // Fields shared by all three events, appended to each through like.
        String icon = "\"ObjIcon\":\"http://images.photosite.example/doc/1:70/jpeg/SM\",\"ObjOwnerName\":\"Ann\",\"ObjType\":\"PHOTO\"";
        String like = ",\"PredType\":\"LIKE\",\"Time\":\"2011-05-04T10:20:30.400-0700\"," + icon;
        EventsList events = (EventsList) ApiService.EVENTSTREAM.construct(me, new ApiResponse(null, "Events",
                response("application/json", "{\"Events\":{\"EventList\":{\"Event\":["
                + "{\"id\":9,\"SubjName\":\"anon_1@gallery.example\",\"SubjId\":3" + like + ",\"ObjId\":70},"
                + "{\"id\":8,\"SubjName\":\"Bea\",\"SubjId\":4,\"Extra\":[1]" + like + "},"
                + "{\"id\":7,\"SubjName\":\"anon_1@gallery.example\",\"SubjId\":3" + like + "}]},"
                + "\"LastViewedTime\":1300000000000,\"Later\":{},\"NewEventsCount\":2}}")));
        // Three events are parsed, and NewEventsCount gives 2.
        assertEquals(3, events.size());
        assertEquals(2, (int) events.getNewEventsCount());
        assertEquals(Long.valueOf(70), events.get(2).getObjId());
        // The zone is dropped, so the time equals the same text parsed without it.
        assertEquals(TimestampFactory.parse("2011-05-04T10:20:30.400"), events.get(1).getTime());
        Event e = events.get(0);
        // The first event's anonymous subject shows as "Anonymous", with one other person counted.
        assertEquals("Anonymous (+1 people) Liked Ann's Photo",
                EventsAdapter.getSubjectNameAndOthersCountText(e, events, e.getSentence()).toString());

        // An event list object without NextLink, an event without Time; what came since a seen event
        events = new EventsList(me, new JSONObject("{\"LastViewedTime\":\"1300000000000\",\"EventList\":{\"Event\":["
                + "{\"id\":9,\"PredType\":\"LIKE\"},{\"id\":8,\"PredType\":\"LIKE\",\"Time\":\"2011-05-04T10:20:30.400\"}]}}"));
        // No NextLink means there is nothing more to load.
        assertFalse(events.hasMore());
        assertNull(events.get(0).getTime());
        // A missing time formats as the empty string.
        assertEquals("", TimestampFactory.formatRelativeString(events.get(0).getTime()));
        // Whether the seen id 8 is in the list or the id 5 is not, the newest event returned is 9.
        assertEquals(Long.valueOf(9), events.subsetSince(8L).getTop().getId());
        assertEquals(Long.valueOf(9), events.subsetSince(5L).getTop().getId());
        // The database is opened against the application; empty, it has no most recent date.
        EventStreamDbAdapter db = new EventStreamDbAdapter(RuntimeEnvironment.getApplication()).open();
        assertNull(db.mostRecentEventDate());
        db.insert(events);
        // Only event 8 has a time, so its time becomes the most recent date.
        assertEquals(events.get(1).getTime().getTime(), (long) db.mostRecentEventDate());
    }

    /** A chat line read back as sent: an upload message keeps its sender's name. */
    @Test
    public void chatLines() throws Exception {
        String line = ChatAction.createUploadMessage("Ann").toJson();
        // The serialised line wraps the message in "root", and reading that object back keeps the
        // sender's first name.
        assertEquals("Ann", ChatAction.fromJson(new JSONObject(line).getJSONObject("root")).getFirstName());
    }

    /** The site's album and group lists: a single element or an array; types; newest first; no members given as "". */
    @Test
    public void albumAndGroupLists() throws Exception {
        String pic = "{\"id\":31,\"width\":640,\"UploadedBy\":{\"uploaderId\":8,\"firstName\":\"Ann\",\"memberAvatarLink\":\"/a\"}}";
        // Two albums: "Old" owned by 7, this user, edited in 2010; "New" owned by 8, edited in
        // 2011.
        AlbumList albums = new AlbumList(me, new JSONObject("{\"Album\":["
                + "{\"id\":1,\"name\":\"Old\",\"size\":0,\"type\":0,\"ownerid\":7,\"userEditedDate\":\"2010-01-01T00:00:00.000\",\"pictures\":[]},"
                + "{\"id\":2,\"name\":\"New\",\"size\":1,\"type\":0,\"ownerid\":8,\"ownerName\":\"anon_8@gallery.example\","
                + "\"userEditedDate\":\"2011-01-01T00:00:00.000\",\"firstPhoto\":" + pic + ",\"pictures\":[]}]}"));
        // After ready(), the newest edited album comes first, so index 0 is "New".
        albums.ready();
        Album friends = albums.get(0);
        assertEquals("New", friends.getName());
        // An owner other than the user makes it a friends' album; "Old", owned by 7, is the user's
        // own album.
        assertEquals(PcType.FRIENDS_ALBUM, friends.getPcType());
        // An anonymous owner address shows as "Anonymous".
        assertEquals("Anonymous", friends.getOwnerName());
        // "New" has size 1 but an empty pictures array, so it is not loaded. "Old", with size 0,
        // counts as loaded.
        assertFalse(friends.isLoaded());
        assertEquals(PcType.MY_ALBUM, albums.get(1).getPcType());
        assertTrue(albums.get(1).isLoaded());

        // EventAlbum here is a single object rather than an array, GroupMembers is "", and the
        // founder's email matches the user's.
        EvaList groups = new EvaList(me, new JSONObject("{\"EventAlbum\":{\"memberCount\":1,"
                + "\"Group\":{\"id\":4,\"groupAlbumLink\":\"/site/rest/v1.0/album/3\",\"GroupMembers\":\"\","
                + "\"GroupFounder\":{\"firstName\":\"Me\",\"email\":\"me@people.test\",\"role\":\"FOUNDER\",\"uploadCount\":0}},"
                + "\"Album\":{\"id\":3,\"name\":\"Party\",\"size\":0,\"type\":101,\"userEditedDate\":\"\"}}}"));
        Eva party = groups.get(0);
        assertEquals("Party", party.getName());
        assertEquals(PcType.GROUP, party.getPcType());
        assertEquals(0, party.getMembers().size());
        assertEquals(1, (int) party.getMemberCount());
        assertTrue(me.isFounder(party));
        // invalidate() clears the loaded state.
        party.invalidate();
        assertFalse(party.isLoaded());
        assertTrue(Permissions.newInstance(me, PcType.MY_ALBUM).update(Permissions.ObjectType.CAPTION, true));

        // A picture's like and comments kept with their ids; a comment without a time
        Picture photo = new Picture(friends, 31L);
        PictureAnnotations annotations = new PictureAnnotations(photo);
        // The like keeps the id 5 it was given.
        annotations.like(5L);
        assertEquals(Long.valueOf(5), annotations.isLiked().getId());
        assertEquals(Long.valueOf(8), new Comment(photo, 40L, 8L, "public", "Ann", "Hi").getAnnotatorId());
        String comment = "{\"id\":41,\"authorId\":8,\"visibility\":\"public\",\"author\":\"Ann\",\"text\":\"Hi\",\"lastUpdated\":";
        // Two comments that differ only in lastUpdated: an empty one and a timestamp.
        PictureComments comments = new PictureComments(photo, new JSONObject("{\"Comment\":["
                + comment + "\"\"}," + comment + "\"2011-05-04T10:20:30.400\"}]}"));
        assertNull(comments.getComments().get(1).getMostRecentTimestamp());
    }

    /** The site can't be reached: the album keeps its first photo and has no share link, a picture has no interactions and no like. */
    @Test
    public void siteUnreachable() throws Exception {
        // An album built only from JSON, without contacting the site, with an empty
        // userEditedDate.
        Album album = new Album(me, new JSONObject("{\"id\":2,\"name\":\"New\",\"size\":1,\"userEditedDate\":\"\","
                + "\"firstPhoto\":{\"id\":31},\"pictures\":[]}"));
        assertEquals(Long.valueOf(31), album.getFirstPhoto().getId());
        Picture pic = new Picture(album, 31L);
        assertEquals(0, pic.getInteractions().size());
        // Flipping the like with no data gives null.
        assertNull(pic.flipLiked(null));
        assertEquals("", Invitation.getShareLink(album));
    }

    private static HttpResponse response(String type, String body) throws Exception {
        // Every canned answer is 200 OK; only the body and Content-Type vary.
        HttpResponse resp = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        resp.setEntity(new StringEntity(body));
        resp.setHeader("Content-Type", type);
        return resp;
    }

    private ApiException jsp(String url) throws Exception {
        try {
            // An empty parameter array; the call is expected to throw ApiException.
            User.newUserFromJspCall(me.getApi(), "ann@people.test", "", url, new Params(new String[0]));
        } catch (ApiException e) {
            return e;
        }
        // Reaching here means the call returned a user instead of failing.
        throw new AssertionError("signed in");
    }
}
