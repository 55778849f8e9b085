package com.zalvirex.gallery.domain;

/**
 * Something that can report its size.
 */
public interface Sized {
	/**
	 * Boxed Integer, so callers unboxing it must be ready for null.
	 */
	Integer getSize();
}
