/*
 * Holds the name of the app's custom cloud-message permission.
 */
package com.zalvirex.gallery;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE="com.zalvirex.gallery.permission.C2D_MESSAGE";
	}
}
