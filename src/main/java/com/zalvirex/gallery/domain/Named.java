/*
 * Anything that exposes a name string.
 */
package com.zalvirex.gallery.domain;

public interface Named {
  public String getName();
}
