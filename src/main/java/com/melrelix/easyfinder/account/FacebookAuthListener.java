/*
 * Reacts to the Facebook login dialog. Completion starts a FacebookFeedTask for the same
 * processor, and a dialog error shows its message as a toast. Facebook errors and cancellation are
 * ignored.
 */
package com.melrelix.easyfinder.account;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

final class FacebookAuthListener implements DialogListener {

    final OAuthProcessor processor;

    FacebookAuthListener(OAuthProcessor oAuthProcessor) {
        processor = oAuthProcessor;
    }

    public void onComplete(Bundle values) {
        FacebookFeedTask task = new FacebookFeedTask(processor);
        // The values bundle is unused; the task works from processor.facebook.
        task.execute();
    }

    public void onFacebookError(FacebookError e) {
    }

    public void onError(DialogError e) {
        Toast.makeText(processor.context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void onCancel() {

    }

}
