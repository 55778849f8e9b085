/*
 * Holds one account, either anonymous or registered, and sends its server requests through the
 * shared Api with this user's email and session. Switching accounts works by building a new User
 * from a login, join or anonymous-creation call, then copying its fields into this existing object
 * with reset, so code already holding the reference sees the new account. When the account being
 * left was anonymous, resetAndMigrate carries its group albums and stored redeem intentions over
 * to the new one. The group, album and friends' album lists are cached in fields where null means
 * not loaded; getters fill them lazily and the invalidate methods clear them. Login state is
 * written to SharedPreferences and read back by the prefs constructor.
 */
package com.zalvirex.gallery.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.zalvirex.gallery.db.ShareTokenDbAdapter;
import com.zalvirex.gallery.intent.IntentionFactory;
import com.zalvirex.gallery.intent.RedeemIntention;
import com.zalvirex.gallery.intent.ShareRedeemIntention;
import com.zalvirex.gallery.ui.Pc;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class User implements UserInterface, Anonymity, Owned, ApiServiceAware {
    private static final String TAG = "User";
    private Long userid;
    private String email;
    /**
     * Null until getEvas loads the group list; invalidateEvas and invalidateAlbums set it back to
     * null, and reset takes whatever the other user holds.
     */
    private EvaList evas = null;
    public Property<User, EventsList> eventStream = new Property<User, EventsList>(this, ApiService.EVENTSTREAM, false);
    private PcListProperty albumsProperty = new PcListProperty(this, ApiService.ALBUMLIST);
    private Property<User, EventsList> eventsCountProperty = new Property<User, EventsList>(this, ApiService.EVENTSTREAM_NEW_COUNT, true);
    /**
     * Follows the same convention: null means the next getFriendsAlbums call fetches the list
     * again.
     */
    private VisibleAlbumList friendsAlbums = null;

    private final Api api;
    private Session session;
    private CharSequence firstName;
    /**
     * Switches both the group list path and the group album type to their microsite variants.
     */
    private boolean isMicrosite = false;


    public User(Api api, Long userid, String email) {
        this.api = api;
        this.userid = userid;
        this.email = email;
    }

    public User(Api api, Long userid, String email, Session session) {
        this(api, userid, email);
        this.session = session;
    }

    public User(Api api, Long userid, String email, Session session, String firstName) {
        this(api, userid, email);
        this.session = session;
        this.firstName = firstName;
    }

    /**
     * The session is built from the login or join response itself, which is how newUserFromJspCall
     * passes the server's cookies on.
     */
    public User(Api api, Long userid, String email, HttpResponse resp, String firstName) {
        this(api, userid, email);
        this.session = api.newSession(resp);
        this.firstName = firstName;
    }

    /**
     * Copies the other user's identity, session and cached lists into this instance. isMicrosite,
     * the events-count property and the thread pool keep this object's values.
     */
    public void reset(User other) {
        Log.d(TAG, "reset to " + other);
        userid = other.userid;
        email = other.email;
        session = other.session;
        firstName = other.firstName;
        evas = other.evas;
        eventStream.setValue(other.eventStream);
        albumsProperty.setValue(other.albumsProperty);
        friendsAlbums = other.friendsAlbums;
        Log.v(TAG, "evas: " + evas);
    }

    public void storeInPrefs(Context context) {
        SharedPreferences prefs = Boot.getInstance().getSharedPrefs(context);
        storeInPrefs(prefs);
    }

    public void storeInPrefs(SharedPreferences prefs) {
        // commit writes synchronously. JSESSION is written only when a cookie value exists, so an
        // earlier stored value stays in place otherwise.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("userId", getUserid());
        editor.putString("email", getEmail());
        // String.valueOf turns a null name into the text "null", which getFirstName treats as
        // missing.
        editor.putString("firstName", String.valueOf(firstName));
        if (getSession() != null) {
            if (getSession().getSessionCookieValue() != null)
                editor.putString("JSESSION", getSession().getSessionCookieValue());
            editor.putString("EK_E", getSession().getEkE());
            editor.putString("EK_S", getSession().getEkS());
        }
        editor.commit();
        Log.d(TAG, "new user saved");
    }


    /**
     * Missing keys give a userid of 0 and a null email. For an account that is not anonymous, the
     * session read back must have all its cookies; otherwise BadSessionException is thrown and no
     * User is produced.
     */
    public User(Api api, SharedPreferences prefs) throws BadSessionException {
        this(api, prefs.getLong("userId", 0), prefs.getString("email", null));
        firstName = prefs.getString("firstName", "");
        session = new Session(prefs.getString("JSESSION", null), prefs.getString("EK_E", null), prefs.getString("EK_S", null));
        if (!isAnon() && !session.hasAllCookies()) {
            throw new BadSessionException();
        }
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Long getUserid() {
        return userid;
    }

    public String getEmail() {
        return email;
    }

    public Api getApi() {
        return api;
    }

    public void invalidateEvas() {
        evas = null;
    }

    public void register(Context context, String firstName, String newEmail, String password, String passwordConfirm, boolean emailNotification) throws ApiException {
        // The current email is passed along with the join request. The new account replaces this
        // one's fields, migration runs if this user was anonymous, and only then is the result
        // written to prefs.
        resetAndMigrate(context, newRegisteredUser(api, firstName, newEmail, email, password, passwordConfirm, emailNotification));
        storeInPrefs(context);
    }

    public static User newRegisteredUser(Api api, String firstName, String newEmail, String currentEmail, String password, String passwordConfirm, boolean emailNotification) throws ApiException {
        // URLEncoder turns spaces into plus signs, so "Ann Lee" is sent as "Ann+Lee".
        String encodedName = URLEncoder.encode(firstName);
        // A fresh random value from 0 to 99,999,999 is drawn on each call and appended to the URL.
        int uid = new Random().nextInt(100000000);
        String url = api.getAtgSecureHost() + "/gallery/account/join.jsp?firstName=" + encodedName + "&emailNotification=" + emailNotification + "&kodakService=true&uid=" + uid + "&sourceId=" + Boot.getInstance().getLoginSource();
        // The credentials are not placed in the query string. They travel as encoded JSON inside
        // the ssoCookies cookie, together with JOINED=y, and newUserFromJspCall attaches them as
        // cookies.
        String escapedAuthCookie = new Params(new String[]{"email", "password", "passwordConfirm"}, newEmail, password, passwordConfirm).toEncodedJson();
        Params cookies = new Params(new String[]{"ssoCookies", "JOINED"}, escapedAuthCookie, "y");
        try {
            return newUserFromJspCall(api, newEmail, currentEmail, url, cookies);
        } catch (ConnectTimeoutException e) {
            throw new ServerConnectTimeoutException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    public void signIn(Context context, String newEmail, String password) throws ApiException {
        User newUser = newSignedInUser(newEmail, password, api, email);
        resetAndMigrate(context, newUser);
    }

    public void resetAndMigrate(Context context, User newUser) throws ApiException {
        Log.d(TAG, "resetAndMigrate()");
        Log.v(TAG, "evas: " + evas);
        // The old group list is loaded and anonymity recorded before reset, because reset
        // overwrites the email and evas that both depend on. migrate then runs on newUser, so the
        // joins use the new account's session. A user who was already registered carries nothing
        // over.
        EvaList otherEvas = getEvas();
        boolean wasAnon = isAnon();
        reset(newUser);
        if (wasAnon)
            newUser.migrate(context, otherEvas);
        Log.v(TAG, "evas: " + evas);
    }

    public void signOut() throws ApiException {
        // Replaces this account with a newly created anonymous one. Nothing is migrated here and
        // prefs are not rewritten.
        reset(newAnonUser(api));
    }

    public static User newAnonUser(Api api) throws ApiException {
        try {
            return api.createUser();
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public static User newSignedInUser(String newEmail, String password, Api api, String currentEmail) throws ApiException {
        int uid = new Random().nextInt(100000000);
        String url = api.getAtgSecureHost() + "/gallery/account/login.jsp?uid=" + uid + "&sourceId=" + Boot.getInstance().getLoginSource();
        String escapedAuthCookie = new Params(new String[]{"email", "password"}, newEmail, password).toEncodedJson();
        Params cookies = new Params(new String[]{"ssoCookies"}, escapedAuthCookie);
        try {
            return newUserFromJspCall(api, newEmail, currentEmail, url, cookies);
        } catch (IOException e) {
            throw new ApiException(e);
        }
    }

    public static User newUserFromJspCall(Api api, String newEmail, String currentEmail, String url, Params cookies) throws IOException, ApiException {
        HttpGet get = api.prepareGet(url, currentEmail, null);
        // DYN_EMAIL carries the email of the account making the request, not the email being
        // logged into.
        cookies.add("DYN_EMAIL", currentEmail);
        cookies.addAsCookiesTo(get);
        HttpResponse resp = api.execute(get);
        int statusCode = resp.getStatusLine().getStatusCode();
        String body = Api.readResponse(get, resp);
        // A status other than 200 fails before the body is examined, and the body is kept in the
        // exception.
        if (statusCode != 200) {
            Log.e(TAG, String.valueOf(statusCode));
            throw new ServerErrorException(statusCode, body);
        }
        // Success is recognised only by the ssId marker in the body. Without it, the body is
        // checked for duplicateUser first, then invalidCredentials; anything else becomes a
        // generic ApiException carrying the body.
        if (!body.contains("esg.ident.model.ssId")) {
            if (body.contains("duplicateUser")) {
                throw new DuplicateUserException(body);
            } else if (body.contains("invalidCredentials")) {
                throw new InvalidCredentialsApiException(body);
            } else {
                throw new ApiException(body);
            }
        }
        // Parses a line like esg.ident.model.ssId = '42' into 42L. The first name is read from the
        // double-quoted form instead.
        Long userId = chopEsgLong(body, "esg.ident.model.ssId");
        String firstNameValue = chopEsgString(body, "esg.ident.model.firstName");
        return new User(api, userId, newEmail, api.newSession(resp), firstNameValue);
    }

    private static Long chopEsgLong(String body, String start) {
        return Long.parseLong(chop(body, start + " = '", "'"));
    }

    private static String chopEsgString(String body, String start) {
        return chop(body, start + " = \"", "\"");
    }

    /**
     * Returns the text between the first occurrence of start and the next occurrence of end after
     * it. For the body "x.id = '42';" with start "x.id = '" and end "'", startPos lands just after
     * the opening quote, endPos on the closing quote, and the result is "42".
     */
    private static String chop(String body, String start, String end) {
        int startPos = body.indexOf(start) + start.length();
        int endPos = body.indexOf(end, startPos);
        return body.substring(startPos, endPos);
    }

    public CharSequence getFirstName() {
        // A missing or empty name, or the text "null", is replaced by a name derived from the
        // email. That name is stored back in the field, so later calls return it without deriving
        // it again.
        if (firstName == null || firstName.length() == 0 || "null".equals(firstName)) {
            firstName = getFloweryName();
        }
        return firstName;
    }

    private CharSequence getFloweryName() {
        return Email.getFloweryName(email);
    }

    public void setFirstName(String firstName) {
        Pair[] fields = new Pair[]{
                new Pair("firstName", firstName)
        };
        // The local name changes only after the PUT returns. IO and JSON failures are printed, and
        // the old name is kept.
        try {
            put("anonMember/" + getUserid(),
                    "Person", fields);
            this.firstName = firstName;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PcBase createPc(String name, PcType pcListType, Date albumDate, String albumDescription) throws ApiException {
        try {
            PcBase base;
            // Any type other than GROUP, including unexpected ones, creates a private album. Any
            // failure is rethrown as ApiException.
            switch (pcListType) {
                case MY_ALBUM:
                    base = createAlbum(name, albumDate, albumDescription);
                    break;
                case GROUP:
                    base = createEva(name, albumDate, albumDescription);
                    break;
                default:
                    base = createAlbum(name, albumDate, albumDescription);
                    break;
            }
            return base;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public Eva createEva(String name, Date albumDate, String albumDescription) throws JSONException, IOException, ApiException {
        Log.d("createEva", name);
        if (albumDate == null)
            albumDate = new Date();
        // A null description is sent as an empty string.
        String description = albumDescription == null ? "" : albumDescription;
        Pair[] fields = new Pair[]{
                new Pair("name", name),
                new Pair("description", description),
                new Pair("groupAlbumType", getEvaType())
        };
        // The response holds the group with an Album object nested inside it, and Eva receives
        // both.
        JSONObject created = post("group/0",
                "Group",
                fields
        ).getJsonObject();
        Eva eva = new Eva(this, created.getJSONObject("Album"), created);
        // The new group is appended only when the list is already loaded. Otherwise the next
        // getEvas fetch includes it.
        if (evas != null)
            evas.add(eva);
        return eva;
    }

    // group album type sent to the server: 102 for microsites, 101 otherwise
    private int getEvaType() {
        return isMicrosite ? 102 : 101;
    }

    /**
     * Runs on the new account. It first rejoins each group of the anonymous account via anonjoin,
     * then replays each stored redeem intention, then deletes the stored share tokens. A failed
     * join throws ApiException before any intention is redeemed.
     */
    private void migrate(Context context, EvaList fromEvas) throws ApiException {
        Log.v(TAG, "migrate() from: " + fromEvas);
        Log.v(TAG, "evas: " + evas);
        for (Eva eva : fromEvas) {
            joinEva(eva.getId());
        }
        Log.v(TAG, "evas: " + evas);

        for (RedeemIntention redeemIntention : IntentionFactory.loadAll(context)) {
            redeem(context, redeemIntention);
        }

        ShareTokenDbAdapter shareTokenDbAdapter = new ShareTokenDbAdapter(context);
        shareTokenDbAdapter.open();
        try {
            shareTokenDbAdapter.deleteAll();
        } finally {
            shareTokenDbAdapter.close();
        }
        Log.v(TAG, "evas: " + evas);
    }

    private void redeem(Context context, RedeemIntention redeemIntention) {
        redeemIntention.redeem(context, this);
    }

    public Album createAlbum(String name, Date albumDate, String albumDescription) throws JSONException, IOException {
        Log.d("createAlbum", name);
        if (albumDate == null)
            albumDate = new Date();
        String description = albumDescription == null ? "" : albumDescription;
        // The album goes out as XML with id 0 and this user as owner. The date is formatted to
        // millisecond precision using Locale.US, so its digits are ASCII whatever the device
        // locale; a null date has already been replaced by the current time.
        Pair[] fields = new Pair[]{
                new Pair("id", 0),
                new Pair("name", name),
                new Pair("ownerid", userid),
                new Pair("hidden", 0),
                new Pair("type", 0),
                new Pair("userEditedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(albumDate)),
                new Pair("description", description),
        };
        String created = postXml(
                "album/0",
                "Album",
                fields
        );
        // The created album is parsed from the XML reply and added to the cached album property.
        Album album = Album.fromXml(this, created);
        albumsProperty.add(album);
        return album;

    }

    /**
     * Defers creation to whichever thread runs the Callable. Only MY_ALBUMS and GROUPS create
     * anything; any other list type yields null.
     */
    public Callable<Pc> createPc(final PcListType type, final String name) {
        return new Callable<Pc>() {
            @Override
            public Pc call() throws Exception {
                PcBase base = null;
                switch (type) {
                    case MY_ALBUMS:
                        base = createAlbum(name, null, null);
                        break;
                    case GROUPS:
                        base = createEva(name, null, null);
                        break;
                }
                return base;
            }
        };
    }

    public ApiResponse post(String service, String element, Pair... fields) throws ApiException {
        // Passes this user to the Api as the request context. put, by contrast, hands over the
        // session and email explicitly.
        return api.post(service, this, element, fields);
    }

    public String postXml(String service, String element, Pair... fields) throws IOException, JSONException {
        return api.postXml(
                service,
                this,
                element,
                fields
        );
    }

    public ApiResponse put(String service, String element, Pair... fields) throws IOException, JSONException {
        return api.put(
                getSession(),
                service,
                getEmail(),
                element,
                fields
        );
    }


    public Eva joinEva(Long groupId) throws ApiException {
        try {
            Log.d("joinEva", String.valueOf(groupId));
            // The anonjoin call joins by group id alone. The method returns null when the response
            // has no Album key, and any failure becomes ApiException.
            JSONObject joined = post("group/" + groupId + "/anonjoin",
                    "Group"
            ).getJsonObject();
            return joined.has("Album") ? new Eva(this, joined.getJSONObject("Album"), joined) : null;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public Eva joinEva(String groupId, String invite) throws ApiException {
        try {
            Log.d("joinEva", String.valueOf(groupId));
            // Joins through the invite code in the path, with the same null result when no Album
            // comes back.
            JSONObject joined = post("group/" + groupId + "/invite/" + invite,
                    "Group"
            ).getJsonObject();
            return joined.has("Album") ? new Eva(this, joined.getJSONObject("Album"), joined) : null;
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public Eva getEva(Long groupId) throws JSONException, IOException {
        Log.d("getEva", String.valueOf(groupId));
        JSONObject group = getService("group/" + groupId, "Group").getJsonObject();
        // Unlike joinEva, this throws JSONException when the group has no Album.
        return new Eva(this, group.getJSONObject("Album"), group);
    }

    public Album getAlbum(Long albumId) throws JSONException, IOException {
        Log.d("getAlbum", String.valueOf(albumId));
        JSONObject album = getService("album/" + albumId,
                "Album").getJsonObject();
        return new Album(this, null, album);
    }

    private ApiResponse getService(String svc, Long id, String element) throws IOException, JSONException {
        return getService(svc + '/' + id, element);
    }


    /**
     * Returns null instead of throwing on IO or JSON failure, so callers must check the result.
     */
    public ApiResponse getServiceNoThrow(String service, String element) {
        try {
            return api.getService(service,
                    email,
                    element, session, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ApiResponse getService(String service, String element) throws IOException, JSONException {
        return api.getService(service,
                email,
                element, session, null);
    }

    @Override
    public ApiResponse getService(ApiService service) throws IOException, JSONException {
        return api.getService(service,
                email,
                session, null);
    }

    public ApiResponse getService(ApiService service, Long id) throws IOException, JSONException {
        return api.getService(service,
                email,
                session, id);
    }

    public XmlPullParser getService(ApiService.XmlApiService service) throws IOException, JSONException {
        return api.getServiceXml(service,
                email,
                session);
    }

    public ApiResponse deleteService(String service) throws IOException, JSONException {
        return api.deleteService(service, email, null);
    }


    public ApiResponse getRaw(String url, String element) throws IOException, JSONException {
        // A query string is appended here, so url must not already contain one. The email is UTF-8
        // encoded, so "a+b@x" becomes "a%2Bb%40x".
        return api.getRaw(url + "?DYN_EMAIL=" + URLEncoder.encode(email, "UTF-8") + "&alt=json", element, email, session);
    }

    private String getEvasServiceName() {
        return isMicrosite ? "microsite/user/" : "user/";
    }

    public String share(Album album) throws IOException, JSONException {
        // Creates a share with a fixed subject and flags and this one album id. Only the
        // shareToken element of the XML reply is returned.
        Pair[] fields = new Pair[]{
                new Pair("subject", "Share to Other Sites"),
                new Pair("allowAnon", "true"),
                new Pair("doNotSendEmails", "true"),
                new Pair("emails", "<email>sharing@mail.example</email>"),
                new Pair("albums", "<albumId>" + album.getAlbumId() + "</albumId>"),
                new Pair("name", "My New Album")

        };
        String response = postXml("share/create", "ShareEmail", fields);
        return Api.extract(response, "shareToken");
    }

    public PictureShareResult share(Picture picture) throws IOException, JSONException {
        // Shares a single picture as a subset, then returns the token together with the album id,
        // parsed as a long, from the same reply.
        Pair[] fields = new Pair[]{
                new Pair("subject", "Share to Other Sites"),
                new Pair("allowAnon", "true"),
                new Pair("doNotSendEmails", "true"),
                new Pair("emails", "<email>sharing@mail.example</email>"),
                new Pair("subset", "<pictureId>" + picture.getId() + "</pictureId>")
        };
        String response = postXml("share/create", "ShareEmail", fields);
        return new PictureShareResult(Api.extract(response, "shareToken"), Long.parseLong(Api.extract(response, "albumId")));
    }

    public static class PictureShareResult {
        public String shareToken;
        public Long albumId;

        public PictureShareResult(String shareToken, Long albumId) {
            this.shareToken = shareToken;
            this.albumId = albumId;
        }
    }

    @Override
    public EvaList getEvas() throws ApiException {
        try {
            // The list is fetched once from user/ or microsite/user/ plus userid plus
            // /eventAlbumList. It is sorted on every call, cached or not, and any failure is
            // wrapped in ApiException.
            if (evas == null) {
                JSONObject eventAlbumList = getService(getEvasServiceName() + userid + "/eventAlbumList", "EventAlbumList").getJsonObject();
                evas = new EvaList(this, eventAlbumList);
                Log.d(TAG, String.valueOf(evas));
            }
            evas.sort();
        } catch (Exception e) {
            throw new ApiException(e);
        }
        return evas;
    }

    public PcList getAlbums() throws ApiException {
        return (PcList) albumsProperty.getValue();
    }


    public VisibleAlbumList getFriendsAlbums() throws IOException, JSONException {
        // Lazy like getEvas, but IO and JSON exceptions pass through unwrapped.
        if (friendsAlbums == null) {
            JSONObject json = getService("friendsAlbumList", "VisibleAlbumList").getJsonObject();
            this.friendsAlbums = new VisibleAlbumList(this, json);
        }
        friendsAlbums.sort();
        return friendsAlbums;
    }

    public void invalidateFriendsAlbums() {
        this.friendsAlbums = null;
    }

    /**
     * isImmediate reports whether call() can answer from data already loaded in this User, without
     * a fetch.
     */
    public interface ApiCallable<V> extends Callable<V> {
        public boolean isImmediate();
    }

    public void clearEventStream() {
        eventStream.invalidate();
    }

    public Property<User, EventsList> getEventStream() {
        return eventStream;
    }

    public Property<User, EventsList> getEventsCount() {
        return eventsCountProperty;
    }

    public void updateAnonName(String firstName) {
        // Renames only anonymous users and ignores a null name.
        if (isAnon() && firstName != null)
            setFirstName(firstName);
    }

    @Override
    public User getUser() {
        return this;
    }

    public ApiCallable<PcList> getPcList(PcListType type) {
        return getPcList(type, null);
    }

    /**
     * Returns null for list types that no case handles.
     */
    public ApiCallable<PcList> getPcList(PcListType type, final ShareRedeemIntention shareRedeemIntention) {
        ApiCallable<PcList> albumsAsync;
        switch (type) {
            case MY_ALBUMS:
                albumsAsync = getAlbumsAsync();
                break;
            case FRIENDS_ALBUMS:
                albumsAsync = getFriendsAlbumsAsync(shareRedeemIntention);
                break;
            case GROUPS:
                albumsAsync = getEvasAsync();
                break;
            case ALL_ALBUMS:
                albumsAsync = new ApiCallable<PcList>() {

                    public boolean isImmediate() {
                        // True only when all three caches are loaded.
                        boolean immediate = albumsProperty.isPresent() && friendsAlbums != null && evas != null;
                        Log.v(TAG, "isImmediate: " + immediate + " : " + String.valueOf(evas));
                        return immediate;
                    }

                    @Override
                    public PcList call() throws Exception {
                        PcList<Pc> all = new PcList<Pc>(User.this);
                        // With everything cached, the lists are combined on the calling thread.
                        // Otherwise the three loads are submitted to the pool to run at the same
                        // time, and their futures are handed to PcList.
                        if (isImmediate()) {
                            all.addAll(getAlbums(), getEvas(), getFriendsAlbums());
                        } else {
                            Future<PcList> albumsFuture = pool.submit(getAlbumsAsync());
                            Future<PcList> evasFuture = pool.submit(getEvasAsync());
                            Future<PcList> friendsFuture = pool.submit(getFriendsAlbumsAsync(shareRedeemIntention));
                            all.addAll(evasFuture, albumsFuture, friendsFuture);
                        }
                        return all;
                    }
                };
                break;
            default:
                albumsAsync = null;
                break;
        }
        return albumsAsync;
    }

    /**
     * Clears all three list caches, so the next ALL_ALBUMS call is not immediate.
     */
    public void invalidateAlbums() {
        albumsProperty.invalidate();
        friendsAlbums = null;
        evas = null;
    }

    private ApiCallable<PcList> getFriendsAlbumsAsync(ShareRedeemIntention shareRedeemIntention) {
        return new ApiCallable<PcList>() {
            @Override
            public PcList call() throws Exception {
                return getFriendsAlbums();
            }

            @Override
            public boolean isImmediate() {
                return friendsAlbums != null;
            }
        };
    }

    private ApiCallable<PcList> getAlbumsAsync() {
        return albumsProperty.getCallable();
    }

    public ApiCallable<PcList> getEvasAsync() {
        return new ApiCallable<PcList>() {
            @Override
            public EvaList call() throws Exception {
                return User.this.getEvas();
            }

            @Override
            public boolean isImmediate() {
                return evas != null;
            }
        };
    }

    /**
     * Three threads, one for each list that an ALL_ALBUMS load fetches at once.
     */
    final private ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);

    /**
     * The returned future does not run on the pool. Its get() runs getEvas on the calling thread
     * and uses the cache when it is loaded.
     */
    public Future<PcList> getEvasSyncFutureWrapper() {
        Callable<PcList> callable = getEvasAsync();
        return new SynchronousFutureTask(callable);
    }

    public Album redeem(String token) throws ApiException {
        // Only tokens containing a colon are URL-encoded, with the colon becoming %3A; all other
        // tokens go into the path as they are.
        if (token.contains(":"))
            token = URLEncoder.encode(token);
        try {
            JSONObject album = post("share/redeem/" + token, "Album").getJsonObject();
            return new Album(this, null, album);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    // Runs the callable on the calling thread when get() is invoked.
    private static class SynchronousFutureTask<T> extends FutureTask<T> {
        private final Callable<T> callable;

        public SynchronousFutureTask(Callable<T> callable) {
            super(callable);
            this.callable = callable;
        }

        @Override
        public T get() throws InterruptedException, ExecutionException {
            try {
                // Each get() calls the callable again, so repeated gets repeat the work. Any
                // exception, checked or not, is wrapped in ExecutionException as the Future
                // contract expects.
                return callable.call();
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
    }

    public String convertRelativeLink(String relativeLink) {
        return api.convertRelativeLink(relativeLink);
    }

    /**
     * Normalises an element that may be one object or an array into a list. An object gives a
     * one-item list, an array of three objects gives three items, and an absent element gives an
     * immutable empty list.
     */
    public static List<JSONObject> wrapObjectOrArray(JSONObject json, String element) throws JSONException {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        if (!json.has(element)) {
            ret = Collections.emptyList();
        } else {
            // A value that is neither an object nor an array leaves the mutable list empty.
            Object obj = json.get(element);
            if (obj instanceof JSONObject)
                ret.add((JSONObject) obj);
            if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                for (int i = 0; i < array.length(); i++)
                    ret.add(array.getJSONObject(i));
            }
        }
        return ret;
    }

    @Override
    public boolean isAnon() {
        return Email.isAnon(email);
    }

    @Override
    public boolean isFounder(Eva eva) {
        // Founder status is decided by comparing the founder's email with this user's email.
        return eva.getFounder().getEmail().equals(getEmail());
    }

    public void markEventsAsSeen() throws ApiException {
        // Both cached properties are invalidated before the post, so the next reads fetch fresh
        // counts and events.
        getEventsCount().invalidate();
        getEventStream().invalidate();
        post("activity/events", "Events", null);
    }

    @Override
    public String toString() {
        return "User{" +
                "userid=" + userid +
                ", email='" + email + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // Compares userid, email and firstName. hashCode uses userid alone, which stays consistent
        // because equal users share a userid.
        if (userid != null ? !userid.equals(user.userid) : user.userid != null) return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return userid != null ? userid.hashCode() : 0;
    }

    public Session getSession() {
        return session;
    }

    public ApiResponse setAvatar(Picture picture) {
        // Sets the picture as this user's avatar with a PUT. Any failure is printed and null is
        // returned.
        Pair[] fields = new Pair[]{
                new Pair("personId", userid),
                new Pair("photoId", picture.getId()),
                new Pair("type", 1),
        };
        try {
            return api.put(getSession(),
                    "user/" + userid + "/avatar",
                    getEmail(),
                    "PersonIconType", fields);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
