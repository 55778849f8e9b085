/*
 * Builds an input dialog with one text field; subclasses implement ok, which receives the field's
 * text when Ok is tapped. The builder is returned without being shown, so the caller must show it.
 * Cancel only closes the dialog.
 */
package com.zalvirex.gallery.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public abstract class SimpleTextDialog {
	protected final Context context;
	
	public SimpleTextDialog(Context context) {
		this.context = context;
	}
	
	public AlertDialog.Builder build(String title, String message) {
		return build(title, message, null);
	}
	
	public AlertDialog.Builder build(CharSequence title, CharSequence message, CharSequence initial) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle(title);
		alert.setMessage(message);
		
		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		
		// A null initial leaves the field empty.
		if(initial != null) {
			input.setText(initial);
		}
		
		alert.setView(input);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				ok(value);
			}
		});
		
		alert.setNegativeButton("Cancel", null);
		return alert;
	}
	
	protected abstract void ok(String value);
	
	
}
