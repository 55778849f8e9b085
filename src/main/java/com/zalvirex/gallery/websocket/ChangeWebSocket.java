/*
 * Listens for change events on one Eva's Pusher channel over a WebSocket and passes them to a
 * Notify callback from a background thread. When settings enable Pusher, open connects, reads the
 * first frame, sends a subscribe request for the Eva's channel, then starts a listener thread that
 * loops on recv. close clears the shared volatile listener field and then closes the socket, which
 * ends that loop.
 */
package com.zalvirex.gallery.websocket;

import android.util.Log;

import com.zalvirex.gallery.activity.SettingsActivity;
import com.zalvirex.gallery.domain.Eva;
import com.zalvirex.gallery.ui.ChatAction;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWebSocket {
    public interface Notify {
        void changed (Eva eva, ChatAction action);
    }

    private WebSocket ws;
    private volatile Thread listener;

    public void open (Eva eva, Notify notify) {

        if (SettingsActivity.usePusher()) {
            try {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();

                // Handshake key headers sent with the initial request.
                extraHeaders.put ("Sec-WebSocket-Key1", "207 j3  Q : \": 177# K8SO7  =0 b");
                extraHeaders.put ("Sec-WebSocket-Key2", "45633uC7 62  J&3B");

                ws = new WebSocket (new URI ("wss://ws.pusherapp.com/app/YOUR_PUSHER_APP_KEY?client=js&version=1.8.2"),
                        "https://app.pusherapp.com");

                ws.setHeaders (extraHeaders);
                ws.connect ();

                // The first frame after connecting is only logged; the subscribe request is sent
                // after it arrives.
                String response = ws.readFrame ();

                Log.d ("ChangeWebSocket<", response);

                // Example: an Eva whose id is 42 yields
                // {"event":"pusher:subscribe","data":{"channel":"eva:42"}}.
                String request = "{" +
                        "\"event\":\"pusher:subscribe\"," +
                        "\"data\":{\"channel\":\"" + getChannel (eva) + "\"}" +
                        "}";

                Log.d ("ChangeWebSocket>", request);

                ws.send (request);

                listener = new Thread () {
                    @Override
                    public void run () {
                        String message;
                        Thread thisThread = Thread.currentThread ();

                        // The loop runs only while listener still refers to this thread, so close
                        // ends it by setting listener to null.
                        while (listener == thisThread) {
                            try {
                                message = ws.recv ();

                            } catch (final IOException e) {
                                Log.d ("ChangeWebSocket", "IOException (probably ok - closing)");

                                // close shuts the socket under a blocked recv, so an IOException
                                // after the field is cleared is the normal way out; any other
                                // IOException also ends the loop.
                                if (listener != thisThread) {
                                    Log.d ("ChangeWebSocket", "Quitting");
                                    break;
                                }
                                
                                e.printStackTrace ();
                                break;
                            }

                            Log.d ("ChangeWebSocket<", message);

                            try {
                                JSONObject j = new JSONObject (message);

                                // data holds a JSON string; it is parsed again below only for
                                // ChatAction events.
                                final String data = j.getString ("data");
                                final String event = j.getString ("event");

                                // Events named with the "pusher" prefix are protocol messages and
                                // are not forwarded.
                                if (!event.startsWith ("pusher")) {

                                    if (notify != null) {

                                        if (event.equals ("ChatAction")) {
                                            ChatAction action = ChatAction.fromJson (new JSONObject (data).getJSONObject ("root"));
                                            notify.changed (eva, action);
                                        } else {
                                            // Any other event reports a change for the Eva with no
                                            // action.
                                            notify.changed (eva, null);
                                        }
                                    }
                                }

                            } catch (final JSONException e) {
                                // A message that fails to parse is printed and skipped, and the
                                // loop keeps reading.
                                e.printStackTrace ();

                            }
                        }

                        Log.d ("ChangeWebSocket", "Done");
                    }
                };

                listener.start ();
            } catch (Exception e) {
                // A failure while connecting or subscribing is printed, and no listener thread is
                // started.
                e.printStackTrace ();
            }
        }
    }

    public static String getChannel (Eva eva) {
        return ("eva:" + eva.getId ());
    }

    public void close () {
        if (SettingsActivity.usePusher()) {
            try {
                Log.d ("ChangeWebSocket", "Closing");
                // Clearing listener before closing lets the thread treat the resulting IOException
                // as a shutdown.
                listener = null;
                ws.close ();
            } catch (final IOException e) {
                e.printStackTrace ();
            }
        }
    }
}
