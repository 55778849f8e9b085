/*
 * Base class for dialogs that act for a user. A subclass sets its content view, calls
 * setOkClickListener and implements ok(). When ok() returns true, the dialog dismisses itself and
 * then notifies the optional change callback. An ApiException thrown by ok() is shown as a long
 * toast, and the dialog stays open.
 */
package com.zalvirex.gallery.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.ErrorToast;

public abstract class UserDialog extends Dialog {

    public interface ChangeCallback<T> {
        void onChanged(T source);
    }

    protected final ChangeCallback<UserDialog> callback;
    protected final User user;

    /**
     * Call this only after setContentView, because it looks up R.id.okButton in the dialog's
     * layout.
     */
    protected void setOkClickListener() {
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onOk();
                } catch (ApiException e) {
                    error(e);
                }
            }
        });
    }

    protected abstract boolean ok() throws ApiException;

    /**
     * If ok() returns false, the dialog stays open and the callback is not called, so a subclass
     * can show a validation error and return false.
     */
    protected void onOk() throws ApiException {
        if (ok()) {
            dismiss();
            callback();
        }
    }

    protected void error(ApiException e) {
        Toast.makeText(getContext(), "Failed: " + e.getMessage(), Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The callback is optional; a null callback is skipped.
     */
    protected void callback() {
        if (callback != null)
            callback.onChanged(this);
    }

    protected void showError(String message) {
        new ErrorToast(getWindow(), message).show();
    }

    public UserDialog(Context context, User user, ChangeCallback<UserDialog> callback) {
        super(context);
        this.user = user;
        this.callback = callback;
        setCancelable(true);
    }

    /**
     * Takes a raw ChangeCallback and a theme resource, for subclasses that need a custom window
     * style.
     */
    public UserDialog(Context context, User user, ChangeCallback callback, int theme) {
        super(context, theme);
        this.user = user;
        this.callback = callback;
        setCancelable(true);
    }

    /**
     * The id must name a TextView in the current layout; the value comes back trimmed, so
     * whitespace-only input reads as an empty string.
     */
    public String getField(int id) {
        TextView textView = (TextView) findViewById(id);
        return getTrimmedFieldValue(textView);
    }

    public String getTrimmedFieldValue(TextView textView) {
        return textView.getText().toString().trim();
    }

    public void setField(int id, String value) {
        TextView textView = (TextView) findViewById(id);
        textView.setText(value);
    }

    public User getUser() {
        return user;
    }
}
