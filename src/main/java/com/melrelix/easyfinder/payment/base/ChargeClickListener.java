package com.melrelix.easyfinder.payment.base;

import android.view.View;

import com.melrelix.easyfinder.core.PaymentKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.payment.net.PaymentManager;
import com.melrelix.easyfinder.payment.net.ProductInfo;

class ChargeClickListener implements View.OnClickListener {
	
	final ProductInfo chargeInfo;
	final MultiChargesActivity activity;
	
	ChargeClickListener(MultiChargesActivity activity, ProductInfo chargeInfo) {
		this.activity = activity;
		this.chargeInfo = chargeInfo;
	}//end

	@Override
	public void onClick(View view) {
		LogUtil.info("Payment","click MonthlyPaymentActivity btn");
		if (activity.nextCmdYes > 1) {
			PrefsRegistry registry = PrefsRegistry.getInstance2(activity.getApplicationContext());
			PrefStore prefStore = registry.payPrefs;
			prefStore.setString(PaymentKey.selectedChargeId, chargeInfo.key);
			prefStore.setString(PaymentKey.isMandatory, "Y");
			try {
				PaymentManager.getInstance().getProcessor(false).startRequest(activity.nextCmdYes, false, activity.clientScene);
			} catch (Exception e) {
				e.printStackTrace();
			}//end try
			activity.finish();
		}//end if
	}//end onClick
	
}//end
