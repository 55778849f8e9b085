/*
 * Holds one picture comment: its text and whether it is public, on top of the picture, id, author
 * and timestamp data kept by PictureInteraction. Instances come from a JSON object, from explicit
 * field values, or from a User, and toString returns just the text.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment is an {@link PictureInteraction} which is public or private, and has a text.
 */
public class Comment extends PictureInteraction  {
	private final boolean isPublic;
	private final String text;

	public Comment(Picture pic, JSONObject json) throws JSONException {
		this(pic, json.getLong("id"), json.getLong("authorId"),
			json.getString("visibility"), json.getString("author"),
			json.getString("text"), json.getString("lastUpdated")
		);
	}

	public Comment(Picture pic, Long id, Long authorId, String visibility, String author, String text, String lastUpdated) {
		super(pic, id, authorId, author, lastUpdated);
		// Visibility is matched case-insensitively against "public", so "PUBLIC" gives a public
		// comment while any other value, null included, gives a private one.
		this.isPublic = "public".equalsIgnoreCase(visibility);
		this.text = text;
	}
	public Comment(Picture pic, Long id, Long authorId, String visibility, String author, String text) {
		super(pic, authorId, id, author);
		this.isPublic = "public".equalsIgnoreCase(visibility);
		this.text = text;
	}

	/**
	 * Comments built from a User are always public and record the user's first name as the author
	 * name.
	 */
	public Comment(Picture pic, Long id, User author, String text) {
		super(pic, author.getUserid(), id, author.getFirstName());
		this.isPublic = true;
		this.text = text;
	}

	@Override
	public Long getAnnotatorId() {
		return annotatorId;
	}

	public boolean isPublic() {
		return isPublic;
	}

	@Override
	public String toString() {
		return text;
	}

	public String getText() {
		return text;
	}

	public void delete() throws IOException, JSONException {
	}

}
