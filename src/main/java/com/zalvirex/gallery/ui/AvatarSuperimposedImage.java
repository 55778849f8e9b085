/*
 * Overlays an uploader's avatar on the bottom-right corner of the view with id objectIcon inside a
 * RelativeLayout. The avatar starts as the empty-avatar bitmap; when a URL is given, a background
 * fetch swaps in the fetched bitmap. Beneath it sits a translucent black box two pixels larger, so
 * a darker edge shows above and to the left of the avatar.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Picture;

import java.io.IOException;

public class AvatarSuperimposedImage {

    /**
     * Avatar size in pixels, read once from resources and shared by all instances; zero means it
     * has not been read yet.
     */
    private static int sizeInPix = 0;

    private int getSizeInPix(Context context) {
        if (sizeInPix == 0)
            sizeInPix = (int) context.getResources().getDimension(R.dimen.avatar_superimpose_size);
        return sizeInPix;
    }

    public View addAvatarIcon(Context ctx, ViewGroup viewGroup, Pc album, int position) {
        // Uses the album's picture at this position. The viewGroup must be a RelativeLayout, or
        // the later cast fails.
        Picture picture = album.getPictureAt(position, true);
        return addAvatarIcon(ctx, viewGroup, picture);
    }

    private RelativeLayout addAvatarIcon(Context ctx, ViewGroup viewGroup, Picture picture) {
        String avatarUrl = picture.getUploaderAvatarLink();
        return addAvatarIcon(ctx, (RelativeLayout) viewGroup, avatarUrl);
    }

    public void addAvatarIcon(Context ctx, ImageView imageView, CharSequence avatarUrl) {
        ViewGroup parent = (ViewGroup) imageView.getParent();
        addAvatarIcon(ctx, (RelativeLayout) parent, avatarUrl);
    }

    private RelativeLayout addAvatarIcon(final Context ctx, RelativeLayout parentFrameLayout, final CharSequence avatarUrl) {
        ImageView icon = new ImageView(ctx);

        if (avatarUrl != null) {
            // The fetched bitmap, or null after an IOException, replaces the placeholder in
            // onPostExecute.
            AbstractPictureFetchTask task = new AbstractPictureFetchTask(icon, new ViewSwitcher(ctx)) {
                @Override
                public Bitmap doInBackground(Object... params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = PictureFetcher.fetchAndCacheBitmap(ctx, avatarUrl.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            };
            PictureFetchTask.submit(task);
        }

        int sizeInPix = getSizeInPix(ctx);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(sizeInPix, sizeInPix);
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.objectIcon);
        rlp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.objectIcon);

        icon.setLayoutParams(rlp);
        icon.setPadding(1, 1, 1, 1);
        icon.setBackgroundColor(Color.WHITE);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder is shown until the fetch finishes, or for good when there is no URL.
        Bitmap bMap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.emptyavatar);
        icon.setImageBitmap(bMap);

        // use the given layout, or create one if none was passed
        RelativeLayout frameLayout;
        if (parentFrameLayout != null) {
            frameLayout = parentFrameLayout;
        } else {
            frameLayout = new RelativeLayout(ctx);
        }
        View fadebox = new View(ctx);
        // The box is two pixels larger than the icon, and both are aligned right and bottom to
        // objectIcon. So with a 40 px icon, the 42 px box extends two pixels past the icon's top
        // and left edges.
        RelativeLayout.LayoutParams lpf = new RelativeLayout.LayoutParams(sizeInPix+2, sizeInPix+2);
        fadebox.setLayoutParams(lpf);
        lpf.addRule(RelativeLayout.ALIGN_RIGHT, R.id.objectIcon);
        lpf.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.objectIcon);
        // Black at alpha 64 out of 255, about a quarter opacity.
        fadebox.setBackgroundColor(Color.argb(64,0,0,0));
        // Added before the icon so the icon is drawn on top of it.
        frameLayout.addView(fadebox);
        frameLayout.addView(icon);
        return frameLayout;
    }
}
