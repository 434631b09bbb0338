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

    /**
     * Every failure dismisses progress and only IO adds a network toast; on success progress is
     * left showing.
     */
    public void run(AccountManagerFuture e) {
         try {
         e.getResult();
         } catch (OperationCanceledException e1) {
         processor.dismissProgress();
             e1.printStackTrace();
         } catch (AuthenticatorException e1) {
             processor.dismissProgress();
             e1.printStackTrace();
         } catch (IOException e1) {
             Toast.makeText(processor.context, R.string.network_error, Toast.LENGTH_LONG)
             .show();
             processor.dismissProgress();
             e1.printStackTrace();
         } catch (Exception e1) {
             processor.dismissProgress();
             e1.printStackTrace();
         }
    }
}
