/*
 * Lists albums by parsing each JSON element under the "Album" name into an Album bound to the
 * list's user.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumList extends PcList<Album> {

	public AlbumList(User user) {
		super(user);
	}

	public AlbumList(User user, JSONObject jsonSource) throws JSONException, IOException {
		super(user, jsonSource);
	}

	/**
	 * Each element goes through the album constructor that takes no link, so each album's link is
	 * derived from its id.
	 */
	@Override
	protected Album elementFromJson(JSONObject obj) throws JSONException, IOException {
		return new Album(user, obj);
	}

	@Override
	protected String getJsonName() {
		return "Album";
	}
}
