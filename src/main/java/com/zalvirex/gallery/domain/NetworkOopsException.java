/*
 * An unchecked exception that wraps another throwable as its cause.
 */
package com.zalvirex.gallery.domain;

public class NetworkOopsException extends RuntimeException {

  public NetworkOopsException(Throwable throwable) {
    super(throwable);
  }
}
