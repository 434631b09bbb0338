/*
 * Cancel listener for a BaseActivity payment waiting dialog: it logs the cancel, aborts the
 * pending payment request when a processor exists, and shows the operation-cancelled toast either
 * way.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.LogUtil;

class PaymentWaitingCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    PaymentWaitingCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.info("Payment", "WaitingDialog cancel！");
        if (this.activity.paymentProcessor != null) {
            this.activity.paymentProcessor.cancelRequest();
        }

        this.activity.showToast(R.string.general_operation_cancel);
    }
}
