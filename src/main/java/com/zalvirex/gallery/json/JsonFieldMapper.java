/*
 * Binds JSON object members to the @JS-annotated fields of T through reflection. The constructor
 * builds the key-to-field table once and makes the fields accessible. read fills an existing
 * instance from a reader positioned inside an object. write emits every mapped field in the order
 * the fields were registered. Only Long fields are treated specially; every other field is read
 * and written as a String.
 */
package com.zalvirex.gallery.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonFieldMapper<T> {

    private Map<String, Field> annotationMap = new HashMap<String, Field>();
    private List<String> names = new ArrayList<String>();

    public JsonFieldMapper(Class<T> c) {
        init(c);
    }

    private void init(Class<T> c) {
        for (Field field : c.getDeclaredFields()) {
            JS annot = field.getAnnotation(JS.class);

            if (annot != null) {
                String name = field.getName();
                String key;
                field.setAccessible(true);
                // Example: a field named title gives key "title" with @JS, "Title" with @JS("^"),
                // and "headline" with @JS("headline").
                if (annot.value().equals("")) {
                    key = name;
                } else if (annot.value().equals("^")) {
                    key = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                } else {
                    key = annot.value();
                }
                // If two fields map to the same key, the map keeps the later field but names lists
                // the key twice, so write emits that key twice, both times with the later field's
                // value.
                annotationMap.put(key, field);
                names.add(key);
            }
        }
    }

    public Field get(String name) {
        return annotationMap.get(name);
    }

    /**
     * The caller must already have called beginObject and must call endObject afterwards; the loop
     * ends at the object's closing brace. Unknown names are skipped, and their values are skipped
     * with them.
     */
    public T read(JsonReader reader, T i) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            Field f = get(name);
            if (f != null) {
                try {
                    JsonToken peek = reader.peek();
                    String s;
                    // A JSON null becomes a null String; for a Long field, parseLong(null) throws,
                    // so the error is printed and the field keeps its previous value.
                    if (peek == JsonToken.NULL) {
                        reader.skipValue();
                        s = null;
                    } else {
                        // nextString also accepts numeric tokens as text, so both 42 and "42"
                        // parse into a Long field.
                        s = reader.nextString();
                    }
                    Class<?> type = f.getType();
                    if (type == Long.class) {
                        f.set(i, Long.parseLong(s));
                    } else {
                        f.set(i, s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                reader.skipValue();
            }
        }
        return i;
    }

    public void write(JsonWriter writer, T i) throws IOException, IllegalAccessException {
        writer.beginObject();
        for (String name : names) {
            writer.name(name);
            Field field = annotationMap.get(name);
            Object o = field.get(i);
            Class<?> type = field.getType();
            if (type == Long.class) {
                writer.value((Long) o);
            } else {
                writer.value((String) o);
            }
        }
        writer.endObject();
    }

}
