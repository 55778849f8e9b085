/*
 * Holds one picture's annotations in memory, either empty or built from server JSON whose
 * annotations entry may be one object or an array. It finds the annotations made by the current
 * user, reached through picture.getUser(), and the like among them. It can also add a local like
 * or remove an annotation. Picture keeps this object as its annotation cache and changes it after
 * its own server calls.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureAnnotations {
    private final Picture picture;

    private final List<Annotation> annotations = new ArrayList<Annotation>();

    /**
     * Annotation type that the local like passes to the Annotation constructor.
     */
    public static final CharSequence LIKE = "LIKE";

    public PictureAnnotations(Picture picture) {
        this.picture = picture;
    }

    public PictureAnnotations(Picture picture, JSONObject pictureAnnotation) throws JSONException {
        this.picture = picture;
        List<JSONObject> jsonAnnots = User.wrapObjectOrArray(pictureAnnotation, "annotations");

        for (JSONObject jsonAnnot : jsonAnnots) {
            add(new Annotation(picture, jsonAnnot));
        }

    }

    public Long getPictureId() {
        return picture.getId();
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public int getCount() {
        return getAnnotations().size();
    }


    /**
     * Records a like locally only, with an id supplied by the caller; no request is sent.
     */
    public void like(Long id) {
        Annotation annotation = new Annotation(getPicture(), id, getUserid(), getUser().getFirstName(), LIKE);
        add(annotation);
    }

    private void add(Annotation annotation) {
        annotations.add(annotation);
    }

    private Long getUserid() {
        return getUser().getUserid();
    }

    private User getUser() {
        return picture.getUser();
    }

    private Picture getPicture() {
        return picture;
    }

    public Annotation isLiked() {
        for (Annotation a : findUsersAnnotations()) {
            if (a.isLike()) return a;
        }
        return null;
    }

    public List<Annotation> findUsersAnnotations() {
        List<Annotation> ret = new ArrayList<Annotation>();
        // The current user's id is read once. Annotations whose annotatorId equals it are returned
        // in list order, and each annotation needs a non-null annotator id.
        Long id = getUserid();
        for (Annotation a : annotations) {
            if (a.getAnnotatorId().equals(id)) ret.add(a);
        }
        return ret;
    }

    public void delete(Annotation a) {
        // Removes by equals, and only the first match.
        annotations.remove(a);
    }


    public void like() throws IOException, JSONException, ApiException {
        // Only sends the request and leaves the list unchanged, whereas like(Long) only changes
        // the list.
        getUser().post("picture/" + picture.getId() + "/annotation/like", null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PictureAnnotations that = (PictureAnnotations) o;

        // Equality depends on the annotation lists alone, not on which picture they belong to.
        if (annotations != null ? !annotations.equals(that.annotations) : that.annotations != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return annotations != null ? annotations.hashCode() : 0;
    }
}
