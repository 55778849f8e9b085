/*
 * Shows an error message as a long-duration toast with a custom layout, placed near the top of the
 * window.
 */
package com.zalvirex.gallery.ui;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvirex.gallery.R;

public class ErrorToast {
    String mMessage;
    Window mWindow;


    public ErrorToast (Window window, String message)
    {
        mWindow = window;
        mMessage = message;
    }
    /**
     * Inflates R.layout.error_toast with no parent, puts the message into its errorMessage text
     * view and shows it 80 pixels below the top edge. The layout must contain that id, or the
     * setText call fails.
     */
    public void show() {

        View layout = mWindow.getLayoutInflater().inflate(R.layout.error_toast, null);


        TextView textView = (TextView) layout.findViewById(R.id.errorMessage);

        textView.setText(mMessage);

        Toast toast = new Toast(mWindow.getContext());
        toast.setGravity(Gravity.TOP, 0, 80);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();


    }
}
