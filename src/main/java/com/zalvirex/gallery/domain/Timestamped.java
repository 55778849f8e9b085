/*
 * Gives the newest time tied to an object, used by TimestampFactory to compare.
 */
package com.zalvirex.gallery.domain;

import java.sql.Timestamp;

public interface Timestamped {
	Timestamp getMostRecentTimestamp();
}
