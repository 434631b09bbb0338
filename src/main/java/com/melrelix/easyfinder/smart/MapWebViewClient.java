/*
 * Shows a progress dialog while a page loads in the map WebView and dismisses it when loading
 * finishes. It also keeps every link navigation inside the same WebView. The dialog is reused
 * while it is still showing and rebuilt otherwise.
 */
package com.melrelix.easyfinder.smart;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrelix.easyfinder.R;

class MapWebViewClient extends WebViewClient {
    
    final SmartMapActivity activity;
    
    ProgressDialog loadingDialog;
    
    MapWebViewClient(SmartMapActivity smartMapActivity) {
        super();
        this.activity = smartMapActivity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (SmartMapActivity.instance != null) {
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (SmartMapActivity.instance != null) {
            // A new dialog is built only when none exists or the old one has been dismissed; show
            // then runs in either case.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(SmartMapActivity.instance);
                loadingDialog.setMessage(activity.getString(R.string.smart_map_loading));
            }
            loadingDialog.show();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
