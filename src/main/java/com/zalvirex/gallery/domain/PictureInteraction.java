/*
 * Holds one user's interaction with a Picture: the picture, the id of the interaction, the id and
 * name of its author, and a time. The time is either the current moment from TimestampFactory.now
 * or parsed from a server string, and getMostRecentTimestamp exposes it so interactions can be
 * compared as Timestamped values.
 */
package com.zalvirex.gallery.domain;

import android.util.Log;

import java.sql.Timestamp;

public class PictureInteraction implements Timestamped {
	protected static final String TAG = "PictureInteraction";

	protected final Picture picture;
	protected final Long annotatorId; // the id of the user who comments
	protected final Long id; // id of the annotation
	protected final Timestamp timestamp;
	protected final CharSequence author;

	/**
	 * Construct locally, stamped with the current time.
	 */
	public PictureInteraction(Picture picture, Long annotatorId, Long annotationId, CharSequence author) {
		// The local constructor takes the author id before the interaction id, while the server
		// constructor takes them the other way round, so check argument order when calling either.
		this.picture = picture;
		this.annotatorId = annotatorId;
		this.id = annotationId;
		// now() shifts the clock by the gap between the device zone and America/Los_Angeles, so
		// this is not raw System time.
		this.timestamp = TimestampFactory.now();
		this.author = author;
		Log.d(TAG, this.timestamp.toString());
	}

	/**
	 * Construct from server data, parsing the given timestamp string.
	 */
	public PictureInteraction(Picture picture, Long annotationId, Long annotatorId, String author, String timestamp) {
		this.picture = picture;
		this.id = annotationId;
		this.annotatorId = annotatorId;
		// parse returns null for null, empty, one-character or unparseable strings, so timestamp
		// may be null here.
		this.timestamp = TimestampFactory.parse(timestamp);
		this.author = author;
		Log.d(TAG, String.valueOf(this.timestamp));
	}

	public Long getAnnotatorId() {
		return annotatorId;
	}
	
	@Override
	public Timestamp getMostRecentTimestamp() {
		return timestamp;
	}

	public Picture getPicture() {
		return picture;
	}

	public CharSequence getAuthor() {
		return author;
	}

	public CharSequence getFloweryAuthor() {
		return Email.getFloweryName(author);
	}

	/**
	 * For annotator 42 this yields the API endpoint followed by "/user/42/avatar/jpeg"; with no
	 * annotator id there is no avatar URL.
	 */
	public String getAuthorAvatar() {
		return getAnnotatorId() != null ? Boot.getInstance().getApi().getEndpoint() + "/user/" + getAnnotatorId() + "/avatar/jpeg" : null;
	}

	public Long getId() {
		return id;
	}

	@Override
	public String toString() {
		return "PictureInteraction{" + "picture=" + picture + ", annotatorId=" + annotatorId + ", id=" + id
				+ ", timestamp=" + timestamp + ", author='" + author + '\'' + '}';
	}
}
