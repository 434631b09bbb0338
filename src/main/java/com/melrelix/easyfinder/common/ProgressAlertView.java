package com.melrelix.easyfinder.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A horizontal progress dialog for a running task; BaseActivity updates, re-shows and dismisses it.
 */
public class ProgressAlertView extends ProgressDialog {

    public ProgressAlertView(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }
}
