/*
 * Builds one album row for a list: a square icon filled by a PictureFetcher for the album, a bold
 * single-line album name, and a smaller gray photo count. The icon size is read from resources
 * once and cached in a static field for all later rows. The constructor stores the album and the
 * fetcher before it calls layout(), because the icon and text overrides read both of them.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.TimestampFactory;

import java.io.IOException;
import java.sql.Timestamp;

import org.json.JSONException;

public class AlbumAdapterView extends BaseIconAndTwoTextRowsAdapterView {
    /**
     * Pixel size of the square icon; zero means it has not been read yet.
     */
    private static int sizeInPix = 0;

    public AlbumAdapterView(final Context context, final Pc album) throws IOException, JSONException {
        super(context);
        if (sizeInPix == 0) sizeInPix = (int) getResources().getDimension(R.dimen.albums_image_size);
        this.album = album;
        pictureFetcher = new PictureFetcher(context, album, true);
        setHapticFeedbackEnabled(true);
        layout();
    }

    private final Pc album;
    private final PictureFetcher pictureFetcher;

    @Override
    protected Drawable createIcon() {
        return getContext().getResources().getDrawable(R.drawable.ic_hdpi_hippiepix);
    }

    @Override
    protected View createIconImageView() {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(sizeInPix, sizeInPix);
        // The fetcher's first view is cast to ImageView, so it must return one; the shared pixel
        // size makes the icon square.
        ImageView view = (ImageView) pictureFetcher.getFirstView(layoutParams);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setHapticFeedbackEnabled(true);
        view.setPadding(0, 1, 0, 0);
        // Clears the padding of the row itself so the icon sits flush.
        setPadding(0, 0, 0, 0);
        return view;
    }

    @Override
    public void layout() {
        super.layout();
        setBackgroundResource(R.drawable.shape_list_gradient);
    }

    @Override
    protected LinearLayout.LayoutParams getIconViewLayoutParams() {
        return new LinearLayout.LayoutParams(sizeInPix, sizeInPix);
    }

    @Override
    protected String getText1(TextView textView) {
        textView.setSingleLine();
        textView.setPadding(5, 0, 0, 0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setHapticFeedbackEnabled(true);
        return album.getName();
    }

    @Override
    protected String getText2(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
        textView.setPadding(5, 0, 0, 0);
        // Opaque mid gray: alpha FF, and 0x80 for each of red, green and blue.
        textView.setTextColor(0xFF808080);
        StringBuilder sb = new StringBuilder();
        pluralize(sb, "photo", album.getSize());
        return sb.toString();
    }

    private CharSequence formatDate(Timestamp timestamp) {
        return TimestampFactory.formatDayThisWeekOrDate(getContext(), timestamp);
    }

    /**
     * Convenience form that starts from an empty builder.
     */
    public static String pluralize(String object, Integer count) {
        return pluralize(new StringBuilder(), object, count).toString();
    }

    /**
     * Appends the count, a space, then the noun, adding 's' unless the count is exactly 1: 1 gives
     * "1 photo", 0 gives "0 photos", and null gives "? photos".
     */
    public static StringBuilder pluralize(StringBuilder sb, String object, Integer count) {
        sb.append(count == null ? "?" : count.toString()).append(' ');
        sb.append(count == null || count != 1 ? object + 's' : object);
        return sb;
    }
}
