// Stand-in for the web socket client of the Pusher service, which SettingsActivity.usePusher()
// keeps off: there is no service to reach, so connecting and reading fail with an IOException.
package com.zalvirex.gallery.websocket;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

public class WebSocket {
    public WebSocket(URI uri, String origin) {
    }

    public void setHeaders(HashMap<String, String> headers) {
    }

    public void connect() throws IOException {
        throw new IOException("no Pusher service");
    }

    public String readFrame() throws IOException {
        throw new IOException("no Pusher service");
    }

    public void send(String message) throws IOException {
        throw new IOException("no Pusher service");
    }

    public String recv() throws IOException {
        throw new IOException("no Pusher service");
    }

    /**
     * Unlike the other calls, close succeeds, so cleanup after a failed connect does not throw.
     */
    public void close() throws IOException {
    }
}
