/*
 * Shows one album, the Pc held by the activity, as a thumbnail grid, and in test mode also as a
 * list that can be sorted and filtered. onCreateView inflates the layout and starts a
 * Loadable.Loader whose onDone runs init and setupAdapter. It then sets the header buttons from
 * the album's type and permissions, and calls updateForMode to show either the grid or the list.
 * listMode is static, so the chosen mode carries over to every later instance of this fragment.
 * onResume tracks the page and, for a fragment built for a slideshow, posts a single switch to
 * SlideshowFragment.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.analytics.omniture.OmTracker;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.PcType;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.domain.permissions.Permissions;
import com.zalvirex.gallery.ui.AlbumThumbListAdapter;
import com.zalvirex.gallery.ui.ImageAdapter;
import com.zalvirex.gallery.ui.Loadable;
import com.zalvirex.gallery.ui.Pc;
import com.zalvirex.gallery.ui.PopTip;
import com.zalvirex.gallery.ui.PopTipTouchListener;

public class PcFragment extends KinFragment {

    private static final String TAG = "PcFragment";
    /**
     * Thumbnail grid, which is hidden while listMode is true; its adapter and click handler are
     * set only after the album load finishes.
     */
    private AdapterView grid;

    private ImageAdapter imageAdapter;

    /**
     * Set only by the one-argument constructor; onResume reads it once and clears it.
     */
    private boolean startedForSlideshow = false;
    private PopTip uploadTip;
    private PopTip shareTip;

    /**
     * Static, so it is shared by all instances and survives re-creation of the fragment; it is
     * flipped only by the test-mode title long press.
     */
    private static boolean listMode = false;
    /**
     * Built lazily the first time list mode is shown, and reset to null in each onCreateView so
     * the next adapter binds to the new list view.
     */
    private AlbumThumbListAdapter listAdapter;
    private AdapterView list;
    private TextView imageHead;
    private TextView contribHead;
    private TextView commentsHead;
    private View listFrame;
    /**
     * Assigned in setupAdapter; showTips reads it, which works because tips are only scheduled at
     * the end of setupAdapter.
     */
    private ImageButton shareButton;

    public PcFragment() {
        super();
    }

    /**
     * Passing true makes the next onResume open the slideshow once.
     */
    public PcFragment(boolean startedForSlideshow) {
        super();
        this.startedForSlideshow = startedForSlideshow;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        PcType pcType = getPc().getPcType();
        OmTracker.trackAlbumPage(pcType, getUser(), kinActivity);
        kinActivity.setCurrentPicture(null);

        if (startedForSlideshow) {
            // Posted rather than run inline, so the swap to the slideshow happens after onResume
            // returns. The flag is cleared, so back from the slideshow stays on the album.
            startedForSlideshow = false;
            kinActivity.handler.post(new Runnable() {
                @Override
                public void run() {
                    kinActivity.replace(new SlideshowFragment(), true, true);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.eva, container, false);
        grid = (AdapterView) findViewById(R.id.grid);
        list = (AdapterView) findViewById(R.id.list);
        listFrame = findViewById(R.id.listFrame);

        // init runs from the loader's onDone callback, so the grid gets its adapter and item
        // clicks only when the load reports done, not necessarily before this method returns.
        doLoadAndInit();

        // setup header texts and buttons
        TextView evaTitle = (TextView) findViewById(R.id.evaTitle);
        evaTitle.setText(getPc().getName());

        View shareButton = findViewById(R.id.shareButton);
        Pc pc = getPc();
        // Sharing is enabled only when the album's permissions allow creating a SHARE object;
        // setupAdapter later changes the button's visibility but not whether it is enabled.
        shareButton.setEnabled(pc.getPermissions().create(Permissions.ObjectType.SHARE));

        // Non-group albums hide the members button; INVISIBLE keeps its space in the header
        // layout.
        if (!getPc().isGroup()) {
            findViewById(R.id.peepsButton).setVisibility(View.INVISIBLE);
        }

        // Friends' albums hide the plus (add photos) button, and showTips then skips the upload
        // tip because the button is not visible.
        findViewById(R.id.plusButton).setVisibility(pc.getPcType().equals(PcType.FRIENDS_ALBUM) ? View.INVISIBLE : View.VISIBLE);

        //partying
        if (Boot.isPartyingAllowed()) {
            // The long-click listener is attached only when Boot allows partying; otherwise a long
            // press on play does nothing here.
            findViewById(R.id.playButton).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    kinActivity.startParty();
                    return true;
                }
            });
        }

        //listview stuff
        listAdapter = null;
        // All list-mode controls exist only in test mode: the title long press toggling modes,
        // header taps choosing a sort, and row taps opening a photo.
        if (Boot.isTestMode()) {
            evaTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listMode = !listMode;
                    grid.setVisibility(listMode ? View.INVISIBLE : View.VISIBLE);
                    listFrame.setVisibility(listMode ? View.VISIBLE : View.INVISIBLE);
                    // Builds the adapter only on the first switch into list mode; later toggles
                    // reuse it and only change visibility.
                    if (listMode && listAdapter == null) {
                        updateForMode();
                    }
                    view.invalidate();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            contribHead = (TextView) findViewById(R.id.contribHead);
            contribHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listAdapter.sort(AlbumThumbListAdapter.Sort.CONTRIBUTOR);
                }
            });
            imageHead = (TextView) findViewById(R.id.imageHead);
            imageHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listAdapter.sort(AlbumThumbListAdapter.Sort.DATE);
                }
            });
            commentsHead = (TextView) findViewById(R.id.commentsHead);
            commentsHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listAdapter.sort(AlbumThumbListAdapter.Sort.COMMENTS);
                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows whose tag is not a Picture are ignored.
                    if (view.getTag() instanceof Picture) {
                        kinActivity.switchToPhoto(((Picture)view.getTag()),true);
                    }
                }
            });

        }

        // Applies the static mode, so if an earlier instance left list mode on, the list shows at
        // once.
        updateForMode();

        return view;
    }

    /**
     * Sets grid and list visibility from listMode. In list mode it creates the adapter from the
     * album's pictures if needed, registers the context menu and bolds the header of the active
     * sort.
     */
    private void updateForMode() {
        grid.setVisibility(listMode ? View.INVISIBLE : View.VISIBLE);
        listFrame.setVisibility(listMode ? View.VISIBLE : View.INVISIBLE);
        if (listMode) {
            if (listAdapter == null) {
                listAdapter = new AlbumThumbListAdapter(kinActivity, 0, getPc().getPics());
                list.setAdapter(listAdapter);
            }

            // Registers the list on every list-mode update, so a long press on a row reaches
            // onCreateContextMenu.
            registerForContextMenu(list);

            //mark header based on sort mode
            imageHead.setText(Html.fromHtml("Image"));
            contribHead.setText(Html.fromHtml("Contributor"));
            commentsHead.setText(Html.fromHtml("Comments"));

            // The switch has no default, so a sort value other than these three leaves every
            // header plain.
            switch (listAdapter.getSort()) {
                case COMMENTS:
                    commentsHead.setText(Html.fromHtml("<b>Comments</b>"));
                    break;
                case CONTRIBUTOR:
                    contribHead.setText(Html.fromHtml("<b>Contributor</b>"));
                    break;
                case DATE:
                    imageHead.setText(Html.fromHtml("<b>Image</b>"));
            }


        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the list gets a menu; the label uses the uploader name read from the long-pressed
        // row's uploaderName view.
        if (v == list) {
            list.getSelectedItem();
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final View target = info.targetView;

            Log.d(TAG, String.valueOf(target));

            TextView uploaderName = (TextView) target.findViewById(R.id.uploaderName);

            menu.add(Menu.NONE, R.id.filterContributor, Menu.NONE, "Show only images from " + uploaderName.getText());
            //if a filter is active, offer to clear it
            if (listAdapter.getFilterPicture() != null) {
                menu.add(Menu.NONE, R.id.filterClear, Menu.NONE, "Clear Filter");
            }

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Filtering passes the long-pressed row's Picture tag to the adapter, and clearing passes
        // null.
        if (item.getItemId() == R.id.filterContributor) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            Object tag = menuInfo.targetView.getTag();

            if (tag instanceof Picture) {
                listAdapter.setFilterPicture((Picture) tag);
            }
        } else if (item.getItemId() == R.id.filterClear) {
            listAdapter.setFilterPicture(null);
        }
        // Returns true for every item, including ids this method does not handle.
        return true;
    }

    private void doLoadAndInit() {
        // The loader runs with the activity and the current album; init is called only from
        // onDone.
        new Loadable.Loader() {
            protected void onDone() {
                init();
            }
        }.execute(kinActivity, getPc());
    }


    private void init() {
        setupAdapter();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is mapped to a picture by the album itself, via getPictureAt
                // with true, and the result is handed to the activity.
                kinActivity.onSelected(getPc().getPictureAt(position, true));
            }
        });


    }

    private void setupAdapter() {
        final TextView emptyText = (TextView) findViewById(R.id.emptyText);
        final TextView emptyText2 = (TextView) findViewById(R.id.emptyText2);
        shareButton = ((ImageButton) findViewById(R.id.shareButton));
        ImageButton playButton = ((ImageButton)findViewById(R.id.playButton));

        // Empty state: with no album or zero pictures, play and grid are hidden and the overlay
        // texts are shown.
        if (getPc() == null || getPc().getSize() == 0) {
            playButton.setVisibility(View.INVISIBLE);
            grid.setVisibility(View.INVISIBLE);
            findViewById(R.id.emptyOverlay).setVisibility(View.VISIBLE);
            emptyText.setText("Photo Thumbnails");
            emptyText2.setText("Once photos are added to this album, their thumbnails will appear here.");
            // For an empty album, share stays visible only when the workflow allows sharing empty
            // albums of this type.
            setVisible(shareButton,
                    (getPc() != null && kinActivity.getWorkflowVacillation().isEmptyAlbumSharingAllowed(getPc().getPcType())));
        } else {
            findViewById(R.id.emptyOverlay).setVisibility(View.INVISIBLE);
            grid.setVisibility(View.VISIBLE);
            grid.setBackgroundColor(Color.WHITE);

            // getDimension returns pixels as a float and the cast truncates; for example, 120.7
            // becomes square 120x120 thumbnails. This line reads the static
            // KinAlbumListActivity.instance, which must be non-null here.
            int thumbSize = (int) KinAlbumListActivity.instance.getResources().getDimension(R.dimen.thumb_image_size);
            AbsListView.LayoutParams imageParams = new AbsListView.LayoutParams(thumbSize, thumbSize);

            imageAdapter = new ImageAdapter(kinActivity, getPc(), imageParams, false, ImageView.ScaleType.CENTER_CROP,false);

            grid.setAdapter(imageAdapter);

            shareButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }
        //the first time someone lands here for this album type, show them the tips
        if (getPc() != null && !new OneTimeThing("pcPopulatedOverlay:" + getPc().getPcType()).checkAndSetDone(KinAlbumListActivity.instance)) {
            // A short delay of 500 ms before the tips appear; none once back has left the album.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getPc is read again when the runnable runs, because the activity's album may
                    // have changed during the delay.
                    if (getPc() != null) {
                        showTips();
                    }
                }
            }, 500);
        }
    }

    /**
     * Hides the welcome overlay.
     *
     */
    public void hideWelcomeOverlay() {
        // This is the same emptyOverlay that setupAdapter shows for an empty album; the next
        // setupAdapter call can show it again.
        findViewById(R.id.emptyOverlay).setVisibility(View.INVISIBLE);
    }

    public void invalidate() {
        // Asks the album to invalidate and then calls getSize. Nothing here rebuilds the grid;
        // repaint does that.
        getPc().invalidate();
        getPc().getSize();
    }

    public void repaint() {
        // Rebuilds the grid adapter and the empty-state views from the activity's current album,
        // and may schedule the one-time tips.
        setupAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private Pc getPc() {
        // The album belongs to the activity, so each call may return a different Pc, or null.
        return kinActivity.getPc();
    }

    private void showTips() {
        View v;
        v = findViewById(R.id.plusButton);
        // The upload tip is shown only when the plus button is visible.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (uploadTip == null) {
                uploadTip = new PopTip(kinActivity, null);
                // Touching either tip hides the other one, so the two tips never stay open
                // together after the user interacts with one of them.
                uploadTip.setTouchListener(new PopTipTouchListener() {
                    @Override
                    public void onTouch(View v, MotionEvent event) {
                        if (shareTip != null) {
                            shareTip.hide();
                        }
                    }
                });
            }
            uploadTip.setTipMessage("Tap here to add photos\nto this album.");
            uploadTip.show(v);
        }
        v = shareButton;
        if (v.getVisibility() == View.VISIBLE) {
            // Each tip object is created once per fragment and reused on later calls; only its
            // message is set again.
            if (shareTip == null) {
                shareTip = new PopTip(kinActivity, null);
                shareTip.setTouchListener(new PopTipTouchListener() {
                    @Override
                    public void onTouch(View v, MotionEvent event) {
                        if (uploadTip != null) {
                            uploadTip.hide();
                        }
                    }
                });

            }
            // Group albums get the longer message, which mentions that friends can add their own
            // photos.
            shareTip.setTipMessage(getPc().isGroup() ? "Tap here to share this album with\nfriends so they can view and\nadd their own photos." : "Tap here to share this\nalbum with friends.");
            shareTip.show(v);
        }

    }
}
