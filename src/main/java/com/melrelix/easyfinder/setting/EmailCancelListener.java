package com.melrelix.easyfinder.setting;

import android.view.View;

class EmailCancelListener implements View.OnClickListener {
	final ReportEmailDialog dialog;
	
	EmailCancelListener(ReportEmailDialog dialog){
		this.dialog = dialog;
	}
	
	
	@Override
    public void onClick(View v)
    {
    	// Closes without saving, so the stored address is unchanged.
    	dialog.finish();
    }
}
