/*
 * Builds POST calls from a WriteRequest, taking its URL, its body encoded as UTF-8 and its
 * response element. The first two constructors send the email as a DYN_EMAIL cookie, and the
 * second adds the session cookies before it. The third only fills in a request the caller has
 * already prepared.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;

public class ApiPostCall extends ApiCall {

    public ApiPostCall(WriteRequest writeRequest) throws IOException, JSONException {
        HttpPost httpPost = new HttpPost(writeRequest.getUrl());
        List<Cookie> cookies = Arrays.asList(
                (Cookie) new BasicClientCookie("DYN_EMAIL", writeRequest.getEmail()));
        ApiBase.addCookies(httpPost, cookies);

        httpPost.setEntity(new StringEntity(writeRequest.getBody(), "UTF-8"));

        this.element = writeRequest.getElement();
        this.request = httpPost;
    }

    public ApiPostCall(WriteRequest writeRequest, Session session) throws IOException, JSONException {
        HttpPost httpPost = new HttpPost(writeRequest.getUrl());

        // Session cookies go on first, then the DYN_EMAIL cookie.
        if (session != null) {
            ApiBase.addCookies(httpPost, session.asCookies());
        }

        List<Cookie> cookies = Arrays.asList(
                (Cookie) new BasicClientCookie("DYN_EMAIL", writeRequest.getEmail()));
        ApiBase.addCookies(httpPost, cookies);

        httpPost.setEntity(new StringEntity(writeRequest.getBody(), "UTF-8"));

        this.element = writeRequest.getElement();
        this.request = httpPost;
    }

    /**
     * Neither cookies nor headers are added here, so any the call needs must already be on
     * postRequest.
     */
    public ApiPostCall(WriteRequest writeRequest, HttpEntityEnclosingRequestBase postRequest) throws IOException, JSONException {
        postRequest.setEntity(new StringEntity(writeRequest.getBody(), "UTF-8"));

        this.element = writeRequest.getElement();
        this.request = postRequest;
    }

}
