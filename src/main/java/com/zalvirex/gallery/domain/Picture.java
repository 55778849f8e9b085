/*
 * Models one photo of an album, built from a server JSON record, from a bare id, or from the
 * response to a one-click edit. Image URLs are read from the record or derived from partition and
 * id, and the small URL is filled in lazily. Likes and comments are fetched on first use through
 * the album's User and then cached. like, unlike and comment send their request first and then
 * update those caches, while rotation and deletion go to the server and then replace or remove
 * this picture in its album. Only the id crosses a Parcel.
 */
package com.zalvirex.gallery.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import com.zalvirex.gallery.domain.permissions.Permissions;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Idable, PhotoIdable, Owned, Timestamped, ApiServiceAware, Parcelable {
    /**
     * This is both the size requested for thumbnails and the segment getPhotoUriAnyJpeg looks for
     * in a thumb URL and swaps out.
     */
    public static final String THUMB_SIZE = "SM";
    private final Album album;
    private final Long id;
    private final String photoUriThumbJpeg;
    private final String photoUriMediumJpeg;
    private final int width;
    private final int height;
    private final Timestamp uploadedDate;
    private final String caption;
    /**
     * Not final: getPhotoUriSmallJpeg fills it in on first use when it is empty.
     */
    private String photoUriSmallJpeg;
    private int numOfComments;
    private int numOfAnnotations;
    private boolean favorite;
    /**
     * May be null; where it is set, derived image URLs use it in partition:id form.
     */
    private Integer partitionId;

    /**
     * Caches the share result; getOrCreateShareToken sets it only after a successful share.
     */
    private User.PictureShareResult pictureShareResult;

    private String uploaderAvatarLink;
    private String uploaderFirstName;
    private Long uploaderId;

    /**
     * Only id is required and throws when absent. optString and optInt fall back to "" and 0, so
     * absent URLs read as empty strings rather than null, and absent counts read as 0.
     */
    public Picture(Album album, JSONObject picture) throws JSONException {
        this.album = album;
        id = picture.getLong("id");
        photoUriSmallJpeg = picture.optString("photoUriSmallJpeg");
        photoUriMediumJpeg = picture.optString("photoUriMediumJpeg");
        photoUriThumbJpeg = picture.optString("photoUriThumbJpeg");
        width = picture.optInt("width");
        height = picture.optInt("height");
        numOfComments = picture.optInt("numOfComments");
        numOfAnnotations = picture.optInt("numOfAnnotations");
        // The server sends favorite as a number, so any non-zero value counts as true and a
        // missing key counts as false.
        favorite = picture.optInt("favorite") != 0;
        uploadedDate = TimestampFactory.parse(picture.optString("uploadedDate"));
        caption = picture.optString("caption");
        partitionId = Eva.optInteger(picture,"partitionId");
        // The uploader fields are set only when an UploadedBy block is present and stay null
        // otherwise.
        if(picture.has("UploadedBy")) {
            JSONObject uploadedBy = picture.getJSONObject("UploadedBy");
            // getUser goes through the album, so the album passed in must be non-null here; the
            // avatar link is made absolute by the user's API.
            uploaderAvatarLink = getUser().getApi().convertRelativeLink(uploadedBy.getString("memberAvatarLink"));

            uploaderFirstName = uploadedBy.getString("firstName");
            uploaderId = uploadedBy.getLong("uploaderId");
        }
    }

    /**
     * Builds an id-only placeholder in which URLs, size, date and caption stay null or 0. The URL
     * getters then build URLs from partition and id, and partition is also unset here.
     */
    public Picture(Album album, Long id) {
        this.album = album;
        this.id = id;
        photoUriThumbJpeg = null;
        photoUriMediumJpeg = null;
        width = 0;
        height = 0;
        uploadedDate = null;
        caption = null;
    }

    /**
     * Builds the picture a one-click edit produced. Its id comes from the edit response, and the
     * three URLs are rewritten by substituteNewIdInPhotoUrl. Date and caption are copied from the
     * original. Width and height are passed in because a rotation swaps them. Counts, favorite,
     * partition and uploader fields are not copied.
     */
    public Picture(Picture original, OneClickEdit oneClickEdit, int width, int height) {
        this.album = original.getAlbum();
        this.id = oneClickEdit.getId();
        photoUriSmallJpeg = substituteNewIdInPhotoUrl(original, oneClickEdit, original.getPhotoUriSmallJpeg());
        photoUriMediumJpeg = substituteNewIdInPhotoUrl(original, oneClickEdit, original.getPhotoUriMediumJpeg());
        photoUriThumbJpeg = substituteNewIdInPhotoUrl(original, oneClickEdit, original.getPhotoUriThumbJpeg());
        uploadedDate = original.uploadedDate;
        caption = original.caption;
        this.width = width;
        this.height = height;

    }

    // Rebuilds the URL, replacing the path segment that holds the original id with the edited photo's partition:id
    private String substituteNewIdInPhotoUrl(Picture original, OneClickEdit oneClickEdit, String photoUri) {
        // Take original id 42 and URL .../doc/7:42/jpeg/SM, with an edit response of partition 7
        // and photoId 99: the result is .../doc/7:99/jpeg/SM. Empty pieces from "//" are rejoined
        // with '/', so the scheme separator survives. photoUri must be non-null.
        String[] parts = photoUri.split("/");
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (!first) {
                buf.append('/');
            }
            first = false;
            String idString = String.valueOf(original.getId());
            if (part.contains(idString)) {
                // The whole segment is replaced by partition:id from the edit response, so
                // anything else that segment held is dropped.
                oneClickEdit.getUrlPart(buf);
            } else {
                buf.append(part);
            }
        }
        return buf.toString();
    }

    @Override
    public ApiResponse getService(ApiService apiService) throws IOException, JSONException {
        return album.getService(apiService);
    }

    public String getSomeKindOfNotTooSmallJpeg() {
        // A small URL absent from JSON is "" rather than null, so this falls back to the thumb
        // only when the field is null, as in the id-only constructor.
        return photoUriSmallJpeg != null ? photoUriSmallJpeg : photoUriThumbJpeg;
    }

    public String getThumbJpeg() {
        return getPhotoUriAnyJpeg(THUMB_SIZE);
    }

    public String getPhotoAltUriThumbJpeg() {

        // Builds a site-relative thumb URL through Boot; partitionId is dereferenced, so this
        // needs a picture whose partition is known.
        return Boot.getInstance().buildUrl("/imaging-site/services/doc/"+id.toString()+"/jpeg/" + THUMB_SIZE + "/.jpg?p=" + partitionId.toString());
    }

    public int getIndexInAlbum() {
        return album.getIndexOf(this);
    }

    public Picture getSibling(int index) {
        // index is an absolute position in the album, not an offset from this picture.
        return album.getPictureAt(index, true);
    }

    public boolean hasDetail() {
        // Goes through the lazy getter, so a picture with both partition and id reports detail
        // even when its JSON held no small URL, because getPhotoUriAnyJpeg returns a non-empty
        // string.
        return getPhotoUriSmallJpeg() != null && getPhotoUriSmallJpeg().length() > 0;
    }


    public String getPhotoUriSmallJpeg() {
        // When the small URL is empty and partition and id are known, an ALB-size URL is derived
        // and stored in the field. A non-empty medium URL is still returned for this call. Later
        // calls find the stored ALB URL and return that instead.
        if (photoUriSmallJpeg == null || photoUriSmallJpeg.length() < 1)
        {
            if (partitionId != null && id != null) {
                photoUriSmallJpeg = getPhotoUriAnyJpeg("ALB");
            }
            if (photoUriMediumJpeg != null && photoUriMediumJpeg.length() > 0)
                return photoUriMediumJpeg;
        }
        return photoUriSmallJpeg;
    }

    public String getPhotoUriAnyJpeg(String size) {
        // Prefers rewriting the thumb URL's size segment, so .../jpeg/SM with size ALB becomes
        // .../jpeg/ALB. Otherwise it builds a fixed-host URL from partition:id, and an unknown
        // partition yields ":42/jpeg/ALB" for id 42.
        return photoUriThumbJpeg != null && photoUriThumbJpeg.length() > 0 && photoUriThumbJpeg.contains("/jpeg/SM") ? photoUriThumbJpeg.replace("/jpeg/SM", "/jpeg/" + size) :
                "http://images.example/imaging-site/services/doc/" + (partitionId != null ? partitionId : "") + ":" + id + "/jpeg/" + size;
    }

    @Override
    public Long getId() {
        return id;
    }

    public Timestamp getUploadedDate() {
        return uploadedDate;
    }

    public String getUploaderAvatarLink() {
        return uploaderAvatarLink;
    }

    public String getUploaderFirstName() {
        return uploaderFirstName;
    }

    public Long getUploaderId() {
        return uploaderId;
    }

    /**
     * Posts a LIKE annotation for the current user, then appends the server's answer to the list
     * from getAnnotations, which may fetch it first. Any failure is reported to Boot and gives
     * null.
     */
    public Annotation like() {
        Annotation annotation = null;
        try {
            annotation = new Annotation(this, album.getUser().post(
                    "picture/" + id +
                            "/annotation/LIKE", "Annotation",
                    Pair.create("annotatorId", getUser().getUserid())).getJsonObject());
            getAnnotations().getAnnotations().add(annotation);
        } catch (Exception e) {
            Boot.getInstance().error(e);
            annotation = null;
        }
        return annotation;
    }

    /**
     * Finds the first LIKE by the current user and deletes it on the server, then drops it from
     * the local list and returns it. It returns null when there is none or when any step throws.
     */
    public Annotation unlike() {
        try {
            PictureAnnotations pictureAnnotations = getPictureAnnotations();
            for (Annotation a : pictureAnnotations.findUsersAnnotations()) {
                if (a.isLike()) {
                    album.getUser().deleteService("annotation/" + a.getId());

                    pictureAnnotations.delete(a);
                    return a;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Album getAlbum() {
        return album;
    }

    /**
     * Creates the share only once. A failed attempt leaves the cache null and returns null, so the
     * next call tries again.
     */
    public User.PictureShareResult getOrCreateShareToken() {
        if (pictureShareResult == null) {
            try {
                pictureShareResult = doCreateShare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pictureShareResult;
    }

    public User.PictureShareResult doCreateShare() throws IOException, JSONException {
        return this.getUser().share(this);
    }

    /**
     * The album's annotation set wins when it has one; otherwise this picture's own lazily fetched
     * set is used.
     */
    public PictureAnnotations getPictureAnnotations() throws JSONException, IOException {
        PictureAnnotations ret = album.getPictureAnnotations(this);
        if (ret != null) return ret;
        return getAnnotations();
    }

    /**
     * Fetches once and caches. On failure the field stays null and null is returned, so the next
     * call sends the request again.
     */
    public PictureAnnotations getAnnotations() {
        if (pictureAnnotations == null) {
            try {
                JSONObject o = getUser().getService("picture/" + id + "/annotations", "Annotations").getJsonObject();
                Log.d("annot",o.toString());
                pictureAnnotations = new PictureAnnotations(this, o);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pictureAnnotations;
    }

    public Annotation isLiked() {
        try {
            // Returns the current user's LIKE annotation, or null when the user has not liked this
            // picture or the annotations cannot be loaded; flipLiked treats a non-null result as
            // liked.
            return getPictureAnnotations() != null ? getPictureAnnotations().isLiked() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads through the Property cache; an ApiException gives null instead of propagating.
     */
    public PictureComments getComments() {
        PictureComments ret = null;
        try {
            ret = getPictureComments().getValue();
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private PictureAnnotations pictureAnnotations;
    /**
     * Created on first access by getPictureComments and bound to the pictureComments service for
     * this id.
     */
    private Property<Picture, PictureComments> pictureComments;

    public void clearPictureComments() {
        getPictureComments().invalidate();
    }

    /**
     * Comments come first, in the order PictureComments sorts them, followed by annotations in
     * their list order.
     */
    public List<PictureInteraction> getInteractions() {
        List<PictureInteraction> pictureInteractions = new ArrayList<PictureInteraction>();
        // a source that failed to load (null) is skipped; each is fetched once
        PictureComments comments = getComments();
        if (comments != null) {
            for (Comment comment : comments.getComments()) {
                pictureInteractions.add(comment);
            }
        }
        PictureAnnotations annotations = getAnnotations();
        if (annotations != null) {
            for (Annotation annotation : annotations.getAnnotations()) {
                pictureInteractions.add(annotation);
            }
        }
        return pictureInteractions;
    }

    public int getInteractionCount() {
        // Each count may load its collection, and a collection that fails to load counts as 0.
        return getCommentCount() + getAnnotationCount();
    }

    private int getAnnotationCount() {
        return getAnnotations() != null ? getAnnotations().getCount() : 0;
    }

    private int getCommentCount() {
        return getComments() != null ? getComments().getCount() : 0;
    }

    /**
     * Posts the comment as XML. The local Comment is built from the text, not from a server
     * response. It is added to the cached list only when the comments Property reports isPresent.
     * Any failure returns null.
     */
    public Comment comment(String text) {
        Comment comment;
        Pair[] fields = new Pair[]{
                new Pair<>("id", 0),
                new Pair<>("photoId", id),
                new Pair<>("authorId", getUser().getUserid()),
                new Pair<>("visibility", "public"),
                new Pair<>("text", text)
        };
        try {
            getUser().postXml("picture/" + id + "/comment", "Comment", fields);
            comment = new Comment(this, null, getUser(), text);
            if (getPictureComments().isPresent()) {
                getComments().add(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            comment = null;
        }

        return comment;
    }

    public Property<Picture, PictureComments> getPictureComments() {
        if (pictureComments == null) {
            pictureComments = new Property<Picture, PictureComments>(this,
                    ApiService.pictureComments(id));
        }
        return pictureComments;
    }

    public static final Comparator<Picture> UPLOADER_COMPARATOR = new UploaderComparator();

    public static class UploaderComparator implements Comparator<Picture> {
        @Override
        public int compare(Picture lhs, Picture rhs) {
            // Sorts by uploader first name, which is set only from an UploadedBy block, so every
            // compared picture needs one.
            return lhs.getUploaderFirstName().compareTo(rhs.getUploaderFirstName());
        }
    }

    public static final Comparator<Picture> COMMENTS_COMPARATOR = new CommentsComparator();

    public static class CommentsComparator implements Comparator<Picture> {
        @Override
        public int compare(Picture lhs, Picture rhs) {
            // The operands are swapped so higher comment counts sort first, putting 5 before 2;
            // each comparison may load comments.
            return new Integer(rhs.getCommentCount()).compareTo(lhs.getCommentCount());
        }
    }

    public Picture rotateClockwise() {
        return rotate90(true);
    }

    public Picture rotateAntiClockwise() {
        return rotate90(false);
    }

    /**
     * The server performs the rotation, by 90 degrees for clockwise and 270 for anticlockwise, and
     * its response describes the new photo. Width and height are passed swapped, so an 800x600
     * picture becomes 600x800. On success the album's entry is replaced by the new picture; on
     * failure the error goes to Boot and null is returned.
     */
    public Picture rotate90(boolean clockwise) {
        try {
            Album album = getAlbum();
            int degrees = clockwise ? 90 : 270;
            OneClickEdit oneClickEdit =
                    new OneClickEdit(album.getUser().post("album/" + album.getId() +
                            "/picture/" + getId() + "/edit/rotate/" + degrees, "OneClickEdit").getJsonObject());
            return replace(oneClickEdit, height, width);
        } catch (Exception e) {
            Boot.getInstance().error(e);
        }
        return null;
    }

    private Picture replace(Picture newPicture) throws JSONException {
        getAlbum().replacePicture(this, newPicture);
        return newPicture;
    }

    private Picture replace(OneClickEdit oneClickEdit, int width, int height) throws JSONException {
        Picture newPicture = new Picture(this, oneClickEdit, width, height);
        getAlbum().replacePicture(this, newPicture);
        return newPicture;
    }


    public String getPhotoUriMediumJpeg() {
        return photoUriMediumJpeg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, and writeLong unboxes it, so the id must be non-null.
        dest.writeLong(getId());
    }


    public enum Size {
        THUMB, SMALL, MEDIUM, FULL
    }

    /**
     * Reads fields from the edit response on each call; optLong and optInt give 0 for missing
     * keys.
     */
    static class OneClickEdit {
        private final JSONObject json;

        public OneClickEdit(JSONObject json) {
            this.json = json;
        }

        public Long getId() {
            return json.optLong("photoId");
        }

        public Integer getPartitonId() {
            return json.optInt("partitionId");
        }

        public StringBuilder getUrlPart(StringBuilder buf) {
            // Appends partition:id, the same form getPhotoUriAnyJpeg builds.
            return buf.append(getPartitonId()).append(':').append(getId());
        }
    }

    @Override
    public Long getPhotoId() {
        return getId();
    }


    @Override
    public Timestamp getMostRecentTimestamp() {
        return uploadedDate;
    }

    @Override
    public User getUser() {
        return album.getUser();
    }

    /**
     * If already liked, removes the like and returns a flip to un-liked. Otherwise likes and
     * returns a flip to liked, or null when the like fails.
     */
    public Annotation.Flip flipLiked(Annotation liked) {
        if (liked != null) {
            unlike();
            return liked.newFlip(false);
        }
        Annotation like = like();
        return like != null ? like.newFlip(true) : null;
    }

    public Annotation.Flip flipLiked() {
        // Looks up the current like first, which may load annotations, and then toggles it.
        return flipLiked(isLiked());
    }

    public Permissions getPermissions() {
        // Permissions depend on the current user and on the album's kind.
        return Permissions.newInstance(getUser(), getAlbum().getPcType());
    }

    public void delete() throws IOException, JSONException {
        // Deletes on the server first; the id is removed from the album only if that call returns
        // without throwing.
        getUser().deleteService("microsite/album/" + album.getId() + "/picture/" + getId());
        album.remove(id);

    }

    public String getCaption() {
        return caption;
    }

    public String getPhotoUriThumbJpeg() {
        return photoUriThumbJpeg;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Picture picture = (Picture) o;

        // Compares favorite, counts, caption, id, the cached annotations, the comments Property
        // and the upload date, while hashCode uses the id only. Equal pictures therefore share an
        // id, which keeps the hash contract. getPictureComments creates the Property on both sides
        // when it is missing.
        if (favorite != picture.favorite)
            return false;
        if (numOfAnnotations != picture.numOfAnnotations)
            return false;
        if (numOfComments != picture.numOfComments)
            return false;
        if (caption != null ? !caption.equals(picture.caption) : picture.caption != null)
            return false;
        if (id != null ? !id.equals(picture.id) : picture.id != null)
            return false;
        if (pictureAnnotations != null ? !pictureAnnotations.equals(picture.pictureAnnotations) : picture.pictureAnnotations != null)
            return false;
        if (getPictureComments() != null ? !getPictureComments().equals(picture.getPictureComments()) : picture.getPictureComments() != null)
            return false;
        if (uploadedDate != null ? !uploadedDate.equals(picture.uploadedDate) : picture.uploadedDate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Picture{" +
                "id=" + id +
                '}';
    }
}
