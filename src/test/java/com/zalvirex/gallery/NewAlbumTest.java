package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.AlbumDetailActivity;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.UploadActivity;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.PcListFragment;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.service.UploadService;
import com.zalvirex.gallery.ui.Pc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import device.Pictures;
import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumTest {

    /** The app from its start, showing its album list; the other test classes use it too. */
    static KinAlbumListActivity start() throws Exception {
        PhotoSite.start();
        KinAlbumListActivity a = (KinAlbumListActivity) Host.launch(null);
        showing(a, PcListFragment.class);
        return a;
    }

    /** Waits until the activity shows a fragment of the type. */
    static void showing(final KinAlbumListActivity a, final Class<?> type) throws Exception {
        Host.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.root));
            }
        });
    }

    /** Refreshes the list, picks the tab and opens its first album. */
    static void openFirstAlbum(KinAlbumListActivity a, int tab) throws Exception {
        shadowOf(a).clickMenuItem(R.id.refresh);
        final ListView albums = (ListView) a.findViewById(android.R.id.list);
        Host.waitFor("the albums", new Callable<Boolean>() {
            public Boolean call() {
                return albums.getCount() > 0;
            }
        });
        // a list loaded in the background takes no taps; the tab's list, from the cache, does
        a.findViewById(tab).performClick();
        albums.performItemClick(null, 0, 0);
        showing(a, PcFragment.class);
    }

    /** The user uploads a w x h picture to the album, as the app's Uploader does. */
    static void upload(User u, Pc pc, int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        new Uploader(pc.getUploadLink(), u.getEmail(), Uploader.ImageSource.SimpleImageSource.newInstance(new UploadService().new ImageItem(),
                new ByteArrayInputStream(out.toByteArray()), (long) out.size()), "p.jpg", null, u.getSession(), "test", null).run();
    }

    /** New-album button, type dialog, the form (date picker, empty name), the album made and opened. */
    @Test
    public void newAlbumFormCreatesAndOpensIt() throws Exception {
        KinAlbumListActivity a = start();
        a.findViewById(R.id.newGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.groupAlbumButton).performClick();
        a.findViewById(R.id.albumDateButton).performClick();
        Host.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2014, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("March 5, 2014", ((TextView) a.findViewById(R.id.albumDateButton)).getText().toString());
        a.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter an album name", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorMessage)).getText());
        ((EditText) a.findViewById(R.id.newname)).setText("Beach");
        ((EditText) a.findViewById(R.id.albumDescription)).setText("Sand");
        a.findViewById(R.id.okButton).performClick();
        showing(a, PcFragment.class);
        assertEquals("Beach", ((TextView) a.findViewById(R.id.evaTitle)).getText().toString());
        a.getUser_2().invalidateEvas();
        assertEquals("Beach", a.getUser_2().getEvas().findById(a.getPc().getAlbumId()).getName());
    }

    /** Menu item 999: the older path creates the album and opens it in AlbumDetailActivity. */
    @Test
    public void menuItemCreatesAlbumInAlbumDetailActivity() throws Exception {
        final KinAlbumListActivity a = start();
        shadowOf(a).clickMenuItem(999);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Old");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the detail screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Old (0)", ((TextView) detail.findViewById(R.id.evaTitle)).getText().toString());
        // its menu's upload picks a picture, which the queue screen uploads before showing the album again
        shadowOf(detail).clickMenuItem(R.id.upload);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Pictures.take("a.jpg", 4, 3)));
        final UploadActivity queue = Robolectric.buildActivity(UploadActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Host.idle();
        Host.waitFor("the upload", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return queue.isFinishing();
            }
        });
        final AlbumDetailActivity again = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(queue).getNextStartedActivity()).setup().get();
        gridCount(again, 1);
        assertEquals("Old (1)", ((TextView) again.findViewById(R.id.evaTitle)).getText().toString());
        // the picture's context menu: delete
        again.onContextItemSelected(new RoboMenuItem(R.id.deletePicture) {
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        gridCount(again, 0);
    }

    private static void gridCount(final AlbumDetailActivity detail, final int count) throws Exception {
        Host.waitFor(count + " pictures", new Callable<Boolean>() {
            public Boolean call() {
                return ((AdapterView) detail.findViewById(R.id.grid)).getCount() == count;
            }
        });
    }
}
