/*
 * Singleton holding the state of one SMS registration round: flags set by callers, the guide
 * preferences and the handler that receives progress messages. showRegisterPrompt stores the
 * handler and shows a confirm dialog wired to SendClickListener and ResetClickListener, which
 * drive the retry and wait threads. continueRegistration then starts the payment, schedules
 * another retry while retries remain, or times out. reset drops the static instance, so the next
 * getInstance builds a fresh object with default flags, while existing references keep the old
 * one.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.core.GuideKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.payment.base.ResponseHandler;

import java.util.List;

/**
 * 用于短信注册，收集需要的各种信息，及注册流程的控制
 *
 */
public class SmsRegisterManager {
    private boolean pendingCharge = false;
    /**
     * Set true by WaitThread. continueRegistration clears it, which ends that thread's wait loop
     * without a timeout.
     */
    boolean waiting;
    boolean forceSend = false;
    final int maxWaitSeconds = 120; // 等待短信服务器端返回结果的最长时间 2分钟
    boolean shouldNotify = false;
    private int chargeType = 0;
    private static SmsRegisterManager instance;
    int command = 0;
    private boolean paymentStarted = false;
    PrefStore settings;
    ResponseHandler handler;
    /**
     * Created once per instance and reused for every prompt that this instance shows.
     */
    private DialogInterface.OnClickListener cancelListener = new ResetClickListener(this);

    private SmsRegisterManager(Context context) {
        settings = PrefsRegistry.getInstance(context).guidePrefs;
    }

    public static synchronized SmsRegisterManager getInstance(Context context) {
        if (instance == null)
            instance = new SmsRegisterManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Posts message 7 and resets. It is called by WaitThread when the wait expires and by
     * continueRegistration when no retries remain.
     */
    final void onSmsTimeout() {
        sendHandlerMessage(7);
        reset();
    }

    void sendHandlerMessage(int what) {
        // Messages are dropped until showRegisterPrompt has set a handler.
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what));
        }
    }

    void startRetryTimer(final Context context) {
        new RetryThread(this, context).start();
    }

    /**
     * Clears only the static reference and three preferences; the fields of this object keep their
     * values.
     */
    public void reset() {
        if (instance != null) {
            instance = null;
        }
        settings.setInt(GuideKey.sms_register_next_cmd_yes, 0);
        settings.setBoolean(GuideKey.sms_register_is_sim_changed, false);
        settings.setBoolean(GuideKey.sms_register_is_need_to_register, false);
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void showRegisterPrompt(Context context, ResponseHandler handler) {
        this.handler = handler;
        String msg = settings.getString(GuideKey.sms_register_prompt);
        settings.setBoolean(GuideKey.sms_register_is_need_to_register, false);
        DialogUtils.showConfirmDialog(context, msg, R.string.app_name, new SendClickListener(this, context), cancelListener);
    }

    public void setItems(List items) {
    }

    public void setPendingCharge(boolean pendingCharge) {
        this.pendingCharge = pendingCharge;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void continueRegistration(Context context) {
        // Example: with paymentStarted false and two retries stored, another RetryThread starts;
        // with zero retries, the round ends with message 7.
        if (paymentStarted) {
            sendHandlerMessage(8);
            PaymentManager.startPaymentWithType(null, context, chargeType, command);
            // command is zeroed after it is handed to startPaymentWithType, so this object cannot
            // reuse it.
            command = 0;
            reset();
            waiting = false;
        } else if (settings.getInt(GuideKey.sms_register_times) > 0) {
            startRetryTimer(context);
        } else {
            waiting = false;
            onSmsTimeout();
        }
    }

    public void setForceSend(boolean force) {
        this.forceSend = force;
    }

    public boolean getPendingCharge() {
        return pendingCharge;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    public void setPaymentStarted(boolean paymentStarted) {
        this.paymentStarted = paymentStarted;
    }

}
