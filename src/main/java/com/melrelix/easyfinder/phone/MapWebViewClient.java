/*
 * WebView client for the fallback web map. It shows a loading progress dialog when a page starts
 * and dismisses it when the page finishes, but only while PhoneLocateActivity.instance is set. It
 * keeps every link inside the same WebView.
 */
package com.melrelix.easyfinder.phone;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melrelix.easyfinder.R;

class MapWebViewClient extends WebViewClient {

	ProgressDialog progressDialog;
	final PhoneLocateActivity activity;

	MapWebViewClient(PhoneLocateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (PhoneLocateActivity.instance != null) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (PhoneLocateActivity.instance != null) {
			// A dialog that is still showing is reused, so several page starts in a row do not
			// stack dialogs.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(PhoneLocateActivity.instance);
				progressDialog.setMessage(activity.getString(R.string.smart_map_loading));
			}
			progressDialog.show();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
