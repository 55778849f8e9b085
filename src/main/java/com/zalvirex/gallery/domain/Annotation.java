/*
 * Models a single annotation, such as a like, that a user placed on a picture, built from JSON
 * fields or passed values. Flip wraps a like state together with a reference back to its
 * annotation.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Annotation extends PictureInteraction {
	/**
	 * Inner class, so each Flip is tied to the Annotation that created it and returns it from
	 * getAnnotation.
	 */
	public class Flip {
		public boolean like;

		public Flip(boolean like) {
			this.like = like;
		}

		public Annotation getAnnotation() {
			return Annotation.this;
		}
	}

	private final CharSequence type;

	public Flip newFlip(boolean like) {
		return new Flip(like);
	}

	public Annotation(Picture picture, JSONObject jsonLike) throws JSONException {
		this(
			picture,
			jsonLike.getLong("id"),
			jsonLike.getLong("annotatorId"),
			jsonLike.getString("annotatorName"),
			jsonLike.getString("type"),
			jsonLike.getString("timestamp"));
	}

	public Annotation(
		Picture picture,
		Long id,
		Long annotatorId,
		String author,
		CharSequence type,
		String timestamp)
	{
		super(picture, id, annotatorId, author, timestamp);
		this.type = type;
	}

	public Annotation(
		Picture picture, Long id, Long annotatorId, CharSequence author, CharSequence type)
	{
		super(picture, annotatorId, id, author);
		this.type = type;

	}

	/**
	 * String.equals matches only when type is a String, so a different CharSequence holding the
	 * same characters is not a like.
	 */
	public boolean isLike() {
		return "LIKE".equals(type);
	}

	public Long getId() {
		return id;
	}

	/**
	 * Deletes by unliking the picture, not by this annotation's id.
	 */
	public void delete() throws IOException, JSONException {
		picture.unlike();
	}

	/**
	 * Equality uses picture, annotator, id and type; the author name and timestamp are ignored,
	 * matching hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		Annotation that = (Annotation) o;

		if (annotatorId != null
			? !annotatorId.equals(that.annotatorId)
			: that.annotatorId != null) {
			return false;
		}
		if (id != null ? !id.equals(that.id) : that.id != null) {
			return false;
		}
		if (picture != null ? !picture.equals(that.picture) : that.picture != null) {
			return false;
		}
		if (type != null ? !type.equals(that.type) : that.type != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = picture != null ? picture.hashCode() : 0;
		result = 31 * result + (annotatorId != null ? annotatorId.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (id != null ? id.hashCode() : 0);
		return result;
	}
}
