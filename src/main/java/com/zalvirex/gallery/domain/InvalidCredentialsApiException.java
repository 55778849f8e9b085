/*
 * An ApiException variant that carries only a detail message.
 */
package com.zalvirex.gallery.domain;

public class InvalidCredentialsApiException extends ApiException {
  public InvalidCredentialsApiException(String detailMessage) {
    super(detailMessage);
  }
}
