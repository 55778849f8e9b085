/*
 * Something that can supply its event list from the API, or throw ApiException.
 */
package com.zalvirex.gallery.domain;

public interface Evented {
  public EventsList getEvents() throws ApiException;
}
