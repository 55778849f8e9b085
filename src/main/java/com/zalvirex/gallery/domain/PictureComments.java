/*
 * Keeps one picture's comments sorted by TimestampFactory.mostRecentComparator, loaded from a
 * Comment entry that may be one object or an array. Each add re-sorts the whole list, so the order
 * still holds after Picture.comment appends a comment locally.
 */
package com.zalvirex.gallery.domain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureComments implements Readyable {
    private final Picture picture;

    private final List<Comment> comments = new ArrayList<Comment>();

    public PictureComments(Picture picture, JSONObject commentsJson) throws JSONException {
        this.picture = picture;
        List<JSONObject> jsonComments = User.wrapObjectOrArray(commentsJson, "Comment");

        for (JSONObject jsonComment : jsonComments) {
            add(new Comment(picture, jsonComment));
        }
        sort();
    }

    private void sort() {
        Collections.sort(comments, TimestampFactory.mostRecentComparator);
    }

    public void add(Comment comment) {
        comments.add(comment);
        sort();
    }

    public int getCount() {
        return getComments().size();
    }

    public List<Comment> getComments() {
        return comments;
    }

    @Override
    public void ready() {
    }
}
