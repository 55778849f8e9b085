/*
 * Icon row whose upper part is a horizontal progress bar and whose lower part is a text view
 * filled from the subclass's getText.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class BaseIconAndProgressBarAdapterView extends BaseIconAndTwoRowsAdapterView {

    protected ProgressBar bar;
    protected TextView lowerText;

    boolean failed = false;


    public BaseIconAndProgressBarAdapterView(Context context) {
        super(context);
    }


    @Override
    protected View createUpperView() {
        this.bar = new ProgressBar(getContext(), null /*attrs*/, android.R.attr.progressBarStyleHorizontal);
        return bar;
    }
    public ProgressBar getBar() {
        return bar;
    }
    public void setProgress(int progress) {
        // Does nothing until createUpperView has built the bar.
        if (bar!=null) bar.setProgress(progress);
    }

    @Override
    protected View createLowerView() {
        this.lowerText = new TextView(getContext());
        lowerText.setTextSize(16);
        // getText is read only once, here; later text changes need lowerText.setText.
        lowerText.setText(getText());
        return lowerText;
    }

    protected abstract String getText();
}
