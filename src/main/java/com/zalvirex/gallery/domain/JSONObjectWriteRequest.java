/*
 * A write request whose body is the given JSON object's text, sent to a service for an email and
 * element.
 */
package com.zalvirex.gallery.domain;

import org.json.JSONObject;

public class JSONObjectWriteRequest extends WriteRequest {

  private final JSONObject json;

  public JSONObjectWriteRequest(Api api, String service, String email, String element, JSONObject json) {
    super(api, service, email, element, null);
    this.json = json;
  }

  protected StringBuilder buildBody() {
    return new StringBuilder(json.toString());
  }
}
