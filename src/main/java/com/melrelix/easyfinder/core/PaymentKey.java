/*
 * Key names for in-app payment state: transactions, signature, retries, reconfirmation and charge
 * selection.
 */
package com.melrelix.easyfinder.core;

public enum PaymentKey
{
    androidMarketJson,
    longTimeReTryNum,
    isSupportInAppPaymentVersion,
    isSupportInAppPayment,
    transactionRef,
    transactionList,
    signature,
    sendReconfirmSmsContent,
    lastreconfirmtime,
    isrequestpurchase,
    selectedChargeId,
    isMandatory,;
}
