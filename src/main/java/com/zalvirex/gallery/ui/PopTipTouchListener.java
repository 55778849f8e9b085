/*
 * Takes a view and a motion event in onTouch and does nothing with them.
 */
package com.zalvirex.gallery.ui;

import android.view.MotionEvent;
import android.view.View;

public class PopTipTouchListener
{
	public void onTouch(View v, MotionEvent e) {}
}
