/*
 * Holds an ordered list of one user's events, built from a JSON object, a streaming Gson reader or
 * an XML pull parser. Each of these paths appends parsed Event objects and reads paging data. The
 * next-page link and the in-flight fetch property are shared state. When the caller reaches the
 * last loaded item, get with an adapter starts one asynchronous fetch, and its callback passes the
 * new page to the adapter and moves the link forward. The other methods derive filtered lists,
 * subsets and counts over the same events.
 */
package com.zalvirex.gallery.domain;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.zalvirex.gallery.json.FastJson;
import com.zalvirex.gallery.ui.EventsAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class EventsList implements Readyable, EventsSubset, JSONable, Iterable<Event> {

  private static final String TAG = "EventsList";

  public static final Pattern CDATA = Pattern.compile("<!\\[CDATA\\[(.*)\\]\\]>");

  /**
   * Set only by fromJson, so toJson returns null for lists built any other way.
   */
  private JSONObject jsonSource;

  private final User user;

  private List<Event> events = new ArrayList<Event>();

  private Timestamp lastViewedTime;

  /**
   * Null means there is no further page; hasMore and the paging in get rely on that.
   */
  private CharSequence nextLink;

  /**
   * Set only by the Gson reader constructor; it stays null otherwise.
   */
  private Integer newEventsCount;

  /**
   * Non-null while a next-page fetch is running, which stops get from starting a second one.
   */
  private Property<User, EventsList> eventsListProperty;

  public EventsList(User user) {
    this.user = user;
  }

  /**
   * Keeps the given list without copying it; the next link, last viewed time and new-events count
   * stay unset.
   */
  private EventsList(User user, List<Event> events) {
    this.user = user;
    this.events = events;
  }

  public EventsList(User user, JSONObject jsonSource) throws JSONException, IOException {
    this(user);
    fromJson(jsonSource);
  }

  public EventsList(User user, XmlPullParser parser) throws JSONException, IOException {
    this(user);
    fromXml(parser);
  }

  public EventsList(User user, ApiResponse response) throws JSONException, IOException {
    // Reads the response through the streaming Gson constructor below.
    this(user, response.getGsonReader(false));
  }

  private void fromResponse(ApiResponse response) {
    long tE0 = 0;
    long tT0 = 0;
    try {
      FastJson parsable = (FastJson) response.getFastParsable(true);
      tE0 = SystemClock.elapsedRealtime();
      tT0 = SystemClock.currentThreadTimeMillis();

      parsable.readToTag("Event");
      Event event = new Event(user, parsable);
      events.add(event);

      while (true) {
        Log.v(TAG, "Thread Time:" + (SystemClock.currentThreadTimeMillis() - tT0));
        Log.v(TAG, "Elapsed Time:" + (SystemClock.elapsedRealtime() - tE0));

        parsable.skipPast('}');
        if (parsable.isAt(']')) {
          lastViewedTime = new Timestamp(parsable.optLong("LastViewedTime"));
          setNextLink(parsable.optString("NextLink"));
          break;
        }
        events.add(new Event(user, parsable));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    Log.v(TAG, "Thread Time:" + (SystemClock.currentThreadTimeMillis() - tT0));
    Log.v(TAG, "Elapsed Time:" + (SystemClock.elapsedRealtime() - tE0));
  }

  public JSONObject toJson() {
    return jsonSource;
  }


  /**
   * Appends to any events already held rather than replacing them. LastViewedTime is required and
   * must be a numeric string, since getString throws when it is missing and parseLong rejects
   * other text; NextLink is optional. A null source changes nothing but is still logged.
   */
  public void fromJson(JSONObject jsonSource) throws JSONException, IOException {
    long t0 = System.currentTimeMillis();
    if (jsonSource != null) {
      this.jsonSource = jsonSource;
      lastViewedTime = new Timestamp(Long.parseLong(jsonSource.getString("LastViewedTime")));
      setNextLink(jsonSource.optString("NextLink", null));

      // Events sit under the key from getJsonName, as an array named Event.
      JSONArray eventArray = jsonSource.getJSONObject(getJsonName()).getJSONArray("Event");
      for (int i = 0; i < eventArray.length(); i++) {
        events.add(new Event(user, eventArray.getJSONObject(i)));
      }
    }
    long t1 = System.currentTimeMillis();
    Log.v(TAG, "Parsed " + events.size() + " in " + (t1-t0));
  }

  public boolean hasMore() {
    return nextLink != null;
  }


  /**
   * Walks a fixed shape: an outer object whose first member is an object, whose first member is an
   * object holding the Event array; the names before the array are read but not checked. The array
   * must be the only member of its object, since endObject follows it directly. The members beside
   * that object supply LastViewedTime, NextLink and NewEventsCount.
   */
  public EventsList(User user, JsonReader reader) throws IOException {
    this(user);
    new Event();

    long tT0 = SystemClock.currentThreadTimeMillis();


    reader.beginObject();

    reader.nextName();

    reader.beginObject();

    reader.nextName();

    reader.beginObject();

    reader.nextName(); // Event

    reader.beginArray();

    while (reader.hasNext()) {
      events.add(new Event(user, reader));
    }

    reader.endArray();

    reader.endObject();

    while (reader.hasNext()) {

      String name = reader.nextName();

      if (name.equals("LastViewedTime")) {
        lastViewedTime = new Timestamp(reader.nextLong());
        continue;
      }

      if (name.equals("NextLink")) {
        setNextLink(reader.nextString());
        continue;
      }

      if (name.equals("NewEventsCount")) {
        newEventsCount = reader.nextInt();
        continue;
      }

      // Skipping keeps the reader aligned when the object has members this loop does not handle.
      reader.skipValue();

    }
    reader.endObject();

    Log.v(TAG, "Gson Thread Time:" + (SystemClock.currentThreadTimeMillis() - tT0));
  }

  /**
   * Expects Events and then EventList start tags, then reads one Event for each child start tag
   * until nextTag reaches an end tag. Any parse error is logged and ends parsing, leaving the
   * events read so far in the list.
   */
  private void fromXml(XmlPullParser parser) {
    Event event;
    long t0 = System.currentTimeMillis();
    try {
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "Events");
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, null, "EventList");
      while (parser.nextTag() == XmlPullParser.START_TAG) {
        parser.require(XmlPullParser.START_TAG, null, "Event");
        event = new Event(user, parser);
        events.add(event);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    long t1 = System.currentTimeMillis();
    Log.v(TAG, "Parsed " + events.size() + " in " + (t1-t0));
  }


  /**
   * Subclasses can override this so that fromJson reads the event array from another key.
   */
  protected String getJsonName() {
    return "EventList";
  }

  /**
   * The result holds only the events for the album and shares the user. It carries no next link or
   * last viewed time, so hasMore is false on it.
   */
  public EventsList forAlbum(Album album) {
    List<Event> ret = new ArrayList<Event>();
    for (Event event : events)
      if (event.isFor(album))
        ret.add(event);
    return new EventsList(user, ret);
  }

  public Integer getNewEventsCount() {
    return newEventsCount;
  }

  public int size() {
    return events.size();
  }

  public Event get(int i) {
    return events.get(i);
  }

  @Override
  public Event getTop() {
    // Throws IndexOutOfBoundsException when the list is empty.
    return get(0);
  }

  /**
   * Paging starts only when it is enabled, a next link exists, no fetch is running and i is the
   * last loaded index or beyond; with 20 events, get(19) starts it. The event at i is returned at
   * once, before the new page arrives. The callback dismisses the dialog, passes the page to the
   * adapter, takes over that page's next link and clears the property so a later page can be
   * fetched.
   */
  public Event get(int i, final EventsAdapter adapter) {
    if (Boot.isEventPagingEnabled() && hasMore() && eventsListProperty == null && i >= size() - 1) {

      Log.d(TAG, nextLink.toString());
      final ProgressDialog pd = ProgressDialog.show(adapter.getContext(), "", "Fetching More Events...", true);

      ApiService<User, EventsList> apiService = ApiService.eventStream(nextLink.toString());
      eventsListProperty = new Property<User, EventsList>(user, apiService, true);
      eventsListProperty.getAsync(new Property.PostExecute<EventsList>() {
        public void onPostExecute(EventsList eventsList) {
          pd.dismiss();
          Log.d(TAG, "Another: " + eventsList.size());
          adapter.add(eventsList);
          setNextLink(eventsList.nextLink);
          Log.d(TAG, "New next link: " + String.valueOf(eventsList.nextLink));
          eventsListProperty = null;
        }
      });
    }

    return events.get(i);
  }

  /**
   * Appends only the other list's events; this list's next link and counts are unchanged.
   */
  public void add(EventsList newEvents) {
    events.addAll(newEvents.events);
  }

  /**
   * The index is fixed when this is called, so later appends don't change the subset. If eventId
   * is absent, the index equals size(). getTop() is the newest event.
   */
  public EventsSubset subsetSince(Long eventId) {
    final int index = getCountSince(eventId);
    return new EventsSubset() {
      @Override
      public int size() {
        return index;
      }

      @Override
      public Event getTop() {
        return get(0);
      }
    };
  }


  /**
   * Counts the events before the first one whose id equals eventId; with ids 9, 8, 7 and eventId 8
   * the result is 1. Each event's id must be non-null.
   */
  public int getCountSince(Long eventId) {
    int i = 0;
    for (Event event : events)
      if (event.getId().equals(eventId))
        break;
      else
        i++;
    return i;
  }

  public int countLikes() {
    return countPredicate("LIKE");
  }

  public int countComments() {
    return countPredicate("COMMENT");
  }

  public int countPredicate(String predicate) {
    int ret = 0;
    for (Event event : events) {
      if (event.isPredicate(predicate))
        ret++;
    }
    return ret;
  }

  /**
   * Counts distinct subjects among events that share likeThis's predicate type and object id, so
   * repeats by one subject count once; subjects 1, 1 and 2 give 2. likeThis itself is counted when
   * it is in the list.
   */
  public int countPredicateOnObject(Event likeThis) {
    Set<Long> subjectIds = new HashSet<Long>();
    for (Event event : events) {
      if (event.isPredicate(likeThis.getPredType()) && event.getObjId().equals(likeThis.getObjId())) {
        subjectIds.add(event.getSubjId());
      }
    }
    return subjectIds.size();
  }

  /**
   * Does nothing, so events keep the order in which they were parsed or added.
   */
  @Override
  public void ready() {

  }

  public Iterator<Event> iterator() {
    return events.iterator();
  }

  /**
   * Strips a CDATA wrapper by cutting the 9 leading and 3 trailing characters, so <![CDATA[abc]]>
   * becomes abc; other text is kept as given.
   */
  public void setNextLink(CharSequence nextLink) {
    if (nextLink == null) {
      this.nextLink = null;
    } else {
      String s = nextLink.toString();
      if (s.startsWith("<![CDATA[")) {
        this.nextLink = (String) nextLink.subSequence(9, s.length() - 3);
      } else {
        this.nextLink = nextLink;
      }
    }
  }

  public void add(Event event) {
    events.add(event);
  }
}
