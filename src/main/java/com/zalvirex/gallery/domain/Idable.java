/*
 * Anything identified by a Long id.
 */
package com.zalvirex.gallery.domain;

public interface Idable {
  public Long getId();
}
