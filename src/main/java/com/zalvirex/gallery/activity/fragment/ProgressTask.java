/*
 * Base for background tasks that show a modal progress dialog while running and report a failure
 * message afterwards. A static reference to the running task lets activities call detach, attach
 * and bringToFront across configuration changes or screen switches, moving the dialog to whatever
 * context is current. onPreExecute registers the task and shows the dialog, and subclasses call
 * setFail from their work. onPostExecute then dismisses the dialog, clears the registration and
 * shows any message in the given TextView, or else as a toast.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

public abstract class ProgressTask<R> extends AsyncTask<Object, Object, R> {
	
    public static String TAG = "ProgressTask";
    /**
     * In attached state the context is the active activity so we can pop up dialog bubbles.
     * In a detached state the context is null until the task is attached again,
     * so we don't pop up dialog bubbles.
     */
    protected Context context;
    // Only one instance at any point in time (can be zero)
    private static ProgressTask instance;

    protected final String progressText;
	protected final TextView messageTextView;
	protected ProgressDialog progressDialog;
    /**
     * Reset to true at the start of each run; only setFail clears it.
     */
    protected Boolean taskSuccessful = true;
    /** If task fails, display message to the user */
    protected String message;

	/**
	 * Create a progress task that shows the task name.  Force the TextView (which must be on the
     * current view) to show the status message on task completion.
	 * @param context
	 * @param progressText name of task to display
	 * @param messageTextView view that shows the status message upon task completion
	 */
	public ProgressTask(Context context, String progressText, TextView messageTextView) {
		this.context = context;
		this.progressText = progressText;
		this.messageTextView = messageTextView;
	}

    /**
     *  Create a progress task that shows the task name.  Display the result as a toast
     *  message.
     * @param progressText name of task to display
     */
    protected ProgressTask(Context context, String progressText) {
        this(context, progressText, null);
    }


    @Override
	protected void onPreExecute() {
		instance = this;
		taskSuccessful = true;
		try {
			// A missing resource while showing the dialog is printed and the task still runs, with
			// progressDialog left unset.
			progressDialog = ProgressDialog.show(context, "", progressText, true);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Detach the ProgressTask from the activity that launched it
	 * (because we are navigating away, for example).
	 */
	public static void detach() {
		if( instance != null ){
			Log.d( TAG, "detach()" );
			if (instance.progressDialog != null ){
				// The dialog is dismissed and dropped along with the context, so no window stays
				// tied to the departing activity; attach must be called with a new context to show
				// progress again.
				instance.progressDialog.dismiss();
				instance.progressDialog = null;
			}
			instance.context = null;
		}
	}
	
	/**
	 * Reattach the task after a configuration change or other detaching action.
	 */
	public static void attach( Context newContext ){
		if( instance != null ){
			Log.d( TAG, "attach("+newContext );
			instance.context = newContext;
			instance.progressDialog = ProgressDialog.show(newContext, "", instance.progressText, true);
		}
	}
	
	/**
	 * Bring to front after a new activity (for example) comes to front.
	 */
	public static void bringToFront( Context activity ){
		if( instance != null ){
			// Any existing dialog is dismissed before a new one is shown in the given context, so
			// only one stays on screen.
			if (instance.progressDialog != null) instance.progressDialog.dismiss();
			instance.progressDialog = ProgressDialog.show(activity, "", instance.progressText, true);
		}
	}
	
	@Override
	protected void onPostExecute( R obj ) {
		Log.d( TAG, "onPostExecute" );
        try{
			// Dismiss the progress dialog
            if (progressDialog != null) progressDialog.dismiss();
            // Dismissal and message display are guarded separately, so a failure in one doesn't
            // skip the other.
            instance = null;
		}catch( Exception e ){
			e.printStackTrace();
		}
        try {
            // Nothing is shown when no message was set; the TextView takes priority over a toast.
            if (message != null) {
                Log.d(TAG, message );
                if (messageTextView != null) messageTextView.setText(message);
                else showToast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    protected void setFail(String message) {
        this.taskSuccessful = false;
        this.message = message;
    }


    protected void showToast() {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
   
	
}
