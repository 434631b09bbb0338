/*
 * Runs one request/response exchange with a payment server and acts on the reply. startRequest
 * resets the per-request state, fills the outgoing fields, encodes them and posts them through a
 * TransferTask, which reports back through notifyTransResult. A good reply is decoded and parsed
 * into two shared holders, the flat ContentValues map and the PaymentRequest object.
 * handleResponse then walks them in a fixed order: user info, in-app bookkeeping, messages, the
 * user-info retry, charge fields, SMS registration, operation type and, last, the returned
 * command. Depending on the branch it opens a charge screen, starts an in-app purchase, runs a
 * PaymentDispatcher, shows a dialog, chains a follow-up request or tears down with destroyData and
 * notifies the caller's handler. When it is built off the main thread, the constructor prepares a
 * Looper that startRequest runs and destroyData quits.
 */
package com.melrelix.easyfinder.payment.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.melrelix.android.NotificationHelper;
import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.codec.DataCodec;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.GuideKey;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.PeriodicKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.payment.base.InAppBillingService;
import com.melrelix.easyfinder.payment.base.MultiChargesActivity;
import com.melrelix.easyfinder.payment.base.PurchaseObserver;
import com.melrelix.easyfinder.payment.base.ResponseHandler;
import com.melrelix.easyfinder.ui.BaseActivity;
import com.melrelix.easyfinder.ui.MainActivity;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public class PaymentProcessor implements TransferCallback {


    /**
     * 网络连接成功后，开始跟服务器进行向导交互通信，服务器返回命令消息，下表是所有的命令消息指令
     */
    public static final int COMMAND_DEFAULT = 1;
    /**
     * Codes handed to sendMessage to report the state of the exchange; this class itself only
     * sends COMMAND_CONNECT_FAILED and COMMAND_SUCCEED.
     */
    public static final int COMMAND_CONNECT_FAILED = 2;
    public static final int COMMAND_SUCCEED = 3;
    public static final int COMMAND_PROGRESS_DOWNLOADING = 4;
    public static final int COMMAND_PROGGRESS_DOWNLOADING_FINISHED = 5;
    public static final int COMMAND_START_UPDATE_AVDB = 6;
    public static final int COMMAND_END = 7;


    public static final String MSG = "ShowMsg";
    public static final int PROCESSING_UPDATELOCALAVDB = 0;
    public static final int PROCESSING_DOWNLOADAVDB = 1;
    public static final int PROCESSING_DOWNLOADSPAM = 2;

    /**
     * 网络连接Task
     */
    private TransferTask mNqHttpWrapper = null;

    /**
     * 从AppValuesRef里解析得到的与向导交换过程可能用到的相关信息
     */
    PaymentRequest mAppValuesRef;
    /**
     * Flat key/value fields of the exchange. initContentValue recreates it with device fields for
     * each request, and the response parser then adds the reply's fields. The getContentAs helpers
     * read it. It is null after destroyData.
     */
    private ContentValues mContentsRef;
    /**
     * Set on each call of the three-argument startRequest. It decides whether progress dialogs are
     * shown, whether failed connections are retried after three minutes, and arg1 of the destroy
     * message.
     */
    private boolean mBackground;

    /**
     * 用于接收请求结果
     */
    public ResponseHandler mPaymenthandler;

    /**
     * 向导交换过程中处理异步message与请求Runnable的Handler
     */
    private Handler mLocalHandler;
    /**
     * 向导当前请求的CommandId
     */
    public int mRequestCommandId;
    /**
     * Sent to the server as ClientScene; handleRegister uses the values 31 and 32 to pick which
     * registration flag to persist.
     */
    private int mClientScene = 0; // 针对payment 使用的子命令
    /**
     * Budget for tryAgainRequest. Starting at 3, up to three delayed re-checks can be scheduled
     * before the exchange gives up with a message. startRequest does not reset it, so the budget
     * is spent across the life of this instance.
     */
    int mNextStepCmdTryTimes = 3;
    Context mContext;
    BaseActivity mActivity;
    /**
     * Last command given to startRequest; the positive dialog listeners resend it.
     */
    int mNextCmdYes = 0;
    /**
     * Retry budget for failed background connections. Starting at 3, a background request can fail
     * four times in a row: the first three failures are rescheduled and the fourth goes to
     * handleError.
     */
    private int mConnectRetryTimes = 3;
    /**
     * Set for subscription operation types (31, 32, 62) and for request 9; it is not cleared by
     * startRequest.
     */
    private boolean mIsSubscribe = false; // 订购
    /**
     * Set once request 37 has been sent. It then stays set, which changes the progress title for
     * requests 15 and 37 and the text of the give-up message in tryAgainRequest.
     */
    private boolean mIsUpdateUserInfo = false;
    /**
     * Marks that a charge flow was started; destroyData clears it.
     */
    private boolean mIsCharge = false;

    /**
     * 向导完成或取消时用于发送回Message的Handler
     */
    private Handler mDestroyHandler = null;

    /**
     * Created only when the reply has operation type 90.
     */
    private InAppBillingService mBillingService;
    private PurchaseObserver mInAppPurchaseObserver;

    /**
     * Balance read just before handleResponse lets AccountHelper.updateUserInfo overwrite the
     * account data.
     */
    private String oldBalance = "";
	/**
	 * Non-null only when the Context constructor ran on a thread other than the main one.
	 */
	private Looper mLooper;

    /**
     * Constructor without an activity, so every branch that needs mActivity is skipped. Replies
     * are then handled only through prefs, notifications and the destroy handler.
     */
    public PaymentProcessor(Context context, Handler handler) {
        mContext = context;

        // The Looper has to be prepared before initMsgHandler builds the handlers on this thread.
        // Looper.prepare throws if the thread already has a Looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogUtil.error("Payment", "Looper.prepare()");
            Looper.prepare();
            mLooper = Looper.myLooper();
        }
        mNqHttpWrapper = new TransferTask(mContext, this);
        mDestroyHandler = handler;
        initMsgHandler();
        // Clears the persisted selected charge and mandatory flag so a choice from an earlier
        // exchange is not carried into this one.
        PrefStore prefs = PrefsRegistry.getInstance2(mContext).payPrefs;
        prefs.setString(PaymentKey.selectedChargeId,"");
        prefs.setString(PaymentKey.isMandatory, "N");
    }

    /**
     * Activity-bound constructor. It registers itself with the activity and keeps only the
     * application context for non-UI work. It prepares no Looper, so it expects to be called on a
     * thread that already has one.
     */
    public PaymentProcessor(BaseActivity activity, Handler handler) {
        mActivity = activity;
        mActivity.setPaymentProcessor(this);
        mContext = mActivity.getApplicationContext();
        mNqHttpWrapper = new TransferTask(mContext, this);
        mDestroyHandler = handler;
        initMsgHandler();
        PrefStore prefs = PrefsRegistry.getInstance2(mContext).payPrefs;
        prefs.setString(PaymentKey.selectedChargeId,"");
        prefs.setString(PaymentKey.isMandatory, "N");
    }

    /**
     * One shared retry runnable; removing it before every post keeps at most one retry pending on
     * mLocalHandler.
     */
    private Runnable mScheduleRunnable = new RetryRequestTask(this);


    /**
     * Closes the multi-charge screen held in the static field and clears that field, so a second
     * call does nothing.
     */
    private void finishPaymentActivity() {
        if (MultiChargesActivity.currentActivity != null) {
            MultiChargesActivity.currentActivity.finish();
            MultiChargesActivity.currentActivity = null;
        }
    }

    /**
     * A missing key gives 0. A key holding a value that getAsInteger cannot convert gives null,
     * and intValue then throws.
     */
    private int getContentAsInteger(ContentValues values, String key) {
        if (values.containsKey(key)) {
            return values.getAsInteger(key).intValue();
        } else {
            return 0;
        }
    }

    /**
     * A missing key gives an empty string, so callers can call String methods on the result
     * without a null check.
     */
    private String getContentAsString(ContentValues values, String key) {
        if (values.containsKey(key)) {
            return values.getAsString(key);
        } else {
            return "";
        }
    }

    /**
     * Only "1" and "Y" (any case) count as true; a missing key gives "" and so false, and a value
     * such as "yes" is also false.
     */
    private boolean getContentAsboolean(ContentValues values, String key) {
        String value = getContentAsString(values, key);
        return (value.equals("1") || value.equalsIgnoreCase("Y"));
    }

    /**
     * Copies the fields that belong to the reply's operation type from the flat map into the
     * request object. When OperationType is absent, the -1 set by initAppValue stays and none of
     * the branches below matches.
     */
    private void handleCharges() {
        mAppValuesRef.nextCmdYes = getContentAsInteger(mContentsRef, "NextStepCmd-YES");
        mAppValuesRef.nextCmdNo = getContentAsInteger(mContentsRef, "NextStepCmd-NO");
        mAppValuesRef.times = getContentAsInteger(mContentsRef, "times");
        mAppValuesRef.chargeId = getContentAsString(mContentsRef, "chargeId");
        if (mContentsRef.containsKey("OperationType")) {
            mAppValuesRef.operationType = mContentsRef.getAsInteger("OperationType");
        }

        // Type 81 carries the fields for a URL-based payment page.
        if (mAppValuesRef.operationType == 81) {
            mAppValuesRef.paymentUrl = getContentAsString(mContentsRef, "PaymentUrl");
            mAppValuesRef.appName = getContentAsString(mContentsRef, "AppName");
            mAppValuesRef.customerKey = getContentAsString(mContentsRef, "CustomerKey");
            mAppValuesRef.country = getContentAsString(mContentsRef, "Country");
            mAppValuesRef.currency = getContentAsString(mContentsRef, "Currency");
            mAppValuesRef.transactionRef = getContentAsString(mContentsRef, "TransactionRef");
        } else if (mAppValuesRef.operationType == 11 || mAppValuesRef.operationType == 21
                || mAppValuesRef.operationType == 31 || mAppValuesRef.operationType == 41) {
            // Type 11 is SMS registration. Its whole configuration is persisted in guidePrefs, and
            // the need-to-register flag set here is what handleSmsRegister checks later in the
            // same handleResponse.
            if (mAppValuesRef.operationType == 11) {
                // The pending-charge flag is set only when the request was command 19;
                // handleSmsRegister shows its prompt only while getPendingCharge is false.
                if (mRequestCommandId == 19) {
                    SmsRegisterManager.getInstance(mContext).setPendingCharge(true);
                }else {
                    SmsRegisterManager.getInstance(mContext).setPendingCharge(false);
                }
                PrefsRegistry prefsRegistry = PrefsRegistry.getInstance2(mContext);
                PrefStore prefs = prefsRegistry.guidePrefs;
                prefs.setBoolean(GuideKey.sms_register_is_need_to_register, true);
                prefs.setString(GuideKey.sms_register_prompt, getContentAsString(mContentsRef, "Prompt"));
                prefs.setString(GuideKey.sms_register_reconfirm_prompt, getContentAsString(mContentsRef,"ReConfirmPrompt"));
                prefs.setBoolean(GuideKey.sms_register_is_send_visible,
                        getContentAsboolean(mContentsRef, "IsSendVisible"));
                prefs.setString(GuideKey.sms_register_number, getContentAsString(mContentsRef, "Number"));
                prefs.setString(GuideKey.sms_register_content, getContentAsString(mContentsRef, "Content"));
                prefs.setInt(GuideKey.sms_register_count, getContentAsInteger(mContentsRef, "Count"));
                prefs.setBoolean(GuideKey.sms_register_is_need_reconfirm,
                        getContentAsboolean(mContentsRef, "IsNeedReConfirm"));
                prefs.setBoolean(GuideKey.sms_register_is_receive_reconfirm_visible,
                        getContentAsboolean(mContentsRef, "IsReceiveReconfirmVisible"));
                prefs.setBoolean(GuideKey.sms_register_is_send_reconfirm_visible,
                        getContentAsboolean(mContentsRef, "IsSendReconfirmVisible"));
                prefs.setInt(GuideKey.sms_register_reconfirm_wait_time,
                        getContentAsInteger(mContentsRef, "ReconfirmWaitTime"));
                // Joins the reconfirm contents with each entry followed by '*', so ["A","B"] is
                // stored as "A*B*". A null list stores the fixed literal instead.
                StringBuilder reconfirmContentBuilder = new StringBuilder();
                if (mAppValuesRef.reconfirmContents != null) {
                    for (int i = 0; i < mAppValuesRef.reconfirmContents.size(); i++) {
                        reconfirmContentBuilder.append(mAppValuesRef.reconfirmContents.get(i)).append("*");
                    }
                } else {
                    reconfirmContentBuilder.append("NQMS");
                }
                prefs.setString(GuideKey.sms_register_reconfirm_content, reconfirmContentBuilder.toString());
                prefs.setString(GuideKey.sms_register_reconfirm_match, getContentAsString(mContentsRef,
                        "ReconfirmMatch"));
                prefs.setInt(GuideKey.sms_register_next_cmd_yes, getContentAsInteger(mContentsRef,
                        "NextStepCmd-YES"));
                prefs.setInt(GuideKey.sms_register_next_cmd_no, getContentAsInteger(mContentsRef,
                        "NextStepCmd-NO"));
                int times = getContentAsInteger(mContentsRef, "times");
                // A missing or non-positive times value is stored as 3; for example, 0 becomes 3
                // and 5 stays 5.
                prefs.setInt(GuideKey.sms_register_times, (times > 0 ? times : 3));
            }

            // The SMS fields go into the request object for all four SMS-style types, 11, 21, 31
            // and 41, so the dispatcher can read them.
            mAppValuesRef.sendVisible = getContentAsboolean(mContentsRef, "IsSendVisible");
            mAppValuesRef.smsNumber = getContentAsString(mContentsRef, "Number");
            mAppValuesRef.smsContent = getContentAsString(mContentsRef, "Content");
            mAppValuesRef.smsCount = getContentAsInteger(mContentsRef, "Count");
            mAppValuesRef.needReconfirm = getContentAsboolean(mContentsRef, "IsNeedReConfirm");
            mAppValuesRef.receiveReconfirmVisible = getContentAsboolean(mContentsRef, "IsReceiveReconfirmVisible");
            mAppValuesRef.sendReconfirmVisible = getContentAsboolean(mContentsRef, "IsSendReconfirmVisible");
            mAppValuesRef.reconfirmWaitTime = getContentAsInteger(mContentsRef, "ReconfirmWaitTime");
            mAppValuesRef.reconfirmNumber = getContentAsString(mContentsRef, "ReconfirmNumber");
            mAppValuesRef.reconfirmMatch = getContentAsString(mContentsRef, "ReconfirmMatch");
        } else if (mAppValuesRef.operationType == 12 || mAppValuesRef.operationType == 22
                || mAppValuesRef.operationType == 32 || mAppValuesRef.operationType == 42
                || mAppValuesRef.operationType == 61 || mAppValuesRef.operationType == 62
                || mAppValuesRef.operationType == 63) {
            // These types drive a page- or HTTP-based charge: URL, post data, retry count and
            // interval, matching rules and the success sign.
            mAppValuesRef.clickVisible = getContentAsboolean(mContentsRef, "IsClickVisible");
            mAppValuesRef.url = getContentAsString(mContentsRef, "URL");
            mAppValuesRef.internal = getContentAsInteger(mContentsRef, "Internal");
            mAppValuesRef.httpCount = getContentAsInteger(mContentsRef, "Count");
            mAppValuesRef.rule = getContentAsString(mContentsRef, "Rule");
            mAppValuesRef.postData = getContentAsString(mContentsRef, "PostData");
            mAppValuesRef.msgVisible = getContentAsboolean(mContentsRef, "IsMsgVisible");
            mAppValuesRef.pageIndex = getContentAsInteger(mContentsRef, "PageIndex");
            mAppValuesRef.confirmMatch = getContentAsString(mContentsRef, "ConfirmMatch");
            mAppValuesRef.successSign = getContentAsString(mContentsRef, "SuccessSign");
            mAppValuesRef.checkTime = getContentAsInteger(mContentsRef, "CheckTime");
        } else if (mAppValuesRef.operationType == 82 ||mAppValuesRef.operationType == 51) {
            // Types 82 and 51 only need the payment centre URL and how to open it.
            mAppValuesRef.paymentCentreUrl = getContentAsString(mContentsRef, "PaymentCentreUrl");
            mAppValuesRef.openType = getContentAsInteger(mContentsRef, "openType");
        } else if (mAppValuesRef.operationType == 90) {
            // handled in handleOperationType()
        } else if (mAppValuesRef.operationType == 112) {
        }
    }

    /**
     * Common failure path. For command 16 it resets the next periodic connect time (no contents
     * are passed). It then stops the transfer and shows a cancel toast when errorCode is 0, which
     * is the case when parsing a successful transfer threw; any other code shows a
     * connection-failed toast. It ends by tearing down and notifying the caller.
     */
    private void handleError(int errorCode) {
        if (mRequestCommandId == 16) {
            CommonUtils.updateNextConnectTime(mContext, null);
        }
        cancelRequest();
        handleSendUninstallBroadcast();
        if (mActivity != null) {
            mActivity.dismissProgressDialog();
            mActivity.dismissTaskProgress();
            if (errorCode == 0) {
                mActivity.showToast(R.string.general_operation_cancel);
            } else {
                mActivity.showToast(R.string.connection_failed);
            }
        }
        sendMessage(COMMAND_CONNECT_FAILED, mContext.getString(R.string.connection_failed));
        destroyData();
        sendDestroyMessage();
    }

    /**
     * Persists the server's TransactionRef when one is present. When the server reports the in-app
     * charge as done, it trims the last entry from each of three stored lists: market JSON,
     * signature and transaction list.
     */
    private void handleGoogleInAppCharge() {
        String transactionRef = getContentAsString(mContentsRef, "TransactionRef");
        PrefStore prefs = PrefsRegistry.getInstance2(mContext).payPrefs;
        if (!TextUtils.isEmpty(transactionRef)) {
            prefs.setString(PaymentKey.transactionRef, transactionRef);
        }
        // Read directly with getAsString, which returns null for a missing key, hence the null
        // check.
        String GoogleInAppChargeSuccess = mContentsRef.getAsString("IsGoogleInAppChargeSuccess");
        if (GoogleInAppChargeSuccess != null && GoogleInAppChargeSuccess.equalsIgnoreCase("Y")) {
            String androidMarketJson = prefs.getStringOr(PaymentKey.androidMarketJson, "");
            androidMarketJson = InAppBillingService.removeLastEntry(androidMarketJson);
            prefs.setString(PaymentKey.androidMarketJson, androidMarketJson);

            String signature = prefs.getStringOr(PaymentKey.signature, "");
            signature = InAppBillingService.removeLastEntry(signature);
            prefs.setString(PaymentKey.signature, signature);

            String transactionList = prefs.getStringOr(PaymentKey.transactionList, "");
            transactionList = InAppBillingService.removeLastEntry(transactionList);
            prefs.setString(PaymentKey.transactionList, transactionList);
        }
    }

    /**
     * Moves the parsed responseMessages into messages. An empty response list leaves the earlier
     * messages as they were. responseMessages is always nulled afterwards, so later steps of
     * handleResponse see null there.
     */
    private void handleMessageList() {
        if (mAppValuesRef.responseMessages != null) {
            if (mAppValuesRef.messages == null) {
                mAppValuesRef.messages = new ArrayList<ServerMessage>();
            }
            if (mAppValuesRef.responseMessages.size() > 0) {
                mAppValuesRef.messages.clear();
                mAppValuesRef.messages.addAll(mAppValuesRef.responseMessages);
            }
            mAppValuesRef.responseMessages.clear();
            mAppValuesRef.responseMessages = null;
        }
    }

    /**
     * Opens the multi-charge chooser. Charges are passed as two parallel lists, with display name
     * from value and id from key, so index i of both refers to the same charge. The three feature
     * lists are also index-aligned and are sent only when features exist. Nothing is started
     * without an attached activity.
     */
    private void handleMultiCharge() {
        mAppValuesRef.multiChargeDesc = getContentAsString(mContentsRef, "Description");
        Intent i = new Intent(mContext, MultiChargesActivity.class);
        i.putExtra("nextcmdyes", mAppValuesRef.nextCmdYes);
        i.putExtra("nextcmdno", mAppValuesRef.nextCmdNo);
        i.putExtra("clientScene", mClientScene);
        i.putExtra("isallgoogleinapp", mAppValuesRef.allGoogleInApp);

        i.putExtra("chargeprompt", mAppValuesRef.prompt);
        i.putExtra("multichargedesc", mAppValuesRef.multiChargeDesc);

        ArrayList<String> dispNames = new ArrayList<String>();
        ArrayList<String> chargeIds = new ArrayList<String>();

        for (ProductInfo productInfo : mAppValuesRef.charges) {
            dispNames.add(productInfo.value);
            chargeIds.add(productInfo.key);
        }
        i.putExtra("multidispname", dispNames);
        i.putExtra("multichargeid", chargeIds);

        if (mAppValuesRef.features != null && mAppValuesRef.features.size() > 0) {
            ArrayList<String> fnames = new ArrayList<String>();
            ArrayList<String> fmems = new ArrayList<String>();
            ArrayList<String> fusers = new ArrayList<String>();

            for (FeatureEntry fe : mAppValuesRef.features) {
                fnames.add(fe.featureName);
                fmems.add(fe.featureMember);
                fusers.add(fe.featureUser);
            }
            i.putExtra("featurename", fnames);
            i.putExtra("featuremember", fmems);
            i.putExtra("featureuser", fusers);

            i.putExtra("freefunc", mAppValuesRef.freeFunc);
            i.putExtra("memberfunc", mAppValuesRef.memberFunc);
        }

        if (mActivity != null) {
            mActivity.startActivity(i);
            mActivity.dismissProgressDialog();
        }
    }

    /**
     * Does nothing unless the reply has an event field. Event "1" with notification text shows a
     * dialog notification. Event "2" shows one from the text, or from the title alone when the
     * text is empty. Event "3" posts a notification whose intent opens MainActivity.
     */
    private void handleNotification() {
        if (mBackground) {
        }
        if (mContentsRef.containsKey("event")) {
            String notifyMSG = mContentsRef.getAsString("Notification");
            String event = mContentsRef.getAsString("event");
            String title = mContentsRef.getAsString("MainTitle");
            String contentInfo = mContentsRef.getAsString("SubTitle");
            // The text is checked before the event comparison, so a reply with event "1" and no
            // text falls on to the next branches and matches none of them.
            if (!TextUtils.isEmpty(notifyMSG) && event.equalsIgnoreCase("1")) {
                NotificationHelper.showDialogNotification(mContext, title, contentInfo, notifyMSG,
                        R.drawable.icon_notification_normal, 21,1);
            } else if (event.equalsIgnoreCase("2")) {
                if (!TextUtils.isEmpty(notifyMSG)) {
                    NotificationHelper.showDialogNotification(mContext, title, contentInfo, notifyMSG,
                            R.drawable.icon_notification_normal, 3,2);
                } else if (!TextUtils.isEmpty(title)) {
                    NotificationHelper.showDialogNotification(mContext, title, contentInfo, "",
                            R.drawable.icon_notification_normal, 3,2);
                }
            } else if (event.equalsIgnoreCase("3")) {
                // The intent and notification use the application context.
                Context ctx = mContext.getApplicationContext();
                Intent intent = new Intent();
                intent.setClass(ctx, MainActivity.class);
                NotificationHelper.showIntentNotification(ctx, intent, title, contentInfo,
                        R.drawable.icon_notification_normal, 22);
            }
        }
    }

    /**
     * Returns true when a branch has taken over the flow (chooser, dialog, in-app purchase or
     * dispatcher), so handleResponse stops. Command 21 is tested first, so the chooser wins over
     * any operation type except 81. Type 81 with command 21 goes to the dispatcher branch. Type 0
     * takes over only when there is an activity and a prompt. Type 11 and the default -1 return
     * false.
     */
    private boolean handleOperationType() {
        boolean shouldFinish = false;
        LogUtil.info("Payment", "response operation type:" + mAppValuesRef.operationType + " mActivity:"
                + mActivity + " chargePrompt:" + mAppValuesRef.prompt);
        // A multi-charge reply shows the chooser whatever its operation type, as long as the type
        // is not 81.
        if (mAppValuesRef.command == 21 && mAppValuesRef.operationType != 81) {
            // multicharge
            handleMultiCharge();
            shouldFinish = true;
        } else if (mAppValuesRef.operationType == 0) {
            // free user
            if (mActivity != null && !TextUtils.isEmpty(mAppValuesRef.prompt)) {
                mActivity.dismissProgressDialog();
                mActivity.showAlertDialog(mContext.getString(R.string.app_name),
                        mAppValuesRef.prompt,
                        mContext.getString(R.string.label_yes), positiveFreeUserListener,
                        mContext.getString(R.string.label_no), negativeFreeUserListener, false);
                shouldFinish = true;
            }
        } else if (mAppValuesRef.operationType == 90) {
            // google inapp or subscription
            mInAppPurchaseObserver = new PurchaseObserver(mActivity, mPaymenthandler);
            mBillingService = new InAppBillingService(mContext, mInAppPurchaseObserver);
            LogUtil.info("Payment", "purchase chargeId：" + mAppValuesRef.chargeId);
            LogUtil.info("Payment",
                    (mBillingService.sendMarketRequest(mAppValuesRef.chargeId) ? "Connect to google play success。"
                            : "Connect to google play fail。"));

            PrefsRegistry.getInstance2(mContext).payPrefs.setBoolean(PaymentKey.isrequestpurchase,  true);
            if (mActivity != null) {
                mActivity.dismissProgressDialog();
            }
            finishPaymentActivity();
            mIsCharge = true;
            shouldFinish = true;
        } else if (mAppValuesRef.operationType > 0 && mAppValuesRef.operationType != 11) { // c > 0
            // and not sms
            if (mAppValuesRef.operationType == 31 || mAppValuesRef.operationType == 32
                    || mAppValuesRef.operationType == 62) {
                mIsSubscribe = true;
            } else {
                mIsSubscribe = false;
            }
            if (mActivity != null) {
                mActivity.dismissProgressDialog();
            }
            mIsCharge = true;
            // start payment
            boolean launched = new PaymentDispatcher(mContext, mPaymenthandler, mAppValuesRef)
                    .launchPayment(false);

            if (!launched) {
                if (mActivity != null) {
                    mActivity.showToast(R.string.general_operation_cancel);
                }
                destroyData();
            }
            finishPaymentActivity();
            shouldFinish = true;
        }
        return shouldFinish;
    }

    /**
     * Default end of a reply. With an activity, showNextMessage decides whether the exchange is
     * finished; without one it is always finished. guideToMember returns false, so teardown and
     * the destroy message follow whenever shouldFinish is true.
     */
    private void handleOthers() {
        LogUtil.info("Payment", "PaymentProcessor handleOthers()");
        boolean shouldFinish = true;
        if (mActivity != null) {
            LogUtil.info("Payment", "PaymentProcessor handleOthers() 1");
            mActivity.dismissProgressDialog();
            mActivity.dismissTaskProgress();
            shouldFinish = mActivity.showNextMessage();
        }
        sendMessage(COMMAND_SUCCEED, null);
        if (shouldFinish && !guideToMember()) {
            destroyData();
            sendDestroyMessage();
        }
        finishPaymentActivity();
    }

    /**
     * Periodic check-in: uploads logs, takes the next connect time from the reply, shows any event
     * notification, and shows the first server message as a dialog notification.
     */
    private void handlePeriodicalConnect() {
        NqLogger.uploadLog();
        // update next connect time
        CommonUtils.updateNextConnectTime(mContext, mContentsRef);

        handleNotification();
        if (mAppValuesRef.messages != null && mAppValuesRef.messages.size() > 0) {
            ServerMessage message = mAppValuesRef.messages.get(0);
            NotificationHelper.showDialogNotification(mContext, mContext.getString(R.string.app_name),
                    null, message.text, R.drawable.icon_notification_normal, 20,1);
        }
    }

    /**
     * 用户用手机验证之后的处理
     */
    private void handleRegister() {

        if (mClientScene == 31) {
            PrefsRegistry.getInstance2(mContext.getApplicationContext()).userPrefs
                    .setBoolean(UserInfoKey.scene31HasRegister, true);
        } else if (mClientScene == 32) {
            PrefsRegistry.getInstance2(mContext.getApplicationContext()).userPrefs
                    .setBoolean(UserInfoKey.scene32HasRegister, true);
        }

        if (!mBackground && mActivity != null) {
            mActivity.pendingIndex = 0;
            mActivity.showNextMessage();
        } else {
            sendDestroyMessage();
        }
        PrefsRegistry.getInstance2(mContext).imConfigPrefs.setString(InstallKey.installReferrrer, "");
        sendMessage(COMMAND_SUCCEED, null);
        destroyData();
    }

    /**
     * Acts on a parsed reply. If either holder is null it only cleans up. Otherwise the order
     * matters: the selection is reset, user info is saved, and then each handler may end
     * processing by returning. For example, request 19 answered with command 5 and NextStepCmd-YES
     * 20 (with no handler taking over) chains straight into startRequest(20).
     */
    final void handleResponse() {
        if (mContentsRef == null || mAppValuesRef == null) {
            if (mActivity != null) {
                mActivity.dismissTaskProgress();
                mActivity.dismissProgressDialog();
            }
            destroyData();
            return;
        }
        if (mAppValuesRef != null) {
            // The selected charge and mandatory flag are cleared both in memory and in prefs
            // before the new reply is acted on.
            mAppValuesRef.selectedChargeId = "";
            mAppValuesRef.mandatory = false;
            PrefStore prefs = PrefsRegistry.getInstance2(mContext).payPrefs;
            prefs.setString(PaymentKey.selectedChargeId,"");
            prefs.setString(PaymentKey.isMandatory, "N");
        }
        oldBalance = AccountHelper.getBalance(mContext);
        LogUtil.info("Payment", "PaymentProcessor handleresponse() save useravinfo");
        AccountHelper.updateUserInfo(mContext, mContentsRef);

        mAppValuesRef.sessionInfo = getContentAsString(mContentsRef, "SessionInfo");
        mAppValuesRef.command = getContentAsInteger(mContentsRef, "Command");
        mAppValuesRef.prompt = getContentAsString(mContentsRef, "Prompt");
        mAppValuesRef.reconfirmPrompt = getContentAsString(mContentsRef, "ReConfirmPrompt");
        // Falls back to a lower-case prompt key when the usual one is empty.
        if (TextUtils.isEmpty(mAppValuesRef.prompt)) {
            mAppValuesRef.prompt = getContentAsString(mContentsRef, "prompt");
        }
        // The result of request 36 goes to SmsRegisterManager before handleMessageList clears and
        // nulls responseMessages.
        if (mRequestCommandId == 36) {
            SmsRegisterManager cdsPayment = SmsRegisterManager.getInstance(mContext);
            cdsPayment.setPaymentStarted(getContentAsboolean(mContentsRef, "IsRegistSuccess"));
            cdsPayment.setItems(mAppValuesRef.responseMessages);
            cdsPayment.continueRegistration(mContext);
        }

        handleGoogleInAppCharge();

        handleMessageList();

        boolean updateStatus = false;
        // Only request 15 runs the membership check. True means a retry timer was started, so
        // processing stops here and the holders are kept for the retry.
        if (mRequestCommandId == 15) {
            updateStatus = handleUpdateUserInfo();
        }
        if (updateStatus) {
            return;
        }

        handleCharges();

        handleSendUninstallBroadcast();

        // A pending SMS registration takes priority over charging; handleSmsRegister returns true
        // even when it has no activity to prompt with.
        if (handleSmsRegister()) {
            return;
        }

        if (handleOperationType()) {
            return;
        }

        mAppValuesRef.nextCmdYes = getContentAsInteger(mContentsRef, "NextStepCmd-YES");
        // A reply to request 19 whose command is not 19 is followed at once by its YES step, if
        // that step is positive.
        if (mRequestCommandId == 19 && mAppValuesRef.command != 19 && mAppValuesRef.nextCmdYes > 0) {
            startRequest(mAppValuesRef.nextCmdYes);
            return;
        }
        // Command 1 is the failure reply: it resets the periodic time for request 16, shows any
        // notification and then ends like any other reply.
        if (mAppValuesRef.command == 1) {
            handleResponseFailure();
            handleOthers();
        } else if (mAppValuesRef.command == 16) {
            // 定期联网
            handlePeriodicalConnect();
            destroyData();
            sendDestroyMessage();
        } else if (mAppValuesRef.command == 17) {
            handleUpdateFreeUserInfo();
            destroyData();
            sendDestroyMessage();
        } else if (mAppValuesRef.command == 19) {
            handleRegister();
        } else if (mAppValuesRef.command == 37) {
            // Command 37 replaces all messages with one local "updated successfully" message,
            // which handleOthers then presents.
            if (mAppValuesRef.messages != null) {
                mAppValuesRef.messages.clear();
                mAppValuesRef.messages = null;
            }
            mAppValuesRef.messages = new ArrayList<ServerMessage>();
            ServerMessage message = new ServerMessage();
            message.text = mContext.getString(R.string.updated_successfully);
            mAppValuesRef.messages.add(message);

            handleOthers();
        } else {
            LogUtil.info("Payment", "PaymentProcessor handleresponse handleothers.");
            handleOthers();
        }
    }

    /**
     * Returns true when guidePrefs says registration is needed (set by handleCharges for type 11,
     * in this reply or an earlier one) and no charge is pending. The prompt is shown only with an
     * activity, but true is returned either way.
     */
    private boolean handleSmsRegister() {
        boolean needToRegister = false;
        // prompt sms register
        PrefsRegistry prefsRegistry = PrefsRegistry.getInstance2(mContext);
        PrefStore prefs = prefsRegistry.guidePrefs;
        if (prefs.getBooleanOr(GuideKey.sms_register_is_need_to_register, false)
                && !SmsRegisterManager.getInstance(mContext).getPendingCharge()) {
            needToRegister = true;
            if (mActivity != null) {
                mActivity.dismissProgressDialog();
                SmsRegisterManager.getInstance(mActivity).showRegisterPrompt(mActivity, mPaymenthandler);
            }
        }
        return needToRegister;
    }

    /**
     * Also used for command-16 failures: the next connect time is reset without reply data, and
     * then any event notification is shown.
     */
    private void handleResponseFailure() {
        if (mRequestCommandId == 16) {
            CommonUtils.updateNextConnectTime(mContext, null);
        }
        handleNotification();
    }

    private void handleSendUninstallBroadcast() {
    }

    /**
     * Clears the stored next check time and shows the first message, if there is one, as a dialog
     * notification.
     */
    private void handleUpdateFreeUserInfo() {
        PrefsRegistry.getInstance2(mContext).userPrefs.setString(UserInfoKey.next_freeuserinfocheck_time,
                "");
        // handleMessageList() has already moved the response messages into this list
        if (mAppValuesRef.messages != null && mAppValuesRef.messages.size() > 0) {
            ServerMessage message = mAppValuesRef.messages.get(0);
            NotificationHelper.showDialogNotification(mContext, mContext.getString(R.string.app_name),
                    null, message.text, R.drawable.icon_notification_normal, 20,1);
        }
    }

    /**
     * Membership check after request 15. isMember "Y" (any case) sets member. userTypeChanged
     * follows the persisted pref, but only when isMember is present; otherwise the earlier values
     * stay, since initAppValue does not reset them. A changed type plus a member account records
     * the payment as successful; anything else goes to tryAgainRequest. Returns true only when a
     * retry is pending.
     */
    private boolean handleUpdateUserInfo() {
        boolean shouldReturn = false;
        if (mContentsRef.containsKey("isMember")) {
            if (mContentsRef.getAsString("isMember").equalsIgnoreCase("Y")) {
                LogUtil.info("Payment", "handleUpdateUserInfo member changed.");
                mAppValuesRef.member = true;
            } else {
                mAppValuesRef.member = false;
            }
            PrefStore appPrefs = PrefsRegistry.getInstance2(mContext).userPrefs;
            if (appPrefs.getBooleanOr(UserInfoKey.isUserTypeChanged, false)) {
                mAppValuesRef.userTypeChanged = true;
                LogUtil.info("Payment", "handleUpdateUserInfo userType changed");
            } else {
                mAppValuesRef.userTypeChanged = false;
            }
        }
        if (mAppValuesRef.userTypeChanged && AccountHelper.isMember(mContext)) {
            LogUtil.info("Payment", "handleUpdateUserInfo pay success!");
            EventTracker.logEvent(mContext, "2300");
            PrefsRegistry.getInstance2(mContext).userPrefs.setBoolean(UserInfoKey.isPaySuccess, true);
        } else {
            shouldReturn = tryAgainRequest(mAppValuesRef);
        }
        if (shouldReturn) {
            return shouldReturn;
        }

        handleNotification();

        LogUtil.info("Payment", "PaymentProcessor handleupdateuserinfo return false.");

        return false;
    }

    /**
     * Reuses the request object across requests and resets only the per-reply fields.
     * operationType starts at -1 so handleCharges selects nothing unless the reply sets it. The
     * list fields are cleared and nulled.
     */
    private void initAppValue() {
        if (mAppValuesRef == null) {
            mAppValuesRef = new PaymentRequest();
        }

        mAppValuesRef.requestCommand = mRequestCommandId;

        mAppValuesRef.command = 0;
        mAppValuesRef.operationType = -1;
        mAppValuesRef.prompt = "";
        mAppValuesRef.reconfirmPrompt = "";
        mAppValuesRef.nextCmdYes = 0;
        mAppValuesRef.nextCmdNo = 0;
        mAppValuesRef.multiChargeDesc = "";
        // allGoogleInApp starts true for each request.
        mAppValuesRef.allGoogleInApp = true;

        if (mAppValuesRef.reconfirmContents != null) {
            mAppValuesRef.reconfirmContents.clear();
            mAppValuesRef.reconfirmContents = null;
        }
        if (mAppValuesRef.charges != null) {
            mAppValuesRef.charges.clear();
            mAppValuesRef.charges = null;
        }
        if (mAppValuesRef.responseMessages != null) {
            mAppValuesRef.responseMessages.clear();
            mAppValuesRef.responseMessages = null;
        }
        if (mAppValuesRef.features != null) {
            mAppValuesRef.features.clear();
            mAppValuesRef.features = null;
        }
        if (mAppValuesRef.resultList != null) {
            mAppValuesRef.resultList.clear();
            mAppValuesRef.resultList = null;
        }
    }

    /**
     * Builds a fresh outgoing field map: network type, uid, device and subscriber identifiers,
     * background flag, client scene and the Wi-Fi MAC address. The request builder then turns
     * these fields into the request body.
     */
    private void initContentValue(boolean isbackgroud, int clientScene) {
        mContentsRef = new ContentValues();
        mContentsRef.clear();
        mContentsRef.put("APN", NetworkUtils.getActiveNetworkType(mContext));
        mContentsRef.put("UID", AccountHelper.getUid(mContext));
        mContentsRef.put("IMEI", CommonUtils.getImei(mContext));
        mContentsRef.put("IMSI", CommonUtils.getSubscriberId(mContext));
        mContentsRef.put("IsBackground", isbackgroud);
        mContentsRef.put("ClientScene", clientScene);
        // add mac info
        mContentsRef.put("WIFIMAC", CommonUtils.getMacAddress2(mContext));
    }

    /**
     * 初始化handler
     */
    private void initMsgHandler() {
        // mPaymenthandler receives payment results and mLocalHandler runs the retry runnable; both
        // are created on the calling thread.
        mPaymenthandler = new PaymentResultHandler(PaymentProcessor.this);
        mLocalHandler = new UpdateMessageHandler(PaymentProcessor.this);
    }

    /**
     * Needs more than 16 bytes; anything of 16 bytes or fewer, or null, is logged and cleaned up,
     * and false is returned. The decoded text is parsed with SAX into both holders, and a parse
     * error is thrown up to notifyTransResult, which calls handleError(0). An IsDataIgnore reply
     * is cleaned up without further handling.
     */
    private boolean parseResponseData(byte[] responseData) throws SAXException {
        boolean shouldContinue = false;
        if (responseData != null && responseData.length > 16) {
            String responseString = DataCodec.decode(responseData);
            LogUtil.info("Payment", "---------------------------- \n" + responseString);

            PaymentResponseParser parser = new PaymentResponseParser(mContentsRef, mAppValuesRef);
            Xml.parse(responseString, parser);
            // Resets the parser once it is done with this reply.
            parser.reset();
            if (getContentAsboolean(mContentsRef, "IsDataIgnore")) {
                if (mActivity != null) {
                    mActivity.dismissProgressDialog();
                    mActivity.dismissTaskProgress();
                }
                destroyData();
            } else {
                shouldContinue = true;
            }
        } else {
            LogUtil.error("Payment", "responseString = " + (responseData == null ? null : new String(responseData)));
            if (mActivity != null) {
                mActivity.dismissProgressDialog();
                mActivity.dismissTaskProgress();
            }
            destroyData();
        }
        return shouldContinue;
    }

    /**
     * Tells the caller the exchange is over: arg1 is 1 for a background request and 0 for a
     * foreground one. Nothing is sent without a destroy handler.
     */
    final void sendDestroyMessage() {
        if (mDestroyHandler != null) {
            Message m = mDestroyHandler.obtainMessage();
            if (mBackground) {
                m.arg1 = 1;
            } else {
                m.arg1 = 0;
            }
            mDestroyHandler.sendMessage(m);
        }
    }

    /**
     * Only refreshes the attached activity; type and text do not change what happens.
     */
    private void sendMessage(int type, String msgContent) {
        if (mActivity != null) {
            mActivity.refresh();
        }
    }

    /**
     * Starts request cmd. It records cmd as both the current id and the YES command, sets the
     * sticky subscribe or update flags, shows a progress dialog for foreground requests, resets
     * both holders and sends. After the off-main-thread constructor, Looper.loop blocks this
     * thread until destroyData quits the Looper. Exceptions from sending are printed and not
     * passed on.
     */
    final void startRequest(int cmd) {
        mNextCmdYes = cmd;
        mRequestCommandId = cmd;
        String title = null;
        switch (mRequestCommandId) {
            case 9:
                mIsSubscribe = true;
                break;
            case 37:
                mIsUpdateUserInfo = true;
                break;
            default:
                break;
        }

        if (!mBackground && mActivity != null) {
            if (mRequestCommandId == 15
                    || mRequestCommandId == 37) {
                // Because mIsUpdateUserInfo is never cleared, a request 15 sent after any request
                // 37 on this instance also gets the update-information title.
                if (mIsUpdateUserInfo) {
                    title = mContext.getString(R.string.update_user_information);
                } else {
                    title = mContext.getString(R.string.connect_waiting_charge_effect);
                }
                mActivity.showProgressDialog(title, mContext.getString(R.string.app_name));
            } else {
                title = mContext.getString(R.string.text_process_wait);
                mActivity.showProgressDialog(title, mContext.getString(R.string.app_name));
            }
        }

        initAppValue();

        // initialize contents
        initContentValue(mBackground, mClientScene);

        try {
            startTransaction();
			if (mLooper != null) {
				Looper.loop();
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用Handler设置定时器，12秒后，定时器启动
     */
    final void startTimer() {
        // Removes the retry before posting it so only one is pending. 12 * 1000 gives a 12000 ms
        // delay.
        mLocalHandler.removeCallbacks(mScheduleRunnable);

        mLocalHandler.postDelayed(mScheduleRunnable, 12 * 1000);
    }

    /**
     * 实际网络连接
     */
    private void startTransaction() throws Exception {
        // Cancels any transfer still in progress, builds the URL from the command id, encodes the
        // request built from the current holders and posts it. The answer comes back in
        // notifyTransResult.
        LogUtil.info("Payment", "startTransaction()");
        cancelRequest();

        String finalUrl = CommonUtils.formatText(mRequestCommandId + "");
        LogUtil.info("Payment", "connect to: " + finalUrl);

        // nq statistics
        NqLogger.logInt("9001", mRequestCommandId);

        String requestString = new RequestBuilder(mContentsRef, mContext, mAppValuesRef, mRequestCommandId)
                .build();
        byte[] requestData = DataCodec.encode(requestString);

        mNqHttpWrapper.startBytesPost(finalUrl, requestData);
    }

    /**
     * 次数未用完时启动定时器重试，否则准备提示消息
     *
     * @return 是否已安排重试
     */
    private boolean tryAgainRequest(PaymentRequest appValuesRef) {
        // Called from handleUpdateUserInfo, after handleMessageList has nulled responseMessages.
        // So when the tries run out on that path, messages is always replaced by one local
        // message. That message says "updated successfully" after a request 37 and "payment
        // service unavailable" otherwise.
        boolean shouldReturn = false;
        LogUtil.info("Payment", "tryAgainRequest=" + mNextStepCmdTryTimes);
        if (mNextStepCmdTryTimes > 0) {
            mNextStepCmdTryTimes--;
            startTimer();
            shouldReturn = true;
        } else {
            if (appValuesRef.messages != null) {
                appValuesRef.messages.clear();
                appValuesRef.messages = null;
            }
            if (appValuesRef.responseMessages == null) {
                appValuesRef.messages = new ArrayList<ServerMessage>();
                ServerMessage message = new ServerMessage();
                if (mIsUpdateUserInfo) {
                    message.text = mContext.getString(R.string.updated_successfully);
                } else {
                    message.text = mContext.getString(R.string.payment_service_unavailable);
                }
                appValuesRef.messages.add(message);
            }
            shouldReturn = false;
        }
        return shouldReturn;
    }

    /**
     * Stops the current transfer if there is a TransferTask; it does nothing after destroyData has
     * dropped it.
     */
    public void cancelRequest() {
        if (mNqHttpWrapper != null) {
             mNqHttpWrapper.cancel();
        }
    }

    /**
     * Ends the instance's work. The result handler, both holders and the TransferTask are dropped,
     * so a later startRequest on this instance cannot reach the network. getAppValue returns null
     * from then on.
     */
    public void destroyData() {
        LogUtil.info("Payment", "PaymentProcessor destroyData()");
        mPaymenthandler = null;
        mIsCharge = false;
        mContentsRef = null;
        if (mAppValuesRef != null) {
            mAppValuesRef.release();
            mAppValuesRef = null;
        }
        cancelRequest();
        mNqHttpWrapper = null;

		// Quits the Looper prepared by the constructor, which lets Looper.loop in startRequest
		// return.
		if (mLooper != null && mLooper != Looper.getMainLooper()) {
			LogUtil.info("Payment", "mLooper.quit()");
			mLooper.quit();
			mLooper = null;
		}
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public PaymentRequest getAppValue() {
        return mAppValuesRef;
    }

    public boolean guideToMember() {
        boolean guideSucceed = false;
        return guideSucceed;
    }

    @Override
    public void notifyContentLength(int arg0) {

    }

    @Override
	public void notifyRecvProgress(int arg0) {
    }

    @Override
	public void notifySentProgress(int arg0) {
    }

    @Override
    public void notifyTransResult(int errorCode, byte[] data) {
        LogUtil.info("Payment", "connection return, error code is " + errorCode);

        if (errorCode == 0) {
            if (mRequestCommandId == 16) {
                PrefsRegistry.getInstance2(mContext).cmdPrefs.setBoolean(PeriodicKey.is_periodicalConnect_succeed, true);
            }
            try {
                if (parseResponseData(data)) {
                    handleResponse();
                }
            } catch (Exception e) {
                handleError(errorCode);// general error handle
                e.printStackTrace();
            }
        } else {
            // A failed background request is posted again after 3 * 60 * 1000 = 180000 ms, up to
            // mConnectRetryTimes times. This path returns before the statistics line, so only
            // final outcomes are logged.
            if (mBackground && mConnectRetryTimes > 0) {
                mConnectRetryTimes--;
                // schedule next connection
                mLocalHandler.removeCallbacks(mScheduleRunnable);
                mLocalHandler.postDelayed(mScheduleRunnable, (3 * 60 * 1000));
                return;
            }
            switch (mRequestCommandId) {
                case 16:
                    PrefsRegistry.getInstance2(mContext).cmdPrefs.setBoolean(PeriodicKey.is_periodicalConnect_succeed, false);
                    break;
                default:
                    break;
            }
            handleError(errorCode);// general error handle
        }

        // nq statistics
        NqLogger.logTwoInts("9002", mRequestCommandId, errorCode);
    }

    /**
     * Lets a caller attach or swap the activity that dialogs, toasts and progress are shown on.
     */
    public void setActivity(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Public entry point: the mode and scene are stored first because startRequest and
     * initContentValue read them.
     */
    public void startRequest(int msgId, boolean isbackground, int clientScene) {
        mBackground = isbackground;
        mClientScene = clientScene;
        startRequest(msgId);
    }

    /**
     * YES on the free-user prompt resends mNextCmdYes, which is the command of the request that
     * produced the prompt.
     */
    DialogInterface.OnClickListener positiveFreeUserListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            // retry--yes
            startRequest(mNextCmdYes);
            dialog.dismiss();
        }
    };

    /**
     * Resends the last requested command, like the free-user YES button.
     */
    DialogInterface.OnClickListener positiveSubscribeListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            startRequest(mNextCmdYes);
            dialog.dismiss();
        }
    };

    /**
     * NO tears down before notifying the caller, then closes the dialog.
     */
    DialogInterface.OnClickListener negativeFreeUserListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            destroyData();
            sendDestroyMessage();
            dialog.dismiss();
        }
    };

    /**
     * Same teardown and notification as the free-user NO button.
     */
    DialogInterface.OnClickListener negativeCommonListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            destroyData();
            sendDestroyMessage();
            dialog.dismiss();
        }
    };
}
