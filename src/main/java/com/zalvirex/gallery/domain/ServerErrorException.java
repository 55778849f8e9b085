package com.zalvirex.gallery.domain;

/**
 * Thrown when the server answers with an error status.
 */
public class ServerErrorException extends ApiException {
	public ServerErrorException(int statusCode, String body) {
		// Message reads status then body, e.g. "500: Internal error".
		super(statusCode + ": " + body);
	}
}
