/*
 * Wraps a Dialog so it is shown only while OneTimeThing reports its name as not yet done. The same
 * check marks the name done, using the dialog's own context.
 */
package com.zalvirex.gallery.activity;

import android.app.Dialog;
import android.content.Context;

import com.zalvirex.gallery.activity.bits.OneTimeThing;

/** a dialog that shows only once */
public class OneTimeDialog {
    private final Dialog dialog;
    private final OneTimeThing oneTimeThing;

    public OneTimeDialog(final Dialog dialog, final String name) {
        this.dialog = dialog;
        oneTimeThing = new OneTimeThing(name);
    }

    public void show(Context context) {
        boolean once = oneTimeThing.checkAndSetDone(dialog.getContext());
        if (!once){
            dialog.show();

        }

    }
}
