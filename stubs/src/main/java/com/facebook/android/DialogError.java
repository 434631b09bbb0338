/*
 * Stand-in for the old Facebook Android SDK's DialogError (a sign-in service, not rebuilt here):
 * the sign-in dialog could not run.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
