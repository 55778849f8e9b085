/*
 * A write request whose URL comes from the service alone and whose body is its name-value pairs
 * joined into one string.
 */
package com.zalvirex.gallery.domain;

import android.util.Pair;

public class FormEncodedWriteRequest extends WriteRequest {

  public FormEncodedWriteRequest(ApiInterface api, String service, Pair... fields) {
    super(api, service, null, null, fields);
  }

  protected String buildUrl() {
    return api.buildUrl(service, null, null, false);
  }

  protected StringBuilder buildBody() { return toFormEncoded(fields); }

  /**
   * The first pair gets a '?' prefix and each later pair ':', so (a,1),(b,2) gives ?a=1:b=2;
   * values are appended as given.
   */
  public static StringBuilder toFormEncoded(Pair... fields) {
    StringBuilder sb = new StringBuilder();
    boolean firstPass = true;
    for (Pair field : fields) {
      sb.append(firstPass ?  '?' : ':');
      sb.append(field.first).append('=').append(field.second);
      firstPass = false;
    }
    return sb;
  }
}
