/*
 * Represents a group album: a picture album shared by a group, with its founder, members and
 * sharing links. Construction reads the group and album halves of a JSON payload. The album, size
 * and member list are cached and loaded again lazily through getAlbum and getMembers when missing,
 * and invalidate and setDirty drop the cached album so the next access fetches it again. The RSVP
 * link and share token are created on demand by doCreateShare, which posts an invite request and
 * keeps both for later calls.
 */
package com.zalvirex.gallery.domain;

import android.util.Pair;

import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.intent.Invitation;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event Album (or Group Album) -- basically a collection of pictures with a group of people
 */
public class Eva extends PcBase implements JSONable {
    /**
     * Set by setDirty, and cleared whenever getAlbum rebuilds the album or setAlbum installs one.
     */
    private boolean dirty = false;
    /**
     * Cached album; null means getAlbum must build it again from albumLink. Both invalidate and
     * setDirty drop it.
     */
    private transient Album album = null;
    private final String name;
    private final String uploadLink;
    private final String albumLink;
    private final Long id;
    private Integer size;
    /**
     * When null, getMemberCount falls back to the size of the member list.
     */
    private Integer memberCount; // Maybe null
    /**
     * Raw JSON this object was built from; toJson returns it with the current album written back,
     * and getMembers replaces it with the source of a freshly fetched copy.
     */
    private JSONObject jsonSource;
    private Timestamp timeCreated;
    private Timestamp timeUpdated;
    /**
     * Null until the members are known; an empty list means the payload carried an empty
     * GroupMembers entry.
     */
    private transient List<GroupMember> members;
    private transient GroupMember founder;
    private String autoShareLink;
    private String autoShareToken;
    private String rsvpLink;
    private String shareToken;
    private static final String LANDING_PAGE = "/gallery/sharing/landingPageSwitchboard.jsp";
    private Eva(User user, Long id, String name, String uploadLink, String albumLink, Integer size, Integer memberCount) {
        super(user);
        this.name = name;
        this.uploadLink = uploadLink;
        this.albumLink = albumLink;
        this.id = id;
        this.size = size;
        this.memberCount = memberCount;
    }

    /**
     * Splits a root payload into its "Album" and "Group" objects; the root is kept as the JSON
     * source and supplies memberCount.
     */
    public Eva(User user, JSONObject json) throws JSONException {
        this(user, json.optJSONObject("Album"), json.optJSONObject("Group") , json);
    }

    public Eva(User user, JSONObject album, JSONObject group) throws JSONException {
        this(user, album, group, 1);
    }

    /**
     * No root is passed, so optInteger yields null and the given count is stored afterwards; the
     * three-argument form passes a count of 1.
     */
    public Eva(User user, JSONObject albumJson, JSONObject group, int memberCount) throws JSONException {
        this(user, albumJson, group, null);
        this.memberCount = memberCount;
    }

