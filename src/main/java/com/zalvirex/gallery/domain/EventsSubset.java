/*
 * A view exposing how many events it covers and its top event.
 */
package com.zalvirex.gallery.domain;

public interface EventsSubset {
  int size();

  Event getTop();
}
