package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class SlidingView extends HackedGallery {

    private static final String TAG = "SlidingView";
    private static final boolean localLOGV = false;
    private int mAnimationDuration = 400;

    private View mDownTouchView;
    private int mDownTouchPosition;
    
    
    public SlidingView(Context context) {
        super(context);
    }
    
    // Stops the scroll once the first or last item is fully in view.
    @Override
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        int extremeItemPosition = (motionToLeft ? getCount() - 1 : 0);
        // Converts an adapter position to a child index: with 10 items, moving left, and first
        // visible 6, this gives child 3. If that item is not on screen, the child is null and
        // deltaX passes through unchanged.
        View extremeChild = getChildAt(extremeItemPosition - getFirstVisiblePosition());

        if (extremeChild != null) {
            if (motionToLeft) {
                if (extremeChild.getRight() < getWidth()) {
                    // Extreme child is the rightmost item, so we can't move left
                    deltaX = 0;
                }
            } else {
                if (extremeChild.getLeft() >= 0) {
                    // Extreme child is the leftmost item, so we can't move right
                    deltaX = 0;
                }
            }
        }
        return deltaX;
    }
    
    @Override
    public void scrollIntoSlots() {
    	// Intentionally does nothing: items are not snapped into place.
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
    	super.onDown(e);

        // Get the item's view that was touched
        mDownTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());

        if (mDownTouchPosition >= 0) {
            mDownTouchView = getChildAt(mDownTouchPosition - getFirstVisiblePosition());
            mDownTouchView.setPressed(true);
        }

        // Must return true to get following events
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The click goes to the item found in onDown, not to where the finger lifted.
        boolean handled = false;

        // Check the up
        if (mDownTouchPosition >= 0) {
            // Pass the click so the client knows, if it wants to handle this event
        	performItemClick(mDownTouchView, mDownTouchPosition, getAdapter().getItemId(mDownTouchPosition));
            handled = true;
        }

        return handled;
    }

	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
	
}
