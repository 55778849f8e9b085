/*
 * Labels the four album list kinds, pairing each with the PcType of the albums it shows and with
 * short, plural and long display texts. Instances cross Android Parcels as their ordinal alone.
 * writeToParcel writes ordinal(), and CREATOR reads that int back through fromInt. Because of
 * this, the order of the constants is part of the parcel format.
 */
package com.zalvirex.gallery.domain;

import android.os.Parcel;
import android.os.Parcelable;

public enum PcListType implements Parcelable {

    MY_ALBUMS(PcType.MY_ALBUM, "My Album", "My Albums", "My Albums are personal collections of photos that allow only one person (you) to upload photos and edit the album's contents. They can be shared with as many friends as you wish."),
    FRIENDS_ALBUMS(PcType.FRIENDS_ALBUM, "Friends Album", "Friends Albums", "When you receive and view a share link from a friend's personal \"My Album\", it will be saved here for future use."),
    GROUPS(PcType.GROUP, "Group Album", "Group Albums", "Group albums are collections of photos that allows any friend who receives a share link the ability to upload their own photos to the same album."),
    /**
     * ALL_ALBUMS maps to PcType.INDETERMINATE rather than to one album kind, and it carries an
     * empty long description.
     */
    ALL_ALBUMS(PcType.INDETERMINATE, "All", "All Albums", "");


    private final PcType pcType;
    private final String singleDescription;
    private final String listDescription;
    private final String longDescription;

    PcListType(PcType pcType, String singleDescription, String listDescription, String longDescription) {
        this.pcType = pcType;
        this.singleDescription = singleDescription;
        this.listDescription = listDescription;
        this.longDescription = longDescription;
    }

    public PcType getPcType() {
        return pcType;
    }

    public String getSingleDescription() {
        return singleDescription;
    }

    public String getListDescription() {
        return listDescription;
    }

    /**
     * Scans values() for the matching ordinal, so 2 gives GROUPS. A negative or too large int,
     * such as 4, matches nothing and yields null.
     */
    public static PcListType fromInt(int ordinal) {
        for (PcListType pcListType : values()) {
            if (pcListType.ordinal() == ordinal) return pcListType;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, and the descriptions come back from the constant itself on
        // reading. Moving, inserting or removing a constant therefore makes an int written earlier
        // decode to a different kind.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PcListType> CREATOR
            =
            new Parcelable.Creator<PcListType>() {
                public PcListType createFromParcel(Parcel in) {
                    return PcListType.fromInt(in.readInt());
                }

                public PcListType[] newArray(int size) {
                    return new PcListType[size];
                }
            };

    public String getLongDescription() {
        return longDescription;
    }
}
