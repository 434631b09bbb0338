/*
 * Waits on an account manager result only to react to failure. getResult is called for its
 * exceptions, and every failure path hides the processor's progress indicator; an I/O failure also
 * shows a network error toast.
 */
package com.melrelix.easyfinder.account;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.widget.Toast;

import com.melrelix.easyfinder.R;

import java.io.IOException;

class AccountFutureCallback implements AccountManagerCallback {

    final OAuthProcessor processor;

    AccountFutureCallback(OAuthProcessor oAuthProcessor) {
        processor = oAuthProcessor;
    }

    public void run(AccountManagerFuture future) {
         try {
         // The result value is discarded. Success leaves the progress showing, so only the catch
         // blocks below dismiss it.
         future.getResult();
         } catch (OperationCanceledException e) {
         processor.dismissProgress();
             e.printStackTrace();
         } catch (AuthenticatorException e) {
             processor.dismissProgress();
             e.printStackTrace();
         } catch (IOException e) {
             Toast.makeText(processor.context, R.string.network_error, Toast.LENGTH_LONG)
             .show();
             processor.dismissProgress();
             e.printStackTrace();
         } catch (Exception e) {
             processor.dismissProgress();
             e.printStackTrace();
         }
    }
}
