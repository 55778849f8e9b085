/*
 * Tests comments on the one photo of a one-picture album. The first test reads a comment posted
 * through the API, then adds one through the comment entry screen. The second posts one through
 * the photo menu's dialog after an empty submit. Results are checked both on screen and by reading
 * the picture anew from the site.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.fragment.CommentEntryFragment;
import com.zalvirex.gallery.activity.fragment.CommentsFragment;
import com.zalvirex.gallery.domain.Comment;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.PictureComments;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** Comments: the list shows the photo's comment; one typed on the entry screen is posted and listed. */
    @Test
    public void commentIsListedPostedAndShown() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(1);
        // Posted straight to the site before the photo opens, so the list must load it from there.
        activity.getPc().getPictureAt(0, true).comment("First!");
        final Picture picture = PhotoTest.openPhoto(activity, 0, "1 of 1", "1");
        activity.findViewById(R.id.commentsButton).performClick();
        // the avatars load off the main thread: a slow site holds no screen
        assertTrue(PhotoTest.quickWhileSiteIsSlow(Host::idle));
        // assertSame on the class requires exactly CommentsFragment, not a subclass.
        assertSame(CommentsFragment.class, AlbumTest.active(activity).getClass());
        final ListView comments = (ListView) activity.findViewById(R.id.comments);
        assertEquals("First!", ((Comment) comments.getAdapter().getItem(0)).getText());
        // The avatar arrives later, so the test polls for it rather than checking once.
        Host.waitFor("the avatar", () -> ((ImageView) comments.getChildAt(0).findViewById(R.id.subjectIcon)).getDrawable() != null);

        // Tapping the comment field on the list screen opens the entry screen.
        activity.findViewById(R.id.commentText).performClick();
        Host.idle();
        assertSame(CommentEntryFragment.class, AlbumTest.active(activity).getClass());
        ((EditText) activity.findViewById(R.id.commentText)).setText("Lovely");
        activity.findViewById(R.id.okButton).performClick();
        // OK posts the comment and returns to the list.
        AlbumTest.showing(activity, CommentsFragment.class);
        ListView list = (ListView) activity.findViewById(R.id.comments);
        assertEquals(2, list.getAdapter().getCount());
        // A new Picture reads the comments from the site, so the count proves the post reached it.
        assertEquals(2, new Picture(picture.getAlbum(), picture.getId()).getComments().getCount());
    }

    /** The photo menu's comment dialog posts its text to the site. */
    @Test
    public void commentDialogPosts() throws Exception {
        KinAlbumListActivity activity = AlbumTest.openAlbum(1);
        final Picture picture = PhotoTest.openPhoto(activity, 0, "1 of 1", "0");
        shadowOf(activity).clickMenuItem(R.id.commentPicture);
        // OK with no text: CommentDialog.ok posts nothing for an empty text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no text
        shadowOf(activity).clickMenuItem(R.id.commentPicture);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("From the menu ✓");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the comment on the site", new Callable<Boolean>() {
            public Boolean call() {
                PictureComments comments = new Picture(picture.getAlbum(), picture.getId()).getComments();
                // Exactly one comment, so the empty submit added none.
                return comments.getCount() == 1 && "From the menu ✓".equals(comments.getComments().get(0).getText());
            }
        });
        // The photo screen is checked once more after the post.
        PhotoTest.shows(activity, "1 of 1", "1");
    }
}
