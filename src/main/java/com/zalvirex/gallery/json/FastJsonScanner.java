/*
 * Forward-only cursor over JSON text: find a quoted key, skip past or read up to a character, or
 * test the current one.
 */
package com.zalvirex.gallery.json;

import java.io.IOException;

public interface FastJsonScanner {
    void readToTag(String s) throws IOException;

    CharSequence readValue(String name) throws IOException;

    CharSequence readTo(char c) throws IOException;

    void skipPast(char c) throws IOException;

    boolean isAt(char c);

}
