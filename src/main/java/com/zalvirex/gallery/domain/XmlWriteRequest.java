/*
 * Write request whose body is simple XML instead of JSON. The root element carries a namespace
 * looked up by element name in a fixed map, each field becomes a child element, and the URL passes
 * false as the last buildUrl argument where WriteRequest passes true.
 */
package com.zalvirex.gallery.domain;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class XmlWriteRequest extends WriteRequest {
	
	public static final String NS_PICTURE = "http://namespace.zalvirex.com/site/20080402/Picture";
	private static final Map<String, String> namespaceMap = new HashMap<String, String>();
	/**
	 * A typed Api reference kept for buildUrl, set in the constructor before any build call.
	 */
	private Api api;
	static {
		namespaceMap.put("Comment", NS_PICTURE);
		namespaceMap.put("Person", "http://namespace.zalvirex.com/site/20080214/Person");
		namespaceMap.put("ShareEmail", NS_PICTURE);
		namespaceMap.put("Album", NS_PICTURE);
		namespaceMap.put("Group", "http://namespace.zalvirex.com/site/20100511/Group");
		namespaceMap.put("AlbumPhotos", NS_PICTURE);
	}

	public XmlWriteRequest(Api api, String service, String email, String element, Pair... fields) {
		super(api, service, email, element, fields);
		this.api = api;
	}

	@Override
	protected String buildUrl() {
		return api.getHost() + api.buildUrl(service, email, null, false);
	}

	@Override
	protected StringBuilder buildBody() {
		return toSimpleXml(element, fields);
	}

	/**
	 * fields must not be null here; toSimpleXml("Album", Pair("title","Trip")) gives an Album root
	 * in NS_PICTURE wrapping <title>Trip</title>.
	 */
	public static StringBuilder toSimpleXml(String element, Pair... fields) {
		StringBuilder sb = new StringBuilder();
		// An element missing from namespaceMap gets the text null as its xmlns value.
		sb.append('<').append(element).append(" xmlns=\"").append(namespaceMap.get(element)).append("\"").append('>');
		// Only values are HTML-encoded, e.g. (text, a<b) gives <text>a&lt;b</text>; element names
		// are written unchanged.
		for (Pair pair : fields) {
			sb.append('<').append(pair.first).append('>').append(TextUtils.htmlEncode(String.valueOf(pair.second)))
					.append("</").append(pair.first).append('>');
		}
		sb.append("</").append(element).append('>');
		return sb;
	}
}
