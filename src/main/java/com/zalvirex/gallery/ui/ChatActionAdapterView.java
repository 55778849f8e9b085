/*
 * Shows one ChatAction as a list row: a fixed app icon, the sender's first name in bold on top,
 * and the line's text below it.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalvirex.gallery.R;

class ChatActionAdapterView extends BaseIconAndTwoTextRowsAdapterView {

    private final ChatAction chatAction;

    public ChatActionAdapterView(final Context context, final ChatAction chatAction) {
        super(context);
        this.chatAction = chatAction;

        // Called only after chatAction is assigned, because it reaches getText1 and getText2,
        // which both read that field.
        layout();
    }

    @Override
    protected Drawable createIcon() {
        return getContext().getResources().getDrawable(R.drawable.ic_hdpi_hippiepix);
    }

    @Override
    protected CharSequence getText1(TextView textView) {
        return chatAction.getFirstName();
    }

    @Override
    protected CharSequence getText2(TextView textView) {
        return chatAction.getText();
    }
}
