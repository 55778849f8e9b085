/*
 * Declares how an API builds a service URL for a user and reports its host.
 */
package com.zalvirex.gallery.domain;

public interface ApiInterface {

    public abstract String buildUrl(String service, String email, Long userId, boolean json);
    public abstract String getHost();

}
