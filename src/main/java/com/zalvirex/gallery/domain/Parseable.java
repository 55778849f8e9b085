/*
 * Reads optional long and text values by name from a parsed source.
 */
package com.zalvirex.gallery.domain;

public interface Parseable {

  Long optLong(String subject);

  CharSequence optString(String subject);
}
