/*
 * Dialog that asks for an album name and an album type, then creates the album in the background
 * through UserDialogAware.doNewGroup. Each time it is shown, onStart presets the type spinner from
 * the aware object's preferred PcType. ok() validates the name, reads the type back from the
 * spinner, records an analytics event and runs the creation in a ProgressTask.
 */
package com.zalvirex.gallery.activity;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.fragment.ProgressTask;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.User;

import java.util.Arrays;

public class NewGroupDialog extends UserDialog {

    /**
     * Order matters: index 0 maps to MY_ALBUM and index 1 to GROUP, both in onStart and in ok().
     */
    public static final String[] STRINGS = new String[]{"My Album", "Group Album"};


    private EditText name;

    private final UserDialogAware userDialogAware;
    private PcType pcType;
    private Spinner spinner;


    public NewGroupDialog(Context context, User user, ChangeCallback changeCallback, UserDialogAware userDialogAware) {
        super(context, user, changeCallback);
        this.userDialogAware = userDialogAware;
        setContentView(R.layout.newalbum);
        setTitle("New Album");
        setOkClickListener();
        spinner = (Spinner) findViewById(R.id.albumType);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, Arrays.asList(STRINGS));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        name = (EditText) findViewById(R.id.newname);
    }

    @Override
    protected void onStart() {
        super.onStart();

        pcType = userDialogAware.getNewPcType();
        // Any type other than MY_ALBUM selects index 1. For INDETERMINATE the spinner is also
        // hidden, so ok() resolves to GROUP: INDETERMINATE gives index 1, "Group Album", then
        // GROUP.
        spinner.setSelection(pcType == PcType.MY_ALBUM ? 0 : 1);
        if (pcType == PcType.INDETERMINATE) {
            spinner.setVisibility(View.INVISIBLE);
            setTitle("New Group Album");
        }

    }


    @Override
    protected boolean ok() {
        boolean result = false;
        final String nameString = name.getText().toString();
        // The field is cleared before validation, so the entry is discarded whether or not it
        // passes.
        name.setText("");
        if (nameString == null || nameString.trim().length() < 1) {
            showError("Please enter an album name");
        } else {
            // The spinner, not the value read in onStart, decides the type. For example, choosing
            // "Group Album" fails the equals check against STRINGS[0] and gives GROUP, which also
            // selects M_CREATE_GROUP_ALBUM below.
            pcType = spinner.getSelectedItem().equals(STRINGS[0])?PcType.MY_ALBUM:PcType.GROUP;
            OmTracker.trackEvent(pcType.equals(PcType.GROUP)?OmTracker.M_CREATE_GROUP_ALBUM:OmTracker.M_CREATE_MY_ALBUM, user);
            final ProgressTask pt = new ProgressTask(getContext(), "Creating Album " + nameString + "...") {
                @Override
                protected Object doInBackground(final Object... params) {
                    // Runs off the UI thread and reads the pcType field set just above, not a
                    // copy.
                    userDialogAware.doNewGroup(nameString, pcType, null, null );
                    return null;
                }

                @Override
                protected void onPostExecute(final Object o) {
                    super.onPostExecute(o);
                }
            };
            pt.execute();
            // True is returned once the task has been started, not once the album exists.
            result = true;
        }
        return result;
    }

}
