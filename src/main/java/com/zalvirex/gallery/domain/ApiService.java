/*
 * Describes one server resource: its path, the JSON element to read and how to turn the response
 * into a domain object. Each constant is an anonymous subclass that implements construct. doGet
 * runs execute, which hands this service to the owner's user to perform the call, then passes the
 * ApiResponse to construct. Every failure, including an ApiException already thrown by execute, is
 * wrapped in a new ApiException. XmlApiService replaces the JSON path with an XmlPullParser one.
 */
package com.zalvirex.gallery.domain;

import org.xmlpull.v1.XmlPullParser;

public abstract class ApiService<O extends Owned, T> {
    private String resource;
    private String element;
    protected boolean isXml;
    private boolean cache;
    private int paramCount = 0;

    public static final int EVENTS_FETCH_COUNT = 99;

    public static ApiService ALBUMLIST = new ApiService<User, AlbumList>("albumList", "AlbumList") {
        @Override
        public AlbumList construct(User o, ApiResponse jsonObject) throws Exception {
            return new AlbumList(o.getUser(), jsonObject.getJsonObject());
        }
    };

    public static ApiService EVALIST = new ApiService<User, EvaList>(
            "eventAlbumList", "EventAlbumList") {
        @Override
        public EvaList construct(User o, ApiResponse r) throws Exception {
            return new EvaList(o, r.getJsonObject());
        }
    };

    /**
     * The resource is computed from the id, so picId 42 gives picture/42/comments and a null id
     * gives picture/null/comments.
     */
    public static ApiService pictureComments(final Long picId) {
        return new ApiService<Picture, PictureComments>(null, "Comments") {
            @Override
            public String getResource() {
                return "picture/" + String.valueOf(picId) + "/comments";
            }

            @Override
            public PictureComments construct(Picture o, ApiResponse jsonObject) throws Exception {
                return new PictureComments(o, jsonObject.getJsonObject());
            }
        };
    }

    /**
     * Built with a null uri, so its path is recomputed on every getResource call.
     */
    public static ApiService EVENTSTREAM = eventStream(null);

    public static ApiService EVENTSTREAM_NEW_COUNT = new ApiService<User, EventsList>("activity/events?count=true", "Events", false) {
        @Override
        public EventsList construct(User o, ApiResponse jsonObject) throws Exception {
            return new EventsList(o, jsonObject.getJsonObject());
        }
    };

    /**
     * A non-null uri is used as given; otherwise the path asks for EVENTS_FETCH_COUNT rows, giving
     * activity/events?rowCount=99.
     */
    public static ApiService eventStream(final String uri) {
        return new ApiService<User, EventsList>(null, "Events") {
            @Override
            public String getResource() {
                String eventsURI;
                if (uri != null) {
                    eventsURI = uri;
                } else {
                    // getMostRecentCachedEventDate always returns null, so the oldestDate branch
                    // is never taken.
                    Long newDate = getMostRecentCachedEventDate();
                    if (newDate != null) {
                        eventsURI = "activity/events?rowCount=" + Integer.toString(EVENTS_FETCH_COUNT) + "&oldestDate=" + newDate + "1";
                    } else {
                        eventsURI = "activity/events?rowCount=" + Integer.toString(EVENTS_FETCH_COUNT);
                    }
                }
                return eventsURI;
            }

            @Override
            public EventsList construct(User o, ApiResponse jsonObject) throws Exception {
                // This list is built from the ApiResponse itself, unlike the other services, which
                // pass the parsed JSONObject.
                EventsList elist = new EventsList(o, jsonObject);
                if (EVENT_CACHING) {
                    cacheEvents(elist);
                }
                return elist;
            }

        };
    }

    /**
     * Event caching is disabled.
     */
    private static final boolean EVENT_CACHING = false;

    private static void cacheEvents(final EventsList el) {
    }

    private static Long getMostRecentCachedEventDate() {
        return null;
    }

    public static ApiService EVENT = new ApiService<User, Event>("activity/event", "Events", false) {
        @Override
        public Event construct(User o, ApiResponse jsonObject) throws Exception {
            // getParsable yields a wrapper around null when the body could not be read as JSON.
            return new Event(o, jsonObject.getParsable());
        }
    };

    /**
     * The path holds a literal {publisherId} template that nothing in this class fills in.
     */
    public static ApiService ALBUMEVENTSTREAM = new ApiService<User, EventsList>("/activity/eventsByPublisher/{publisherId}", "Events") {
        @Override
        public EventsList construct(User u, ApiResponse o) throws Exception {
            return new EventsList(u, o.getJsonObject());
        }
    };


    ApiService(String resource, String element, boolean cache) {
        this.resource = resource;
        this.element = element;
        this.cache = cache;
    }

    ApiService(String resource, String element) {
        this(resource, element, false);
    }

    /**
     * Only this constructor sets paramCount; the others leave it at 0.
     */
    ApiService(String resource, String element, int parmCount) {
        this(resource, element, false);
        this.paramCount = parmCount;
    }

    public String getResource() {
        return resource;
    }

    public String getElement() {
        return element;
    }

    public ApiResponse execute(Owned o) throws ApiException {
        try {
            return o.getUser().getService(this);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    /**
     * Same as execute, but also hands the picture id to the user's getService.
     */
    public ApiResponse execute(Owned o, Long pictureId) throws ApiException {
        try {
            return o.getUser().getService(this, pictureId);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public T doGet(O o) throws ApiException {
        try {
            ApiResponse json = execute(o);
            return construct(o, json);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }


    public T doGet(O o, Long pictureId) throws ApiException {
        try {
            ApiResponse json = execute(o, pictureId);
            return construct(o, json);
        } catch (Exception e) {
            throw new ApiException(e);
        }
    }

    public boolean isXml() {
        return isXml;
    }

    /**
     * Receives the owner passed to doGet and the response returned by execute.
     */
    public abstract T construct(O owner, ApiResponse jsonObject) throws Exception;

    /**
     * Marks itself as XML in its constructor and fetches an XmlPullParser instead of an
     * ApiResponse. Subclasses still have to implement the JSON construct as well, since it stays
     * abstract.
     */
    public static abstract class XmlApiService<O extends Owned, T> extends ApiService<O, T> {

        XmlApiService(String resource, String element, boolean cache) {
            super(resource, element, cache);
            isXml = true;
        }

        @Override
        public T doGet(O o) throws ApiException {
            try {
                XmlPullParser result;
                // The inner catch wraps fetch failures, which the outer catch then wraps a second
                // time.
                try {
                    result = o.getUser().getService(this);
                } catch (Exception e) {
                    throw new ApiException(e);
                }
                return construct(o, result);
            } catch (Exception e) {
                throw new ApiException(e);
            }
        }

        protected abstract T construct(O o, XmlPullParser result) throws Exception;
    }

}
