/*
 * Drives one album ListView for a given list type. It fetches the user's Pc list, either at once
 * or in a ProgressTask, and then either shows an explanation of the empty view or attaches a
 * freshly sorted AlbumsAdapter. update and invalidate start a fetch, and setList is where both
 * fetch paths end. albumCreateTip is set as a side effect of setList and read by
 * getAlbumCreateTip, so it reflects the most recent list shown. Item clicks go to the PcCallback
 * along with the album at that position.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.activity.KinAlbumListActivity;
import com.zalvirex.gallery.activity.PcCallback;
import com.zalvirex.gallery.activity.bits.OneTimeThing;
import com.zalvirex.gallery.activity.fragment.ProgressTask;
import com.zalvirex.gallery.domain.PcList;
import com.zalvirex.gallery.domain.PcListType;
import com.zalvirex.gallery.domain.TimestampFactory;
import com.zalvirex.gallery.domain.User;

import java.util.List;
import java.util.concurrent.Callable;

public class AlbumsMediator {
    private static final String TAG = "AlbumsMediator";
    private final Context context;
    private final ListView list;
    private final User user;
    private final TextView emptyText;
    private final TextView emptyText2;
    private final PcListType pcListType;
    private final PcCallback pcCallback;
    private String albumCreateTip;

    public AlbumsMediator(ListView list, User user, PcListType pcListType, PcCallback pcCallback,
                          TextView emptyText, TextView emptyText2) {
        this.list = list;
        this.pcListType = pcListType;
        this.pcCallback = pcCallback;
        this.emptyText = emptyText;
        this.emptyText2 = emptyText2;
        // The context is taken from the list, so the list must be non-null.
        this.context = list.getContext();
        this.user = user;
    }

    private AlbumsAdapter albumsAdapter;

    public void update(boolean useProgress) {
        // Each call asks the user for a new callable for this list type and passes it to
        // asyncFetchAlbums.
        asyncFetchAlbums(user.getPcList(pcListType, null), useProgress);
    }

    public void invalidate() {
        update(false);
    }

    public String getAlbumCreateTip() {
        return albumCreateTip;
    }

    /**
     * Generic task that runs the first Callable passed to execute on a background thread. If it
     * throws, the exception is printed and the result becomes null, which subclasses must handle
     * in onPostExecute.
     */
    abstract public static class AsyncCallableTask<T> extends AsyncTask<Callable<T>, Void, T> {
        @Override
        protected T doInBackground(Callable<T>... params) {
            T t = null;
            try {
                t = params[0].call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return t;
        }

        abstract protected void onPostExecute(T t);
    }

    private void prepList() {
        list.setTextFilterEnabled(true);
        // The listener is reset for each list that reaches the adapter branch. It looks up
        // albumsAdapter at click time, so clicks resolve against the latest adapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pcCallback.onSelected(getItem(position));
            }
        });
    }

    private Pc getItem(int position) {
        return albumsAdapter.getItem(position);
    }

    private void asyncFetchAlbums(final User.ApiCallable<PcList> callable, boolean useProgress) {
        // An immediate result is read on the calling thread, the other in the background; both go
        // through setList.
        if (callable.isImmediate()) {
            try {
                // A null result here still reaches setList, which ignores it.
                setList(callable.call());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Message shown by the ProgressTask, built from the list type's description.
            String message = "Fetching " + pcListType.getListDescription();

            new ProgressTask(context, message) {
                @Override
                protected Object doInBackground(Object... params) {
                    PcList newAlbumList = null;
                    try {
                        newAlbumList = callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return newAlbumList;
                }

                @Override
                protected void onPostExecute(Object newAlbumList) {
                    // The base class handler runs first; a null result leaves the view as it was.
                    super.onPostExecute(newAlbumList);
                    if (newAlbumList != null) {
                        setList((PcList) newAlbumList);
                    }
                }
            }.execute();
        }
    }

    private void setList(PcList set) {
        if (set != null) {
            // Raw list from asList; a null list counts as empty.
            List albumList = set.asList();
            // an empty list shows an explanation of the view until the welcome overlay has been done once
            if ((albumList == null || albumList.size() == 0) &&
                    !new OneTimeThing("pcListWelcomeOverlay:" + pcListType).isDone(KinAlbumListActivity.instance)) {
                    // The ListView keeps its previous adapter while hidden; only the explanation
                    // panel (emptyText's parent and both texts) is shown.
                    list.setVisibility(View.INVISIBLE);
                    View parent = (View) emptyText.getParent();
                    parent.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText2.setVisibility(View.VISIBLE);
                    // Each list type sets its own heading, explanation and create tip. Friends'
                    // albums get no tip, and a type not listed here leaves all three as they were.
                    switch (pcListType) {
                        case MY_ALBUMS:
                            emptyText.setText("My Albums View");
                            // Html.fromHtml turns the <i> tags into italic spans.
                            emptyText2.setText(Html.fromHtml("This view shows you albums where <i>you are the only contributor</i>" +
                                    " of photos to the collection."));
                            albumCreateTip = "Tap here to create \n a new \"My\" album.";
                            break;
                        case FRIENDS_ALBUMS:
                            emptyText.setText("Friends' Albums View");
                            emptyText2.setText(Html.fromHtml("This view shows you albums where <i>your friends are the only contributor</i> " +
                                    "of photos to the collection."));
                            albumCreateTip = null;
                            break;
                        case GROUPS:
                            emptyText.setText("Group Albums View");
                            emptyText2.setText(Html.fromHtml("This view shows you albums where <i>multiple friends can contribute photos</i> " +
                                    "to the same collection."));
                            albumCreateTip = "Tap here to create \n a new \"Group\" album.";
                            break;
                        case ALL_ALBUMS:
                            emptyText.setText(("All Albums View"));
                            emptyText2.setText("This is where you can view all your different types of albums in one view.");
                            albumCreateTip = "Tap here to create \n a new album.";
                            break;
                    }
            } else {
                // Reached for any non-empty list. It is also reached for an empty one once the
                // welcome for this list type is done, in which case the list shows with no rows.
                emptyText.setVisibility(View.INVISIBLE);
                View parent = (View) emptyText.getParent();
                parent.setVisibility(View.INVISIBLE);
                emptyText2.setVisibility(View.INVISIBLE);
                // No tip is offered while the list itself is visible.
                albumCreateTip = null;
                list.setVisibility(View.VISIBLE);
                // A new adapter replaces the old one each time this branch runs.
                setAdapterOnList(albumList);
                prepList();
            }
        }
    }

    private void setAdapterOnList(List albumList) {
         albumsAdapter = new AlbumsAdapter(context, R.layout.list_item, albumList);
        // The adapter is sorted by mostRecentComparator before it is attached to the list.
        albumsAdapter.sort(TimestampFactory.mostRecentComparator);
        list.setAdapter(albumsAdapter);
    }


}
