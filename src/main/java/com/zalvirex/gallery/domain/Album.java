/*
 * Represents one gallery album whose metadata and picture list are filled from the album's JSON
 * detail, from an XML fragment, or from a bare id, and whose missing parts are fetched from the
 * server on demand. getPics and getType read the album detail through readAlbumDetail at
 * getAlbumLink, and getAnnotations reads a separate annotations resource; each result is cached in
 * a field. invalidate clears the cached size, pictures, cover photo and annotations so that the
 * next access refetches them. Each time pictures are set they are rebuilt from JSON and sorted
 * with the optional comparator.
 */
package com.zalvirex.gallery.domain;

import android.util.Pair;

import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.ui.AlbumAdapterView;
import com.zalvirex.gallery.ui.Pc;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends PcBase implements Pc, JSONable, Owned, Evented {

    private static final String TAG = "Album";
    /**
     * Path appended to the host from getAtgHost in getShareLink, followed by the token query
     * parameter.
     */
    private static final String LANDING_PAGE = "/gallery/sharing/shareRedirectSwitchBoard.jsp";
    /**
     * Null means not yet loaded: getPics fetches on first access, isLoaded reports false, and
     * invalidate resets it.
     */
    private List<Picture> pics = null;
    /**
     * Cover picture from the "firstPhoto" key; it can answer for index 0 while pics is still null.
     */
    private Picture firstPhoto;
    private AlbumAnnotations albumAnnotations = null;

    private final Long id;
    private Integer type;
    private String name;
    private Long ownerid;
    private String ownerName;
    private Integer size;
    /**
     * Cached label built by getSizeString; arrange clears it.
     */
    private String sizeString;
    private Timestamp lastUpdatedDate;
    private Timestamp userEditedDate;
    private String autoShareLink;
    private String autoShareToken;
    private String albumLink;
    private String shortId;
    /**
     * JSON the album was last built from, returned by toJson; it stays null for albums built from
     * an id or from XML.
     */
    private JSONObject jsonSource;
    /**
     * Applied in setPictures on every reload; null keeps the server's order.
     */
    private Comparator<Timestamped> sortComparator;

    /**
     * Only id is set here, so type, name and size start null, and the first getType call fetches
     * the album detail.
     */
    public Album(User user, Long id) {
        super(user);

        this.id = id;
    }

    public Album(User user, Long id, Integer type, String name) {
        super(user);
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * albumLink may be null, in which case getAlbumLink derives it from the id; a missing "id" key
     * throws before processJson runs.
     */
    public Album(User user, String albumLink, JSONObject albumJson,
                 Comparator<Timestamped> sortComparator)
            throws IOException, JSONException {
        super(user);
        this.sortComparator = sortComparator;

        this.albumLink = albumLink;
        this.id = albumJson.getLong("id");

        processJson(albumJson);
    }

    public Album(User user, String albumLink, JSONObject albumJson)
            throws IOException, JSONException {
        this(user, albumLink, albumJson, null);
    }

    /**
     * Keys size, name and userEditedDate are required and throw JSONException when absent; the
     * rest are optional. optLong stores 0 rather than null when "ownerid" is absent.
     */
    private void processJson(JSONObject albumJson) throws JSONException {
        ownerid = albumJson.optLong("ownerid");
        size = albumJson.getInt("size");
        name = albumJson.getString("name");
        setUserEditedDate(albumJson.getString("userEditedDate"));

        if (albumJson.has("lastUpdatedDate")) {
            setLastUpdatedDate(albumJson.getString("lastUpdatedDate"));
        }

        if (albumJson.has("type")) {
            type = albumJson.getInt("type");
        }

        if (albumJson.has("firstPhoto")) {
            firstPhoto = new Picture(this, albumJson.getJSONObject("firstPhoto"));
        }

        if (albumJson.has("pictures")) {
            setPictures(albumJson);

            // When this branch clears pics, isLoaded reports false.
            if (pics != null && pics.size() == 0 && firstPhoto != null) {
                // Leave the pictures to be loaded on demand
                pics = null;
            }
        }

        // These four are read with optString, so absent keys do not throw, unlike the required
        // keys above.
        autoShareLink = albumJson.optString("autoShareLink");
        autoShareToken = albumJson.optString("autoShareToken");
        shortId = albumJson.optString("shortId");
        ownerName = albumJson.optString("ownerName");
        jsonSource = albumJson;
    }

    public Album(User user, JSONObject obj) throws IOException, JSONException {
        this(user, null, obj);
    }

    public JSONObject toJson() {
        return jsonSource;
    }

    public void fromJson(JSONObject jsonSource) throws JSONException {
        // todo populate fields; for now they are populated in constructor
    }

    @Override
    public PcType getPcType() {
        // Maps the type code: null gives UNKNOWN, 0 splits into mine or a friend's by owner, 101
        // and 102 give GROUP, 25 gives FAVORITES. getType may trigger a network fetch when the
        // type is still unknown.
        Integer albumType = getType();
        if (albumType == null) {
            return PcType.UNKNOWN;
        } else if (albumType == 0) {
            return isUsersAlbum() ? PcType.MY_ALBUM : PcType.FRIENDS_ALBUM;
        } else if (albumType == 101 || albumType == 102) {
            return PcType.GROUP;
        } else if (albumType == 25) {
            return PcType.FAVORITES;
        } else {
            return PcType.UNKNOWN;
        }
    }

    public CharSequence getOwnerName() {
        return Email.getFloweryName(ownerName);
    }

    private boolean isUsersAlbum() {
        // An album without a known owner counts as the user's own
        return ownerid != null ? ownerid.equals(user.getUserid()) : true;
    }

    /**
     * Builds one Picture bound to this album for each JSON object under "pictures", keeping the
     * order of the JSON.
     */
    private static List<Picture> processPictures(Album album, JSONObject albumJson)
            throws JSONException {
        List<Picture> ret = new ArrayList<Picture>();

        List<JSONObject> picturesJson = User.wrapObjectOrArray(albumJson, "pictures");
        for (JSONObject picture : picturesJson) {
            Picture albumPicture = new Picture(album, picture);
            ret.add(albumPicture);
        }

        return ret;
    }

    /**
     * Fetches the album detail synchronously before delegating, so I/O and JSON errors reach the
     * caller.
     */
    public Album(User user, String albumLink, Comparator<Timestamped> sortComparator)
            throws IOException, JSONException {
        this(user, albumLink, readAlbumDetail(user, albumLink).getJsonObject(), sortComparator);
    }

    /**
     * Creates an album with just id, name, type, size, dates and auto-share attributes
     */
    public static Album fromXml(User user, String xml) {
        // Pictures and the cover photo are left unset, so getPics loads them on first use;
        // albumLink stays null, so getAlbumLink builds the link from the id.
        Long id = Api.extractLong(xml, "id");

        Album album = new Album(user, id, Api.extractInteger(xml, "type"), Api.extract(xml, "name"));
        album.size = Api.extractInteger(xml, "size");
        album.setLastUpdatedDate(Api.extract(xml, "lastUpdatedDate"));
        album.setUserEditedDate(Api.extract(xml, "userEditedDate"));
        album.autoShareLink = Api.extract(xml, "autoShareLink");
        album.autoShareToken = Api.extract(xml, "autoShareToken");

        return album;
    }

    /**
     * A null argument keeps the previous value, so fromXml without the tag leaves the date null.
     */
    public void setLastUpdatedDate(String lastUpdatedDate) {
        if (lastUpdatedDate != null) {
            this.lastUpdatedDate = TimestampFactory.parse(lastUpdatedDate);
        }
    }

    public void setUserEditedDate(String userEditedDate) {
        if (userEditedDate != null) {
            this.userEditedDate = TimestampFactory.parse(userEditedDate);
        }
    }

    /**
     * Shared by the link constructor, getPics and getType; each call is a fresh network read.
     */
    private static ApiResponse readAlbumDetail(User user, String albumLink)
            throws IOException, JSONException {
        return user.getRaw(albumLink, "Album");
    }

    /**
     * Fetched once and cached until invalidate or setAnnotations replaces it. AlbumAnnotations
     * resolves each entry through getPicture, which reads pics directly, so pictures should be
     * loaded first.
     */
    public AlbumAnnotations getAnnotations() throws IOException, JSONException {
        if (albumAnnotations == null) {
            JSONObject annotations =
                    user.getService("album/" + id + "/annotations", "AlbumAnnotations")
                            .getJsonObject();
            setAnnotations(annotations);
        }

        return albumAnnotations;
    }

    public void setAnnotations(JSONObject annotations) throws JSONException {
        albumAnnotations = new AlbumAnnotations(this, annotations);
    }

    /**
     * Indexes into getPics, which loads pictures if needed; an out-of-range index throws from
     * List.get.
     */
    public PictureAnnotations getPictureAnnotations(int index)
            throws JSONException {
        Picture picture = getPics().get(index);
        return getPictureAnnotations(picture);
    }

    /**
     * Returns null until annotations have been fetched or set; this method never fetches them.
     */
    public PictureAnnotations getPictureAnnotations(Picture picture)
            throws JSONException {
        return albumAnnotations != null
                ? albumAnnotations.getPictureAnnotations(picture.getId())
                : null;
    }

    public EventsList getEvents() throws ApiException {
        return getUser().getEventStream().getValue().forAlbum(this);
    }

    public String getName() {
        return name;
    }

    public Integer getSize() {
        // When size is unknown, as after invalidate, the count of loaded pictures is used instead,
        // which may fetch them.
        return size != null ? size : getPics().size();
    }

    public User getUser() {
        return user;
    }

    public Long getId() {
        return id;
    }

    public Timestamp getMostRecentTimestamp() {
        // Prefers the user edit date and falls back to lastUpdatedDate; both may be null.
        return userEditedDate != null ? userEditedDate : lastUpdatedDate;
    }

    public Timestamp getUserEditedDate() {
        return userEditedDate;
    }

    public String getAutoShareLink() {
        return autoShareLink;
    }

    /**
     * On failure the error is printed and an empty list is returned without caching, so pics stays
     * null and the next call retries.
     */
    public List<Picture> getPics() {
        if (pics == null) {
            try {
                JSONObject albumJson = readAlbumDetail(user, getAlbumLink()).getJsonObject();
                setPictures(albumJson);
            } catch (Exception e) {
                e.printStackTrace();
                return Collections.emptyList();
            }
        }

        return pics;
    }

    /**
     * Replaces pics with a new list rather than merging, then sorts it when a comparator was
     * given.
     */
    public void setPictures(JSONObject albumJson) throws JSONException {
        pics = processPictures(this, albumJson);
        if (sortComparator != null) {
            Collections.sort(pics, sortComparator);
        }
    }

    /**
     * Relies on getPicture, which reads pics without loading; the result is false when no picture
     * has the id.
     */
    public boolean remove(Long id) {
        return pics.remove(getPicture(id));
    }

    /**
     * Example: size 5, pics null, a cover photo set, index 0 and useFirstPhoto true returns the
     * cover photo without fetching. Index 5 returns null, and -2 is clamped to 0. Any exception,
     * including one from getSize, is printed and null is returned.
     */
    public Picture getPictureAt(int index, boolean useFirstPhoto) {
        try {
            if (index >= getSize()) {
                return null;
            }

            if ((pics == null || pics.size() == 0) && index == 0 && useFirstPhoto) {
                return getFirstPhoto();
            }

            if (index < 0) {
                index = 0;
            }

            return getPics().get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike getPicture, this loads pictures first through getPics.
     */
    public Picture findById(Long id) {
        for (Picture picture : getPics()) {
            if (picture.getId().equals(id)) {
                return picture;
            }
        }

        return null;
    }

    /**
     * Returns null without fetching when there is neither a cover photo nor a loaded list.
     * Otherwise a missing cover photo, or one without detail, is replaced by the first loaded
     * picture; getPics may fetch here when pics is null.
     */
    public Picture getFirstPhoto() {
        if (firstPhoto != null || (pics != null && pics.size() != 0)) {
            if ((firstPhoto == null || !firstPhoto.hasDetail()) && !getPics().isEmpty()) {
                firstPhoto = getPics().get(0);
            }

            return firstPhoto;
        }

        return null;
    }

    public String getUploadLink() {
        return user.getApi().getRoot() + "/album/" + id + "/upload";
    }

    /**
     * Type, name, dates and links survive; only the server-derived contents are dropped so they
     * reload on demand.
     */
    public void invalidate() {
        size = null;
        pics = null;
        firstPhoto = null;
        albumAnnotations = null;
    }

    public String getAutoShareToken() {
        return autoShareToken;
    }

    /**
     * The token comes from getOrCreateShareToken; a null token becomes an ApiException instead of
     * a broken link.
     */
    public String getShareLink() throws ApiException {
        String shareToken = getOrCreateShareToken();
        if (shareToken == null) {
            throw new ApiException("no share token");
        }
        return user.getApi().getAtgHost() + LANDING_PAGE
                + "?token=" + shareToken;
    }

    /**
     * Returns 0 for the cover photo while pictures are unloaded, which avoids a fetch; otherwise
     * -1 when the picture is absent.
     */
    public int getIndexOf(Picture picture) {
        if (pics == null && picture == firstPhoto) {
            return 0;
        }

        return getPics().indexOf(picture);
    }

    /**
     * Reads pics directly; the old picture must be in the loaded list.
     */
    public void replacePicture(Picture oldPicture, Picture newPicture) {
        pics.set(getIndexOf(oldPicture), newPicture);
    }

    /**
     * Walks pics as it stands, without loading, and returns null when no id matches.
     */
    public Picture getPicture(Long id) {
        for (Picture pic : pics) {
            if (pic.getId().equals(id)) {
                return pic;
            }
        }

        return null;
    }

    @Override
    public String doCreateShare() throws IOException, JSONException {
        return user.share(this);
    }

    @Override
    public Permissions getPermissions() {
        return Permissions.newInstance(getUser(), getPcType());
    }

    @Override
    public Long getAlbumId() {
        return getId();
    }

    @Override
    public Album getAlbum() {
        return this;
    }

    /**
     * getAlbumLink and getType take part in the comparison, so getType may fetch. hashCode uses
     * only id, which stays consistent because equal albums have equal ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Album album = (Album) o;

        if (size != null ? !size.equals(album.size) : album.size != null) {
            return false;
        }
        if (albumAnnotations != null ? !albumAnnotations.equals(album.albumAnnotations)
                : album.albumAnnotations != null) {
            return false;
        }
        if (getAlbumLink() != null ? !getAlbumLink().equals(album.getAlbumLink())
                : album.getAlbumLink() != null) {
            return false;
        }
        if (firstPhoto != null ? !firstPhoto.equals(album.firstPhoto) : album.firstPhoto != null) {
            return false;
        }
        if (id != null ? !id.equals(album.id) : album.id != null) {
            return false;
        }
        if (pics != null ? !pics.equals(album.pics) : album.pics != null) {
            return false;
        }
        if (getType() != null ? !getType().equals(album.getType()) : album.getType() != null) {
            return false;
        }
        if (userEditedDate != null ? !userEditedDate.equals(album.userEditedDate)
                : album.userEditedDate != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Falls back to the API root plus "/album/" and the id when no link was supplied.
     */
    public String getAlbumLink() {
        return albumLink != null ? albumLink : user.getApi().getRoot() + "/album/" + id;
    }

    /**
     * When the type is unknown, fetches the detail and reruns processJson, which overwrites name,
     * size and dates, then resets the pictures. Errors are printed and null is returned, so the
     * next call tries again.
     */
    public Integer getType() {
        if (type == null) {
            JSONObject albumJson = null;
            try {
                albumJson = readAlbumDetail(user, getAlbumLink()).getJsonObject();
                processJson(albumJson);
                setPictures(albumJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Posts the photo ids in the given order, each as a separate "photoId" field after two flags;
     * a null list sends only the flags. IOException and JSONException are printed, not rethrown.
     */
    public void arrange(List<Long> pictures) {
        sizeString = null;
        List<Pair> fields = new ArrayList<Pair>();
        fields.add(new Pair("isUpload", "true"));
        fields.add(new Pair("isDelta", "true"));

        if (pictures != null) {
            for (Long id : pictures) {
                fields.add(new Pair("photoId", id));
            }
        }

        Pair[] objects = fields.toArray(new Pair[]{});
        try {
            user.postXml("album/" + id + "/arrange?action=PUT", "AlbumPhotos", objects);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Computed once from getSize, which may fetch pictures, and reused until arrange clears it.
     */
    public String getSizeString() {
        if (sizeString == null) {
            sizeString = AlbumAdapterView.pluralize("photo", getSize());
        }
        return sizeString;
    }

    @Override
    public String toString() {
        return id + ", " + name + " (" + size + ")";
    }

    public boolean isLoaded() {
        return pics != null;
    }
}
