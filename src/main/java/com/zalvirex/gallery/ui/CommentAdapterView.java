/*
 * Row view for a Comment that reuses PictureInteractionView and supplies the comment's text as the
 * lower row; it lays itself out as soon as it is constructed.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.widget.TextView;

import com.zalvirex.gallery.domain.Comment;

class CommentAdapterView extends PictureInteractionView<Comment> {

    public CommentAdapterView(final Context context, final Comment comment) {
        super(context, comment);

        layout();
    }

    @Override
    protected String getText2(TextView textView) {
        return interaction.getText();
    }

}
