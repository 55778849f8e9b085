/*
 * Pairs an album with the URIs uploaded to it, and once the upload queue is finished, passes the
 * new picture ids to the album's arrange call in queue order.
 */
package com.zalvirex.gallery.activity.bits;

import android.net.Uri;

import com.zalvirex.gallery.UploadExecutor;
import com.zalvirex.gallery.ui.Pc;

import java.util.ArrayList;
import java.util.List;

public class UploadSet {

    private Pc pc;
    private List<Uri> uris;

    public UploadSet(Pc pc, List<Uri> uris) {
        this.pc = pc;
        this.uris = uris;
    }

    private void doComplete(List<Long> pictureIds) {
        pc.arrange(pictureIds);
    }

    /**
     * Ids are collected in queue order, so entries A, B, C with ids 7, 3, 9 give arrange the list
     * [7, 3, 9].
     */
    public void complete(List<UploadExecutor.Entry> queue) {
        List<Long> pictureIds = new ArrayList<Long>();
        for (UploadExecutor.Entry entry : queue) {
            pictureIds.add(entry.getUploader().getPictureId());
        }
        doComplete(pictureIds);
    }
}
