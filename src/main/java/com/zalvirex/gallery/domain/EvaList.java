/*
 * Builds a list of group albums from JSON entries under the "EventAlbum" name, turning each entry
 * into an Eva tied to the list's user.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of {@link Eva}
 */
public class EvaList extends PcList<Eva> {
    public EvaList(User user) {
        super(user);
    }

    public EvaList(User user, JSONObject eventAlbumsJson) throws JSONException, IOException {
        super(user, eventAlbumsJson);
    }

    @Override
    protected Eva elementFromJson(JSONObject obj) throws JSONException {
        return new Eva(user, obj);
    }
    @Override
    protected String getJsonName() {
        return "EventAlbum";
    }

}
