/*
 * Forward-only scanner over an in-memory String, matching ReaderScanner step for step, with an
 * index instead of a Reader. The constructor loads the first character, so an empty string throws
 * EOFException at once. Keys are found by comparing quoted runs with the wanted name; values are
 * read up to a delimiter, which is consumed. Every scan whose target is absent ends when move runs
 * past the last index.
 */
package com.zalvirex.gallery.json;

import java.io.EOFException;
import java.io.IOException;

public class StringScanner implements FastJsonScanner {

    private StringBuilder buffer = new StringBuilder(128);
    private int count = 0;
    private final String string;
    private char current;
    private int pos = -1;

    public StringScanner(String r) throws IOException {
        this.string = r;
        move();
    }

    public void readToTag(String s) throws IOException {
        boolean found = readQuoted(s);
        while (!found) {
            found = readQuoted(s);
        }
    }

    public CharSequence readValue(String name) throws IOException {
        readToTag(name);
        skipPast(':');
        return readQuoted();
    }

    private CharSequence readQuoted() throws IOException {
        skipPast('"');
        return readTo('"');
    }

    /**
     * Leaves the cursor just past c; c itself is not part of the result.
     */
    public CharSequence readTo(char c) throws IOException {
        buffer.setLength(0);
        while (current != c) {
            buffer.append(current);
            move();
        }
        move();
        String result = buffer.toString();
        count++;
        return result;
    }

    /**
     * The local pos counts matched key characters and hides the field pos, which only move
     * advances. A match needs every character of s followed directly by a quote.
     */
    private boolean readQuoted(String s) throws IOException {
        int pos = 0;
        while (current != '"') {
            if (pos < s.length() && current == s.charAt(pos)) {
                pos++;
                move();
            } else {
                skipPast('"');
                return false;
            }
        }
        move();
        return pos == s.length();
    }

    /**
     * The scan runs until c is found; when c is absent, move throws EOFException at the end of the
     * string.
     */
    public void skipPast(char c) throws IOException {
        while (current != c && current != -1) {
            move();
        }
        move();
    }

    private void move() throws IOException {
        pos++;
        // The first call moves pos from -1 to 0; reading past the last index is the only way any
        // scan in this class stops on missing input.
        if (pos >= string.length()) throw new EOFException();
        current = string.charAt(pos);
    }

    public boolean isAt(char c) {
        return current == c;
    }

}
