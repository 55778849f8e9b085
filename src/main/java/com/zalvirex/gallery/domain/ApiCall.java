/*
 * Wraps one Apache HttpClient request together with its cookies and, once execute has run, the
 * response it produced. Constructors attach cookies to the request up front through addCookies,
 * which subclasses may override. execute sends the request on the shared client from ApiBase and
 * keeps the response. getResponse and getJsonResponse read that stored response, so they must be
 * called after execute.
 */
package com.zalvirex.gallery.domain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCall {

    private List<Cookie> cookies;
    private HttpResponse response;
    protected HttpUriRequest request;
    protected String element;

    public ApiCall(HttpUriRequest request) {
        this.request = request;
    }

    public ApiCall(HttpUriRequest request, List<Cookie> cookies) {
        this(request);
        this.cookies = cookies;
        addCookies(request, cookies);
    }

    protected void addCookies(HttpUriRequest request, List<Cookie> cookies) {
        ApiBase.addCookies(request, cookies);
    }

    /**
     * A null session id yields an empty cookie list, so no JSESSIONID cookie is sent.
     */
    public ApiCall(String element, HttpUriRequest request, String jSessionID) throws IOException, JSONException {
        List<Cookie> cookies = new ArrayList<Cookie>();
        if (jSessionID != null) {
            cookies.add(new BasicClientCookie("JSESSIONID", jSessionID));
        }

        this.element = element;
        this.request = request;
        this.cookies = cookies;
        addCookies(request, this.cookies);
    }

    /**
     * Leaves request unset; subclasses assign request and element themselves.
     */
    public ApiCall() {
    }

    public void execute() throws IOException {
        HttpClient httpClient = ApiBase.getThreadSafeClient();
        response = httpClient.execute(request);
    }

    public HttpResponse getResponse() {
        return response;
    }

    /**
     * Uses the element passed here, not the element field.
     */
    public JSONObject getJsonResponse(String element) throws IOException, JSONException {
        return ApiBase.readJsonResponse(request, element, response);
    }


}
