/*
 * Two-button chooser shown over KinAlbumListActivity. Each button dismisses this dialog and asks
 * the activity to show the new-album dialog for either GROUP or MY_ALBUM. ok() does no work and
 * returns false.
 */
package com.zalvirex.gallery.activity;

import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.PcType;

/** lets the user pick which kind of album to create */
public class NewAlbumTypeDialog extends UserDialog {

    private final KinAlbumListActivity activity;
    private final Button groupAlbumButton;
    private final Button myAlbumButton;

    public NewAlbumTypeDialog(KinAlbumListActivity kinAlbumListActivity) {
        // No change callback is passed; the user comes from the hosting activity.
        super(kinAlbumListActivity, kinAlbumListActivity.getCurrentUser(),null);

        activity = kinAlbumListActivity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newalbumtypedialog);
        groupAlbumButton = (Button)findViewById(R.id.groupAlbumButton);
        myAlbumButton = (Button)findViewById(R.id.myAlbumButton);

    }

    @Override
    protected boolean ok() throws ApiException {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are set on every onStart, and setOnClickListener replaces the earlier one, so
        // repeated shows do not stack handlers. Dismissing first closes this chooser before the
        // next dialog is requested.
        groupAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.showNewAlbumDialog(PcType.GROUP);
            }
        });
        myAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                activity.showNewAlbumDialog(PcType.MY_ALBUM);
            }
        });
    }
}
