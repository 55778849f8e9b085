/*
 * Holds one group member's name, email, founder flag, upload count and avatar link, read from a
 * JSON object, with equality over those fields.
 */
package com.zalvirex.gallery.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember {

  private final Eva eva;
  private String firstName;
  private String email;
  private boolean founder;
  private int uploadCount;
  private String memberAvatarLink;

  /**
   * firstName, email, role and uploadCount are required and throw JSONException when missing; the
   * member is a founder when the role equals FOUNDER in any letter case. The avatar link is
   * optional: it stays null when absent and otherwise passes through convertRelativeLink.
   */
  public GroupMember(Eva eva, JSONObject json) throws JSONException {
    this.eva = eva;
    firstName = json.getString("firstName");
    email = json.getString("email");
    founder = json.getString("role").equalsIgnoreCase("FOUNDER");
    uploadCount = json.getInt("uploadCount");
    if (json.has("memberAvatarLink"))
      memberAvatarLink = eva.convertRelativeLink(json.getString("memberAvatarLink"));
  }

  public String getFirstName() {
    return firstName;
  }

  /**
   * Returns an empty string when the first name equals the email.
   */
  public String getFirstNameIfNotDefault() {
    return firstName.equals(email) ? "" : firstName;
  }

  public String getEmail() {
    return email;
  }

  public boolean isFounder() {
    return founder;
  }

  public int getUploadCount() {
    return uploadCount;
  }

  public String getMemberAvatarLink() {
    return memberAvatarLink;
  }

  public String getMemberAvatarLinkAbsolute() {
    return eva.convertRelativeLink(memberAvatarLink);
  }

  /**
   * Compares every field except eva.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GroupMember that = (GroupMember) o;

    if (founder != that.founder) return false;
    if (uploadCount != that.uploadCount) return false;
    if (email != null ? !email.equals(that.email) : that.email != null) return false;
    if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
      return false;
    if (memberAvatarLink != null ? !memberAvatarLink.equals(that.memberAvatarLink) : that.memberAvatarLink != null)
      return false;

    return true;
  }

  /**
   * Uses only email, which equal members always share, so it agrees with equals.
   */
  @Override
  public int hashCode() {
    return email != null ? email.hashCode() : 0;
  }

}
