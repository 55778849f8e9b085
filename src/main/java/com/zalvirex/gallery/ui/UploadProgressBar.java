package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/*
 * ProgressBar with a rounded, colored progress drawable.
 */

public class UploadProgressBar extends ProgressBar {

    /*
     * Ctors - With Invocation Of Morph Method
     */
    public UploadProgressBar (Context context) {
        super (context);

        // Every constructor ends in morph() after super, so the bar gets the rounded drawable
        // whichever way it is created, including XML inflation.
        morph ();
    }

    public UploadProgressBar (Context context, AttributeSet attrs) {
        super (context, attrs);

        morph ();
    }

    /**
     * The defStyle is applied by super first, and morph() then replaces its progress and
     * background drawables.
     */
    public UploadProgressBar (Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);

        morph ();
    }

    /*
     * Corner radius of the rounded progress rectangle.
     */
    public static final int ROUNDED = 10;

    /*
     * Use To Alter The Colors/Style Of The Progress Bar
     */
    private void morph() {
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
        // A six-digit "#RRGGBB" string parses as fully opaque, so "#8080FF" becomes 0xFF8080FF.
        pgDrawable.getPaint ().setColor (Color.parseColor (MyColor));

        /*
         * Create The Clip Drawable And Set It As The Drawable For The Progress Bar.
         */
        ClipDrawable progress = new ClipDrawable (pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        /*
         * Set The Progress Drawable
         */
        setProgressDrawable (progress);

        /*
         * Then the background drawable.
         */
        setBackgroundDrawable (
          getResources().getDrawable (
            android.R.drawable.progress_horizontal
          )
        );

    }
}
