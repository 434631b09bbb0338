/*
 * Stand-in for the old Facebook Android SDK's FacebookError (a sign-in service, not rebuilt here):
 * an error the service answered with.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
