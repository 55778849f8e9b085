/*
 * Collects name and value string pairs in order. It renders them as hand-built JSON object text,
 * as that text URL-encoded, or as cookies added as headers to an HTTP request.
 */
package com.zalvirex.gallery.domain;

import android.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BestMatchSpec;

public class Params {
	public static class Param extends Pair<String, String> {
		public Param(String first, String second) {
			super(first, second);
		}
	}

	private final List<Param> params = new ArrayList<Param>();

	/**
	 * Pairs names[i] with values[i]. values needs at least as many entries as names or an
	 * ArrayIndexOutOfBoundsException is thrown, and extra values are ignored.
	 */
	public Params(String[] names, String... values) {
		int i = 0;
		for (String name : names)
			add(name, values[i++]);
	}

	public List<Cookie> toCookies() {
		List<Cookie> ret = new ArrayList<Cookie>();
		for (Param param : params)
			ret.add(new BasicClientCookie(param.first, param.second));
		return ret;
	}

	public void addAsCookiesTo(HttpUriRequest request) {
		// BestMatchSpec formats the cookies into Cookie header lines, which are then added to the
		// request.
		CookieSpec cookieSpec = new BestMatchSpec();
		List<Header> headers = cookieSpec.formatCookies(toCookies());
		for (Header header : headers)
			request.addHeader(header);
	}

	public void add(String name, String value) {
		params.add(new Param(name, value));
	}

	public String toEncodedJson() {
		return URLEncoder.encode(toJson().toString());
	}

	/**
	 * Names and values are written without escaping. A value starting with { is inserted as a
	 * nested object and any other value is quoted, so a=1 and b={"c":2} give
	 * {"a":"1","b":{"c":2}}.
	 */
	public StringBuilder toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		boolean firstPass = true;
		for (Param param : params) {
			if (!firstPass)
				sb.append(',');
			if (param.second.startsWith("{"))
				sb.append('"').append(param.first).append("\":").append(param.second);
			else
				sb.append('"').append(param.first).append("\":\"").append(param.second).append('"');
			firstPass = false;
		}
		sb.append('}');
		return sb;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}
}
