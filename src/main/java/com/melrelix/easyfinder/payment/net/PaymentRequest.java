package com.melrelix.easyfinder.payment.net;

import com.melrelix.easyfinder.payment.base.PricePoint;

import java.util.ArrayList;

/**
 * The values of one payment exchange: what the reply carried (filled by PaymentResponseParser and
 * PaymentProcessor) and what the next request sends (read by RequestBuilder).
 */
public class PaymentRequest {
    public int requestCommand;
    public int command;
    public int operationType;
    public String sessionInfo;
    public String prompt;
    public String reconfirmPrompt;
    public int nextCmdYes;
    public int nextCmdNo;
    public int times;
    public String chargeId;
    public String selectedChargeId;
    public boolean mandatory;
    public int resultCode;
    public boolean member;
    public boolean userTypeChanged;

    public String multiChargeDesc;
    public boolean allGoogleInApp;
    public boolean autoRetry;
    public String freeFunc;
    public String memberFunc;
    public String serviceDesc;
    public String promptText;

    /** Charge options of the reply (Option elements). */
    public ArrayList<ProductInfo> charges;
    /** Free-vs-member rows of the reply (Feature elements). */
    public ArrayList<FeatureEntry> features;
    /** ReconfirmContent texts of the reply. */
    public ArrayList<String> reconfirmContents;
    /** Message elements of the reply, before they are taken over into messages. */
    public ArrayList<ServerMessage> responseMessages;
    /** Messages shown to the user, one per OK. */
    public ArrayList<ServerMessage> messages;
    public ArrayList<DialogBox> dialogBoxes;
    public ArrayList<NewsBox> newsBoxes;
    public ArrayList<PricePoint> pricePoints;
    public ArrayList<Object> resultList;

    // SMS charges (operation types 11, 21, 31, 41)
    public boolean sendVisible;
    public String smsNumber;
    public String smsContent;
    public int smsCount;
    public boolean needReconfirm;
    public boolean receiveReconfirmVisible;
    public boolean sendReconfirmVisible;
    public int reconfirmWaitTime;
    public String reconfirmNumber;
    public String reconfirmMatch;

    // WAP charges (operation types 12, 22, 32, 42, 61, 62, 63)
    public boolean clickVisible;
    public String url;
    public int internal;
    public int httpCount;
    public String rule;
    public String postData;
    public boolean msgVisible;
    public int pageIndex;
    public String confirmMatch;
    public String successSign;
    public int checkTime;

    // web charges (operation types 51, 82)
    public String paymentCentreUrl;
    public int openType;

    // Zong charges (operation type 81)
    public String paymentUrl;
    public String appName;
    public String customerKey;
    public String country;
    public String currency;
    public String transactionRef;

    /**
     * Drops the lists, so nothing of this exchange is kept once it ends.
     */
    public void release() {
        charges = null;
        features = null;
        reconfirmContents = null;
        responseMessages = null;
        messages = null;
        dialogBoxes = null;
        newsBoxes = null;
        pricePoints = null;
        resultList = null;
    }
}
