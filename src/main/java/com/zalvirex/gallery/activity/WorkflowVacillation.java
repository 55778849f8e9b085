/*
 * Holds the workflow choices for the album list activity: what to show after a new album is
 * created, and whether sharing is allowed.
 */
package com.zalvirex.gallery.activity;

import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.ui.Pc;

public class WorkflowVacillation {

    private boolean isSwitchToPcAfterCreate = true;
    private boolean isEmptyAlbumSharingAllowed = false;
    private final KinAlbumListActivity activity;

    public WorkflowVacillation(KinAlbumListActivity activity) {
        this.activity = activity;
    }

    public void postNewPc(Pc mostRecentGroup) {
        // The flag starts true, so the activity switches to the new album's fragment; the other
        // branch only redraws the current fragment.
        if (isSwitchToPcAfterCreate )
            activity.switchToPcFragment(mostRecentGroup);
        else
            activity.invalidateActiveFragment();
    }

    public boolean isEmptyAlbumSharingAllowed(PcType pcType) {
        return pcType.equals(PcType.GROUP);
    }

    /**
     * A null album allows sharing. An empty album allows it only for the GROUP type. A non-empty
     * album allows it only if its permissions let the user create a SHARE.
     */
    public boolean isShareAllowed(Pc pc) {
        return pc == null ? true :
                pc.getSize() == 0 ? isEmptyAlbumSharingAllowed(pc.getPcType()) :
                    pc.getPermissions().create(Permissions.ObjectType.SHARE);
    }
}
