/*
 * Lets the user pick device photos from a grid and hands their URIs, with an optional uploader
 * name, to the activity for upload. The grid's adapter is built on a background thread and
 * attached on the UI thread along with the click listeners, so taps do nothing until then. Tapping
 * a cell toggles its URI in a static selection list and redraws its checkmark and tint; the upload
 * button is enabled only while the list is non-empty. The cursor loader path binds MediaStore
 * thumbnails, rotating them by their stored orientation, when that adapter is chosen.
 */
package com.zalvirex.gallery.activity.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.db.DevicePicturesAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectImagesFragment extends KinFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder, AdapterView.OnItemClickListener {
    private static final String TAG = "SelectImagesFragment";
    /**
     * Newest images first, by the date they were added to MediaStore.
     */
    public static final String SORT_ORDER = Media.DATE_ADDED + " DESC";
    /**
     * Half-transparent white (alpha 128 of 255) laid over selected thumbnails.
     */
    public static final int TINT = Color.argb(128, 255, 255, 255);
    /**
     * Static, so the selection is shared by all instances and survives view recreation; it is
     * cleared only in onDestroy and after an upload is handed off.
     */
    private static final List<String> selectedUris = new ArrayList<String>();
    private AdapterView gallery;
    private EditText anonUploaderName;
    private View uploadButton;
    private Adapter adapter;

    public interface Callback {
        void selectImagesDone(List<String> uris, String anonUploaderName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        view = inflater.inflate(R.layout.select_images, container, false);
        gallery = (AdapterView) findViewById(R.id.grid);
        uploadButton = findViewById(R.id.upload);
        // Reflects any selection kept from an earlier view of this fragment.
        uploadButton.setEnabled(selectedUris.size() > 0);
        final boolean useCursorAdapter = false;
        if (useCursorAdapter) {
            getLoaderManager().initLoader(1, null, this);
            String[] uiBindFrom = {Media.DISPLAY_NAME};
            int[] uiBindTo = {R.id.imageFrame};
            adapter = new SimpleCursorAdapter(
                    getActivity().getApplicationContext(),
                    R.layout.select_images_griditem,
                    null,
                    uiBindFrom,
                    uiBindTo,
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER
            );
            ((SimpleCursorAdapter) adapter).setViewBinder(this);
        } else {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // The adapter is built off the UI thread; the grid receives it only in
                    // onPostExecute.
                    adapter = new DevicePicturesAdapter(kinActivity);
                    return null;
                }
                @Override
                protected void onPostExecute(Object o) {
                    gallery.setAdapter(adapter);
                    gallery.setOnItemClickListener(SelectImagesFragment.this);
                    uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (kinActivity.checkNetwork()) {
                                // A copy of the list is passed because the shared list is cleared
                                // right after; nothing is sent or cleared when the network check
                                // fails.
                                kinActivity.selectImagesDone(new ArrayList<String>(selectedUris),
                                        anonUploaderName != null ? anonUploaderName.getText().toString() : null);
                                selectedUris.clear();
                            }
                        }
                    });
                }
            }.execute();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads the id for thumbnails and URIs, the file path, the display name bound to the
        // frame, and the orientation used for rotation.
        final String[] IMAGE_PROJECTION = {Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.ORIENTATION};
        return new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,   // projection
                null,   // selection
                null,   // selection args
                SORT_ORDER
        );
    }

    /**
     * Hands the new cursor to the adapter; onLoaderReset swaps in null so the old cursor is no
     * longer referenced.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        ((SimpleCursorAdapter) adapter).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        ((SimpleCursorAdapter) adapter).swapCursor(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedUris.clear();
    }

    @Override
    public boolean setViewValue(final View view, Cursor cursor, int columnIndex) {
        Log.d(TAG, "setViewValue(" + columnIndex);
        ViewGroup layout = (ViewGroup) view;
        // The image URI is the external content URI with the row's _ID appended, stored as the
        // cell's tag for selection lookups.
        final int image_column_index = cursor.getColumnIndex(Media._ID);
        final long id = cursor.getInt(image_column_index);
        final Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(image_column_index));
        view.setTag(uri);
        // Fetches the micro thumbnail for the row id and rotates it before display;
        // doSelectedTreatment then restores the checkmark and tint for the cell.
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(kinActivity.getContentResolver(), id, Thumbnails.MICRO_KIND, null);
        bitmap = ensureOrientationCorrect(bitmap, cursor);
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        image.setImageBitmap(bitmap);
        doSelectedTreatment(id, layout, image, kinActivity);
        return true; // return true so SimpleCursorAdapter won't set the image itself (we've done it above)
    }

    public static Bitmap ensureOrientationCorrect(Bitmap bitmap, Cursor cursor) {
        int angle = cursor.getInt(cursor.getColumnIndex(Media.ORIENTATION));
        return ensureOrientationCorrect(bitmap, angle);
    }

    /**
     * An angle of 0 returns the same bitmap; any other angle returns a new rotated copy.
     */
    public static Bitmap ensureOrientationCorrect(Bitmap bitmap, int angle) {
        if (angle != 0) {
            bitmap = correctOrientation(bitmap, angle);
        }
        return bitmap;
    }

    private static Bitmap correctOrientation(Bitmap bitmap, int angle) {
        Matrix mtx = new Matrix();
        mtx.postRotate(angle);
        // Rotating by 90 or 270 degrees swaps the dimensions, so a 96x128 thumbnail becomes
        // 128x96; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ViewGroup layout = (ViewGroup) view;
        final String uri = (String) view.getTag();
        // Toggles membership, removing a selected URI or adding a new one, then redraws the cell
        // and enables upload only while at least one picture is selected.
        final boolean selected = selectedUris.contains(uri);
        final ImageView image = (ImageView) layout.getChildAt(0);
        if (selected) {
            selectedUris.remove(uri);
        } else {
            selectedUris.add(uri);
        }
        doSelectedTreatment(id, layout, image, kinActivity);
        uploadButton.setEnabled(selectedUris.size() > 0);
    }

    /**
     * Expects the thumbnail as the layout's first child and the checkmark, when present, as the
     * second; the selection state is read from the layout's tag.
     */
    public static void doSelectedTreatment(long id, final ViewGroup layout, final ImageView image, Context kinActivity) {
        final String uri = (String) layout.getTag();
        final boolean selected = selectedUris.contains(uri);
        if (selected) {
            final ImageView checkmarkImage = new ImageView(kinActivity);
            checkmarkImage.setImageBitmap(BitmapFactory.decodeResource(kinActivity.getResources(), R.drawable.greencheckicon));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkmarkImage.setLayoutParams(layoutParams);
            // The checkmark is anchored to the cell's bottom-right, and the thumbnail is tinted
            // with TINT using SRC_ATOP so only its opaque pixels lighten.
            layout.addView(checkmarkImage);
            image.setColorFilter(TINT, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Deselection removes the second child, the checkmark, and clears the tint.
            if (layout.getChildCount() > 1) layout.removeViewAt(1);
            image.setColorFilter(null);
        }
    }
}
