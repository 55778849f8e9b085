/*
 * Lets an object run an ApiService call and return its ApiResponse.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;

public interface ApiServiceAware {

    ApiResponse getService(ApiService service) throws IOException, JSONException;

}
