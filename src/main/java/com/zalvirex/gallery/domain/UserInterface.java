/*
 * Declares fetching a user's EvaList, which can fail with I/O, JSON or API errors.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;

public interface UserInterface {

	public EvaList getEvas() throws IOException, JSONException, ApiException;
}
