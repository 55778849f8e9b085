/*
 * Lists one picture of an album, the first photo taken at construction, followed by that picture's
 * interactions. Position 0 inflates the image row with the uploader's avatar, first name and the
 * photo, whose size is chosen from the display height and loaded in the background. Each later
 * position n shows interaction n - 1.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.PictureInteraction;

public class NativePartyAdapter extends ArrayAdapter {
    private final Pc album;
    private final LayoutInflater layoutInflater;
    private final Display display;
    private Picture picture;

    public NativePartyAdapter(Context context, int textViewResourceId, Pc album, Display display) {
        super(context, textViewResourceId);
        this.album = album;
        this.display = display;
        // Only this picture is ever shown. getCount and getView dereference it, so the album must
        // have a first photo.
        this.picture = album.getFirstPhoto();

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One header row plus one per interaction, so 4 interactions give 5 rows.
        return 1 + picture.getInteractionCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A fresh view is inflated every time, and convertView is never reused.
            convertView = layoutInflater.inflate(R.layout.nativepartyimage, null);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            MementoImageView.fireAsyncLoad((ImageView) convertView.findViewById(R.id.ownerAvatar), picture.getUploaderAvatarLink());
            TextView ownerName = (TextView) convertView.findViewById(R.id.ownerName);
            ownerName.setText(picture.getUploaderFirstName());

            // The display height is passed as a string to choose the JPEG size. Loaded off the UI thread.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            MementoImageView.fireAsyncLoad(imageView, picture.getPhotoUriAnyJpeg(String.valueOf(display.getHeight())));
        } else {
            // Offset by one for the header row, so position 3 shows interaction index 2.
            PictureInteraction pictureInteraction = picture.getInteractions().get(position - 1);
            convertView = PictureInteractionView.newInstance(getContext(), pictureInteraction);
        }
        return convertView;
    }
}
