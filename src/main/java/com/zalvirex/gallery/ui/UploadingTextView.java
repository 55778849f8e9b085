/*
 * Shows upload progress as a sentence: init stores the total photo count and the upload service
 * binder, and each update call derives how many photos are done from the binder's remaining queue
 * size and rewrites the text.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvirex.gallery.service.UploadService;

public class UploadingTextView extends TextView {
    private int count;
    private UploadService.LocalBinder binder;

    public UploadingTextView (Context context) {
        super (context);
    }

    public UploadingTextView (Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    public UploadingTextView (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }

    public void init (int count, UploadService.LocalBinder binder) {
        this.count = count;
        this.binder = binder;
    }

    public void update () {
        // Until init supplies a binder, update changes nothing.
        if (binder != null) {
            // Example: a count of 5 with 2 still queued gives "Uploading 3 of 5 photos".
            int completeCount = count - binder.getQueueSize ();

            setText ("Uploading " + completeCount + " of " + count + " photos");
            invalidate ();
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw (canvas);
    }
}
