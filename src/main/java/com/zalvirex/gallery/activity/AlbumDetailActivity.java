/*
 * Shows one album's pictures in a grid and lets the user refresh, upload from the gallery or
 * camera, share, and like, comment on or delete a picture from a context menu. onCreate takes the
 * album holder from the retained configuration instance or the launching intent, then usually
 * schedules a refresh with postRefresh. The refresh runs a background fetch whose result reaches
 * setAlbum, which rebuilds the grid adapter, updates the title and caches the holder as JSON in a
 * preference. The album field stays null until the first setAlbum, and both grid callbacks index
 * into it by position.
 */
package com.zalvirex.gallery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.bits.ActivityStringPref;
import com.zalvirex.gallery.activity.bits.SmsSender;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.AlbumAnnotations;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.PictureAnnotations;
import com.zalvirex.gallery.intent.AlbumDetailIntention;
import com.zalvirex.gallery.intent.Intention;
import com.zalvirex.gallery.intent.Invitation;
import com.zalvirex.gallery.intent.PhotoIntention;
import com.zalvirex.gallery.intent.UploadIntention;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.ChatAction;
import com.zalvirex.gallery.ui.CommentDialog;
import com.zalvirex.gallery.ui.ImageAdapter;
import com.zalvirex.gallery.websocket.ChangeWebSocket;
import com.zalvirex.gallery.websocket.Pusher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@Deprecated
public class AlbumDetailActivity extends Activity {
    public static final String TAG = "AlbumDetailActivity";

    /**
     * Cells are a fixed 90 by 90 in raw pixels, because AbsListView.LayoutParams takes pixels
     * rather than density-independent units.
     */
    public static final AbsListView.LayoutParams LAYOUT_PARAMS = new AbsListView.LayoutParams(90, 90);
    static int testFileNum = 1;

    /**
     * Non-null while a refresh of this screen is pending or running; cleared in
     * AlbumAsyncTask.onPostExecute.
     */
    private AlbumAsyncTask albumAsyncTask;
    private android.widget.AdapterView gallery;
    private ImageAdapter imageAdapter;
    private Eva eva;
    /**
     * This is null until setAlbum runs. The context menu, item selection and item clicks all look
     * up pictures in it by grid position.
     */
    private Album album;
    private Handler handler;
    /**
     * Holds the media-store URI created for a camera capture. Retain carries it across rotation so
     * that onActivityResult can still read it when the camera returns.
     */
    private Uri imageUri;
    private ArrayList<ChatAction> chatActions;
    /**
     * Caches the album holder as JSON and is rewritten on every setAlbum. It is read back only by
     * the cache branch in onCreate.
     */
    private ActivityStringPref evaPref;
    /**
     * This code must differ from the picker's request code 99 so that onActivityResult can tell
     * the two results apart.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 71;

    /**
     * onActivityResult passes every result to this client's authorizeCallback, whatever the
     * request code.
     */
    Facebook facebook = new Facebook(Boot.FACEBOOK_APP_ID);

