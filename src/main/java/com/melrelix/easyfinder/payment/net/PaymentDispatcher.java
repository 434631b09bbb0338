package com.melrelix.easyfinder.payment.net;

import android.content.Context;
import android.text.TextUtils;

import com.melrelix.easyfinder.core.GuideKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.payment.base.PaymentIntent;
import com.melrelix.easyfinder.payment.base.PaymentSession;
import com.melrelix.easyfinder.payment.base.ResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hands a charge of the reply to the payment service of its operation type, or sends the SMS of
 * the SMS register.
 */
class PaymentDispatcher {
    private Context context;
    private ResponseHandler handler;
    private PaymentRequest request;

    PaymentDispatcher(Context context, ResponseHandler handler) {
        this(context, handler, null);
    }

    PaymentDispatcher(Context context, ResponseHandler handler, PaymentRequest request) {
        this.context = context;
        this.handler = handler;
        this.request = request;
    }

    /**
     * @return whether the payment service was started
     */
    boolean launchPayment(boolean secretCall) {
        PaymentIntent intent = PaymentIntent.create(request.operationType, context);
        if (intent == null) {
            return false;
        }
        intent.putExtra("secretcall", secretCall);
        intent.setPaymentPrompt(request.prompt);
        intent.setPaymentReConfirmPrompt(request.reconfirmPrompt);
        intent.putExtra("freefunc", request.freeFunc);
        intent.putExtra("memberfunc", request.memberFunc);
        if (request.features != null) {
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> members = new ArrayList<String>();
            ArrayList<String> users = new ArrayList<String>();
            for (FeatureEntry fe : request.features) {
                names.add(fe.featureName);
                members.add(fe.featureMember);
                users.add(fe.featureUser);
            }
            intent.putStringArrayListExtra("featurename", names);
            intent.putStringArrayListExtra("featuremember", members);
            intent.putStringArrayListExtra("featureuser", users);
        }
        switch (request.operationType) {
        case 11:
        case 21:
        case 31:
        case 41:
            intent.setSmsSendVisible(request.sendVisible);
            intent.setSmsNumber(request.smsNumber);
            intent.setSmsSendContent(request.smsContent);
            intent.setSmsSendCount(request.smsCount);
            intent.setSmsNeedReConfirm(request.needReconfirm);
            intent.setSmsReceiveReconfirmVisible(request.receiveReconfirmVisible);
            intent.setSmsSendReconfirmVisible(request.sendReconfirmVisible);
            intent.setSmsReconfirmWaitTime(request.reconfirmWaitTime);
            intent.setSmsReconfirmNumber(request.reconfirmNumber);
            intent.setSmsReconfirmMatch(request.reconfirmMatch);
            if (request.reconfirmContents != null) {
                intent.setSmsReconfirmContent(request.reconfirmContents);
            }
            break;
        case 81:
            intent.setZongUrl(request.paymentUrl);
            intent.setZongAppName(request.appName);
            intent.setZongCustomerKey(request.customerKey);
            intent.setZongCountry(request.country);
            intent.setZongCurrency(request.currency);
            intent.setZongTransactionRef(request.transactionRef);
            if (request.pricePoints != null && !request.pricePoints.isEmpty()) {
                intent.setZongItems(request.pricePoints);
            }
            break;
        case 51:
        case 82:
            intent.setPaymentCentreUrl(request.paymentCentreUrl);
            break;
        default:
            intent.setWapClickVisible(request.clickVisible);
            intent.setWapUrl(request.url);
            intent.setWapTimeout(request.internal);
            intent.setWapCount(request.httpCount);
            intent.setWapRule(request.rule);
            intent.setWapPostData(request.postData);
            intent.setRequestMethod(TextUtils.isEmpty(request.postData) ? "GET" : "POST");
            intent.setWapMsgVisible(request.msgVisible);
            intent.setWapPageIndex(request.pageIndex);
            intent.setWapConfirmMatch(request.confirmMatch);
            intent.setWapSuccessSign(request.successSign);
            break;
        }
        LogUtil.info("Payment", "launch payment type " + request.operationType);
        return PaymentSession.start(context, handler, intent);
    }

    /**
     * Sends the register SMS that the reply of operation type 11 stored in the guide settings.
     */
    boolean launchSmsRegisterConfirm() {
        PrefStore prefs = PrefsRegistry.getInstance(context).guidePrefs;
        PaymentIntent intent = PaymentIntent.create(11, context);
        intent.setSmsSendVisible(prefs.getBooleanOr(GuideKey.sms_register_is_send_visible, false));
        intent.setSmsNumber(prefs.getString(GuideKey.sms_register_number));
        intent.setSmsSendContent(prefs.getString(GuideKey.sms_register_content));
        intent.setSmsSendCount(prefs.getInt(GuideKey.sms_register_count));
        intent.setSmsNeedReConfirm(prefs.getBooleanOr(GuideKey.sms_register_is_need_reconfirm, false));
        intent.setSmsReceiveReconfirmVisible(prefs.getBooleanOr(GuideKey.sms_register_is_receive_reconfirm_visible, false));
        intent.setSmsSendReconfirmVisible(prefs.getBooleanOr(GuideKey.sms_register_is_send_reconfirm_visible, false));
        intent.setSmsReconfirmWaitTime(prefs.getInt(GuideKey.sms_register_reconfirm_wait_time));
        intent.setSmsReconfirmMatch(prefs.getString(GuideKey.sms_register_reconfirm_match));
        // stored joined with a trailing "*" by PaymentProcessor
        String contents = prefs.getStringOr(GuideKey.sms_register_reconfirm_content, "");
        intent.setSmsReconfirmContent(new ArrayList<String>(Arrays.asList(contents.split("\\*"))));
        boolean started = PaymentSession.start(context, handler, intent);
        if (started) {
            prefs.setBoolean(GuideKey.sms_register_is_send, true);
        }
        return started;
    }
}
