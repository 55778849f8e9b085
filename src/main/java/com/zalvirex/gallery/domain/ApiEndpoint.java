/*
 * Stores a host and a root path and joins them into an endpoint base to which resource paths are
 * appended.
 */
package com.zalvirex.gallery.domain;

public class ApiEndpoint {

    private final String host;
    private final String root;
    private final String endpoint;

    public ApiEndpoint(String host, String root) {
        this.host = host;
        this.root = root;

        endpoint = host + root;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getHost() {
        return host;
    }

    public String getRoot() {
        return root;
    }

    /**
     * Plain concatenation with no separator: host h, root /r and resource /x give h/r/x.
     */
    public String resourceToUrl(String resourceUrl) {
        return getEndpoint() + resourceUrl;
    }

}
