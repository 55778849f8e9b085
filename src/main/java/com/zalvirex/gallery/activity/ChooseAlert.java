/*
 * Wraps an AlertDialog builder so a caller gets a yes/no prompt from a single constructor call and
 * reacts through a two-method callback.
 */
package com.zalvirex.gallery.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a cancelable two-button dialog as soon as it is constructed. Yes calls callback.yes() and no
 * calls callback.no(); cancelling with back calls neither.
 */
public class ChooseAlert {

    /**
     * The callback is dereferenced only when a button is clicked, so a null callback fails at the
     * click rather than here. The context must be able to show a window, such as an Activity.
     */
    public ChooseAlert(Context context, String msg, String yes, String no, final Callback callback) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callback.yes();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        callback.no();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Both methods run on the UI thread from the button listeners, so long work inside them blocks
     * the screen.
     */
    public interface Callback {
        public void yes();
        public void no();
    }
}
