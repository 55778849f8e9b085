/*
 * Reads values out of a JSON string by scanning forward for quoted keys, without building a tree;
 * only the string argument is scanned, through a StringScanner. The cursor never moves back, so
 * keys must be requested in the order they appear in the text. A key that is missing, or that lies
 * behind the cursor, ends in an IOException at the end of the text, which is printed and turns
 * into null.
 */
package com.zalvirex.gallery.json;

import com.zalvirex.gallery.domain.Parseable;

import java.io.IOException;
import java.io.Reader;

public class FastJson implements Parseable {

    private final FastJsonScanner fastJsonScanner;

    public FastJson(String s, Reader r) throws IOException {
        fastJsonScanner = new StringScanner(s);
    }

    /**
     * Takes the raw text between the colon and the next comma and decodes it, so "id":123, gives
     * 123. Text that is not a number throws NumberFormatException, which is not caught here.
     */
    @Override
    public Long optLong(String name) {
        Long result = null;
        try {
            fastJsonScanner.readToTag(name);
            fastJsonScanner.skipPast(':');
            CharSequence val = fastJsonScanner.readTo(',');
            result = Long.decode(val.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a quoted string value; the returned text excludes the quotes.
     */
    @Override
    public CharSequence optString(String name) {
        CharSequence result = null;
        try {
            result = fastJsonScanner.readValue(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void readToTag(String s) throws IOException {
        fastJsonScanner.readToTag(s);
    }

    public void skipPast(char c) throws IOException {
        fastJsonScanner.skipPast(c);
    }

    public boolean isAt(char c) {
        return fastJsonScanner.isAt(c);
    }

}
