/*
 * Builds a list row for one group member, with an avatar icon, the member's first name on the
 * first line and the upload count followed by " Photos" on the second. A null member gives an
 * empty icon and two empty texts. The constructor assigns the member before calling layout().
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.GroupMember;

class GroupMemberAdapterView extends BaseIconAndTwoTextRowsAdapterView {
    private final GroupMember member;


    public GroupMemberAdapterView(Context context, GroupMember member) {
        super(context);
        this.member = member;
        // Runs only after member is assigned, so any of the hooks below that layout() reaches read
        // the real member rather than null.
        layout();
    }

    /**
     * A null member leaves the icon empty. A null avatar link shows the bundled empty avatar
     * instead of starting a fetch, which runs off the UI thread.
     */
    protected View createIconImageView() {
        ImageView iconView = new ImageView(getContext());
        if (member != null) {
            String memberAvatarLinkAbsolute = member.getMemberAvatarLinkAbsolute();
            if (null == memberAvatarLinkAbsolute) {
                iconView.setImageResource(R.drawable.emptyavatar);
            } else {
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                MementoImageView.fireAsyncLoad(iconView, memberAvatarLinkAbsolute);
            }
        }
        return iconView;
    }

    protected LinearLayout.LayoutParams getIconViewLayoutParams() {
        // LinearLayout.LayoutParams takes pixels, so the icon is a fixed 75 by 75 pixel square
        // whatever the screen density.
        return new LinearLayout.LayoutParams(75, 75);
    }


    protected Drawable createIcon() {
        return null;
    }

    protected String getText1(TextView textView) {
        return member != null ? member.getFirstNameIfNotDefault() : "";
    }

    protected String getText2(TextView textView) {
        // The count is joined to a fixed suffix with no plural handling, so 12 gives "12 Photos"
        // and 1 gives "1 Photos".
        return member != null ? member.getUploadCount()+" Photos" : "";
    }
}
