package com.melrelix.easyfinder.setting;

import android.view.View;

class SmsCancelListener implements View.OnClickListener {
	final ReportSMSDialog dialog;
	
	SmsCancelListener(ReportSMSDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v){
		// Closes without saving; the stored message stays as it was.
		dialog.finish();
	}
}
