/*
 * Adapter for the picture rows of one album, with sorting and filtering by uploader. The adapter
 * works on its own copy of the given list, so clear, add and sort change only that copy, while
 * originalPictures stays whole for filters to rebuild from. Each row fills in its images and
 * comment count asynchronously. The sort choice, including its reverse flag, is kept on the Sort
 * constants.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.PictureComments;
import com.zalvirex.gallery.domain.Property;
import com.zalvirex.gallery.domain.TimestampFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumThumbListAdapter extends ArrayAdapter<Picture> {
    private final List<Picture> originalPictures;
    /**
     * Each constant pairs a picture comparator with a reverse flag. Because enum constants are
     * single instances, the flag is shared by every adapter that uses that constant.
     */
    public enum Sort {DATE(TimestampFactory.mostRecentComparator), CONTRIBUTOR(Picture.UPLOADER_COMPARATOR), COMMENTS(Picture.COMMENTS_COMPARATOR);
        final Comparator<Picture> comparator;
        boolean reverse = false;
        Sort(Comparator comparator) {
            this.comparator = comparator;
        }
        public Comparator<Picture> getComparator() {
            return reverse ? Collections.reverseOrder(comparator): comparator;
        }
        public void flip() {reverse = !reverse;}
    }
    private Sort sort = Sort.DATE;
    private Picture filterPicture = null;

    private final LayoutInflater layoutInflater;

    public AlbumThumbListAdapter(Context context, int textViewResourceId, List<Picture> objects) {
        // The copy means later clear, add and sort calls leave originalPictures untouched.
        super(context, textViewResourceId, new ArrayList<Picture>(objects));
        this.originalPictures = objects;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final Picture picture = getItem(position);
        View v = convertView;
        if (v == null) {
            v = layoutInflater.inflate(R.layout.albumthumblistrow, null);
        }
        if (picture != null) {
            try {
                // Stores the picture on the row view so code holding only the view can find which
                // picture it shows.
                v.setTag(picture);
                ImageView albumIcon = (ImageView) v.findViewById(R.id.albumIcon);
                ImageView ownerIcon = (ImageView) v.findViewById(R.id.uploaderIcon);

                TextView albumName = (TextView) v.findViewById(R.id.photoCaption);
                TextView photoDims = (TextView) v.findViewById(R.id.photoDims);
                final TextView interactionCount = (TextView) v.findViewById(R.id.interactionCount);
                TextView albumSize = (TextView) v.findViewById(R.id.uploadedDate);
                TextView uploaderName = (TextView) v.findViewById(R.id.uploaderName);

                MementoImageView.fireAsyncLoad(albumIcon, picture.getThumbJpeg());
                MementoImageView.fireAsyncLoad(ownerIcon, picture.getUploaderAvatarLink());

                albumName.setText(picture.getCaption());
                uploaderName.setText(picture.getUploaderFirstName());
                albumSize.setText(TimestampFactory.formatDayThisWeekOrDate(getContext(), picture.getUploadedDate()));
                photoDims.setText(picture.getWidth() + " x " + picture.getHeight());

                // The comment count arrives later, through a callback that writes into the
                // TextView captured from this row.
                picture.getPictureComments().getAsync(new Property.PostExecute<PictureComments>() {
                    @Override
                    public void onPostExecute(final PictureComments pictureComments) {
                        interactionCount.setText(String.valueOf(pictureComments.getCount()));
                    }
                });

            } catch (Exception e) {
                // Any failure while binding is reported, and the row is still returned, partly
                // filled.
                Boot.getInstance().error(e);
            }
        }
        return v;
    }


    /* choosing the current sort again reverses its order */
    public void sort(Sort sort) {
        // Example: with DATE current, choosing DATE again flips DATE.reverse from false to true,
        // so getComparator wraps it in reverseOrder. Choosing CONTRIBUTOR next does not flip
        // anything, and CONTRIBUTOR keeps whatever reverse state it last had.
        if (this.sort!=null && this.sort.ordinal() == sort.ordinal()) {
            sort.flip();
        }
        this.sort = sort;
        super.sort(sort.getComparator());
    }

    public Sort getSort() {
        return sort;
    }

    public void setFilterPicture(Picture tag) {
        // Rebuilds the adapter's copy from originalPictures in their original order; the current
        // sort is not reapplied here.
        clear();
        if (tag!=null) {
            filterPicture = tag;
            Long uploaderId = tag.getUploaderId();
            for (Picture original: originalPictures) {
                // Keeps only the pictures whose uploader id equals that of the given picture.
                if (original.getUploaderId().equals(uploaderId)) {
                    add(original);
                }
            }
        } else {
            filterPicture = null;
            for (Picture original: originalPictures) {
                add(original);
            }
        }
    }

    public Picture getFilterPicture() {
        return filterPicture;
    }
}
