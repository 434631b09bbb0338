// Stand-in for the market app's in-app billing service interface (not served by any registry):
// only the members the app calls.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IMarketBillingService {
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /** The service side, which the market implements. */
    abstract class Stub extends Binder implements IMarketBillingService {
        /** The binder as the billing interface; null when it is none. */
        public static IMarketBillingService asInterface(IBinder binder) {
            if (binder instanceof IMarketBillingService) {
                return (IMarketBillingService) binder;
            }
            return null;
        }
    }
}
