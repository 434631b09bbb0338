// Stand-in for the market app's billing service binder. Billing is not rebuilt: this market
// answers every request as for a user who has paid nothing. A purchase is always cancelled (no
// purchase screen is offered), billing is reported unavailable, and no purchase state exists.
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingService extends IMarketBillingService.Stub {
    /** the market's response codes: 1 user cancelled, 3 billing unavailable */
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;

    private long nextRequestId = 1;

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        Bundle response = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        if ("REQUEST_PURCHASE".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        } else if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        } else {
            response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            response.putLong("REQUEST_ID", nextRequestId++);
        }
        return response;
    }
}
