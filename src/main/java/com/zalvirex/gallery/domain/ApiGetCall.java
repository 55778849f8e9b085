/*
 * Builds GET calls that carry the caller's email as a DYN_EMAIL header and the session's cookies.
 * One constructor joins a given root and service directly. The other builds a URL from an
 * ApiEndpoint with buildUrl and puts the endpoint host in front of it.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class ApiGetCall extends ApiCall {

    public ApiGetCall(String root, String service, String element, String dynEmail, Session session) throws IOException, JSONException {
        HttpGet request = prepareGet(root, service, dynEmail, session);

        // Without a session, no session cookies are added.
        List<Cookie> cookies = session != null ? session.asCookies() : null;
        addCookies(request, cookies);

        this.element = element;
        this.request = request;
    }

    /**
     * The argument order differs from the other constructor: dynEmail comes before element here.
     */
    public ApiGetCall(ApiEndpoint apiEndpoont, String service, String dynEmail, String element, Session session) throws IOException, JSONException {
        final String url = buildUrl(apiEndpoont, service, dynEmail, true);

        this.element = element;

        prep(apiEndpoont.getHost(), url, dynEmail, session);
    }


    /**
     * The session argument is not used here; the callers attach cookies separately.
     */
    private HttpGet prepareGet(String host, String service, String dynEmail, Session session) {
        String url = host + service;
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("DYN_EMAIL", dynEmail);
        return httpGet;
    }

    private void prep(String host, String service, String dynEmail, Session session) {
        HttpGet request = prepareGet(host, service, dynEmail, session);
        List<Cookie> cookies = session != null ? session.asCookies() : null;
        addCookies(request, cookies);
        this.request = request;
    }

    /**
     * Produces root/service, then an encoded DYN_EMAIL query parameter when an email is given,
     * then alt=json. For root /r, service events and email a b the result is
     * /r/events?DYN_EMAIL=a+b&alt=json; with no email it is /r/events?alt=json.
     */
    public String buildUrl(ApiEndpoint apiEndpoont, String service, String dynEmail, boolean json) {
        StringBuilder uri = new StringBuilder();

        uri.append(apiEndpoont.getRoot());

        uri.append('/');
        uri.append(service);
        if (dynEmail != null) {
            uri.append("?DYN_EMAIL=");
            try {
                uri.append(URLEncoder.encode(dynEmail, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (json) {
            // The separator depends on whether the email parameter has already opened the query
            // string.
            uri.append(dynEmail != null ? "&alt=json" : "?alt=json");
        }
        return uri.toString();
    }



}
