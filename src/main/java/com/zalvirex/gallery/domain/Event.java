/*
 * Models one activity-feed event: a subject performing a predicate on an object, with names,
 * icons, ids and a time. An event is filled from XML through ParserWrapper or from org.json
 * through JSONObjectWrapper, both via fromParsable, or from a Gson stream through the shared
 * jsonFieldMapper; each of these paths ends by deriving objId from the object icon when it is
 * absent. getSentence turns the predicate and object type into readable text through PredEnum and
 * ObjectTypeEnum, and getTime and getAlbumIdHint fill missing values lazily.
 */
package com.zalvirex.gallery.domain;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zalvirex.gallery.json.JS;
import com.zalvirex.gallery.json.JsonFieldMapper;

import java.io.IOException;
import java.sql.Timestamp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Event {
    private static final String TAG = "Event";
    @JS
    private Long id;

    @JS("^")
    private CharSequence objOwnerName;

    @JS
    private CharSequence link;

    @JS("^")
    private Long objOwnerId;

    @JS("^")
    private CharSequence predType;

    @JS("^")
    private CharSequence objIcon;

    @JS("^")
    private CharSequence subjIcon;

    @JS("^")
    private Long publisherId;

    @JS("^")
    private CharSequence subjType;

    @JS("^")
    private CharSequence subjName;

    @JS("^")
    private CharSequence objType;


    /**
     * Raw time text from the Gson path; getTime parses it into time on first use.
     */
    @JS("Time")
    private String timeStr;

    /**
     * Set directly by fromParsable, or lazily from timeStr by getTime for events read from a Gson
     * stream.
     */
    private Timestamp time;

    @JS("^")
    private Long subjId;

    @JS("^")
    private Long objId;

    @JS("^")
    private CharSequence objName;

    @JS("^")
    private CharSequence digest;

    @JS("^")
    private Long albumIdHint;

    /**
     * Needed by getAlbumIdHint, getDetail and isByMe; the no-argument constructor leaves it null.
     */
    private User user;
    /**
     * For JsonFieldMapper
     */
    public Event() {
    }

    public Event(User user, Parseable obj) {
        this.user = user;
        fromParsable(obj);
    }

    public Event(User user, XmlPullParser parser) throws IOException, XmlPullParserException {
        this.user = user;
        Parseable obj = new ParserWrapper(parser);
        fromParsable(obj);
        // Consumes events up to the closing Event tag so the caller's parser sits at the end of
        // this event and can move on to the next one.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getName().equals("Event"))) {
            // read to end
        }
    }

    public Event(User user, JSONObject eventObj) throws JSONException {
        this(user, new JSONObjectWrapper(eventObj));
    }

    /**
     * The XML wrapper only moves forward, so this order of keys must match the order of elements
     * in the XML, and a key not found where the parser stands reads as null. Null time text gives
     * a null time.
     */
    private void fromParsable(Parseable obj) {
        id = obj.optLong("id");

        link = obj.optString("link");
        subjType = obj.optString("SubjType");
        subjName = obj.optString("SubjName");
        subjIcon = obj.optString("SubjIcon");
        objType = obj.optString("ObjType");
        objName = obj.optString("ObjName");
        objIcon = obj.optString("ObjIcon");
        predType = obj.optString("PredType");
        CharSequence timeText = obj.optString("Time");
        time =  timeText != null ? TimestampFactory.parse(timeText.toString()) : null;

        subjId = obj.optLong("SubjId");
        objOwnerId = obj.optLong("ObjOwnerId");
        digest = obj.optString("Digest");
        albumIdHint = obj.optLong("AlbumIdHint");
        publisherId = obj.optLong("PublisherId");
        objId = obj.optLong("ObjId");
        objOwnerName = obj.optString("ObjOwnerName");
        fixObjId();
    }

    /**
     * Derives the object id from the object icon URL when it was not given.
     */
    private void fixObjId() {
        // The first six characters of the icon text are skipped, the rest goes to Api.extract with
        // ':' and '/' as delimiters, and Long.decode turns the result into a number, accepting
        // decimal, 0x hex or leading-zero octal forms; text that does not decode throws
        // NumberFormatException.
        if (objId == null && objIcon != null) {
            final CharSequence iconUrl = objIcon;
            final String iconUrlStr = iconUrl.toString();
            String extract = Api.extract(iconUrlStr.substring(6), ':', '/');
            objId = Long.decode(extract);
        }
    }

    public Event(User user, JsonReader reader) throws IOException {
        this.user = user;
        reader.beginObject();
        jsonFieldMapper.read(reader, this);
        fixObjId();
        reader.endObject();
    }

    public void write(JsonWriter writer) throws IOException, IllegalAccessException {
        jsonFieldMapper.write(writer, this);
    }

    /**
     * Shared by every Event and built once when the class loads.
     */
    static JsonFieldMapper jsonFieldMapper = new JsonFieldMapper(Event.class);

    /**
     * JSONObject.opt and optString(id, null) give null for a missing key, so absent fields become
     * null rather than defaults.
     */
    public static class JSONObjectWrapper implements Parseable {
        private static final String TAG = "ParserWrapper";
        private final JSONObject parser;

        public JSONObjectWrapper(JSONObject parser) {
            this.parser = parser;
        }

        /**
         * Numbers are truncated to long, so 3.9 gives 3; strings go through Long.parseLong and
         * throw NumberFormatException when not numeric; any other value type, such as a nested
         * object or boolean, throws IllegalArgumentException.
         */
        @Override
        public Long optLong(String id) {
            Long aLong;
            Object obj = parser.opt(id);
            if (obj == null) {
                aLong = null;
            } else if (obj instanceof Number) {
                aLong = ((Number) obj).longValue();
            } else if (obj instanceof String) {
                aLong = Long.parseLong((String) obj);
            } else {
                throw new IllegalArgumentException(id + " is a " + obj.getClass() + " : " + obj.toString());
            }
            return aLong;
        }

        @Override
        public String optString(String id) {
            return parser.optString(id, null);
        }
    }

    /**
     * Each lookup consumes parser events and cannot go back, so keys must be asked for in document
     * order.
     */
    public static class ParserWrapper implements Parseable {
        private static final String TAG = "ParserWrapper";
        private final XmlPullParser parser;

        public ParserWrapper(XmlPullParser parser) {
            this.parser = parser;
        }

        @Override
        public Long optLong(String id) {
            // Skips forward until an event named id or one with no name; stopping on an unnamed
            // event means the value is treated as absent.
            while (true) { // find the start
                try {
                    if (parser.getName() == null || parser.getName().equals(id)) {
                        break;
                    }
                    parser.next();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            try {
                if (!(id.equals(parser.getName()))) {
                    return null;
                }
                // nextText reads the element's text and leaves the parser on its end tag; text
                // that is not a number throws NumberFormatException, while parser errors are
                // printed and give null.
                return Long.parseLong(parser.nextText());
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String optString(String id) {
            try {
                // Same forward scan as optLong, but returns the element text unparsed.
                while (true) { // find the start
                    if (parser.getName() == null || parser.getName().equals(id)) {
                        break;
                    }
                    parser.next();
                }
                if (parser.getName() == null) return null;
                return !(id.equals(parser.getName()))
                    ? null
                    : parser.nextText();

            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Parses eagerly in the constructor so bad text fails at once with NumberFormatException; null
     * text keeps the value null, and a parsed value is reused.
     */
    static class LazyLong {
        private Long value;
        private final String str;

        public LazyLong(String str) {
            this.str = str;
            getLong(); // Make sure good
        }

        public Long getLong() {
            if (value == null && str != null) {
                // Not parsed (or parsed as null) and str not null:
                value = Long.parseLong(str);
            }
            return value;
        }
    }

    public Long optLong(String name, String parserName, String parserValue) {
        // Parses only when the names match: ("id", "id", "42") gives 42 and ("id", "link", "42")
        // gives null.
        return name.equals(parserName) ? Long.parseLong(parserValue) : null;
    }

    public CharSequence getSubjType() {
        return subjType;
    }

    public CharSequence getSubjName() {
        return subjName;
    }

    public CharSequence getObjOwnerName() {
        // Null, empty or anonymous owner addresses come back as "Anonymous"; other values are
        // returned unchanged.
        return Email.getFloweryName(objOwnerName);
    }

    public CharSequence getLink() {
        return link;
    }

    public Long getObjOwnerId() {
        return objOwnerId;
    }

    public CharSequence getPredType() {
        return predType;
    }

    /**
     * Loads the hint from the event detail when missing; REDEEM events use the object id.
     */
    public Long getAlbumIdHint() {
        // The detail is requested before the REDEEM check, so a missing hint triggers a service
        // call even when objId is what gets returned.
        if (albumIdHint == null) {
            albumIdHint = getDetail().getJsonObjectNoThrow().optLong("AlbumIdHint");
        }
        return predType.equals("REDEEM") ? objId : albumIdHint;
    }

    private ApiResponse getDetail() {
        return user.getServiceNoThrow("event/" + id, "Event");
    }

    public CharSequence getObjIcon() {
        return objIcon;
    }

    public CharSequence getSubjIcon() {
        return subjIcon;
    }

    public Long getPublisherId() {
        return publisherId;
    }

    public Long getId() {
        return id;
    }

    public CharSequence getObjName() {
        return objName;
    }

    public Timestamp getTime() {
        // Events read through fromParsable already have time; Gson-read events parse timeStr here
        // on first call and keep the result.
        if (time == null) {
            time = TimestampFactory.parse(timeStr);
        }
        return time;
    }

    public CharSequence getObjType() {
        return objType;
    }

    public Long getSubjId() {
        return subjId;
    }

    public boolean isFor(Album that) {
        // A null publisher id never matches.
        return this.getPublisherId() != null && this.getPublisherId().equals(that.getId());
    }

    public Long getObjId() {
        return objId;
    }

    public boolean isPredicate(CharSequence str) {
        return str.equals(getPredType());
    }

    public boolean isOnOwnObject() {
        return subjId != null && subjId.equals(objId);
    }

    public boolean isByMe() {
        return user.getUserid().equals(subjId);
    }

    @Override
    public String toString() {
        return "Event{" +
                "subjType='" + subjType + '\'' +
                ", subjName='" + subjName + '\'' +
                ", objOwnerName='" + objOwnerName + '\'' +
                ", link='" + link + '\'' +
                ", objOwnerId=" + objOwnerId +
                ", predType='" + predType + '\'' +
                ", objIcon='" + objIcon + '\'' +
                ", subjIcon='" + subjIcon + '\'' +
                ", publisherId=" + publisherId +
                ", id=" + id +
                ", objName='" + objName + '\'' +
                ", time=" + time +
                ", objType='" + objType + '\'' +
                ", subjId=" + subjId +
                '}';
    }

    /**
     * Falls back to the raw strings when an enum does not match. Example: LIKE on a PHOTO owned by
     * an anonymous address gives "Liked Anonymous's Photo", and an unknown predicate TAG on an
     * ALBUM named Trip gives "TAG the album Trip".
     */
    public String getSentence() {
        final PredEnum predEnum = PredEnum.fromString(getPredType());
        final ObjectTypeEnum objectTypeEnum = getObjectTypeEnum();
        StringBuilder builder = new StringBuilder();
        builder
            .append(predEnum != null ? predEnum.getSentence() : getPredType())
            .append(' ')
            .append(objectTypeEnum != null ? objectTypeEnum.getSentence(this) : getObjType());
        return builder.toString();
    }

    public ObjectTypeEnum getObjectTypeEnum() {
        return ObjectTypeEnum.fromCharSequence(getObjType());
    }

    public enum ObjectTypeEnum {
        PHOTO {
            @Override
            public String getSentence(Event event) {
                return event.getObjOwnerName() + "'s Photo";
            }
        },
        ALBUM {
            @Override
            public String getSentence(Event ev) {
                return "the album " + ev.getObjName();
            }
        };

        public abstract String getSentence(Event event);

        /**
         * Matches the enum name exactly and case-sensitively, so "PHOTO" matches but "photo"
         * returns null.
         */
        public static ObjectTypeEnum fromCharSequence(CharSequence objectType) {
            for (ObjectTypeEnum pe : values()) {
                if (pe.name().contentEquals(objectType)) {
                    return pe;
                }
            }
            return null;
        }
    }

    public enum PredEnum {

        LIKE {
            @Override
            public String getSentence() {
                return "Liked";
            }
        },
        COMMENT {
            @Override
            public String getSentence() {
                return "Commented on";
            }
        },
        UPLOAD {
            @Override
            public String getSentence() {
                return "Added photos to";
            }
        },
        JOIN {
            @Override
            public String getSentence() {
                return "Joined";
            }
        },
        SHARE {
            @Override
            public String getSentence() {
                return "Shared";
            }
        },
        REDEEM {
            @Override
            public String getSentence() {
                return "Redeemed";
            }
        },
        /**
         * Shares the wording of UPLOAD, so both predicates read the same in getSentence.
         */
        UPLDCOMPLETE {
            @Override
            public String getSentence() {
                return "Added photos to";
            }
        };

        public abstract String getSentence();

        /**
         * Case-sensitive name match; an unknown predicate gives null, which getSentence replaces
         * with the raw text.
         */
        public static PredEnum fromString(CharSequence str) {
            for (PredEnum pe : values()) {
                if (pe.name().contentEquals(str)) {
                    return pe;
                }
            }
            return null;
        }
    }
}
