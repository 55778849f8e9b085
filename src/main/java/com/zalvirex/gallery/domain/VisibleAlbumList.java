/*
 * Specializes PcList for albums: each JSON object becomes an Album tied to the list's user, and
 * the list's JSON name is VisibleAlbum.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VisibleAlbumList extends PcList<Album> {

	public VisibleAlbumList(User user) {
		super(user);
	}

	public VisibleAlbumList(User user, JSONObject jo) throws JSONException, IOException {
		super(user, jo);
	}

	@Override
	protected Album elementFromJson(JSONObject albumAsJson) throws JSONException, IOException {
		return new Album(user, albumAsJson);
	}

	@Override
	protected String getJsonName() {
		return "VisibleAlbum";
	}
}
