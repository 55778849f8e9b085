/*
 * Opens KinAlbumListActivity on a picture and recovers that picture on the receiving side. The
 * picture travels either as a Repo key through BaseIntention, or as albumId and pictureId extras
 * set by createIntent. getPicture tries the Repo key first and falls back to the ids, which needs
 * the user from the two-argument constructor.
 */
package com.zalvirex.gallery.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.User;

public class PhotoIntention extends BaseIntention<Picture, KinAlbumListActivity> {
	private User user;
	
	public PhotoIntention(Activity starter, Picture picture) {
		super(starter, KinAlbumListActivity.class, picture);
	}
	
	public PhotoIntention(Intent local) {
		super(local);
	}
	
	public PhotoIntention(Intent local, User user) {
		this(local);
		this.user = user;
	}

	public static Intent createIntent(Context context, Picture p) {
		Long albumId = p.getAlbum().getId();
		Long pictureId = p.getId();
		return createIntent(context, albumId, pictureId);
	}
	
	public static Intent createIntent(Context context, Long albumId, Long pictureId) {
		Intent intent = new Intent(context, KinAlbumListActivity.class);
		// A Long argument matches putExtra(String, Serializable) before any unboxing overload. The
		// value is therefore stored boxed, a null id does not throw here, and getPicture's cast
		// back to Long holds.
		intent.putExtra("albumId", albumId);
		intent.putExtra("pictureId", pictureId);
		return intent;
	}
	
	public boolean isNotification() {
		return intent.getBooleanExtra("Notification", false);
	}

	public Picture getPicture() {
		Picture extra = super.getExtra();
		if (extra != null) {
			return extra;
		} else {
			// Fall back to looking the picture up by the ids in the extras
			Long albumId = (Long) intent.getExtras().get("albumId");
			Long pictureId = (Long) intent.getExtras().get("pictureId");
			Album album = null;
			try {
				// Without a user (the one-argument constructor) this throws NullPointerException,
				// which the catch turns into a null result, as it does for any lookup failure.
				album = user.getAlbum(albumId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return album.getPicture(pictureId);
		}
	}
}
