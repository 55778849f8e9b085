/*
 * Streams one image or video to an upload server as a hand-built HTTP/1.1 multipart POST over a
 * TLS socket, then reads the reply and records how it ended. run(), or call() which wraps it,
 * moves the phase field through STARTING and SENDING to FINALIZING, then DONE, FAILED or
 * CANCELLED. Other threads read that phase, the progress and the picture id through getters, and
 * can stop the copy with cancel(). The body comes from an ImageSource, progress goes to an
 * optional ProgressCallback, and the outcome is posted to an optional Handler. Static helpers read
 * a whole stream into memory and resolve a MediaStore URI to a File.
 */
package com.zalvirex.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;

import com.zalvirex.gallery.domain.Api;
import com.zalvirex.gallery.domain.Boot;
import com.zalvirex.gallery.domain.Session;
import com.zalvirex.gallery.service.UploadService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Uploader implements Runnable, Callable<Boolean> {

    public static String TAG = "Uploader";
    public static final String CONTENT_DISPOSITION_FORM_DATA_NAME_FILENAME = "Content-Disposition: form-data; name=\"Filename\"";

    /**
     * CRLF bytes that writeln appends, because HTTP header lines and multipart delimiters must end
     * with carriage return plus line feed.
     */
    public static final byte[] NEWLINE = "\r\n".getBytes();
    public static final String CONTENT_LENGTH = "Content-Length: ";

    public static final String CONTENT_DISPOSITION_FORM_DATA_NAME_CAPTION = "Content-Disposition: form-data; name=\"Caption\"";

    /**
     * The image is copied in chunks of this size and progress is reported once per chunk, so a
     * 100000-byte file gives four reports: three of 32768 bytes, then one of 1696.
     */
    public static final int BUF_SIZE = 32768;
    private final String uploadLink;
    private String userEmail;
    private ImageSource imageSource;
    private final Handler handler;
    private final String uploaderHost;
    /**
     * Both constructors assign the port, so this initial value is always replaced.
     */
    private int uploaderPort = 443;
    private final String name;
    private final String userAgent;
    private long bytesWritten = 0;
    /**
     * Set by cancel() and read by the copy loop before each chunk, so a cancel takes effect within
     * one chunk while sending and is ignored once sending has finished.
     */
    private boolean shouldStop = false;
    private Long pictureId;
    private Phase phase = Phase.WAITING;
    private BufferedOutputStream wr;
    private InputStream in;
    /**
     * Counts bytes passed through write and writeln. It is reset after the headers, and the copy
     * loop writes the image without touching it, so the final "Sent" log shows only the multipart
     * framing bytes.
     */
    private int total;
    /**
     * Stays 0 unless a progress bar was attached before sending began, because it is only set
     * inside the progressBar check in run().
     */
    private int max;
    private long progress;
    private ProgressBar progressBar;
    private UploadService.ProgressCallback progressCallback;
    private Session session;

    /**
     * The bar maximum is 90 percent of the declared length: with a length of 1000000, max becomes
     * 900000.
     */
    private static final float PROGRESS_SCALE = 0.9f;
    private String response;

    /**
     * pictureId stays null until a successful reply is parsed.
     */
    private Uploader(String uploadLink, String userEmail, ImageSource imageSource, ProgressBar progressBar, Handler handler, String uploaderHost, int uploaderPort, String name, String userAgent) {
        this.pictureId = null;
        this.uploadLink = uploadLink;
        this.userEmail = userEmail;
        this.imageSource = imageSource;
        this.progressBar = progressBar;
        this.handler = handler;
        this.uploaderHost = uploaderHost;
        this.uploaderPort = uploaderPort;
        this.name = name;
        this.userAgent = userAgent;
    }

    public Uri getUri() {
        return imageSource.getUri();
    }

    public Long getPictureId() {
        return pictureId;
    }

    public int getMax() {
        return max;
    }

    /**
     * Host and port are read from the Boot singleton when the object is built, not when it runs.
     * No progress bar is passed, so a bar exists only if setProgressBar is called later.
     */
    public Uploader(String uploadLink, String userEmail, ImageSource imageSource, String name, Handler handler, Session session, String userAgent, UploadService.ProgressCallback progressCallback) {
        this(uploadLink, userEmail, imageSource, null, handler, Boot.getInstance().getUploaderHost(), Boot.getInstance().getUploaderPort(), name, userAgent);
        this.progressCallback = progressCallback;
        this.session = session;
    }

    public Integer getImageId() {
        return imageSource.getImageId();
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public String getName() {
        return name;
    }

    public Long getSize() throws IOException {
        return imageSource.getSize();
    }

    public enum Phase {
        WAITING(true),
        STARTING(true),
        COMPRESSING(true),
        SENDING(true),
        FINALIZING(true),
        DONE(false),
        FAILED(false),
        CANCELLED(false),;
        private boolean active;

        Phase(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }

    public Phase getPhase() {
        return phase;
    }

    public boolean isFailed() {
        return phase == Phase.FAILED;
    }

    public boolean isActive() {
        return phase.isActive();
    }

    public String getResponse() {
        return response;
    }

    /**
     * Fills a newly attached bar at once when the upload has already finished, so a view bound
     * after completion still shows it complete.
     */
    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;

        if (phase.equals(Phase.DONE)) {
            progressBar.setProgress(progressBar.getMax());
        }
    }

    /**
     * Stop processing.
     */
    public void cancel() {
        shouldStop = true;
    }

    public boolean wasCancelled() {
        return shouldStop;
    }

    /**
     * The returned value is the cancel flag, not success: true means cancel() was requested.
     * Failure can only be seen through the phase.
     */
    @Override
    public Boolean call() throws Exception {
        run();
        return shouldStop;
    }

    @Override
    public void run() {

        phase = Phase.STARTING;

        Log.d(TAG, "Start");

        String imageName = name;
        String imageContentDispB = "Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + imageName + "\"";
        String imageMimeType;
        // The check is case-sensitive and only ".3gp" counts as video; every other name, including
        // ".3GP", is sent as JPEG.
        if (imageName.endsWith(".3gp")) {
            imageMimeType = "video/3gpp";
        } else {
            imageMimeType = "image/jpeg";
        }
        String imageContentTypeB = "Content-Type: " + imageMimeType;

        boolean success = false;
        // A '+' in a query string decodes as a space, so it is percent-encoded before the address
        // goes into the request line; no other character is encoded.
        userEmail = userEmail.replace("+", "%2B");
        long tupload = System.currentTimeMillis();

        Socket socket = null;
        InputStream imageStream = null;
        try {
            imageStream = imageSource.getInputStream();
            String dest = "";
            String boundary = "----------------------------3f95ef609ce9";

            dest = uploadLink + "?DYN_EMAIL=" + userEmail//
                    + "&upload_source=" + Boot.getInstance().getUploadSource(imageSource.isCompressed())//
            ;
            InetAddress destAddress = InetAddress.getByName(uploaderHost);

            // SSLSocket does not check hostnames by itself. getSession() forces the handshake, and
            // the platform's default verifier then matches the certificate against uploaderHost
            // before any data is sent.
            socket = SSLSocketFactory.getDefault().createSocket(destAddress, uploaderPort);
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(uploaderHost, ((SSLSocket) socket).getSession())) {
                throw new SSLPeerUnverifiedException(uploaderHost);
            }
            socket.setKeepAlive(true);
            socket.setSendBufferSize(8192);
            // The 30-second read timeout limits each blocking read of the reply. A timeout throws,
            // and the catch below turns it into FAILED.
            socket.setSoTimeout(30 * 1000);//ms

            Log.d(TAG, "Connected: " + dest);
            wr = new BufferedOutputStream(socket.getOutputStream(), 8192); // =>
            // to
            // server
            in = socket.getInputStream();
            write("POST " + dest + " HTTP/1.1\r\n");
            write("User-Agent: " + userAgent + "\r\n");
            write("Host: " + uploaderHost + "\r\n");
            // The cookie line is only sent for a valid session. It is written directly but counted
            // and drained the same way write() does it.
            if (session.isValid()) {
                String cookieStr = "Cookie: EK_E=" + session.getEkE() + "; EK_S=" + session.getEkS() + "\r\n";
                byte[] cookieBytes = cookieStr.getBytes();
                wr.write(cookieBytes);
                total += cookieBytes.length;
                checkInput(in);
            }
            write("Accept: */*\r\n");

            // Fixed multipart overhead plus the variable parts (name appears three times)
            long l = 367 + imageName.getBytes().length * 3 + imageMimeType.length() + imageSource.getSize();
            // The declared length only matches the body if the stream yields exactly getSize()
            // bytes, since the image bytes are copied without being counted against this value.
            writeln(CONTENT_LENGTH + (l));
            writeln("Content-Type: multipart/form-data; boundary=" + boundary);
            writeln("");
            // Headers are flushed first and total is cleared, so from here on total measures only
            // body framing.
            wr.flush();
            total = 0;

            // The Filename and Caption form fields both carry the name before the file part's own
            // headers begin.
            write("--");
            writeln(boundary);
            writeln(CONTENT_DISPOSITION_FORM_DATA_NAME_FILENAME);
            writeln("");
            writeln(imageName);

            write("--");
            writeln(boundary);
            writeln(CONTENT_DISPOSITION_FORM_DATA_NAME_CAPTION);
            writeln("");
            writeln(imageName);
            write("--");
            writeln(boundary);
            writeln(imageContentDispB);
            writeln(imageContentTypeB);
            writeln("");

            phase = Phase.SENDING;

            if (progressBar != null) {
                max = (int) (l * PROGRESS_SCALE);
                progressBar.setMax(max);
            }

            int length = -1;
            byte[] buff = new byte[BUF_SIZE];

            while (true) {

                // On cancel the method returns at once. The finally block still closes the socket
                // and the stream, but no Handler message is sent and no closing delimiter is
                // written.
                if (shouldStop) {
                    phase = Phase.CANCELLED;
                    return;
                }

                length = imageStream.read(buff);
                if (length == -1)
                    break;
                wr.write(buff, 0, length);
                bytesWritten += length;
                // Passes the running byte count of the image data, not including framing, to the
                // callback.
                setProgress(bytesWritten);
                Log.v(getClass().getName(), "wrote " + bytesWritten + " of " + imageSource.getSize());
            }

            imageStream.close();
            // The CRLF ends the file data, and "--" boundary "--" is the closing delimiter that
            // ends the multipart body.
            writeln("");
            write("--");
            write(boundary);
            writeln("--");
            wr.flush();
            Log.d(TAG, "Sent: " + total);
            Log.d(TAG, "Size: " + imageSource.getSize());

            Log.d(TAG, "Length: " + l);

            phase = Phase.FINALIZING;

            // Reads the reply until the peer closes the connection or until the full body
            // announced by Content-Length has arrived after the blank line.
            byte[] result = new byte[8192];
            StringBuilder buf = new StringBuilder();
            int len = -1;
            int contentLength = -1;
            int readLen = 0;
            while (true) {
                len = in.read(result);
                if (len == -1)
                    break;
                String s = new String(result, 0, len);
                buf.append(s);

                Log.d("--- upload response", s);
                int pos = s.indexOf(CONTENT_LENGTH);
                if (pos >= 0) {
                    int pos2 = s.indexOf("\n", pos);
                    // The end index pos2 - 1 drops the '\r' before '\n': from "Content-Length:
                    // 512\r\n" this takes "512".
                    String lenStr = s.substring(pos + CONTENT_LENGTH.length(), pos2 - 1);
                    contentLength = Integer.parseInt(lenStr);
                }
                readLen += len;
                // Body bytes read so far are readLen - headEnd - 4. If the headers end at index
                // 100 and 616 bytes have been read, then 616 - 100 - 4 = 512, which meets a
                // Content-Length of 512 and stops the loop.
                int headEnd = buf.indexOf("\r\n\r\n");
                if (contentLength >= 0 && headEnd >= 0) {
                    // the headers are ASCII, so their character count is their byte count
                    if (readLen - headEnd - 4 >= contentLength) {
                        break;
                    }
                }
            }
            long tuploadEnd = System.currentTimeMillis();
            Log.d(TAG, "Tupload: " + (tuploadEnd - tupload));

            response = buf.toString();

            // Success needs the exact status line and a "<Picture" element in the reply; any other
            // status, even another 2xx, is treated as failure.
            if (response.startsWith("HTTP/1.1 200 OK") && response.contains("<Picture")) {
                phase = Phase.DONE;
                Log.d(TAG, "Done");

                setProgressDone();
                // The new picture's id is taken from the reply's "id" value through
                // Api.extractLong.
                pictureId = Api.extractLong(response, "id");
                if (handler != null) {
                    // On success the message carries the full reply in obj. Failure messages leave
                    // obj unset, which lets the Handler tell the two apart.
                    Message msg = handler.obtainMessage();
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
                success = true;

            } else {
                Log.e(getClass().getName(), "Upload failed");
                phase = Phase.FAILED;
                // A progress of -1 signals failure to the callback.
                setProgress(-1);
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }

            }

        } catch (Throwable e) {
            Log.e(getClass().getName(), "Upload failed", e);
            phase = Phase.FAILED;
            setProgress(-1);
            if (handler != null) {
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        } finally {
            // Closing the socket here covers success, failure and the early return on cancel
            // alike.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException e) {
                }
            }
        }
        Log.d("upload success:", String.valueOf(success));
    }

    private void setProgressDone() {
    }

    public long getProgress() {
        return progress;
    }

    /**
     * The value is cast to int for the callback, along with max. max is 0 when no bar was attached
     * before sending, so callers cannot assume a non-zero maximum.
     */
    private void setProgress(long progress) {
        this.progress = progress;

        Log.d(TAG, "setProgress: " + progressBar);
        if (progressCallback != null) {
            progressCallback.notify(this, (int)progress, max);
        }
    }

    /**
     * Encodes with the platform default charset, adds the byte count to total, then drains any
     * waiting input.
     */
    private void write(String text) throws IOException {
        byte[] buf = text.getBytes();
        wr.write(buf);
        Log.d("write: |", new String(buf));

        total += buf.length;
        checkInput(in);

    }

    private void writeln(String text) throws IOException {
        byte[] buf = text.getBytes();
        wr.write(buf);
        wr.write(NEWLINE);
        Log.d("write: |", new String(buf) + "\\n");

        total += (buf.length + NEWLINE.length);
        checkInput(in);
    }

    /**
     * Reads only what is already buffered, so it never blocks. Whatever it reads is logged and
     * discarded and never reaches the reply parsed in run().
     */
    private void checkInput(InputStream input) throws IOException {
        if (input.available() > 0) {
            byte[] buf = new byte[input.available()];
            input.read(buf);
            Log.v(getClass().getName(), new String(buf));
        }

    }

    /**
     * Loads the whole stream into memory 16 KB at a time. It returns null on an IOException and
     * leaves the stream open.
     */
    public static byte[] getBytesFromFile(InputStream is) {
        try {

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[16384];

            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();

            return buffer.toByteArray();
        } catch (IOException e) {
            Log.e("oops ", e.toString());
        }
        return null;
    }

    /**
     * Looks up the DATA column for the URI and returns a File for its path, or null when the query
     * yields no row. The orientation is read but not used, and the cursor is always closed.
     */
    public static File convertImageUriToFile(Uri imageUri, Activity activity) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = activity.managedQuery(imageUri, proj, null, null, null);
            int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst()) {
                @SuppressWarnings("unused")
                String orientation = cursor.getString(orientation_ColumnIndex);
                return new File(cursor.getString(file_ColumnIndex));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public String toString() {
        return "Uploader{" +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * run() calls getInputStream once but calls getSize several times, for the declared length and
     * for logs, so the size must stay the same and match the stream's length.
     */
    public interface ImageSource {

        public InputStream getInputStream() throws IOException;

        public Long getSize() throws IOException;

        public boolean isCompressed();

        /**
         * This may return null if there is no imageId associated with
         * this ImageSource.
         */
        public Integer getImageId();

        public Uri getUri();

        Long getDateTaken();

        UploadCompressor getCompressor();

        public static class SimpleImageSource {

            /**
             * Returns the same stream instance on every call, so a source built here can feed only
             * one upload. It reports itself as uncompressed, which selects the upload_source
             * value, and returns no compressor.
             */
            public static ImageSource newInstance(final UploadService.ImageItem item, final InputStream inputStream, final Long size) {
                return new ImageSource() {

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return inputStream;
                    }

                    @Override
                    public Long getSize() throws IOException {
                        return size;
                    }

                    @Override
                    public boolean isCompressed() {
                        return false;
                    }

                    @Override
                    public Integer getImageId() {
                        return item.imageId;
                    }

                    @Override
                    public Uri getUri() {
                        return item.uri;
                    }

                    @Override
                    public Long getDateTaken() {
                        return item.dateTaken;
                    }

                    @Override
                    public UploadCompressor getCompressor() {
                        return null;
                    }
                };
            }
        }
    }
}
