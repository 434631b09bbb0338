package com.melrelix.easyfinder.setting;

import android.view.View;

import com.melrelix.android.ContactsHelper;

class NumberContactPickListener implements View.OnClickListener{
	
	final ReportNumberDialog dialog;
	
	NumberContactPickListener(ReportNumberDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Request code 6 must match the case handled in ReportNumberDialog.onActivityResult.
		ContactsHelper.pickContact(dialog, 6);
	}
	
}
