/*
 * Binds album rows: an icon from the thumbnail of the album's first photo, or a placeholder when
 * there is none, plus the album name and size text. It also logs the running average time spent
 * binding recycled rows, measured in thread CPU milliseconds.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Picture;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<Pc> {
    private static final String TAG = "AlbumsAdapter";

    private final LayoutInflater layoutInflater;
    private long count = 0;
    private float totalTime = 0;

    public AlbumsAdapter(Context context, int textViewResourceId, List<? extends Pc> objects) {
        // The unchecked cast lets a list of any Pc subtype back the adapter.
        super(context, textViewResourceId, (List<Pc>)objects);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Uses thread CPU time, not wall time, so time spent waiting is not counted.
        long t0 = SystemClock.currentThreadTimeMillis();

        boolean inflated = false;
        final Pc album = getItem(position);
        View v = convertView;
        if (v == null) {
            inflated = true;
            v = layoutInflater.inflate(R.layout.albumlistrow, null);
        }
        if (album != null) {
            try {
                ImageView albumIcon = (ImageView) v.findViewById(R.id.albumIcon);
                TextView albumName = (TextView) v.findViewById(R.id.photoCaption);
                TextView albumSize = (TextView) v.findViewById(R.id.uploadedDate);

                Picture firstPhoto = album.getFirstPhoto();
                // An album without a first photo shows the empty-avatar image instead of a
                // thumbnail.
                if (firstPhoto == null) {
                    albumIcon.setImageResource(R.drawable.emptyavatar);
                } else {
                    String objIconUri = firstPhoto.getThumbJpeg();
                    MementoImageView.fireAsyncLoad(albumIcon, objIconUri);
                }
                albumName.setText(album.getName());
                albumSize.setText(album.getSizeString());
            } catch (Exception e) {
                Boot.getInstance().error(e);
            }
        }

        // Only recycled rows are timed, which keeps inflation cost out of the average. The count
        // is incremented before the division, so it is never zero there. Example: times of 2 and 4
        // ms log 3.0.
        if (!inflated) {
            long t1 = SystemClock.currentThreadTimeMillis();
            long time = t1 - t0;
            totalTime += time;
            count += 1;
            Log.v(TAG, "ave time: " + (totalTime/count));
        }

        return v;
    }
}
