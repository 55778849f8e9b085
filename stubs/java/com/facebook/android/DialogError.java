// Stand-in for the Facebook Android SDK's DialogError; the stand-in Facebook never raises it.
package com.facebook.android;

/**
 * Unlike the SDK's, it takes no message, code or URL.
 */
public class DialogError extends Throwable {
}
