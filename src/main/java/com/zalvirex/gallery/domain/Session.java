/*
 * Holds the three cookies of a logged-in session, JSESSIONID, EK_E and EK_S, and converts between
 * them and HTTP forms. They can be read from Set-Cookie headers of a response, from a cookie list,
 * or given directly, and are written back out as a cookie list or a name-to-value map.
 * hasAllCookies needs all three values, while isValid only needs EK_E and EK_S.
 */
package com.zalvirex.gallery.domain;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;

public class Session {
	private static final String TAG = "Session";

	private String sessionCookie;
	private String ekE;
	private String ekS;
	private String host;

	public Session(String host, HttpResponse resp) {
		// host must be set before extractCookies, because the cookie origin is built from it.
		this.host = host;
		extractCookies(resp);
	}

	public Session(String sessionCookie, String ekE, String ekS) {
		set(sessionCookie, ekE, ekS);
	}

	private void set(String sessionCookie, String ekE, String ekS) {
		this.sessionCookie = sessionCookie;
		this.ekE = ekE;
		this.ekS = ekS;
		Log.d(TAG, "Session set, hasAllCookies=" + hasAllCookies());
	}

	/**
	 * Only JSESSIONID is set; EK_E and EK_S stay null, so isValid is false.
	 */
	public Session(String sessionCookieValue) {
		sessionCookie = sessionCookieValue;
	}

	public Session(Iterable<Cookie> cookies) {
		Map<String, String> cookieMap = new HashMap<String, String>();
		for (Cookie cookie : cookies) {
			// A later cookie with the same name overwrites an earlier one; names other than the
			// three are ignored.
			cookieMap.put(cookie.getName(), cookie.getValue());
		}
		set(cookieMap.get("JSESSIONID"), cookieMap.get("EK_E"), cookieMap.get("EK_S"));
	}

	/**
	 * Null fields still produce cookies, each with a null value.
	 */
	public List<Cookie> asCookies() {
		return Arrays.asList(new Cookie[] { new BasicClientCookie("JSESSIONID", sessionCookie),
				new BasicClientCookie("EK_E", ekE), new BasicClientCookie("EK_S", ekS), });
	}

	public Map<String, String> asMap() {
		Map<String, String> cookies = new HashMap<String, String>();
		cookies.put("JSESSIONID", sessionCookie);
		cookies.put("EK_E", ekE);
		cookies.put("EK_S", ekS);
		return cookies;
	}

	public boolean hasAllCookies() {
		return sessionCookie != null && ekE != null && ekS != null;
	}

	public String getSessionCookieValue() {
		return sessionCookie;
	}

	public String getEkE() {
		return ekE;
	}

	public String getEkS() {
		return ekS;
	}

	@Override
	public String toString() {
		return "Session{" + "sessionCookie='" + sessionCookie + '\'' + ", ekE='" + ekE + '\'' + ", ekS='" + ekS + '\''
				+ '}';
	}

	public void extractCookies(HttpResponse resp) {
		Header[] cookies = resp.getHeaders("Set-Cookie");
		// Headers are parsed as if they came from host on port 80 at path "/" over plain HTTP.
		CookieOrigin cookieOrigin = new CookieOrigin(host, 80, "/", false);
		CookieSpecBase cookieSpec = new BrowserCompatSpec();
		Map<String, String> cookieMap = new HashMap<String, String>();
		for (Header header : cookies) {
			try {
				List<Cookie> parse = cookieSpec.parse(header, cookieOrigin);
				for (Cookie cookie : parse) {
					cookieMap.put(cookie.getName(), cookie.getValue());
				}
			} catch (MalformedCookieException e) {
				// A malformed header is skipped and the remaining headers are still read.
				e.printStackTrace();
			}
		}
		// Replaces all three values; a name absent from the response leaves its field null.
		sessionCookie = cookieMap.get("JSESSIONID");
		ekE = cookieMap.get("EK_E");
		ekS = cookieMap.get("EK_S");
	}

	/**
	 * Returns the first cookie named name whose value is non-empty, or null; for JSESSIONID=""
	 * then JSESSIONID="abc" it returns "abc".
	 */
	public String getCookie(List<Cookie> parse, String name) {
		String value = null;
		for (Cookie cookie : parse) {
			if (cookie.getName().equals(name) && cookie.getValue() != null && cookie.getValue().length() > 0) {
				value = cookie.getValue();
				break;
			}
		}
		return value;
	}

	public boolean isValid() {
		return ekE != null && ekS != null;
	}
}
