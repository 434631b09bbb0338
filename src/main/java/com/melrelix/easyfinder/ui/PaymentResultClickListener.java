/*
 * Handles the button on a BaseActivity payment result dialog, and does nothing when there is no
 * payment processor. In payment mode it first calls showNextMessage, and only a true result goes
 * on to the member guide and the paid follow-up. Otherwise it runs only the member guide step.
 */
package com.melrelix.easyfinder.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.smart.TipLoginDialog;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;

class PaymentResultClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    final boolean paymentMode;

    PaymentResultClickListener(BaseActivity activity, boolean paymentMode) {
        this.activity = activity;
        this.paymentMode = paymentMode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.paymentProcessor != null) {
            if (this.paymentMode) {
                boolean ret = this.activity.showNextMessage();
                if(ret){
                	// When guideToMember returns false the processor's data is destroyed; a true
                	// result keeps it.
                	boolean isNeedDestroy = !this.activity.paymentProcessor.guideToMember();
					if (isNeedDestroy) {
						this.activity.paymentProcessor.destroyData();
					}
					// The paid follow-up reads the isPaySuccess flag from user-info prefs, false
					// when missing: an empty account first gets TipLoginDialog with type 4, then a
					// FINISH_ACTIVITY broadcast goes out whether or not an account exists.
					boolean isPaySuccess = PrefsRegistry.getInstance2(this.activity).userInfoPrefs.getBooleanOr(UserInfoKey.isPaySuccess, false);
					if (isPaySuccess) {
						if (AccountHelper.isAccountEmpty(this.activity.getApplicationContext())) {
							Intent tipDialogIntent = new Intent(activity.getApplicationContext(), TipLoginDialog.class);
							tipDialogIntent.putExtra("type", 4);
							activity.startActivity(tipDialogIntent);
						}
						Intent intent = new Intent("com.nq.action.FINISH_ACTIVITY");
						activity.sendBroadcast(intent);
					}
                }
            } else {
                boolean isNeedDestroy = !this.activity.paymentProcessor.guideToMember();
                if(isNeedDestroy) {
                    this.activity.paymentProcessor.destroyData();
                }
            }
        }
    }
}
