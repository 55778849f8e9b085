package com.zalvirex.gallery.domain;

/**
 * Means the user we tried to add already exists.
 * Sub-class of {@link ApiException}
 */
public class DuplicateUserException extends ApiException {

    /**
     * The detail message is passed unchanged to ApiException.
     */
    public DuplicateUserException(String detailMessage) {
        super(detailMessage);
    }
}
