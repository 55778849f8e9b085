/*
 * List row for one Pc: a sliding gallery of its pictures, with the item's name overlaid along the
 * bottom. A tap is forwarded only when the row sits directly in a ListView, and then becomes a
 * list item click for this row that carries the picture's id. A long press asks the callback for a
 * context menu on that picture. layout() runs once, in the constructor, after all fields are set.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvirex.gallery.R;

import java.io.IOException;

import org.json.JSONException;

public class EvaSlidingAdapterView extends RelativeLayout {
    public final ViewGroup.LayoutParams layoutParams;
    private final EvaSlidingAdapter.Callback callback;
    private final Pc eva;
    private final PictureFetcher pictureFetcher;
    private TextView name;
    private final int position;

    public EvaSlidingAdapterView(final Context context, final EvaSlidingAdapter.Callback callback, final Pc eva, final int position, final ViewGroup.LayoutParams layoutParams) throws IOException, JSONException {
        super(context);
        this.callback = callback;
        this.eva = eva;
        this.position = position;
        this.layoutParams = layoutParams;
        pictureFetcher = new PictureFetcher(context, eva, false);

        layout();
    }

    private void layout() {
        SlidingView gallery = new SlidingView(getContext());
        gallery.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each picture is cropped to fill the square layout size shared from the list adapter.
        gallery.setAdapter(new ImageAdapter(getContext(), eva, layoutParams, true, ImageView.ScaleType.CENTER_CROP, false));
        gallery.setSpacing(2);
        addView(gallery);

        name = new TextView(getContext());
        name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The label fills the row's width and is pinned to the bottom-left. Both it and the
        // gallery are children of this RelativeLayout, so the label sits on top of the gallery.
        RelativeLayout.LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        name.setLayoutParams(relativeLayoutParams);
        name.setText(eva.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        name.setBackgroundColor(Color.argb(128, 0, 0, 0));
        name.setTextColor(Color.argb(255, 255, 255, 255));
        name.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_background_grey));
        addView(name);

        gallery.setOnItemClickListener(new HackedAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(HackedAdapterView<?> parent, View view, int picturePosition, long id) {
                ViewParent possibleListView = getParent();
                // Only a direct ListView parent receives the click; in any other container a tap
                // does nothing. The click is reported as this row at its list position, with the
                // tapped picture's id as the item id.
                if (possibleListView instanceof ListView) {
                    ((ListView)possibleListView).performItemClick(EvaSlidingAdapterView.this, EvaSlidingAdapterView.this.position, eva.getPictureAt(picturePosition, true).getId());
                }
            }
        });

        gallery.setOnItemLongClickListener(new HackedAdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(HackedAdapterView<?> parent, View view, int picturePosition, long id) {
                ViewParent possibleListView = getParent();
                if (possibleListView instanceof ListView) {
                    callback.onContextMenu(eva.getPictureAt(picturePosition, true));
                }
                // Returns true even when no ListView parent took the long press, so every long
                // press is consumed.
                return true;
            }
        });
    }

    public void showText(final boolean showText) {
        // INVISIBLE hides the label but keeps its space in the layout, unlike GONE.
        name.setVisibility(showText ? View.VISIBLE : View.INVISIBLE);
    }
}
