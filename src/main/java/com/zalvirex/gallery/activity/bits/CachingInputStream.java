/*
 * Wraps an input stream and copies every byte read into a cache file through an 8 KB buffer. A
 * caller reads the stream as usual and closes it to flush the copy.
 */
package com.zalvirex.gallery.activity.bits;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CachingInputStream extends FilterInputStream {

    private BufferedOutputStream cacheOutputStream;
    /**
     * Counts only bytes returned by the array form of read.
     */
    private int length;

    public CachingInputStream(InputStream in, File cacheFile) throws FileNotFoundException {
        super(in);
        cacheOutputStream = new BufferedOutputStream(new FileOutputStream(cacheFile), 8 * 1024);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            cacheOutputStream.write(b);
        return b;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int i = super.read(buffer, byteOffset, byteCount);
        if (i >= 0) {
            try {
                // Only the i bytes actually read are copied. A failed cache write is printed, and
                // the data still goes back to the caller.
                cacheOutputStream.write(buffer, byteOffset, i);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            length += i;
        }
        return i;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void close() throws IOException {
        // Closing the buffered output flushes the last buffered bytes to the cache file, so the
        // copy is complete only after close.
        super.close();
        cacheOutputStream.close();
    }
}
