// Stand-in for the market app's in-app billing service interface (not served by any registry):
// only the member the app calls.
package com.market.billing.remote;

import android.os.Bundle;
import android.os.RemoteException;

public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
