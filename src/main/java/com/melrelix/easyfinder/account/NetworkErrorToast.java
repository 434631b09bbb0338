/*
 * A Runnable that shows the network error toast in the processor's context, for posting to the UI
 * thread from background work.
 */
package com.melrelix.easyfinder.account;

import android.widget.Toast;

import com.melrelix.easyfinder.R;

class NetworkErrorToast implements Runnable {

    final OAuthProcessor processor;

    NetworkErrorToast(OAuthProcessor oAuthProcessor) {
        processor = oAuthProcessor;
    }

    public void run() {
        Toast.makeText(processor.context, R.string.network_error, Toast.LENGTH_LONG).show();
    }

}
