package com.melrelix.easyfinder.payment.net;

import android.os.Message;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.payment.base.ResponseHandler;

/**
 * Receives the outcome of a payment (a payment service, in-app billing or the SMS register) and
 * asks the server for the charge result (command 15), or ends the exchange when it was cancelled.
 */
class PaymentResultHandler extends ResponseHandler {
    final PaymentProcessor processor;

    PaymentResultHandler(PaymentProcessor processor) {
        this.processor = processor;
    }

    @Override
    protected void dispatchMessage(int what, Message message) {
        LogUtil.info("Payment", "payment result " + what);
        switch (what) {
        case 0:
        case 8:
        case 209:
            // progress notices: the payment goes on
            break;
        case 7:
        case 207:
        case 211:
            endExchange();
            break;
        default:
            if (what < 0 || processor.getAppValue() == null) {
                endExchange();
            } else {
                processor.getAppValue().resultCode = what;
                processor.startRequest(15);
            }
            break;
        }
    }

    private void endExchange() {
        if (processor.getActivity() != null) {
            processor.getActivity().dismissProgressDialog();
            processor.getActivity().showToast(R.string.general_operation_cancel);
        }
        processor.destroyData();
        processor.sendDestroyMessage();
    }
}
