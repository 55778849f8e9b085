/*
 * Reports whether something is anonymous and whether an Eva founded it.
 */
package com.zalvirex.gallery.domain;

public interface Anonymity {

    boolean isAnon();

    boolean isFounder(Eva eva);

}
