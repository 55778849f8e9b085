/*
 * Specialises the icon-and-two-rows view so that both rows are 8-point text views, with the upper
 * row in bold. Subclasses supply only the icon and the two strings, and may override the text
 * colour that both rows share.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public abstract class BaseIconAndTwoTextRowsAdapterView extends BaseIconAndTwoRowsAdapterView {

    public BaseIconAndTwoTextRowsAdapterView(final Context context) {
        super(context);
    }

    @Override
    protected View createUpperView() {
        final TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // getText1 runs before the colour is applied on the next line, so any colour it sets on
        // the view is replaced by getTextColor().
        textView.setText(getText1(textView));
        textView.setTextColor(getTextColor());
        return textView;
    }

    protected int getTextColor() {
        return Color.BLACK;
    }

    @Override
    protected View createLowerView() {
        final TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        textView.setTextColor(getTextColor());
        // Here the colour is already applied, so getText2 can still change it on the view it
        // receives.
        textView.setText(getText2(textView));
        return textView;
    }

    abstract protected CharSequence getText1(TextView textView);

    abstract protected CharSequence getText2(TextView textView);

}
