/*
 * Uploads two pictures to a new album, opens the first and works through the photo menu. It
 * rotates the picture clockwise and back, makes it the avatar and deletes it, checking the site's
 * copy of the album after each step. The turn helper waits until the current picture has the
 * expected width. A last check gives the album empty annotations and likes a picture through them.
 */
package com.zalvirex.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PictureActionsTest {

    /** The photo screen's menu rotates a picture both ways, makes it the avatar and deletes it. */
    @Test
    public void photoMenuRotatesUsesAsAvatarAndDeletes() throws Exception {
        final KinAlbumListActivity a = StartTest.start();
        final User me = a.getCurrentUser();
        final Album album = me.createAlbum("Pics", null, null);
        AlbumTest.upload(me, album);
        AlbumTest.upload(me, album);
        AlbumTest.open(a, "Pics");
        AlbumTest.grid(a, 2);
        Picture first = PhotoTest.openPhoto(a, 0, "1 of 2", "0");
        // A turn yields a picture with a new id: 3 wide after the clockwise turn, and 4 again
        // after the anticlockwise one.
        Picture turned = turn(a, R.id.photoRotateClockwise, 3);
        assertTrue(!turned.getId().equals(first.getId()));
        assertEquals(3, me.getAlbum(album.getId()).findById(turned.getId()).getWidth());
        turn(a, R.id.photoRotateAntiClockwise, 4);

        shadowOf(a).clickMenuItem(R.id.useAsAvatar);
        Host.waitFor("the avatar", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polled through the site's album, since the avatar is set asynchronously.
                return me.getAlbum(album.getId()).getPics().get(0).getUploaderAvatarLink().endsWith("?v=" + a.getCurrentPicture().getId());
            }
        });

        shadowOf(a).clickMenuItem(R.id.deletePicture);
        AlbumTest.grid(a, 1);
        assertEquals(1, me.getAlbum(album.getId()).getPics().size());

        // a like on a picture the album's annotations don't hold yet is kept
        Album left = me.getAlbum(album.getId());
        // Empty annotations hold no entry for the picture, so the like has to add one for isLiked
        // to be non-null.
        left.setAnnotations(new JSONObject());
        left.getAnnotations().like(left.getPics().get(0).getId());
        assertTrue(left.getPictureAnnotations(left.getPics().get(0)).isLiked() != null);
    }

    /** Turns the picture shown through the photo menu; the screen then shows one width wide. */
    private static Picture turn(final KinAlbumListActivity a, int item, final int width) throws Exception {
        shadowOf(a).clickMenuItem(item);
        Host.waitFor("the turned picture", new Callable<Boolean>() {
            // A null current picture, between the old one leaving and the turned one arriving,
            // keeps the wait going.
            public Boolean call() {
                return a.getCurrentPicture() != null && a.getCurrentPicture().getWidth() == width;
            }
        });
        return a.getCurrentPicture();
    }
}
