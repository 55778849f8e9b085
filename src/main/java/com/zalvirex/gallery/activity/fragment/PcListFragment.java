/*
 * Shows one type of the user's album list, with a notification bar and four tab buttons that hand
 * their clicks to the activity. onAttach takes the callback and the list type from the activity.
 * onStart loads the album list through AlbumsMediator.AsyncCallableTask and, when that finishes,
 * tells the activity and builds an AlbumsMediator that fills the list and the empty texts. The
 * notification bar reads the event stream asynchronously on every resume and push update. A
 * new-album tip is posted with a 500 ms delay and appears only when no album is selected.
 */
package com.zalvirex.gallery.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.NewAlbumActivity;
import com.zalvirex.gallery.activity.PcCallback;
import com.zalvirex.gallery.domain.Event;
import com.zalvirex.gallery.domain.EventsList;
import com.zalvirex.gallery.domain.PcList;
import com.zalvirex.gallery.domain.PcListType;
import com.zalvirex.gallery.domain.Property;
import com.zalvirex.gallery.ui.AlbumsMediator;
import com.zalvirex.gallery.ui.EventsAdapter;
import com.zalvirex.gallery.ui.Pc;
import com.zalvirex.gallery.ui.PopTip;
import com.zalvirex.gallery.ui.SimpleTextDialog;

import java.util.concurrent.Callable;

public class PcListFragment extends KinFragment {

    private static final String TAG = "PcListFragment";


    /**
     * This is the activity itself, passed into each new mediator.
     */
    private PcCallback pcCallback;

    /**
     * Null until the first list load finishes; refresh and the delayed tip both check for this.
     */
    private AlbumsMediator albumsMediator;
    /**
     * Taken from the activity on attach and replaced by setPcListType.
     */
    private PcListType pcListType;
    private PopTip newAlbumTip;
    private View newAlbumButton;

