/*
 * Lists the current user's event stream and opens whatever a tapped event refers to. A tap takes
 * the event at that position and finds its album among all the user's albums. For a photo event,
 * it selects that album and then the photo; for an album event, it selects the album. Done passes
 * control to the activity. invalidate() marks the event stream stale and repaint() binds a fresh
 * adapter.
 */
package com.zalvirex.gallery.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.Event;
import com.zalvirex.gallery.domain.EventsList;
import com.zalvirex.gallery.domain.PcList;
import com.zalvirex.gallery.domain.PcListType;
import com.zalvirex.gallery.domain.Picture;
import com.zalvirex.gallery.ui.EventsAdapter;
import com.zalvirex.gallery.ui.Pc;

public class EventsFragment extends KinFragment {

    private static final String TAG = "EventsFragment";

    private ListView events;
    private Button doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.events, container, false);
        events = (ListView) findViewById(R.id.events);
        events.setAdapter(new EventsAdapter(kinActivity, kinActivity.getCurrentUser()));
        events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position is used directly as the index into the event stream's
                    // current value.
                    EventsList eventsList = kinActivity.getCurrentUser().getEventStream().getValue();
                    Event event = eventsList.get(position);
                    // The full album list is obtained synchronously inside the click handler.
                    PcList pcList = getUser().getPcList(PcListType.ALL_ALBUMS).call();
                    // Events whose album hint is not found among all albums are ignored, and so are
                    // photos no longer in their album.
                    Pc pc =  pcList.findById(event.getAlbumIdHint());
                    if (pc != null) {
                        switch (event.getObjectTypeEnum()) {
                            case PHOTO :
                                Picture picture = pc.findById(event.getObjId());
                                if (picture != null) {
                                    // The album is set before the picture is selected so the
                                    // activity's current album contains it.
                                    kinActivity.setPc(pc);
                                    kinActivity.onSelected(picture);
                                }
                                break;
                            case ALBUM :
                                kinActivity.onSelected(pc);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kinActivity.notificationsDoneClick(view);
            }
        });
        return view;
    }

    @Override
    public void invalidate() {
        // This overrides the flag-setting base version, so onResume does not call update() for
        // this fragment.
        kinActivity.getCurrentUser().getEventStream().invalidate();
    }

    @Override
    public void repaint() {
        events.setAdapter(new EventsAdapter(kinActivity, kinActivity.getCurrentUser()));
    }

}
