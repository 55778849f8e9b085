/*
 * ApiBase holds process-wide HTTP plumbing: one lazily created thread-safe connection manager,
 * with its parameters and cookie store kept in statics shared by every client it hands out. Every
 * request path ends in execute(HttpUriRequest), which runs the request on a new DefaultHttpClient
 * over that manager and buffers the body. Cookie lists are turned into Cookie headers before that
 * call, and write requests first get a UTF-8 string body. Clients ask for gzip and inflate gzip
 * replies transparently. Bodies are read as text, logged with a curl-style summary when the status
 * is 400 or higher, and can be parsed as JSON with one element unwrapped.
 */
package com.zalvirex.gallery.domain;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BestMatchSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ApiBase {

	/**
	 * When set, enables the verbose logs for JSON parse time and each added cookie header.
	 */
	protected static final boolean LOGV = false;
	protected static final String TAG = "Api";

	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCODING_GZIP = "gzip";
	/**
	 * Non-null once getThreadSafeClient has run; creating it also sets httpParams and cookieStore,
	 * so all three are null before the first client exists.
	 */
	private static ThreadSafeClientConnManager cm;
	protected static String userAgent;
	private static HttpParams httpParams;
	protected static CookieStore cookieStore;
	/**
	 * When non-null, doExecute sends this as a JSESSIONID cookie on every request it runs.
	 */
	protected String jSessionId;

	public ApiResponse execute(String element, HttpUriRequest request)
			throws IOException, JSONException {
		HttpResponse resp = doExecute(element, request);
		return new ApiResponse(request, element, resp);

	}

	protected HttpResponse doExecute(String element, HttpUriRequest request)
			throws IOException {
		List<Cookie> cookies = new ArrayList<Cookie>();

		if (jSessionId != null)
			cookies.add(new BasicClientCookie("JSESSIONID", jSessionId));

		return execute(request, cookies);
	}

	/**
	 * A null or empty cookie list leaves the request unchanged.
	 */
	public HttpResponse execute(HttpUriRequest request, List<Cookie> cookies)
			throws IOException {
		addCookies(request, cookies);
		return execute(request);
	}

	/**
	 * Each call gets a new client object, but all of them share the static connection manager,
	 * params and cookie store.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		HttpClient httpClient = getHttpClient();
		HttpResponse resp = httpClient.execute(request);
		// Read at once, so that a body nobody reads does not keep its pooled connection.
		if (resp.getEntity() != null)
			resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
		return resp;
	}

	/**
	 * BestMatchSpec formats the list into Cookie headers. Calling this several times on one
	 * request adds several Cookie headers instead of merging them.
	 */
	public static void addCookies(HttpUriRequest request, List<Cookie> cookies) {
		if (cookies == null || cookies.size() <= 0) {
			return;
		} else {
			CookieSpec cookieSpec = new BestMatchSpec();
			List<Header> headers = cookieSpec.formatCookies(cookies);
			for (Header header : headers) {
				request.addHeader(header);
				if (LOGV)
					Log.v(TAG, "Add cookie [" + header.toString() + "]");
			}
			return;
		}
	}

	/**
	 * Carries only the DYN_EMAIL cookie here; doExecute later adds JSESSIONID when it is set.
	 */
	@SuppressWarnings("unchecked")
	protected ApiResponse execute(WriteRequest writeRequest) throws IOException,
			JSONException {
		HttpEntityEnclosingRequestBase post = new HttpPost(
				writeRequest.getUrl());
		addCookies(post, Arrays
				.asList(new Cookie[] { new BasicClientCookie(
						"DYN_EMAIL", writeRequest.getEmail()) }));
		return execute(writeRequest, post);
	}

	@SuppressWarnings("unchecked")
	public ApiResponse execute(WriteRequest writeRequest, Session session)
			throws IOException, JSONException {
		HttpEntityEnclosingRequestBase post = new HttpPost(
				writeRequest.getUrl());
		if (session != null)
			addCookies(post, session.asCookies());
		addCookies(post, Arrays
				.asList(new Cookie[] { new BasicClientCookie(
						"DYN_EMAIL", writeRequest.getEmail()) }));
		return execute(writeRequest, post);
	}

	public ApiResponse execute(WriteRequest writeRequest,
			HttpEntityEnclosingRequestBase post) throws IOException,
			JSONException {

		// The body is a UTF-8 string entity, and the write request's element is passed on as the
		// response element.
		post.setEntity(new StringEntity(writeRequest.getBody(), "UTF-8"));
		return execute(writeRequest.getElement(), post);
	}

	/**
	 * Returns null unless Content-Type is exactly "application/json", ignoring case, so
	 * "application/json; charset=utf-8" gives null. For {"Person":{"id":1}} and element "Person",
	 * the result is {"id":1}. A missing element logs the body and yields an empty object, and a
	 * String value leaves the whole object unchanged. Any other non-object value makes
	 * getJSONObject throw.
	 */
	public static JSONObject readJsonResponse(HttpRequest req, String element,
			HttpResponse resp) throws IOException, JSONException {
		String response = readResponse(req, resp);

		Header contentType = resp.getFirstHeader("Content-Type");

		JSONObject result = null;

		if (contentType != null
				&& contentType.getValue().equalsIgnoreCase("application/json")) {
			long start = System.currentTimeMillis();

			result = new JSONObject(response);

			long stop = System.currentTimeMillis();
			if (LOGV)
				Log.v(TAG, "JSONObject parse time " + (stop - start) + " ms");

			if (element != null) {
				if (!result.has(element)) {
					Log.e(TAG, response);
					result = new JSONObject();
				} else if (!(result.get(element) instanceof String)) {
					result = result.getJSONObject(element);
				}
			}
		}
		return result;
	}

	private static void testKxml(String response, String element) {
		KXmlParser parser = new KXmlParser();
		try {
			parser.setInput(new StringReader(response));
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Events");
			parser.require(XmlPullParser.START_TAG, null, "EventList");
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "Event");
				String name = parser.nextText();
				System.out.println("text content: " + name);
				parser.require(XmlPullParser.END_TAG, null, "text");
			}
			parser.require(XmlPullParser.END_TAG, null, "elements");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String readResponse(HttpRequest req, HttpResponse resp)
			throws IOException {
		// The entity must be non-null. Bytes are decoded with the platform default charset, and
		// closing the reader also closes the stream.
		InputStream is = resp.getEntity().getContent();

		Reader br = new InputStreamReader(is);
		char[] data = new char[8 * 1024];
		StringBuilder sb = new StringBuilder();
		int nRead;
		int nBlocks = 0;
		try {
			while ((nRead = br.read(data)) != -1) {
				sb.append(data, 0, nRead);
				nBlocks++;
			}
		} finally {
			br.close();
		}
		String response = sb.toString();

		// Error statuses are only logged; the body is returned as usual, so callers must check the
		// status themselves.
		if (resp.getStatusLine().getStatusCode() >= 400) {
			Log.e(TAG, String.valueOf(resp.getStatusLine().getStatusCode()) +
					" for " + req.getRequestLine());
			String msg = curlDebugInfo(req);
			Log.e(TAG, msg);
			Log.e(TAG, response);
		}

		return response;
	}

	/**
	 * Rebuilds the request as a curl command for the log, with cookie names but not their values.
	 * It always claims a JSON content type, whatever was sent.
	 */
	private static String curlDebugInfo(HttpRequest req) {
		StringBuilder buf = new StringBuilder("curl -X ");
		buf.append(req.getRequestLine().getMethod());
		buf.append(" -H 'Content-type: application/json' ");
		for (Header cookie : req.getHeaders("Cookie")) {
			buf.append("-H \"");
			buf.append(cookie.getName());
			buf.append('=');
			// Masks each cookie value, so a header "a=1; b=2" is logged as Cookie=a=...; b=....
			buf.append(cookie.getValue().replaceAll("=[^;]*", "=..."));
			buf.append("\" ");
		}
		buf.append(' ').append(req.getRequestLine().getUri());
		return buf.toString();
	}

	protected HttpClient getHttpClient() {
		return getThreadSafeClient();
	}

	/**
	 * Each getContent opens a new GZIPInputStream over the wrapped content. The length is reported
	 * as -1 because the inflated size is not known.
	 */
	private static class InflatingEntity extends HttpEntityWrapper {
		public InflatingEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			return -1;
		}
	}

	/**
	 * Synchronized so only one connection manager is created. The first call fixes 20 s connect
	 * and read timeouts, the buffer size, the user agent and the cookie store for every later
	 * client. Each call still returns a new client with its own interceptors.
	 */
	public static synchronized HttpClient getThreadSafeClient() {
		if (cm == null) {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

			cookieStore = new BasicCookieStore();

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			if (userAgent != null) {
				HttpProtocolParams.setUserAgent(httpParams, userAgent);
			}

			cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		}

		DefaultHttpClient client = new DefaultHttpClient(cm, httpParams);
		client.setCookieStore(cookieStore);
		client.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(final HttpRequest request,
					final HttpContext context) {
				// Asks for gzip only when the caller has not set Accept-Encoding itself.
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});
		// This runs inside httpClient.execute, before execute wraps the entity in
		// BufferedHttpEntity, so the buffer holds the already inflated bytes. Any gzip element of
		// Content-Encoding, matched case-insensitively, triggers the wrap.
		client.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(final HttpResponse response,
					final HttpContext context) {
				final HttpEntity entity = response.getEntity();
				final Header encoding = entity != null ? entity.getContentEncoding() : null;
				if (encoding != null) {
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
							response.setEntity(new InflatingEntity(response
									.getEntity()));
							return;
						}
					}
				}
			}
		});
		// Returns a fixed duration and ignores any keep-alive header the server sends.
		client.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {

			public long getKeepAliveDuration(HttpResponse response,
					HttpContext context) {
				return 60; // milliseconds
			}

		});

		return client;
	}

}
