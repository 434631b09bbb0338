/*
 * Handles cancellation of a BaseActivity dialog: cancels the activity's pending payment request
 * when a payment processor exists, then shows the operation-cancelled toast either way.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

import com.melrelix.easyfinder.R;

class BaseActivityCancelRequestListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    BaseActivityCancelRequestListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.activity.paymentProcessor != null) {
            this.activity.paymentProcessor.cancelRequest();
        }

        this.activity.showToast(R.string.general_operation_cancel);
    }
}
