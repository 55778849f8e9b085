package com.zalvirex.gallery.domain;

/**
 * Post-constructor hook, called before a fetched value is handed out.
 */
public interface Readyable {
	/**
	 * Set up shop, and prepare to serve.
	 */
	void ready();
}