    /**
     * Both album and grp must be non-null: only optString tolerates a null object, while
     * grp.getLong and album.getInt are called directly. The id comes from the group, the name and
     * size from the album.
     */
    public Eva(User user, JSONObject album, JSONObject grp, JSONObject root) throws JSONException {
        this(user, grp.getLong("id"), optString(album, "name"),
                optString(grp, "groupAlbumUploadLink"), optString(grp, "groupAlbumLink"),
                album.getInt("size"), optInteger(root, "memberCount"));
        this.jsonSource = root;
        // If the album cannot be built, the error is only printed and album stays null, so
        // getAlbum tries again later.
        try {
            this.album = new Album(user, albumLink, album, TimestampFactory.mostRecentComparator);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.timeCreated = TimestampFactory.parse(grp.optString("timeCreated"));
        this.timeUpdated = TimestampFactory.parse(grp.optString("timeUpdated"));
        // A present GroupMembers key always yields a non-null list, so getMembers will not
        // refetch; an empty-string value leaves that list empty. Any other non-object value makes
        // getJSONObject throw JSONException.
        if (grp.has("GroupMembers")) {
            this.members = new ArrayList<GroupMember>();
            Object o = grp.get("GroupMembers");
            if (!"".equals(o)) { // Nah, it was really not there
                for (JSONObject mem : User.wrapObjectOrArray(grp.getJSONObject("GroupMembers"), "groupMember")) {
                    members.add(new GroupMember(this, mem));
                }
            }
        }
        if (grp.has("GroupFounder")) {
            JSONObject founderObj = grp.getJSONObject("GroupFounder");
            founder = new GroupMember(this, founderObj);
        }
        // optString returns an empty string, not null, when the album lacks these keys.
        this.autoShareLink = album.optString("autoShareLink");
        this.autoShareToken = album.optString("autoShareToken");
    }

    /**
     * Writes the current album's JSON back under "Album" before returning the source; when no
     * source was kept, as with the int-count constructor, null is returned.
     */
    @Override
    public JSONObject toJson() {
        if (album != null && jsonSource != null) {
            try {
                jsonSource.put("Album", album.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonSource;
    }

    @Override
    public void fromJson(JSONObject jsonSource) throws JSONException {
    }

    /**
     * Reads the value as text so JSON numbers and numeric strings both work: 12 or "12" gives 12.
     * A missing key or null root gives null; non-numeric text makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static Integer optInteger(JSONObject root, String key) {
        Integer value = null;
        if (root != null) {
            String text = root.optString(key, null);
            if (text != null) {
                value = Integer.valueOf(text);
            }
        }
        return value;
    }

    private static String optString(JSONObject json, String name) {
        return json == null ? null : json.optString(name);
    }

    /**
     * Uses the stored count when there is one, otherwise counts the members, which may fetch the
     * group. Any failure is printed and null returned.
     */
    public Integer getMemberCount() {
        try {
            return (memberCount != null ? memberCount : getMembers().size());
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When no members are cached, the group is fetched again by id through the user, and its
     * member list and JSON source are adopted.
     */
    public List<GroupMember> getMembers() throws IOException, JSONException {
        if (members == null) {
            Eva eva = user.getEva(this.id);
            members = eva.getMembers();
            jsonSource = eva.jsonSource;
        }
        return members;
    }

    /**
     * Copies the member list first so appending the founder leaves the cached list unchanged; if
     * no founder was parsed, null is appended.
     */
    public List<GroupMember> getMembersIncFounder() throws IOException, JSONException {
        List<GroupMember> list = new ArrayList<GroupMember>(getMembers());
        list.add(getFounder());
        return list;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUploadLink() {
        return uploadLink;
    }

    /**
     * Clearing size and album makes getSize and getAlbum load again; dirty is left as it is.
     */
    @Override
    public void invalidate() {
        this.size = null;
        this.album = null;
    }

    public String getAutoShareLink() {
        return autoShareLink;
    }

    /**
     * Example: an rsvpLink of a/b/t is URL-encoded to a%2Fb%2Ft, and the result is the API host,
     * the landing page path, then ?rsvpLink=a%2Fb%2Ft&token= followed by the share token.
     */
    @Override
    public String getShareLink() throws ApiException {
        final String shareToken = getOrCreateShareToken();
        if (shareToken == null) {
            throw new ApiException("no share token");
        }
        final String rsvpLink = URLEncoder.encode(this.rsvpLink);
        final String atgHost = user.getApi().getAtgHost();
        return atgHost + LANDING_PAGE + "?rsvpLink=" + rsvpLink + "&token=" + shareToken;
    }

    @Override
    public String getAutoShareToken() {
        return autoShareToken;
    }

    /**
     * @return the Permissions object
     */
    @Override
    public Permissions getPermissions() {
        return Permissions.newInstance(this.user, PcType.GROUP);
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public Timestamp getUserEditedDate() {
        return getAlbum().getUserEditedDate();
    }

    /**
     * A failed load is printed and null returned, and dirty is cleared after each attempt either
     * way.
     */
    @Override
    public Album getAlbum() {
        if (this.album == null) {
            try {
                this.album = new Album(getUser(), getAlbumLink(), TimestampFactory.mostRecentComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dirty = false;
        }
        return this.album;
    }

    public String getAlbumLink() {
        return this.albumLink;
    }

    @Override
    public String toString() {
        return id + ", " + this.name + " (" + size + ")";
    }

    @Override
    public Timestamp getMostRecentTimestamp() {
        return getAlbum().getMostRecentTimestamp();
    }

    /**
     * Prefers the cached size and only loads the album when the size was cleared or never given.
     */
    @Override
    public Integer getSize() {
        return this.size != null ? this.size : getAlbum().getSize();
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Dropping the album means the next getAlbum call builds a fresh copy and clears the flag
     * again.
     */
    public void setDirty() {
        dirty = true;
        album = null;
    }

    /**
     * Also caches the album's size so getSize and isEmpty reflect it without another load.
     */
    public void setAlbum(Album album) {
        this.album = album;
        this.size = album.getSize();
        this.dirty = false;
    }

    public GroupMember getFounder() {
        return founder;
    }

    public String convertRelativeLink(String relativeLink) {
        return this.user.convertRelativeLink(relativeLink);
    }
    public String getGroupJoinUri() throws ApiException {
        return Invitation.getShareLink(this);
    }

    /**
     * Compares the id and all cached state, including the lazily loaded album and members, so two
     * objects with the same id can differ once one has loaded more. hashCode uses only the id,
     * which stays consistent because equal objects share an id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Eva eva = (Eva) o;

        if (id != null && !id.equals(eva.id)) return false;

        if (id != null ? !id.equals(eva.id) : eva.id != null) return false;
        if (size != null ? !size.equals(eva.size) : eva.size != null) return false;
        if (memberCount != null ? !memberCount.equals(eva.memberCount) : eva.memberCount != null) return false;
        if (timeUpdated != null ? !timeUpdated.equals(eva.timeUpdated) : eva.timeUpdated != null) return false;
        if (timeCreated != null ? !timeCreated.equals(eva.timeCreated) : eva.timeCreated != null) return false;
        if (name != null ? !name.equals(eva.name) : eva.name != null) return false;
        if (albumLink != null ? !albumLink.equals(eva.albumLink) : eva.albumLink != null) return false;
        if (uploadLink != null ? !uploadLink.equals(eva.uploadLink) : eva.uploadLink != null) return false;
        if (founder != null ? !founder.equals(eva.founder) : eva.founder != null) return false;
        if (album != null ? !album.equals(eva.album) : eva.album != null) return false;
        if (members != null ? !members.equals(eva.members) : eva.members != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Just get Id's hashcode
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Looks only at the cached size, so after invalidate clears it the album counts as empty until
     * a size is set again.
     */
    public boolean isEmpty() {
        return size == null || size == 0;
    }

    @Override
    public Picture getPictureAt(int index, boolean throwOrMap) {
        return getAlbum().getPictureAt(index, false);
    }

    @Override
    public Picture getFirstPhoto() {
        return getAlbum().getFirstPhoto();
    }

    @Override
    public Picture findById(Long picId) {
        return getAlbum().findById(picId);
    }

    /**
     * Posts an invite request for this group, wrapping any failure in ApiException. The share
     * token is the last path segment of the returned rsvpLink, e.g. x/y/abc gives abc, and both
     * values are kept on the object.
     */
    @Override
    public String doCreateShare() throws ApiException {
        Pair[] pairs = new Pair[] {
            new Pair<String, String>("subject", "Share to Other Sites"),
            new Pair<String, String>("allowAnon", "true"),
            new Pair<String, String>("name", "My New Album"),
            new Pair<String, String>("GroupInvites", "<groupInvite><email>facebook@gallery.example</email></groupInvite>"),
        };
        String r;
        try {
            r = user.getApi().postXml("group/" + this.id + "/inviteListNoEmail", user, "Group",
                    pairs);
        } catch (Exception e) {
            throw new ApiException(e);
        }
        this.rsvpLink = Api.extract(r, "rsvpLink");
        String[] tokens = this.rsvpLink.split("/");
        this.shareToken = tokens[tokens.length - 1];
        return this.shareToken;
    }

    @Override
    public List<Picture> getPics() { return getAlbum().getPics(); }

    /**
     * Creates the share on first use only; later calls return the stored value without another
     * request.
     */
    public String getRsvpLink() throws ApiException {
        if (this.rsvpLink == null) {
            doCreateShare();
        }
        return rsvpLink;
    }

    public String getShareToken() throws ApiException {
        if (this.shareToken == null) {
            doCreateShare();
        }
        return shareToken;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public Long getAlbumId() {
        return getAlbum().getId();
    }

    @Override
    public PcType getPcType() {
        return PcType.GROUP;
    }

    @Override
    public void arrange(List<Long> newOrder) {
        getAlbum().arrange(newOrder);
    }

    @Override
    public String getSizeString() {
        return getAlbum().getSizeString();
    }

    @Override
    public EventsList getEvents() throws ApiException {
        return getAlbum().getEvents();
    }

    /**
     * Reports only cached state and never triggers a load, so it stays false until getAlbum or
     * setAlbum has supplied an album that reports itself loaded.
     */
    @Override
    public boolean isLoaded() {
        return album != null && album.isLoaded();
    }

}
