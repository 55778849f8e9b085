/*
 * Builds a horizontal list row with an icon on the left and a vertical panel on the right that
 * holds an upper and a lower view, all three supplied by subclasses. The base constructor lays
 * nothing out, so a subclass must call layout() once its own fields are set, because layout()
 * calls the abstract factory methods.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class BaseIconAndTwoRowsAdapterView extends LinearLayout {

    public BaseIconAndTwoRowsAdapterView(final Context context) {
        super(context);
    }

    /**
     * Must run after subclass fields are assigned, because addIconView and addTwoRows call the
     * abstract create methods. Calling it a second time would append a second icon and a second
     * panel.
     */
    public void layout() {
        setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(getBackgroundColor());
        this.setPadding(0, 2, 0, 2);
        addIconView();
        addTwoRows();
    }

    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    private void addIconView() {
        final LinearLayout.LayoutParams layoutParams = getIconViewLayoutParams();
        final View view = createIconImageView();
        addView(view, layoutParams);
    }

    protected LinearLayout.LayoutParams getIconViewLayoutParams() {
        // Fixed size of 25 by 25 in raw pixels, not scaled for screen density.
        return new LinearLayout.LayoutParams(25, 25);
    }

    protected View createIconImageView() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(createIcon());
        return imageView;
    }

    private void addTwoRows() {
        // The width fills the parent, so the text panel spans the space to the right of the icon.
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        final LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.BOTTOM);
        panel.addView(createUpperView());
        panel.addView(createLowerView());
        addView(panel, layoutParams);
    }

    abstract protected Drawable createIcon();

    abstract protected View createUpperView();

    abstract protected View createLowerView();

}
