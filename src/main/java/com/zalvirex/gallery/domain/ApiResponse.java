/*
 * Holds a request, its response and the JSON element name, and offers the body in several forms:
 * an org.json object, a raw string, a Gson JsonReader or a Parseable. getEntity reads the body
 * once into a string and caches it. Readers built with preRead true work from that cached copy
 * instead of the response stream.
 */
package com.zalvirex.gallery.domain;

import com.google.gson.stream.JsonReader;
import com.zalvirex.gallery.json.FastJson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
    private final HttpRequest req;
    private final String element;
    private final HttpResponse resp;
    private String entity;

    public ApiResponse(HttpRequest req, String element, HttpResponse resp) {
        this.req = req;
        this.element = element;
        this.resp = resp;
    }

    /**
     * The preRead flag is not consulted; parsing always goes through ApiBase.readJsonResponse.
     */
    public JSONObject getJsonObject(boolean preRead) throws IOException, JSONException {
        return ApiBase.readJsonResponse(req, element, resp);
    }

    public String getString() throws IOException {
        return ApiBase.readResponse(req, resp);
    }

    public JsonReader getGsonReader(boolean preRead) throws IOException {
        return new JsonReader(getReader(preRead));
    }

    private Reader getReader(boolean preRead) throws IOException {
        return preRead ? new StringReader(getEntity()) : new InputStreamReader(resp.getEntity().getContent(), "UTF-8");
    }

    private String getEntity() throws IOException {
        if (entity == null) {
            entity = getString();
        }
        return entity;
    }

    /**
     * Any IO or JSON failure is printed and turns into a null result.
     */
    public JSONObject getJsonObjectNoThrow() {
        try {
            return ApiBase.readJsonResponse(req, element, resp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed read hands the wrapper a null object.
     */
    public Parseable getParsable() {
        return new Event.JSONObjectWrapper(getJsonObjectNoThrow());
    }

    /**
     * The whole body is read and cached before the reader is chosen.
     */
    public Parseable getFastParsable(boolean preRead) throws IOException {
        String entity = getEntity();
        return new FastJson(entity, getReader(preRead));
    }

    public JSONObject getJsonObject() throws IOException, JSONException {
        return getJsonObject(false);
    }
}
