/*
 * Adapter for a user's event stream. Each row shows the event's object and subject icons, the
 * subject's name with a count of other people, the event sentence and a relative time. The events
 * list is fetched lazily on first use and kept. If that fetch fails, the call gets a fresh
 * EventsList for the user that is not stored, so the next call tries the fetch again. add() merges
 * more events into the stored list and refreshes the view.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvirex.gallery.R;
import com.zalvirex.gallery.domain.ApiException;
import com.zalvirex.gallery.domain.Email;
import com.zalvirex.gallery.domain.Event;
import com.zalvirex.gallery.domain.EventsList;
import com.zalvirex.gallery.domain.TimestampFactory;
import com.zalvirex.gallery.domain.User;

import java.io.IOException;

public class EventsAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "EventsAdapter";

    private final Context context;
    private final LayoutInflater layoutInflater;
    private final User user;
    private EventsList eventsList;

    public EventsAdapter(Context context, User user) {
        this.context = context;
        this.user = user;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return getEvents().size();
    }

    /**
     * getCount, getItem and add all go through here, so any of them can trigger the fetch.
     */
    private EventsList getEvents() {
        if (eventsList == null) {
            try {
                eventsList = user.getEventStream().getValue();
            } catch (ApiException e) {
                e.printStackTrace();
                return new EventsList(user);
            }
        }
        return eventsList;
    }

    @Override
    public Object getItem(int position) {
        return getEvents().get(position, this);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = (Event) getItem(position);
        View v = convertView;
        // A row is inflated only when no recycled view is given. A reused row keeps its old images
        // and tag, and the tag check below relies on that.
        if (v == null) {
            v = layoutInflater.inflate(R.layout.eventrow, null);
        }
        if (event != null) {
            ImageView objectIcon = (ImageView) v.findViewById(R.id.objectIcon);
            ImageView subjectIcon = (ImageView) v.findViewById(R.id.subjectIcon);
            TextView subjectName = (TextView) v.findViewById(R.id.subjectName);
            TextView sentence = (TextView) v.findViewById(R.id.sentence);
            TextView when = (TextView) v.findViewById(R.id.when);
            ObjectIconImageView objectIconImageView = new ObjectIconImageView(objectIcon);
            try {
                String objIconUri = event.getObjIcon().toString();
                CharSequence subjIconUrl = event.getSubjIcon();
                if (objectIcon != null && subjectIcon != null) {
                    // The subject icon's tag holds the URL last drawn, so a recycled row showing
                    // the same subject skips the avatar step.
                    if (!subjIconUrl.equals(subjectIcon.getTag())) {
                        AvatarSuperimposedImage avatarSuperimposedImage = new AvatarSuperimposedImage();
                        avatarSuperimposedImage.addAvatarIcon(context, objectIcon, subjIconUrl);
                        subjectIcon.setTag(subjIconUrl);
                    }
                    objectIconImageView.set(event);
                } else {
                    // Layouts missing one of the two icon views fall back to loading each icon
                    // that is present directly through the bitmap cache.
                    if (objectIcon != null) {
                        objectIcon.setImageBitmap(PictureFetcher.fetchAndCacheBitmap(context, objIconUri));
                        objectIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    if (subjectIcon != null) {
                        subjectIcon.setImageBitmap(PictureFetcher.fetchAndCacheBitmap(context, subjIconUrl.toString()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (subjectName != null) {
                // Passes an empty sentence, so this view shows only the name and the count; the
                // sentence has its own view.
                Spanned text = getSubjectNameAndOthersCountText(event, eventsList, "");
                subjectName.setText(text);
            }
            if (sentence != null) {
                sentence.setText(event.getSentence());
            }
            if (when != null) {
                CharSequence relativeTimeString = TimestampFactory.formatRelativeString(event.getTime());
                when.setText(relativeTimeString);
            }
        }
        return v;
    }

    public static Spanned getSubjectNameAndOthersCountText(final Event event, final EventsList eventsList, final String sentence) {
        // One is taken off the count, so a count of 3 shows as "(+2 people)" in the font-tagged
        // form. A count of 1 gives 0, and the plain bold name is used instead.
        int othersCount = eventsList.countPredicateOnObject(event) -1;
        return Html.fromHtml( othersCount > 0
                ? "<font size='7'><b>" + Email.getFloweryName(event.getSubjName()) + "</b> (+" + othersCount + " people) " + sentence
                : "<b>" + Email.getFloweryName(event.getSubjName()) + "</b> " + sentence);
    }

    public void add(EventsList eventsList) {
        // A null list is ignored. Otherwise the events are added into the stored list, which is
        // loaded first if needed, and the view is refreshed.
        if (eventsList != null) {
            getEvents().add(eventsList);
            notifyDataSetChanged();
        }
    }


    public Context getContext() {
        return context;
    }

    /**
     * Wraps a row's object icon view and loads an event's object icon URL into it through the
     * inherited set(String).
     */
    static class ObjectIconImageView extends MementoImageView {

        public ObjectIconImageView(ImageView imageView) {
            super(imageView);
        }

        public void set(Event event) throws IOException {
            set(event.getObjIcon().toString());
        }
    }

}
