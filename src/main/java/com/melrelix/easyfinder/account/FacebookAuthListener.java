package com.melrelix.easyfinder.account;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.a;

final class FacebookAuthListener implements com.facebook.android.e {

    final OAuthProcessor processor;

    FacebookAuthListener(OAuthProcessor oAuthProcessor) {
        processor = oAuthProcessor;
    }

    /**
     * A new task per call, since an AsyncTask instance can execute only once.
     */
    public void a(Bundle values) {
        FacebookFeedTask task = new FacebookFeedTask(processor);
        task.execute();
    }

    public void a(com.facebook.android.h e) {
    }

    public void a(a e) {
        // Shows the error's own message as a long toast.
        Toast.makeText(processor.context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void a() {

    }

}
