/*
 * Shows a form for a new album's title, description, type and creation date, and creates the album
 * when Done is tapped. The type spinner starts on the activity's new pc type. The date button
 * shows mAlbumCreateDate, which the picker dialog updates through mDateSetListener. Done runs the
 * create call in a background ProgressTask, then sets the result on the activity, pops the back
 * stack and posts a non-null result onward. Cancel and back both clear the date and go back
 * through the activity.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.WorkflowVacillation;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.ui.ErrorToast;
import com.zalvirex.gallery.ui.ImageView3D;
import com.zalvirex.gallery.ui.Pc;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class NewAlbumFragment extends KinFragment {

    private static final String TAG = "CommentEntryFragment";

    /**
     * Order matters: index 0 maps to MY_ALBUM and any other index to GROUP, both when the spinner
     * is seeded and when Done reads it back.
     */
    public static final String ALBUM_TYPES[] = { "My Album", "Group Album" };

    ImageView3D backButton;

    Button albumDateButton;

    Button doneButton;

    Button cancelButton;

    Spinner albumTypes;

    /**
     * Null only after dismiss; it must be non-null whenever updateDateButton runs, which
     * onCreateView ensures before its own call.
     */
    private Date mAlbumCreateDate;

    /**
     * Held so onPause can close the dialog if it is still showing.
     */
    DatePickerDialogFragment mDatePicker;

    private PcType pcType;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            //noinspection deprecation
            mAlbumCreateDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            updateDateButton();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.newalbum, container, false);

        doneButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        backButton = (ImageView3D) findViewById(R.id.backButton);
        albumTypes = (Spinner) findViewById(R.id.albumType);
        albumDateButton = (Button) findViewById(R.id.albumDateButton);
        final EditText albumTitle = (EditText) findViewById(R.id.newname);
        final EditText albumDescription = (EditText) findViewById(R.id.albumDescription);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(kinActivity,
                android.R.layout.simple_spinner_item, Arrays.asList(ALBUM_TYPES));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumTypes.setAdapter(adapter);
        albumTypes.setPrompt("Select album type:");

        pcType = kinActivity.getNewPcType();

        // mate this to some real constants sometime.
        albumTypes.setSelection(pcType == PcType.MY_ALBUM ? 0 : 1);

        // A date kept by this fragment instance from an earlier view survives here; after dismiss
        // it is null and resets to the current time.
        if (mAlbumCreateDate == null) {
            //noinspection deprecation
            mAlbumCreateDate = new Date();
        }
        updateDateButton();

        albumDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();
                // The picker opens on the current mAlbumCreateDate and reports back through
                // mDateSetListener.
                mDatePicker = DatePickerDialogFragment.newInstance(kinActivity, mDateSetListener, mAlbumCreateDate);
                mDatePicker.show(getFragmentManager(), "dialog");

            }

        });

        doneButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() clears the chosen date, so keep it for the new album
                final Date albumCreateDate = mAlbumCreateDate;
                dismiss();
                // An empty title skips creation; a title of only spaces still counts, since the
                // length is taken without trimming.
                if (albumTitle.getText().toString().length() > 0) {
                    pcType = albumTypes.getSelectedItem().equals(ALBUM_TYPES[0]) ? PcType.MY_ALBUM : PcType.GROUP;
                    // The analytics event is picked by the chosen type and tagged with the current
                    // user.
                    OmTracker.trackEvent(pcType.equals(PcType.GROUP) ? OmTracker.M_CREATE_GROUP_ALBUM
                            : OmTracker.M_CREATE_MY_ALBUM, kinActivity.getCurrentUser());

                    new ProgressTask(kinActivity, "Creating Album " + albumTitle.getText().toString() + "...") {

                        @Override
                        protected Object doInBackground(Object... params) {

                            // Runs off the UI thread; the returned object, a Pc or null, is handed
                            // to onPostExecute.
                            return kinActivity.doNewGroup(albumTitle.getText().toString(), pcType, albumCreateDate,
                                    albumDescription.getText().toString());

                        }

                        @Override
                        protected void onPostExecute(Object pc) {
                            super.onPostExecute(pc);

                            // setPc is called even when the result is null.
                            kinActivity.setPc((Pc)pc);

                            // The back stack is popped whether or not creation succeeded; only a
                            // non-null result is passed to WorkflowVacillation.
                            kinActivity.getSupportFragmentManager().popBackStackImmediate();

                            if(pc != null) {
                                 WorkflowVacillation wv = new WorkflowVacillation(kinActivity);
                                 wv.postNewPc(((Pc)pc));
                            }
                        }

                    }.execute();
                } else {
                    // the form stays up for another try, on the date chosen
                    mAlbumCreateDate = albumCreateDate;
                    showError("Please enter an album name");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEntry();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEntry();
            }
        });

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed only if one was created and is showing; mDatePicker itself stays
        // set.
        if (mDatePicker != null && mDatePicker.isVisible()) {
            mDatePicker.dismiss();
        }
    }

    private void dismiss() {
        // With the date cleared, the next onCreateView starts again from the current time.
        mAlbumCreateDate = null;
        hideKeyboard();
    }

    private void cancelEntry() {
        dismiss();
        // cancelButton is passed as the clicked view even when the back button triggered the
        // cancel.
        kinActivity.backClick(cancelButton);
    }

    private void hideKeyboard() {
        if (kinActivity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) kinActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(kinActivity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showError(String text) {
        new ErrorToast(kinActivity.getWindow(), text).show();
    }

    private void updateDateButton() {
        // Uses the default locale's long date style.
        albumDateButton.setText(DateFormat.getDateInstance(DateFormat.LONG).format(mAlbumCreateDate));
    }

}
