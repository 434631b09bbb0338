/*
 * Stand-in for the old Facebook Android SDK's DialogListener (a sign-in service, not rebuilt here):
 * what the sign-in dialog reports back.
 */
package com.facebook.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
}
