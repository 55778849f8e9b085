/*
 * Write request whose body is the given string sent unchanged, in place of JSON built from fields,
 * which stay null.
 */
package com.zalvirex.gallery.domain;

import android.util.Pair;

public class StringWriteRequest extends WriteRequest {
	private final String body;

	public StringWriteRequest(Api api, String service, String userId, String element, String postBody) {
		super(api, service, userId, element, (Pair[]) null);
		this.body = postBody;
	}

	@Override
	protected StringBuilder buildBody() {
		return new StringBuilder(body);
	}
}
