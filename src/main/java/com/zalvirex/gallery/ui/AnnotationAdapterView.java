/*
 * Interaction row for an Annotation, laid out right after construction, whose second text line
 * always says the photo was liked.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.widget.TextView;

import com.zalvirex.gallery.domain.Annotation;

class AnnotationAdapterView extends PictureInteractionView<Annotation> {
    public AnnotationAdapterView(Context ctx, Annotation annotation) {
        super(ctx, annotation);
        layout();
    }

    @Override
    protected String getText2(TextView textView) {
        return "Liked this photo.";
    }
}
