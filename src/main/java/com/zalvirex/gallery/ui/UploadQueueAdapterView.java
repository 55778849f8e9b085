package com.zalvirex.gallery.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvirex.gallery.UploadExecutor;
import com.zalvirex.gallery.activity.fragment.SelectImagesFragment;
import com.zalvirex.gallery.service.UploadService;

/**
 * One row of the upload queue, bound to a single UploadExecutor.Entry, whose uploader drives this
 * row's progress bar.
 */
public class UploadQueueAdapterView extends BaseIconAndProgressBarAdapterView {

    public static final int ROUNDED = 10;
    private static final String TAG = "UploadQueueAdapterView";
    private final UploadExecutor.Entry entry;

    public UploadQueueAdapterView (Context context, UploadExecutor.Entry entry) {
        super (context);
        Log.d (TAG, "<ctor>");
        this.entry = entry;
        // entry is assigned before layout() because createIconImageView reads it. The uploader is
        // handed the bar only after layout() has built it.
        layout();
        this.entry.getUploader().setProgressBar (getBar());
    }

    /*
     * Restyles the progress bar with a rounded, colored progress drawable.
     */
    @Override
    protected View createUpperView() {
        // super.createUpperView() runs first because it is what leaves the bar field set for the
        // restyling below.
        View mainView = super.createUpperView();

        /*
         * Create The Rounded Rectangle.
         */
        RoundRectShape rr =
          new RoundRectShape (
            /*
             * Eight float entries, x/y radius pairs for the top-left, top-right, bottom-right and
             * bottom-left corners of a rectangle.
             */
            new float []{ROUNDED, ROUNDED, ROUNDED, ROUNDED, ROUNDED, ROUNDED, ROUNDED, ROUNDED},
            /*
             * Inner Rect
             */
            null,
            /*
             * Inner Rectangle Corner Radii
             */
            null
          );

        /*
         * Create A ShapeDrawable To Draw The Shape.
         */
        ShapeDrawable pgDrawable = new ShapeDrawable (rr);

        /*
         * Set Color
         */
        String MyColor = "#8080FF";
        // This is the same opaque color as UploadProgressBar, so queue rows and standalone bars
        // match.
        pgDrawable.getPaint ().setColor (Color.parseColor (MyColor));

        /*
         * Create The Clip Drawable And Set It As The Drawable For The Progress Bar.
         */
        ClipDrawable progress = new ClipDrawable (pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        /*
         * Set The Progress Drawable
         */
        bar.setProgressDrawable (progress);

        /*
         * Then the background drawable.
         */
        bar.setBackgroundDrawable (
          getResources().getDrawable (
            android.R.drawable.progress_horizontal
          )
        );

        return (mainView);
    }

    @Override
    protected int getBackgroundColor() {
        return (Color.WHITE);
    }

    @Override
    protected String getText() {
        // The text is empty, so the status line reads just "FAILED" or " - Cancelled".
        return ("");
    }

    @Override
    protected Drawable createIcon() {
        return (null);
    }

    @Override
    protected View createIconImageView () {
        Integer id = entry.getUploader ().getImageId ();

        ImageView v = new ImageView (getContext ());

        // The image id is unboxed here, so a null id throws NullPointerException. MICRO_KIND asks
        // for the smallest stored thumbnail.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail (getContext ().getContentResolver (), id.intValue (), MediaStore.Images.Thumbnails.MICRO_KIND, null);

        Cursor cursor = getContext ().getContentResolver ().query (ContentUris.withAppendedId (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), UploadService.COLUMNS, null, null, null);

        try {
            // The orientation fix uses the image's own row and is skipped when the query returns
            // no rows.
            if (cursor.moveToLast ()) {
                bitmap = SelectImagesFragment.ensureOrientationCorrect (bitmap, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close ();
            }
        }

        v.setImageBitmap (bitmap);

        return (v);
    }

    @Override
    public void setProgress (int value) {
        super.setProgress (value);

        // A negative value marks the row failed. super still receives that value before the label
        // changes.
        if (value < 0) {
            failed = true;
            lowerText.setText (getText () + "FAILED");
        }
    }

    @Override
    protected LinearLayout.LayoutParams getIconViewLayoutParams () {
        // LinearLayout sizes are in pixels, so the icon is 75x75 pixels whatever the screen
        // density.
        return (new LinearLayout.LayoutParams (75, 75));
    }


    public void cancel() {
        // The entry is cancelled before the label changes, so the text appears only after cancel()
        // returns.
        entry.cancel();
        lowerText.setText (getText () + " - Cancelled");
    }

    public UploadExecutor.Entry getEntry() {
        return (entry);
    }
}
