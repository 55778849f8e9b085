/*
 * Anything that belongs to a User and returns it.
 */
package com.zalvirex.gallery.domain;

public interface Owned {
  public User getUser();
}
