/*
 * Holds an ApiEndpoint and exposes only its root path through getRoot.
 */
package com.zalvirex.gallery.domain;

public class ApiCallFactory {

    private final ApiEndpoint apiEndpoint;

    public ApiCallFactory(ApiEndpoint apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public String getRoot() {
        return apiEndpoint.getRoot();
    }

}
