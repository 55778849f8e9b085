// Stand-in for the Pusher service's REST trigger, which SettingsActivity.usePusher() keeps off:
// it sends nothing.
package com.zalvirex.gallery.websocket;

public class Pusher {
    public static void triggerPush(String channel, String event, String jsonData) {
    }
}
