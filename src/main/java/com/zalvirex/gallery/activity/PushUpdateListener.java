package com.zalvirex.gallery.activity;

/** receives push update notifications */
public interface PushUpdateListener {

    /**
     * Called for a push update of any kind, before or beside the typed events below.
     */
    public boolean anyEvent(KinAlbumListActivity.PushUpdate pushUpdate);

    /** comment was added */
    public void commentEvent(KinAlbumListActivity.PushUpdate pushUpdate);

    /** like was added */
    public void likeEvent(KinAlbumListActivity.PushUpdate pushUpdate);

    /** upload happened */
    public void uploadEvent(KinAlbumListActivity.PushUpdate pushUpdate);
}
