package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.ShareDialog;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.activity.fragment.PeepsFragment;
import com.zalvirex.gallery.activity.fragment.SelectImagesFragment;
import com.zalvirex.gallery.activity.fragment.SlideshowFragment;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.User;
import com.zalvirex.gallery.ui.Pc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /** The user's group album of n pictures they uploaded, opened from the app's album list. */
    static KinAlbumListActivity openAlbum(int n) throws Exception {
        PhotoSite.start();
        Application app = RuntimeEnvironment.getApplication();
        User user = Boot.boot(app, "prod").user(app);
        final Pc pc = user.createEva("Trip", null, null);
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(4 + i, 3, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            new Uploader(pc.getUploadLink(), user.getEmail(), Uploader.ImageSource.SimpleImageSource.newInstance(null,
                    new ByteArrayInputStream(out.toByteArray()), (long) out.size()), "p" + i + ".jpg", null,
                    user.getSession(), "test", null).run();
        }
        user.invalidateAlbums(); // as in a new process, where an earlier test method kept them
        final KinAlbumListActivity activity = (KinAlbumListActivity) Host.launch(null);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        Host.waitFor("the album first in the list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((Pc) list.getAdapter().getItem(0)).getId().equals(pc.getId());
            }
        });
        list.performItemClick(null, 0, 0);
        final AdapterView grid = (AdapterView) activity.findViewById(R.id.grid);
        Host.waitFor("the picture grid", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        return activity;
    }

    static Fragment active(KinAlbumListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** Album screen: the grid of the album's pictures, and its buttons' screens. */
    @Test
    public void albumShowsGridAndButtonsOpenTheirScreens() throws Exception {
        KinAlbumListActivity activity = openAlbum(2);
        assertTrue(active(activity) instanceof PcFragment);
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.evaTitle)).getText().toString());
        assertEquals(2, ((AdapterView) activity.findViewById(R.id.grid)).getAdapter().getCount());
        activity.findViewById(R.id.shareButton).performClick();
        Host.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();
        int[] buttons = {R.id.plusButton, R.id.playButton, R.id.peepsButton};
        Class[] screens = {SelectImagesFragment.class, SlideshowFragment.class, PeepsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Host.idle();
            assertTrue(screens[i].isInstance(active(activity)));
            activity.onBackPressed();
            Host.idle();
        }
    }
}
