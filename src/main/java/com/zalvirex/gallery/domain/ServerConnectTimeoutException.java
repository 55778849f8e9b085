package com.zalvirex.gallery.domain;

/**
 * Thrown when we can't connect to the server.
 */
public class ServerConnectTimeoutException extends ApiException {
	/**
	 * Keeps the underlying connect failure as the cause.
	 */
	public ServerConnectTimeoutException(Throwable cause) {
		super(cause);
	}
}
