/*
 * Base for a user's picture collections. It creates a share token through the subclass's
 * doCreateShare on first need and caches it, builds share links from that token, forwards service
 * calls to the user, and parcels only the id.
 */
package com.zalvirex.gallery.domain;

import android.os.Parcel;

import com.zalvirex.gallery.ui.Pc;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public abstract class PcBase implements Pc, ApiServiceAware {

  protected final User user;
  protected String shareToken;

  public PcBase(User user) {
    this.user = user;
  }

  /**
   * Any failure while creating the token is wrapped in ApiException; once the token is cached,
   * getOrCreateShareToken returns that same token.
   */
  protected String makeShareLink() throws ApiException {
    try {
      if (shareToken == null) shareToken = doCreateShare();
      return user.getApi().getAtgHost() + "/gallery/sharing/shareRedirectSwitchBoard.jsp?token=" + getOrCreateShareToken();
    } catch (Exception e) {
      throw new ApiException(e);
    }
  }

  public User getUser() {
    return user;
  }

  public boolean isGroup() {
    return false;
  }

  public ApiResponse getService(ApiService apiService) throws IOException, JSONException {
    return user.getService(apiService);
  }

  /**
   * Errors are printed and swallowed, so the result is null when creation fails, and the next call
   * tries again.
   */
  @Override
  public String getOrCreateShareToken() {
    if (shareToken == null) {
      try {
        shareToken = doCreateShare();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return shareToken;
  }

  protected abstract String doCreateShare() throws IOException, JSONException, ApiException;

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(getId());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Calls getPics only for its effect and discards the list.
   */
  public void ensureLoaded() {
    getPics();
  }

  @Override
  public abstract List<Picture> getPics();

}
