/*
 * Cancel button handler for a waiting dialog. It logs the cancel, cancels the activity's payment
 * request when a paymentProcessor exists, and always shows a cancel toast.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.LogUtil;

class WaitingDialogCancelListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    WaitingDialogCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtil.info("Payment", "WaitingDialog Button cancel！");
        // The null check lets cancel still work when no processor was set.
        if (activity.paymentProcessor != null) {
            activity.paymentProcessor.cancelRequest();
        }
        activity.showToast(R.string.general_operation_cancel);
    }

}
