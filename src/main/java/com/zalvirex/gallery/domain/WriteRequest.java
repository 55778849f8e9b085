/*
 * Builds the URL and body of a write call to the API from a service, user email, wrapping element
 * name and key/value fields. build computes the URL once from the API host and buildUrl, then the
 * body, JSON by default; subclasses override buildUrl or buildBody for other formats. Static
 * helpers turn pairs into JSON text and create an HttpPost carrying cookies.
 */
package com.zalvirex.gallery.domain;

import android.util.Log;
import android.util.Pair;

import java.util.Arrays;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class WriteRequest {
	protected ApiInterface api;
	protected String service;
	protected String email;
	protected String element;
	protected Pair[] fields;

	private StringBuilder sb;
	private String url;

	public WriteRequest(ApiInterface api, String service, String email, String element, Pair... fields) {
		this.api = api;
		this.service = service;
		this.email = email;
		this.element = element;
		this.fields = fields;
	}

	/**
	 * Only valid after build, since sb is set nowhere else.
	 */
	public String getBody() {
		return sb.toString();
	}

	public String getUrl() {
		return url;
	}

	public WriteRequest build() {
		// The URL is built once and kept, so parameters added through addToUrl survive; the body
		// is rebuilt on every call.
		if (url == null) {
			url = buildUrl();
		}
		sb = buildBody();
		Log.d("Api.write", url);
		Log.d("Api.write", sb.toString());
		return this;
	}

	public void addToUrl(String param) {
		if (url == null) {
			url = buildUrl();
		}
		// Calls accumulate: addToUrl("?a=1") then addToUrl("&b=2") appends both.
		url += param;
	}

	public String getService() {
		return service;
	}

	public Pair[] getFields() {
		return fields;
	}

	protected String buildUrl() {
		return api.getHost() + api.buildUrl(service, email, null, true);
	}

	protected StringBuilder buildBody() {
		return toJson(element, fields);
	}

	public String getElement() {
		return element;
	}

	public static HttpPost createPost(String url, String email, Params cookies) {
		HttpPost ret = new HttpPost(url);
		if (email != null) {
			// Adds DYN_EMAIL to the caller's Params object itself.
			cookies.add("DYN_EMAIL", email);
		}
		cookies.addAsCookiesTo(ret);
		return ret;
	}

	public static StringBuilder toJson(Pair... fields) {
		return doToJson(new StringBuilder(), fields);
	}

	/**
	 * toJson("Comment", Pair("text","hi")) gives {"Comment":{"text":"hi"}}; a null name gives just
	 * {"text":"hi"}.
	 */
	public static StringBuilder toJson(String name, Pair... fields) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			sb.append("{\"").append(name).append("\":");
		}
		doToJson(sb, fields);
		if (name != null) {
			sb.append('}');
		}
		return sb;
	}

	public static StringBuilder doToJson(StringBuilder sb, Pair[] fields) {
		// Null fields append nothing and an empty array gives {}; values go through
		// String.valueOf, so a null value becomes the quoted string "null".
		if (fields != null) {
			sb.append('{');
			boolean first = true;
			for (Pair pair : fields) {
				if (!first) {
					sb.append(',');
				}
				sb.append(JSONObject.quote(String.valueOf(pair.first))).append(':')
						.append(JSONObject.quote(String.valueOf(pair.second)));
				first = false;
			}
			sb.append('}');
		}
		return sb;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return "WriteRequest{" + "service='" + service + '\'' + ", email='" + email + '\'' + ", element='" + element
				+ '\'' + ", fields=" + (fields == null ? null : Arrays.asList(fields)) + ", sb=" + sb + ", url='" + url
				+ '\'' + '}';
	}
}
