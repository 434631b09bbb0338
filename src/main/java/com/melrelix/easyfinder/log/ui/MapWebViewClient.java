/*
 * Shows a loading dialog over LocationActivity while the fallback WebView loads a page, and keeps
 * every link inside that WebView.
 */
package com.melrelix.easyfinder.log.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrelix.easyfinder.R;

class MapWebViewClient extends WebViewClient {

    final Activity activity;
    ProgressDialog progressDialog;

    MapWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (LocationActivity.activeInstance != null && progressDialog != null
                && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        if (LocationActivity.activeInstance != null) {
            // A new dialog is created only when none is showing, so repeated page starts reuse the
            // visible one.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(LocationActivity.activeInstance);
                progressDialog.setMessage(activity.getString(R.string.smart_map_loading));
            }
            progressDialog.show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Loading the URL here and returning true keeps navigation in this WebView instead of
        // handing it to another app.
        webview.loadUrl(url);
        return true;
    }
}
