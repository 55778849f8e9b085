/*
 * Contract for a picture collection used by the UI. It combines identity, name, size, timestamp,
 * owner, event, Parcelable and Loadable roles with access to its pictures, album, permissions and
 * share data. ImageAdapter reads pictures by position through getPictureAt and NativePartyAdapter
 * uses getFirstPhoto. Being Loadable lets a Loadable.Loader load it before use.
 */
package com.zalvirex.gallery.ui;

import android.os.Parcelable;

import com.zalvirex.gallery.domain.Album;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Evented;
import com.zalvirex.gallery.domain.Idable;
import com.zalvirex.gallery.domain.Named;
import com.zalvirex.gallery.domain.Owned;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.Sized;
import com.zalvirex.gallery.domain.Timestamped;
import com.zalvirex.gallery.domain.permissions.Permissions;

import java.util.List;

public interface Pc extends Idable, Named, Sized, Timestamped, Owned, Evented, Parcelable, Loadable {
    Album getAlbum();

    List<Picture> getPics();

    void arrange(List<Long> ids);

    boolean isGroup();

    Picture getFirstPhoto();

    PcType getPcType();

    
    Picture getPictureAt(int position, boolean b);

	String getUploadLink();

	Picture findById(Long id);

	/**
	 * The only method here that declares a checked exception, so callers must handle ApiException.
	 */
	String getShareLink() throws ApiException;

    Long getAlbumId();

    String getSizeString();

    Permissions getPermissions();

    String getOrCreateShareToken();

    String getAutoShareToken();

    void invalidate();
}
