/*
 * Enumerates six album kinds; PcListType ties four of them to its album lists.
 */
package com.zalvirex.gallery.domain;

public enum PcType {
    MY_ALBUM,
    FRIENDS_ALBUM,
    GROUP,
    FAVORITES,
    INDETERMINATE,
    UNKNOWN,
    ;
}
