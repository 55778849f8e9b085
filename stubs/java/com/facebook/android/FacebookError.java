// Stand-in for the Facebook Android SDK's FacebookError; the stand-in Facebook never raises it.
package com.facebook.android;

/**
 * Unlike the SDK's, it takes no message, type or code.
 */
public class FacebookError extends RuntimeException {
}