    public Eva getEva() {
        return eva;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AlbumDetail", "onCreate: " + savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.eva);
        // The title-bar spinner stays on until showImages or the cached branch below turns it off.
        setProgressBarIndeterminateVisibility(true);

        evaPref = new ActivityStringPref(this, "eva");

        handler = new Handler();

        gallery = (android.widget.AdapterView) findViewById(R.id.grid);
        // the eva layout's slideshow and people screens are the album list's, not this screen's
        findViewById(R.id.playButton).setVisibility(View.GONE);
        findViewById(R.id.peepsButton).setVisibility(View.GONE);

        Intent intent = getIntent();
        // This is non-null only after a configuration change such as rotation. The holder and
        // pending camera URI then come from the previous instance instead of the intent.
        Retain retain = (Retain) getLastNonConfigurationInstance();
        if (retain != null) {
            Log.d(TAG, "Retained");
            eva = retain.eva;
            imageUri = retain.imageUri;
        }

        if (eva == null) {
            eva = AlbumDetailIntention.getEva(intent);
        }

        // A dirty holder gets its title later, from setAlbum, once the refresh brings the album's
        // real size.
        if (eva.getName() != null && !eva.isDirty()) {
            setTitle();
        }

        // A dirty holder always refreshes. A clean holder with size above 0 goes through the block
        // below. A clean holder with size 0 schedules no fetch, so the spinner turned on above
        // stays visible.
        if (eva.isDirty()) {
            postRefresh(null);

        } else if (eva.getSize().intValue() > 0) {
            // While forceRefresh is true, the condition below is false and the else branch
            // refreshes. Setting it to false enables the comparison with the cached copy.
            boolean forceRefresh = true;
            try {
                if (evaPref.hasValue() && !forceRefresh) {
                    Eva oldEva = new Eva(Boot.getInstance().user(this), evaPref.readJson());
                    // The cached copy is used only when the intent's holder is not newer. A later
                    // timestamp means the cache is stale, so a refresh is fetched instead.
                    if (eva.getMostRecentTimestamp().after(oldEva.getMostRecentTimestamp())) {
                        postRefresh(null);
                    } else {
                        eva = oldEva;
                        Log.d(TAG, "oldEva up to date");
                        setProgressBarIndeterminateVisibility(false);
                        setAlbum(eva.getAlbum());
                    }
                } else {
                    postRefresh(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postRefresh(null);
            }
        }

        // Runs on every create, including after rotation, so the upload service always has the
        // holder this screen shows.
        UploadService.tellServiceDefaultEva(this, eva);

        gallery.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;


                // Relies on grid positions matching the order of album.getPics(), since showImages
                // builds the adapter from the same album.
                Picture picture = album.getPics().get(info.position);
                menu.setHeaderTitle("Picture Options");
                // isLiked returns an object, not a boolean. Any non-null value counts as liked and
                // selects both the item id and its label.
                boolean liked = picture.isLiked() != null;
                // The order values 0, 1 and 99 keep Delete at the bottom of the menu.
                menu.add(Menu.NONE, liked ? R.id.unlikePicture : R.id.likePicture, 0, liked ? "UnLike" : "Like");//groupId, itemId, order, title
                menu.add(Menu.NONE, R.id.commentPicture, 1, "Comment");
                menu.add(Menu.NONE, R.id.deletePicture, 99, "Delete");
            }
        });

    }

    public void plusClick(View view) {
        initiateUpload();
    }

    public void shareClick(View view) throws ApiException {
        shareEmail();
    }

    private void setTitle() {
        this.setTitle(eva.getName() + " (" + eva.getSize() + ")");
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.evaTitle);
        textView.setText(title);
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        balloonVisibility();
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        outState.putLong("EVA_ID", eva.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int id = item.getItemId();
        // Items that arrive with id 0 are mapped back by their title. Comment has no title
        // fallback, so an id-0 Comment item falls through to the default branch.
        if (id == 0) {
            if ("Delete".equals(item.getTitle()))
                id = R.id.deletePicture;
            else if ("Like".equals(item.getTitle()))
                id = R.id.likePicture;
            else if ("UnLike".equals(item.getTitle()))
                id = R.id.unlikePicture;
        }
        // info.position is the grid position stored in the menu info when the menu opened.
        final Picture picture = album.getPics().get(info.position);
        // Any exception from like, unlike, delete or the comment dialog is only printed, and the
        // method still returns ret.
        try {
            switch (id) {
                case R.id.likePicture:
                    Log.d(TAG, "Context Like");
                    picture.like();
                    break;
                case R.id.commentPicture:
                    new CommentDialog(this).show(picture);
                    break;
                case R.id.unlikePicture:
                    Log.d(TAG, "Context UnLike");
                    picture.unlike();
                    break;
                case R.id.deletePicture:
                    Log.d(TAG, "Context Delete");
                    picture.delete();
                    // Only delete reloads the album. Like and unlike do not start a refresh.
                    postRefresh(null);
                    break;
                default:
                    ret = super.onContextItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Only one refresh runs at a time on a screen. The class lock makes the check-and-set atomic,
     * and later calls return while one is pending. A non-null ACTION chatAction adds a
     * toast for uploads and a 200 ms vibration.
     */
    private void postRefresh(final ChatAction chatAction) {
        Log.d(TAG, this.toString());
        Log.d(TAG, "postRefresh: " + albumAsyncTask);
        // The lock is on the class, so the check-and-set is serialized across all instances, while
        // the pending task belongs to one instance.
        synchronized (AlbumDetailActivity.class) {
            // A call made while a refresh is pending is dropped, not queued. A chatAction passed
            // to a dropped call shows no toast and no vibration.
            if (albumAsyncTask != null) return;
            albumAsyncTask = new AlbumAsyncTask();
        }
        Log.d(TAG, "postRefresh: set albumAsyncTask: " + albumAsyncTask);

        // When called on the UI thread, for example from onCreate, the posted runnable runs only
        // after the current callback returns, so the dialog appears once creation has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (chatAction != null && chatAction.getType().equals(ChatAction.ChatLineType.ACTION)) {
                    if (chatAction.getAction().equals(ChatAction.ActionType.UPLOAD)) {
                        Toast.makeText(AlbumDetailActivity.this, "New Picture Uploaded", Toast.LENGTH_LONG).show();
                    }
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
                }

                Log.d(TAG, "Spawning Refresh Thread");
                eva.setDirty();
                // The dialog is indeterminate and not cancelable, so it stays until
                // AlbumAsyncTask.onPostExecute dismisses it.
                ProgressDialog pd = ProgressDialog.show(AlbumDetailActivity.this, null, "Fetching Album", true, false, null);
                albumAsyncTask.setProgressDialog(pd);
                // An AsyncTask can execute only once. That is why postRefresh creates a new task
                // for each refresh and onPostExecute clears the field.
                albumAsyncTask.execute(eva);
                Log.d(TAG, "Refresh Thread Spawned");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the holder and the camera URI survive a configuration change. A pending refresh
        // task is not carried over, so albumAsyncTask starts null in the new instance.
        return new Retain(eva, imageUri);
    }

    private int getSelectedPosition() {
        // Falls back to position 0 when nothing is selected, because getSelectedItemPosition then
        // returns a negative value such as -1.
        return gallery.getSelectedItemPosition() >= 0 ? gallery.getSelectedItemPosition() : 0;
    }

    /**
     * Builds a new adapter each time rather than updating the old one. The click listener captures
     * this album parameter, so a click indexes the list that is on screen.
     */
    private void showImages(final Album album) {
        setProgressBarIndeterminateVisibility(false);
        Log.d(TAG, "showImages {");
        try {

            imageAdapter = new ImageAdapter(this, album, LAYOUT_PARAMS, false, ImageView.ScaleType.CENTER_CROP, false);
            gallery.setAdapter(imageAdapter);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    new PhotoIntention(AlbumDetailActivity.this, album.getPics().get(position)).start();
                }
            });
            gallery.setVisibility(View.VISIBLE);

            imageAdapter.notifyDataSetChanged();
            gallery.requestLayout();
            gallery.invalidate();
            Log.d(TAG, "showImages }");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.album, menu);
        return true;
    }

    private void updateUI() {
        updateUI(getSelectedPosition());
    }

    private void updateUI(int position) {
        Log.d(TAG, "updateUI");

        if (position >= 0) {
            PictureAnnotations pictureAnnotations = null;
            try {
                // A JSON error is printed and leaves pictureAnnotations null.
                pictureAnnotations = album.getPictureAnnotations(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pictureAnnotations != null && pictureAnnotations.isLiked() != null) {
            }
        }
    }

    /**
     * Returns true when at least one activity can handle the intent. Checking first avoids
     * ActivityNotFoundException from startActivity.
     */
    private boolean isCallable(Intent intent) {
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            case R.id.upload:
                ret = true;
                initiateUpload();
                break;
            case R.id.refresh:
                ret = true;
                postRefresh(null);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }


    private void initiateUpload() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 99 routes the picked image to the upload branch of onActivityResult.
        startActivityForResult(photoPickerIntent, 99);
    }

    public void shareQrcode() {
        try {
            Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
            intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
            // The encoded payload is the holder's group join URI, sent as plain text to the
            // external encoder app.
            intent.putExtra("ENCODE_DATA", eva.getGroupJoinUri());
            if (isCallable(intent)) {
                startActivity(intent);
            } else {
                Toast.makeText(AlbumDetailActivity.this, "Please Install The ZXing Barcode App", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean shareFacebook() {
        return true;
    }

    public void shareSms() throws ApiException {
        // The SMS body is the fixed prefix followed by the group join URI.
        SmsSender.sendSMS(this, "Check This out: " + eva.getGroupJoinUri());
    }

    public void shareEmail() throws ApiException {
        new Invitation(this, eva).invite();
    }

    private void launchCameraApp() {
        // Every capture inserts a new media-store row with this same title, and each row gets its
        // own URI.
        final String fileName = "new-photo-name.jpg";

        // Inserting into the media store first keeps location information
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");

        // The camera app writes into this URI through EXTRA_OUTPUT. It is kept in the field
        // because the capture result is handled later, in onActivityResult.
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Log.d(TAG, "imageUri: " + imageUri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //High Quality

        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    private void sendChatMsg(CharSequence data) {
        // The sender name is the first name of the holder's user.
        sendMsg(ChatAction.createMessage(eva.getUser().getFirstName(), data));
    }

    private void sendMsg(ChatAction chatAction) {
        try {
            String json = chatAction.toJson();
            // Publishes on the holder's change channel under the event name ChatAction. Any
            // serialization or push failure is only printed.
            Pusher.triggerPush(ChangeWebSocket.getChannel(eva), "ChatAction", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        facebook.authorizeCallback(requestCode, resultCode, data);

        // For the picker, data.getData() is the chosen image's content URI, and it is handed to
        // the upload screen.
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            UploadIntention intention = new UploadIntention(this, eva, data.getData());
            startActivity(intention.getIntent());

        } else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The file path is used only for the analytics label and the log. The upload itself
            // uses the content URI.
            File f = convertImageUriToFile(imageUri, this);
            GoogleAnalyticsTracker.getInstance().trackEvent("camera", "imageCaptured", f.toString(), 0);
            Log.d("image", f.toString());
            UploadIntention intention = new UploadIntention(this, eva, imageUri);
            startActivity(intention.getIntent());

        }
    }

    /**
     * Reads the DATA column of the first row as a file path and returns null when the query has no
     * rows. getColumnIndexOrThrow throws IllegalArgumentException if a requested column is
     * missing, and the finally block still closes the cursor.
     */
    public static File convertImageUriToFile(Uri imageUri, Activity activity) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = activity.managedQuery(imageUri, proj, null, null, null);
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst()) {
                String orientation = cursor.getString(orientation_ColumnIndex);
                return new File(cursor.getString(file_ColumnIndex));
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A typing notice is sent as soon as the dialog is shown. The entered text is sent only on Ok,
     * and Cancel sends nothing more.
     */
    private void chatMsgDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("About Me");
        alert.setMessage("Name");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                sendChatMsg(value);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
        sendMsg(ChatAction.createTypingAction(eva.getUser().getFirstName()));
    }

    public static void startMe(Activity starter, Eva eva) {
        Intention intention = new AlbumDetailIntention(starter, eva);
        starter.startActivity(intention.getIntent());
    }

    /**
     * Receives each finished refresh. The field and the holder are updated before showImages so
     * that the grid and the context menu read the same album. The title uses the album's size
     * rather than the holder's, and the cache is written last so that it holds the new album.
     */
    public void setAlbum(Album album) {
        this.album = album;
        eva.setAlbum(album);
        showImages(album);

        if (eva.getName() != null) {
            this.setTitle(eva.getName() + " (" + album.getSize() + ")");
        }
        balloonVisibility();
        evaPref.writeJson(eva); //Simplistic Cache;
    }

    private void balloonVisibility() {
    }

    /**
     * Holds the state carried across configuration changes through
     * onRetainNonConfigurationInstance and getLastNonConfigurationInstance.
     */
    private static class Retain {
        public Eva eva;
        public Uri imageUri;

        private Retain(Eva eva,
                       Uri imageUri) {
            this.eva = eva;
            this.imageUri = imageUri;
        }
    }

    /**
     * Adds the UI step to the base fetch: it dismisses the dialog, passes the album to setAlbum,
     * and clears albumAsyncTask in finally. Clearing it in finally means a failing setAlbum cannot
     * block every later postRefresh.
     */
    private class AlbumAsyncTask extends BaseAlbumAsyncTask {

        /**
         * postRefresh creates the task before the dialog exists, so the dialog has to be attached
         * afterwards with this setter.
         */
        public void setProgressDialog(ProgressDialog pd) {
            this.pd = pd;
        }

        @Override
        protected void onPostExecute(Album album) {
            try {
                Log.d("AlbumAsyncTask", "onPostExecute");
                pd.dismiss();
                AlbumDetailActivity.this.setAlbum(album);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.d("AlbumAsyncTask", "nulling albumAsyncTask");
                albumAsyncTask = null;
            }
        }
    }

    /**
     * Fetches the album annotations off the UI thread, then calls updateUI, which reads
     * annotations from the album itself rather than from this result.
     */
    private class AnnotationsAsyncTask extends AsyncTask<Void, Void, AlbumAnnotations> {

        @Override
        protected AlbumAnnotations doInBackground(Void... voids) {
            AlbumAnnotations annotations = null;
            try {
                annotations = album.getAnnotations();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return annotations;
        }

        @Override
        protected void onPostExecute(AlbumAnnotations albumAnnotations) {
            updateUI();
        }

    }
}
