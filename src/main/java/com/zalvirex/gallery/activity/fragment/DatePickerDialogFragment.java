/*
 * Dialog fragment that shows a date picker preset to a given date. newInstance stores the context,
 * listener and date in static fields, and onCreateDialog reads them later. As a result, every
 * instance shares the values from the most recent newInstance call, and that call must come before
 * the dialog is created.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalvirex.gallery.ui.DatePickerFormattedDialog;

import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment {
    public static DatePickerDialog.OnDateSetListener mDateSetListener;
    public static Context context;
    public static Date mDate;

    public static DatePickerDialogFragment newInstance(Context dialogContext, DatePickerDialog.OnDateSetListener mListener, Date date) {
        DatePickerDialogFragment frag = new DatePickerDialogFragment();
        mDateSetListener = mListener;
        context = dialogContext;
        mDate = date;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the given date as the default date in the picker
        final int yr = mDate.getYear() + 1900;
        // Date months are zero-based like the picker's, while years count from 1900, so a
        // getYear() of 124 gives 2024.
        final int mo = mDate.getMonth();
        final int dt = mDate.getDate();

        return new DatePickerFormattedDialog(context, mDateSetListener, yr, mo, dt);
    }

}
