/*
 * Callback the slideshow uses to tell its host playback has ended.
 */
package com.zalvirex.gallery.activity.fragment;

public interface SlideshowListener {
    void whenSlideshowEnd();
}
