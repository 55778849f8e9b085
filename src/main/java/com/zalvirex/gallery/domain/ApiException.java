/*
 * A checked exception whose constructors pass a message, a cause or both straight to Exception.
 */
package com.zalvirex.gallery.domain;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
