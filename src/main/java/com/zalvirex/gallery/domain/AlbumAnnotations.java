/*
 * Holds the per-picture annotations of one album, indexed by picture id, parsed from the album's
 * annotations JSON. Lookups fall back to an empty PictureAnnotations for pictures without entries,
 * and like posts a like to the server and records the returned annotation id locally.
 */
package com.zalvirex.gallery.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumAnnotations {
    private final Album album;
    /**
     * Keyed by picture id; filled by the constructor and by like.
     */
    private final Map<Long, PictureAnnotations> annotationsMap = new HashMap<Long, PictureAnnotations>();

    /**
     * Each entry's picture is found through album.getPicture, so the album's pictures must already
     * be loaded for the entry to bind to a Picture.
     */
    public AlbumAnnotations(Album album, JSONObject json) throws JSONException {
        this.album = album;

        List<JSONObject> pictureAnnotations = User.wrapObjectOrArray(json, "pictureAnnotations");

        for (JSONObject pictureAnnotation : pictureAnnotations) {
            PictureAnnotations annotations =
                    new PictureAnnotations(
                            album.getPicture(pictureAnnotation.getLong("id")), pictureAnnotation);
            putAnnotations(annotations);

        }
    }

    private void putAnnotations(PictureAnnotations annotations) {
        annotationsMap.put(annotations.getPictureId(), annotations);
    }

    /**
     * A missing entry yields a new empty PictureAnnotations that is not stored, so separate calls
     * return separate objects.
     */
    public PictureAnnotations getPictureAnnotations(Long pictureId) throws JSONException {
        PictureAnnotations annotations = annotationsMap.get(pictureId);
        return annotations != null ? annotations : new PictureAnnotations(album.getPicture(pictureId));
    }

    public Album getAlbum() {
        return album;
    }

	/**
	 * Creates and stores an empty entry first if the picture has none, then posts the like and
	 * records the id that the server returns under "Annotation".
	 */
	public void like(Long pictureId)
		throws JSONException, ApiException
	{
		PictureAnnotations annotations = annotationsMap.get(pictureId);

		if (annotations == null) {
			annotations = new PictureAnnotations(album.getPicture(pictureId));
			putAnnotations(annotations);
		}

		ApiResponse response =
			album.getUser().post("picture/" + pictureId + "/annotation/like", null);
		long idOfLike = response.getJsonObjectNoThrow().getJSONObject("Annotation").getLong("id");
		annotations.like(idOfLike);
	}

	/**
	 * Only the annotation map is compared; the owning album is left out.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AlbumAnnotations that = (AlbumAnnotations) o;

		if (annotationsMap != null
			? !annotationsMap.equals(that.annotationsMap)
			: that.annotationsMap != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return annotationsMap != null ? annotationsMap.hashCode() : 0;
	}
}
