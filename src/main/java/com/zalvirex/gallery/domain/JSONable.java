/*
 * Objects that can be filled from a JSONObject and can return one.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONable {
  public JSONObject toJson();
  public void fromJson(JSONObject json) throws JSONException, IOException;
}
