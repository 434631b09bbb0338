/*
 * A Runnable that shows the unsupported-Google-account toast on the callback's task activity;
 * AddAccountCallback posts it with runOnUiThread.
 */
package com.melrelix.easyfinder.account;

import android.widget.Toast;

import com.melrelix.easyfinder.R;

class UnsupportedAccountToast implements Runnable{

    final AddAccountCallback callback;

    UnsupportedAccountToast(AddAccountCallback addAccountCallback) {
        callback = addAccountCallback;
    }

    public void run() {
        Toast.makeText(callback.task.activity, R.string.unsupport_google_account,
                Toast.LENGTH_LONG).show();
    }
}
