/*
 * Supplies the views for an album's pictures to an adapter-backed widget. The row count comes from
 * a PictureFetcher built for the album, while getItem asks the album directly. Each new row is a
 * LoadingView, a ViewSwitcher that sets the bitmap at once when the fetcher has it cached.
 * Otherwise it switches to an inflated loading layout and hands a PictureFetchTask to the shared
 * fetch pool. Zoom buttons depend on a constructor flag, and an avatar overlay depends on a
 * setting read each time a row is built.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;
import android.widget.ZoomButtonsController;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.SettingsActivity;

/**
 * Adapter that shows the pictures of an album, fetching each picture
 * asynchronously and showing a loading view until it is available.
 */
public class ImageAdapter extends BaseAdapter {
    private static final String TAG = "ImageAdapter";

    private static final boolean LOGV = false;

    /**
     * Applied only when layoutParams is non-null; without layout params the image uses FIT_CENTER
     * instead.
     */
    private final ImageView.ScaleType scaleType;
    private final Context context;
    private final PictureFetcher pictureFetcher;
    private final Pc album;
    /**
     * May be null; then the switcher gets no layout params and its image gets 320 by 480 pixel
     * RelativeLayout params.
     */
    private final ViewGroup.LayoutParams layoutParams;
    private final boolean useZoomControls;
    /**
     * One instance serves every row this adapter builds.
     */
    private final AvatarSuperimposedImage avatarSuperimposedImage = new AvatarSuperimposedImage();

    public ImageAdapter(Context context, Pc album, ViewGroup.LayoutParams layoutParams,
            boolean useLargerThumbs, ImageView.ScaleType scaleType,
            boolean useZoomControls) {
        this.context = context;
        this.album = album;
        this.scaleType = scaleType;
        // The fetcher belongs to this adapter and is shared by every LoadingView and fetch task it
        // creates.
        this.pictureFetcher = new PictureFetcher(context, album, useLargerThumbs);
        this.layoutParams = layoutParams;
        this.useZoomControls = useZoomControls;
    }

    public int getCount() {
        return pictureFetcher.getSize();
    }

    public Object getItem(int position) {
        return album.getPictureAt(position, true);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is reused only when it is a LoadingView built for this same position. Any
     * other view, including a LoadingView from another position, is replaced with a new one, which
     * starts a fresh fetch unless that picture is cached.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !(convertView instanceof LoadingView) ||
                ((LoadingView) convertView).getPosition() != position) {
            // The cached flag is read once, here, and decides whether the constructor sets the
            // bitmap directly or starts an asynchronous fetch.
            LoadingView viewSwitcher = new LoadingView(context, pictureFetcher, position,
                    pictureFetcher.isCached(position), useZoomControls);
            if (layoutParams != null) {
                viewSwitcher.setLayoutParams(layoutParams);
            }
            // The setting is read for every newly built row, so changing it affects only rows
            // created afterwards.
            if (SettingsActivity.usePhotoAvatars(context)) {
                convertView = avatarSuperimposedImage.addAvatarIcon(context, viewSwitcher, album, position);
            } else {
                convertView = viewSwitcher;
            }
            return convertView;
        } else {
            return convertView;
        }
    }

    /**
     * Inner class, so it reads the enclosing adapter's layoutParams and scaleType. Its first child
     * holds the image and, when the picture is not cached, its second child is the loading layout.
     */
    public class LoadingView extends ViewSwitcher {

        private final PictureFetcher pictureFetcher;
        private final int position;
        private boolean isCached = false;
        private ImageView imageView;

        public LoadingView(Context context, PictureFetcher pictureFetcher, int position,
                boolean isCached, boolean useZoomControls) {
            super(context);
            this.pictureFetcher = pictureFetcher;
            this.isCached = isCached;
            this.position = position;
            
            imageView = new ImageView(context);

            // Uses the adapter's layoutParams, the same object also given to the switcher itself
            // in getView.
            if (layoutParams != null) {
                imageView.setLayoutParams(ImageAdapter.this.layoutParams);
                imageView.setScaleType(scaleType);
            } else {
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(320, 480));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

             // Either way the image, alone or wrapped in a FrameLayout, is the first child. This
             // makes the loading layout added later the second child, which showNext brings
             // forward.
             if (!useZoomControls) {
                 addView(imageView);
             } else {
                 final ZoomButtonsController controller = new ZoomButtonsController(imageView);
                 controller.setVisible(true);
                 controller.setZoomInEnabled(true);
                 controller.setZoomOutEnabled(true);
                 FrameLayout frameLayout = new FrameLayout(context);
                 frameLayout.addView(imageView);
                 addView(frameLayout);

                 // Each touch shows the zoom buttons again. Returning false leaves the event
                 // unconsumed for other handlers.
                 imageView.setOnTouchListener(new OnTouchListener() {
                     public boolean onTouch(View v, MotionEvent event) {
                         controller.setVisible(true);
                         return false;
                     }
                 });
                 controller.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
                     // The zoom level belongs to this listener, so it accumulates per view. Two
                     // zoom-ins give 1.2 × 1.2 = 1.44, and a zoom-out after that gives 1.152.
                     float zoom = 1.0f;
                     Matrix matrix = imageView.getImageMatrix();

                     public void onVisibilityChanged(boolean visible) {
                     }

                     public void onZoom(boolean zoomIn) {
                         if (zoomIn) {
                             zoom *= 1.2;
                         } else {
                             zoom *= .8;
                         }
                         // setScale replaces the matrix contents with a pure scale about the
                         // origin, so the image grows from its top-left corner.
                         matrix.setScale(zoom, zoom);
                         // The scale type must be MATRIX, or the ImageView ignores the matrix set
                         // next.
                         imageView.setScaleType(ImageView.ScaleType.MATRIX);
                         imageView.setImageMatrix(matrix);
                     }
                 });
             }

            // A cached bitmap is set synchronously, and the image child stays displayed with no
            // loading view added.
            if (isCached) {
                getImageView().setImageBitmap(pictureFetcher.getBitmap(position));
            } else {
                // Inflated with no parent and added as the second child; showNext then displays it
                // in place of the still-empty image.
                View pb = inflate(context, R.layout.async, null);
                addView(pb);
                showNext();
                PictureFetchTask pictureFetchTask = new PictureFetchTask(position, getImageView(), this, pictureFetcher);
                Log.d("Fetch", "Submitting: "+position);
                pictureFetchTask.submit();
            }

        }

        public void setCached(boolean cached) {
            isCached = cached;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public int getPosition() {
            return position;
        }
    }

}
