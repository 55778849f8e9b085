/*
 * Api builds and sends the app's service requests on top of the shared HTTP plumbing in ApiBase.
 * URLs come from buildUrl, which joins the root, the service, an optional id, a DYN_EMAIL query
 * value and an alt=json flag. Write requests are built as WriteRequest variants and posted with
 * session cookies plus a DYN_EMAIL cookie; replies come back as ApiResponse objects, raw text or
 * an XML pull parser. Anonymous users are made in one of two ways, chosen by Boot: a GET that
 * reads a cookie and an id out of an XML body, or a POST of a generated email. Async posts run on
 * a lazily created single-thread pool, so they execute one at a time in submission order.
 */
package com.zalvirex.gallery.domain;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Api extends ApiBase implements ApiInterface {

	/**
	 * Wraps tag in angle brackets, so for created "<r><id>42</id></r>" and tag "id" the result is
	 * "42".
	 */
	public static String extract(String created, String tag) {
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";
		return extract(created, startTag, endTag);
	}

	/**
	 * Each marker is searched from the start of the text, and only its first occurrence counts. If
	 * startTag is absent, start becomes startTag.length() - 1. If endTag is absent or comes before
	 * start, substring throws StringIndexOutOfBoundsException.
	 */
	public static String extract(String created, String startTag, String endTag) {
		int start = created.indexOf(startTag) + startTag.length();
		int end = created.indexOf(endTag);
		return created.substring(start, end);
	}

	/**
	 * Unlike the String form, endChar is searched only after start, so "(a)(b)" with '(' and ')'
	 * yields "a". If startChar is absent, start is 0 and the text up to the first endChar is
	 * returned.
	 */
	public static String extract(String created, char startChar, char endChar) {
		int start = created.indexOf(startChar) + 1;
		int end = created.indexOf(endChar, start);
		return created.substring(start, end);
	}

	/**
	 * Long.valueOf throws NumberFormatException when the text between the tags is empty, padded or
	 * not a number, e.g. " 7".
	 */
	public static Long extractLong(String created, String tag) {
		return Long.valueOf(extract(created, tag));
	}

	public static Integer extractInteger(String created, String tag) {
		String stringValue = extract(created, tag);
		return Integer.valueOf(stringValue);
	}

	/**
	 * Holds the host and root that getHost, getRoot and buildUrl read.
	 */
	private final ApiEndpoint apiEndpoint;
	private final String atgHost;
	private ExecutorService pool;

	public Api(String host, String root, String atgHost) {
		this.apiEndpoint = new ApiEndpoint(host, root);
		this.atgHost = atgHost;
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setStaleCheckingEnabled(params, false);
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getHost() {
		return apiEndpoint.getHost();
	}

	public String getEndpoint() {
		return apiEndpoint.getEndpoint();
	}

	public String getRoot() {
		return apiEndpoint.getRoot();
	}

	public String getAtgHost() {
		return atgHost;
	}

	public String getAtgSecureHost() {
		return atgHost.replace("http:", "https:");
	}

	/**
	 * Anything not starting with "http" gets the host prepended, e.g. "/img/1.jpg" becomes host +
	 * "/img/1.jpg". Absolute links and null pass through unchanged.
	 */
	public String convertRelativeLink(String relativeLink) {
		return (relativeLink != null && !relativeLink.startsWith("http") ? getHost()
				+ relativeLink : relativeLink);
	}

	public User user(Long id, String email, Session session, String firstName) {
		return new User(this, id, email, session, firstName);
	}

	public User createUser() throws IOException, JSONException, ApiException {
		return (Boot.getInstance().isUseProdCreate()) ? createUserProd()
				: createUserInsecure();
	}

	public User createUserProd() throws IOException, JSONException,
			ApiException {
		// The shared cookie store is emptied first so that the Session built below holds only
		// cookies set during this call. It is null until ApiBase has created its first client;
		// getHttpClient below creates it.
		if (cookieStore != null)
			cookieStore.clear();

		String url = Boot.getInstance().getHost()
				+ "/ecomm/xml/createAnonymousAccount.jsp";
		Log.d(TAG, url);

		HttpGet get = new HttpGet(url);
		get.addHeader("Accept", "*/*");

		HttpClient httpClient = getHttpClient();
		HttpResponse resp = httpClient.execute(get);

		// The cookie is taken from this response's Set-Cookie headers before the body is read, and
		// is null if no header carries it.
		String dynEmail = extractCookie(getHost(), resp, "DYN_EMAIL");
		Log.d(TAG, "DYN_EMAIL=" + dynEmail);

		String result = readResponse(get, resp);

		try {
			Log.d("new user", result.toString());
			// Slices the text between the first id open and close tags, as extract does. A missing
			// tag or a non-numeric value lands in the catch, which logs the raw body and wraps it
			// in ApiException.
			int i = result.indexOf("<sybaseId>");
			int j = result.indexOf("</sybaseId>");
			String sybaseId = result.substring("<sybaseId>".length() + i, j);
			return new User(this, Long.valueOf(sybaseId), dynEmail, new Session(
					cookieStore.getCookies()));
		} catch (Exception e) {
			Log.e(TAG, result);
			throw new ApiException(result, e);
		}
	}

	public Session newSession(HttpResponse resp) {
		return new Session(getHost(), resp);
	}

	/**
	 * Every Set-Cookie header is parsed with browser-compatible rules against port 80 and path "/"
	 * of host. Malformed headers are printed and skipped. The last non-empty value of cookieName
	 * across all headers wins.
	 */
	public static String extractCookie(String host, HttpResponse resp,
			String cookieName) {
		Header[] cookies = resp.getHeaders("Set-Cookie");
		CookieOrigin origin = new CookieOrigin(host, 80, "/", false);
		CookieSpecBase cookieSpec = new BrowserCompatSpec();
		String cookieValue = null;
		for (Header header : cookies) {
			try {
				List<Cookie> parse = cookieSpec.parse(header, origin);
				// later Set-Cookie headers without the cookie must not clear a found value
				String value = extractCookie(cookieName, parse);
				if (value != null)
					cookieValue = value;
			} catch (MalformedCookieException e) {
				e.printStackTrace();
			}
		}
		return cookieValue;
	}

	/**
	 * Returns the value of the last cookie in the list whose name matches exactly (case-sensitive)
	 * and whose value is non-empty, otherwise null.
	 */
	private static String extractCookie(String cookieName, List<Cookie> parse) {
		String ret = null;
		for (Cookie cookie : parse) {
			if (cookie.getName().equals(cookieName)) {
				if (cookie.getValue() != null && cookie.getValue().length() > 0) {
					ret = cookie.getValue();
				}
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	public User createUserInsecure() throws IOException, JSONException {
		// A fresh random UUID gives each call a distinct email address in the fields.
		UUID uuid = UUID.randomUUID();
		String newEmail = "anon_" + uuid.toString() + "@photos.example";
		Pair[] fields = new Pair[] { Pair.create("email", newEmail),
				Pair.create("affiliateId", 116039602L) };
		// The fixed "anon_" address is the request email, separate from the generated one in the
		// fields. The id and email are read from the JSON reply, and getLong or getString throw
		// JSONException if either is missing.
		JSONObject main = post("createNonMember", "anon_@photos.example",
				"Person", fields).getJsonObject();
		Long id = main.getLong("id");
		Log.d(TAG, id.toString());
		String email = main.getString("email");
		Log.d(TAG, email);
		return new User(this, id, email);
	}

	/**
	 * Without a session, only the DYN_EMAIL cookie is sent, through ApiBase.execute(WriteRequest).
	 */
	@SuppressWarnings("unchecked")
	public ApiResponse post(String service, String email, String element,
			Pair... fields) throws IOException, JSONException {
		WriteRequest writeRequest = new WriteRequest(this, service, email,
				element, fields).build();

		return execute(writeRequest);
	}

	/**
	 * Every failure, including IOException and JSONException, is wrapped in ApiException, whereas
	 * the other post overloads let those exceptions through.
	 */
	@SuppressWarnings("unchecked")
	public ApiResponse post(String service, User user, String element,
			Pair... fields) throws ApiException {
		WriteRequest writeRequest = new WriteRequest(this, service,
				user.getEmail(), element, fields).build();

		try {
			return execute(writeRequest, user.getSession());
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	public ApiResponse post(String service, User user, String element,
			JSONObject json) throws IOException, JSONException {
		WriteRequest writeRequest = new JSONObjectWriteRequest(this, service,
				user.getEmail(), element, json).build();

		return execute(writeRequest, user.getSession());
	}

	public ApiResponse post(String service, User user, String element,
			String json) throws IOException, JSONException {
		WriteRequest writeRequest = new StringWriteRequest(this, service,
				user.getEmail(), element, json).build();

		return execute(writeRequest, user.getSession());
	}

	/**
	 * The body is returned as raw text rather than parsed. Each addCookies call below adds its own
	 * Cookie header: session cookies, then DYN_EMAIL, then a JSESSIONID cookie that carries
	 * jSessionId even when it is null.
	 */
	@SuppressWarnings("unchecked")
	public String postXml(String service, User user, String element,
			Pair... fields) throws IOException, JSONException {
		WriteRequest writeRequest = new XmlWriteRequest(this, service,
				user.getEmail(), element, fields).build();

		Session session = user.getSession();

		HttpEntityEnclosingRequestBase post = new HttpPost(writeRequest.getUrl());
		if (session != null)
			addCookies(post, session.asCookies());

		addCookies(post, Arrays.asList((Cookie) new BasicClientCookie(
				"DYN_EMAIL", writeRequest.getEmail())));

		post.setEntity(new StringEntity(writeRequest.getBody(), "UTF-8"));
		post.setHeader("Content-Type", "text/xml");

		Cookie e = new BasicClientCookie("JSESSIONID", jSessionId);
		List<Cookie> cookies = Arrays.asList(e);
		HttpResponse resp = execute(post, cookies);
		writeRequest.getElement();
		return readResponse(post, resp);
	}

	/**
	 * The request is built on the caller's thread, so build errors are thrown at once. Only the
	 * HTTP call runs on the pool, and its failure surfaces as an ExecutionException from
	 * Future.get.
	 */
	public Future<ApiResponse> postAsync(String service, final String email,
			final String element, Pair... fields) {
		final WriteRequest writeRequest = new WriteRequest(this, service,
				email, element, fields).build();

		Callable<ApiResponse> callable = new Callable<ApiResponse>() {
			public ApiResponse call() throws Exception {
				return execute(writeRequest);
			}
		};

		return submit(callable);
	}

	public <T> Future<T> submit(Callable<T> callable) {
		return getPool().submit(callable);
	}

	/**
	 * Works like the session post but uses HTTP PUT; a null session sends only the DYN_EMAIL
	 * cookie.
	 */
	@SuppressWarnings("unchecked")
	public ApiResponse put(Session session, String service, String email,
			String element, Pair... fields) throws IOException, JSONException {
		WriteRequest writeRequest = new WriteRequest(this, service, email,
				element, fields).build();
		HttpPut put = new HttpPut(writeRequest.getUrl());
		if (session != null)
			addCookies(put, session.asCookies());

		addCookies(put, Arrays.asList((Cookie) new BasicClientCookie(
				"DYN_EMAIL", writeRequest.getEmail())));

		return execute(writeRequest, put);
	}

	public ApiResponse getService(ApiService apiService, String email,
			Session session, Long id) throws IOException, JSONException {
		String resource = apiService.getResource();
		return getService(resource, email, apiService.getElement(), session, id);
	}

	/**
	 * The URL gets the id as a path segment and the alt=json flag, then goes through getRaw, which
	 * sends DYN_EMAIL as both header and query value.
	 */
	public ApiResponse getService(String service, String email, String element,
			Session session, Long id) throws IOException, JSONException {
		long start = SystemClock.uptimeMillis();

		String url = buildUrl(service, email, id, true);
		return getRaw(url, element, email, session);
	}

	public XmlPullParser getServiceXml(ApiService apiService, String email,
			Session session) throws IOException, JSONException {
		return getServiceXml(apiService.getResource(), email,
				apiService.getElement(), session);
	}

	/**
	 * Builds the URL with no id and no alt=json, and does not check the status code. The parser
	 * reads the buffered entity. If setInput fails, the error is printed and the parser is still
	 * returned.
	 */
	public XmlPullParser getServiceXml(String service, String email,
			String element, Session session) throws IOException {
		long start = SystemClock.uptimeMillis();

		String url = buildUrl(service, email, null, false);
		HttpGet get = prepareGet(url, email, session);
		addCookies(get, session != null ? session.asCookies() : null);
		HttpResponse resp = doExecute(element, get);

		KXmlParser kXmlParser = new KXmlParser();
		try {
			kXmlParser.setInput(resp.getEntity().getContent(), "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return kXmlParser;
	}

	public ApiResponse deleteService(String service, String email,
			String element) throws IOException, JSONException {
		// deleteRaw always prepends the host to this root-based path, and the request carries no
		// session cookies or DYN_EMAIL header; the email appears only in the query.
		String url = buildUrl(service, email, null, true);
		return deleteRaw(url, element);
	}

	public ApiResponse getRaw(String path, String element, String email,
			Session session) throws IOException, JSONException {
		HttpGet get = prepareGet(path, email, session);
		addCookies(get, session != null ? session.asCookies() : null);
		return execute(element, get);
	}

	public HttpGet prepareGet(String path, String email, Session session) {
		String url = path.startsWith("http") ? path : (getHost() + path);
		HttpGet get = new HttpGet(url);
		get.addHeader("DYN_EMAIL", email);
		return get;
	}

	public ApiResponse deleteRaw(String path, String element)
			throws IOException, JSONException {
		String url = getHost() + path;
		HttpDelete delete = new HttpDelete(url);
		return execute(element, delete);
	}

	@Override
	public String buildUrl(String service, String email, Long id, boolean json) {
		char delim = service.contains("?") ? '&' : '?';
		StringBuilder sb = new StringBuilder();
		if (!service.startsWith("http")) {
			sb.append(getRoot()).append('/');
		}
		sb.append(service);
		if (id != null)
			sb.append('/').append(id);
		if (email != null) {
			sb.append(delim).append("DYN_EMAIL=");
			try {
				sb.append(URLEncoder.encode(email, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Once the email parameter is present the separator must be '&'; otherwise delim opens or
		// continues the query, e.g. "R/list?alt=json".
		if (json)
			sb.append(email != null ? '&' : delim).append("alt=json");
		return sb.toString();
	}

	/**
	 * The pool is created on first use with a single thread, so tasks passed to submit run one
	 * after another in submission order.
	 */
	public ExecutorService getPool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(1);
		}
		return pool;
	}

	/**
	 * This sets a static shared by all instances. getThreadSafeClient reads it only while creating
	 * the connection manager, so it takes effect only if set before the first request.
	 */
	public void setUserAgent(String userAgent) {
		ApiBase.userAgent = userAgent;
	}
}
