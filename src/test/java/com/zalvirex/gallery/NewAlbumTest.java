/*
 * Covers the two ways of making an album from the album list. One is the new-album button with its
 * type dialog and form; the other is menu item 999 with a name dialog that leads to
 * AlbumDetailActivity. The second path then exercises that activity: picking a picture, the upload
 * queue screen, recreation while the site is held, share, refresh, and the context menu's like,
 * unlike and delete. Dialogs and toasts are read back through Robolectric's shadows, and Host.idle
 * runs pending work before each check.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvirex.gallery.activity.AlbumDetailActivity;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.PcFragment;
import com.zalvirex.gallery.domain.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import device.Pictures;
import site.PhotoSite;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class NewAlbumTest {

    /** New-album button, type dialog, the form (date picker, empty name), the album made and opened. */
    @Test
    public void newAlbumFormCreatesAndOpensIt() throws Exception {
        KinAlbumListActivity a = StartTest.start();
        a.findViewById(R.id.newGroup).performClick();
        // Choosing the group album in the type dialog leads to the form with its date button.
        ShadowDialog.getLatestDialog().findViewById(R.id.groupAlbumButton).performClick();
        a.findViewById(R.id.albumDateButton).performClick();
        Host.idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March, which the button shows as March
        // 5, 2014.
        picker.updateDate(2014, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("March 5, 2014", ((TextView) a.findViewById(R.id.albumDateButton)).getText().toString());
        // OK with an empty name shows the error toast and leaves the form open.
        a.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter an album name", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.errorMessage)).getText());
        // the date chosen stays for the next try
        a.findViewById(R.id.albumDateButton).performClick();
        Host.idle();
        assertEquals(2014, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) a.findViewById(R.id.newname)).setText("Łeba");
        ((EditText) a.findViewById(R.id.albumDescription)).setText("Sand");
        a.findViewById(R.id.okButton).performClick();
        AlbumTest.showing(a, PcFragment.class);
        assertEquals("Łeba", ((TextView) a.findViewById(R.id.evaTitle)).getText().toString());
        // The overlay on the new, empty album hides when tapped.
        a.findViewById(R.id.emptyOverlay).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.emptyOverlay).getVisibility());
        // Invalidated so getEvas reads the list again and the name is checked as the site holds
        // it.
        a.getCurrentUser().invalidateEvas();
        assertEquals("Łeba", a.getCurrentUser().getEvas().findById(a.getPc().getAlbumId()).getName());
    }

    /** Menu item 999: the older path creates the album and opens it in AlbumDetailActivity. */
    @Test
    public void menuItemCreatesAlbumInAlbumDetailActivity() throws Exception {
        final KinAlbumListActivity a = StartTest.start();
        shadowOf(a).clickMenuItem(999);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Old");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The album is created off the main thread, so the detail screen starts only some time
        // later.
        Host.waitFor("the detail screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The title shows the name with the picture count, 0 for a new album.
        assertEquals("Old (0)", ((TextView) detail.findViewById(R.id.evaTitle)).getText().toString());
        // its menu's upload picks a picture, which the queue screen uploads before showing the album again
        shadowOf(detail).clickMenuItem(R.id.upload);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Pictures.take supplies the image returned as the picked result.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Pictures.take("a.jpg", 4, 3)));
        // turned while the site is still to answer its album's fetch, the new screen loads it
        ActivityController<AlbumDetailActivity> turned = Robolectric.buildActivity(AlbumDetailActivity.class,
                shadowOf(ShareInTest.queue(detail)).getNextStartedActivity());
        // Holding the site's monitor keeps it from answering while the activity is set up and
        // recreated, so the recreated activity has to load the album itself.
        synchronized (PhotoSite.start()) {
            turned.setup().recreate();
        }
        AlbumDetailActivity again = turned.get();
        AlbumTest.grid(again, 1);
        assertEquals("Old (1)", ((TextView) again.findViewById(R.id.evaTitle)).getText().toString());
        // its buttons and menu: Share mails the album's link, Refresh shows a picture added elsewhere
        assertFalse(again.findViewById(R.id.playButton).isShown() || again.findViewById(R.id.peepsButton).isShown());
        again.findViewById(R.id.shareButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(again).getNextStartedActivity().getAction());
        // Uploaded through the user rather than the screen, so only Refresh can bring it into the
        // grid.
        AlbumTest.upload(a.getCurrentUser(), again.getEva());
        shadowOf(again).clickMenuItem(R.id.refresh);
        AlbumTest.grid(again, 2);
        // the picture's context menu: Like, then UnLike on the liked picture
        AdapterView grid = (AdapterView) again.findViewById(R.id.grid);
        Picture picture = (Picture) grid.getItemAtPosition(0);
        // The menu's first item reads Like, then UnLike once the picture is liked; after both
        // clicks isLiked is null again.
        for (String choice : new String[] { "Like", "UnLike" }) {
            grid.showContextMenuForChild(grid.getChildAt(0));
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(choice, menu.getListView().getAdapter().getItem(0).toString());
            shadowOf(menu).clickOnItem(0);
        }
        assertNull(picture.isLiked());
        // and Delete
        again.onContextItemSelected(new RoboMenuItem(R.id.deletePicture) {
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        AlbumTest.grid(again, 1);
    }
}
