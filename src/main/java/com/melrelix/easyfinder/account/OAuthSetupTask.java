/*
 * Runs the processor's authenticate step in the background, bracketed by a progress indicator that
 * is dismissed when it finishes.
 */
package com.melrelix.easyfinder.account;

import android.app.Activity;
import android.os.AsyncTask;

import com.melrelix.easyfinder.common.CommonUtils;

class OAuthSetupTask extends AsyncTask {

    final OAuthProcessor processor;

    public OAuthSetupTask(OAuthProcessor oAuthProcessor, String sourceName,
            String targetName) {
        super();
        processor = oAuthProcessor;
        // The names are stored on the shared processor at construction, before execute, so
        // authenticate sees them.
        processor.sourceName = sourceName;
        processor.targetName = targetName;
    }

    protected Object doInBackground(Object... params) {
        processor.authenticate();
        return null;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        processor.dismissProgress();
    }


    protected void onPreExecute() {
        super.onPreExecute();
        // Requires processor.context to be an Activity. Progress is shown only when the
        // top-activity check on its class name succeeds.
        Activity topActivity = (Activity) processor.context;
        if (CommonUtils.isTopActivityIgnoreCase(processor.context, topActivity.getComponentName().getClassName())) {
            processor.showProgress();
        }
    }

}
