/*
 * Holds a message and lazily builds one popup from R.layout.poptip, which show fills, places
 * beside the anchor and either opens or moves. hide dismisses it, and a touch on the tip also
 * hides it before passing the event to an optional listener. setTipMessage must come before show,
 * or nothing appears.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvirex.gallery.R;

/**
 * A tip in a popup next to its anchor: below it with the upper arrow when the anchor sits in the
 * upper half of the window, above it with the lower arrow otherwise. Touching it hides it.
 */
public class PopTip {
    private final Context context;
    private PopupWindow window;
    private View view;
    private CharSequence message;
    private PopTipTouchListener touchListener;

    public PopTip(Context context, AttributeSet attrs) {
        this.context = context;
    }

    public void setTouchListener(PopTipTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setTipMessage(CharSequence message) {
        this.message = message;
    }

    /** Does nothing without a message or an attached anchor; a tip already shown is moved. */
    public void show(View anchor) {
        if (message == null || message.length() == 0 || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        // The popup and its view are made once and reused by later show calls.
        if (window == null) {
            view = LayoutInflater.from(context).inflate(R.layout.poptip, null);
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides first, then forwards the event; returning true consumes every touch on
                    // the tip.
                    hide();
                    if (touchListener != null) {
                        touchListener.onTouch(v, event);
                    }
                    return true;
                }
            });
            window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) view.findViewById(R.id.tipMessage)).setText(message);
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        View root = anchor.getRootView();
        // Compares the anchor's vertical centre with the root's. For example, an anchor at y 100
        // and 40 high in an 800-high root gives 120 < 400, so the tip goes below.
        boolean below = at[1] + anchor.getHeight() / 2 < root.getHeight() / 2;
        View arrow = view.findViewById(below ? R.id.arrow_up : R.id.arrow_down);
        arrow.setVisibility(View.VISIBLE);
        view.findViewById(below ? R.id.arrow_down : R.id.arrow_up).setVisibility(View.GONE);
        // Measured unconstrained so the wrapped size is known before placing.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        int centre = at[0] + anchor.getWidth() / 2;
        // Centres the tip on the anchor but keeps it inside the root: centre 50, width 200 and
        // root 480 give max(0, min(-50, 280)) = 0.
        int x = Math.max(0, Math.min(centre - width / 2, root.getWidth() - width));
        // Below starts at the anchor's bottom edge; above ends at its top.
        int y = below ? at[1] + anchor.getHeight() : at[1] - view.getMeasuredHeight();
        // The arrow points at the anchor's centre.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        // Clamped to 0 through width minus the arrow's width, so the arrow stays on the tip even
        // when the tip was pushed to an edge.
        params.leftMargin = Math.max(0, Math.min(centre - x - arrow.getMeasuredWidth() / 2, width - arrow.getMeasuredWidth()));
        arrow.setLayoutParams(params);
        if (window.isShowing()) {
            // The -1 values keep the current width and height.
            window.update(x, y, -1, -1);
        } else {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void hide() {
        if (window != null) {
            window.dismiss();
        }
    }
}