    public PcListFragment() {
        super();
        Log.d(TAG, "<ctor>");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pcCallback = kinActivity;
        pcListType = kinActivity.getPcListType();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Keeps this instance across activity re-creation, so fields such as pcListType survive,
        // while onCreateView still runs again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.albumlist, container, false);
        newAlbumButton = findViewById(R.id.newGroup);
        // Dithering the list background smooths color banding.
        getListView().getBackground().setDither(true);

        final View notificationFrame = findViewById(R.id.notificationFrame);
        
        // Anonymous users get no notification bar; GONE also frees its space.
        notificationFrame.setVisibility(getUser().isAnon() ? View.GONE : View.VISIBLE);

        findViewById(R.id.allImageButtonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab passes the clicked view on to the matching activity handler.
                kinActivity.onAllAlbumsClick(v);
            }
        });

        findViewById(R.id.myImageButtonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kinActivity.onMyAlbumsClick(v);
            }
        });

        findViewById(R.id.friendsImageButtonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kinActivity.onFriendsAlbumsClick(v);
            }
        });

        findViewById(R.id.groupImageButtonText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kinActivity.onGroupAlbumsClick(v);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationBar();
    }

    @Override
    public boolean anyEvent(KinAlbumListActivity.PushUpdate pushUpdate) {
        // Any push update clears the user's event stream and refetches it; true is returned for
        // every update.
        getUser().clearEventStream();
        updateNotificationBar();
        return true;
    }

    /**
     * First resets the bar to a loading state (count hidden, bold title, spinner shown), then
     * fills it from the events when the asynchronous fetch completes.
     */
    public void updateNotificationBar() {
        final TextView eventCount = (TextView) findViewById(R.id.eventCount);
        final TextView eventText = (TextView) findViewById(R.id.eventText);
        final View eventProgress = findViewById(R.id.eventProgress);

        eventCount.setVisibility(View.INVISIBLE);
        eventText.setText(Html.fromHtml("<b>Notifications</b>"));
        eventProgress.setVisibility(View.VISIBLE);
        eventText.setVisibility(View.VISIBLE);
        try {
            kinActivity.getCurrentUser().getEventStream().getAsync(new Property.PostExecute<EventsList>() {
                @Override
                public void onPostExecute(final EventsList events) {
                    eventProgress.setVisibility(View.INVISIBLE);
                    // If events is null, the spinner is hidden but the plain "Notifications" title
                    // stays.
                    if (events != null) {
                        int count = events.getNewEventsCount();
                        // For example, with 3 new events the badge shows "3" and the text
                        // describes the first event, plus an others count.
                        if (count > 0) {
                            eventCount.setVisibility(View.VISIBLE);
                            eventCount.setText(String.valueOf(count));
                            Event e = events.get(0);
                            eventText.setText(EventsAdapter.getSubjectNameAndOthersCountText(e, events, e.getSentence()));
                            eventText.setGravity(Gravity.LEFT);
                            // Selecting the TextView starts its marquee scrolling.
                            eventText.setSelected(true); //spark the marquee

                        } else {
                            eventCount.setVisibility(View.INVISIBLE);
                            eventText.setText(Html.fromHtml("<b>Notifications</b>"));
                            eventText.setGravity(Gravity.CENTER);
                        }
                    }

                    // The tip check runs whether or not events arrived.
                    showTips();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        new AlbumsMediator.AsyncCallableTask<PcList>() {
            @Override
            public void onPostExecute(final PcList evas) {
                // The activity is notified before the mediator is built.
                KinAlbumListActivity.instance.whenFragmentStarted();
                setupMediator();
            }
        }.execute(new Callable[]{getUser().getPcList(pcListType,null)});
    }

    private void setupMediator() {
        Log.d(TAG, "setupMediator()");
        // Each call builds a new mediator bound to the list view and the empty texts;
        // update(false) fills it, whereas refresh uses update(true) after dropping the album
        // cache.
        albumsMediator = new AlbumsMediator(getListView(), getUser(), pcListType, pcCallback,
                (TextView)findViewById(R.id.emptyText),(TextView)findViewById(R.id.emptyText2));
        albumsMediator.update(false);
        showTips();
    }
    
    private ListView getListView() {
        return (ListView)findViewById(android.R.id.list);
    }

    public void setPcListType(PcListType pcListType) {
        this.pcListType = pcListType;
        final ImageView newGroup = (ImageView)findViewById(R.id.newGroup);
        // The friends list has no new-group button; INVISIBLE keeps its space.
        if (PcListType.FRIENDS_ALBUMS.equals(pcListType)) {
            newGroup.setVisibility(View.INVISIBLE);
        } else {
            newGroup.setVisibility(View.VISIBLE);
        }
        // Builds the new mediator at once, without waiting for a load as onStart does.
        setupMediator();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc;
        switch (item.getItemId()) {
            // Menu id 999 opens a name dialog; the entered name is passed to
            // NewAlbumActivity.createAlbum.
            case 999:
                new SimpleTextDialog(kinActivity) {
                    protected void ok(String name) {
                        NewAlbumActivity.createAlbum(getUser(), name, kinActivity);
                    }
                }.build("Create New " + pcListType.getSingleDescription(), "name").show();
                rc = true;
                break;


            default:
                rc = super.onOptionsItemSelected(item);
        }
        return rc;
    }

    public PcListType getPcListType() {
        return pcListType;
    }

    /**
     * Hides the welcome overlay.
     *
     */
    public void hideWelcomeOverlay() {
        findViewById(R.id.emptyOverlay).setVisibility(View.INVISIBLE);
    }

    /**
     * Drops the cached albums, then forces the mediator, once the list has loaded, to update with
     * true.
     */
    public void refresh() {
        getUser().invalidateAlbums();
        // Before the first load finishes there is no mediator, so only the cache drop and the tip
        // check happen.
        if (albumsMediator != null) {
            albumsMediator.update(true);
        }
        showTips();
    }


    /**
     * Shown only when no Pc is selected and the album list has loaded, after a short delay of 500
     * ms. The tip object is created once and reused.
     */
    private void showTips() {
        //show the tip after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The selection is read when the runnable fires, 500 ms after scheduling, not when
                // showTips was called.
                Pc pc = kinActivity.getPc();
                if (pc == null && albumsMediator != null) {
                    if (newAlbumTip == null) {
                        newAlbumTip = new PopTip(getActivity(), null);
                    }
                    newAlbumTip.setTipMessage(albumsMediator.getAlbumCreateTip());
                    newAlbumTip.show(newAlbumButton);
                }

            }
        }, 500);
    }

}
