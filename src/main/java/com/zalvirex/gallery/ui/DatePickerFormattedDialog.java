/*
 * Keeps the dialog title equal to the selected date, in the locale's long format, both when the
 * dialog opens and on every change.
 */
package com.zalvirex.gallery.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/** A date picker whose title shows the picked date as the album-date button does. */
public class DatePickerFormattedDialog extends DatePickerDialog {

    public DatePickerFormattedDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
        // onDateChanged fires only on changes, so the initial date gets its title here.
        setFormattedTitle(year, month, day);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        setFormattedTitle(year, month, day);
    }

    private void setFormattedTitle(int year, int month, int day) {
        // Month is zero-based in both the picker and GregorianCalendar, so it passes through as
        // is.
        setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(new GregorianCalendar(year, month, day).getTime()));
    }
}
