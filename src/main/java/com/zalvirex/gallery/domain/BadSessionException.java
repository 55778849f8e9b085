/*
 * A checked exception with no fields or message of its own.
 */
package com.zalvirex.gallery.domain;

public class BadSessionException extends Exception {
}
