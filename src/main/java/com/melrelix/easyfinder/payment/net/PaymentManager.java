package com.melrelix.easyfinder.payment.net;

import android.app.Activity;
import android.content.Context;

import com.melrelix.easyfinder.ui.BaseActivity;

/**
 * Starts an upgrade: a PaymentProcessor on the calling screen (or on the context alone) sends the
 * first request to the payment server and keeps the exchange going from its replies.
 */
public class PaymentManager {
    /** the command that asks the server for the charges of an upgrade */
    static final int COMMAND_SUBSCRIBE = 9;
    /** the command that sends the account and the log (the uninstall screen) */
    static final int COMMAND_ACCOUNT = 18;

    private static PaymentManager instance;
    private PaymentProcessor processor;
    private Context appContext;

    public static synchronized PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    /**
     * The processor of the running exchange. With forceNew, or when none was started, a new one on
     * the application context of the last start.
     */
    public PaymentProcessor getProcessor(boolean forceNew) {
        if ((forceNew || processor == null) && appContext != null) {
            processor = new PaymentProcessor(appContext, null);
        }
        return processor;
    }

    private PaymentProcessor newProcessor(Activity activity, Context context) {
        if (context == null) {
            context = activity;
        }
        appContext = context.getApplicationContext();
        if (activity instanceof BaseActivity) {
            processor = new PaymentProcessor((BaseActivity) activity, null);
        } else {
            processor = new PaymentProcessor(context, null);
        }
        return processor;
    }

    /**
     * Sends cmd; a call with no activity runs in the background, without dialogs.
     */
    public static void startPaymentWithType(Activity activity, Context context, int cmd, int clientScene) {
        getInstance().newProcessor(activity, context).startRequest(cmd, activity == null, clientScene);
    }

    /**
     * The upgrade from a screen; clientScene tells the server which screen asked.
     */
    public static void startPaymentWithFlag(Activity activity, Context context, int clientScene) {
        startPaymentWithType(activity, context, COMMAND_SUBSCRIBE, clientScene);
    }

    public static void startPayment(Activity activity, Context context) {
        startPaymentWithFlag(activity, context, 0);
    }

    public static void startAccountRequest(Activity activity, Context context) {
        startPaymentWithType(activity, context, COMMAND_ACCOUNT, 0);
    }
}
