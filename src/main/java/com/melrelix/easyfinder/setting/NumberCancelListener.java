package com.melrelix.easyfinder.setting;

import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

class NumberCancelListener implements View.OnClickListener {
	final ReportNumberDialog dialog;
	
	NumberCancelListener(ReportNumberDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v){
	    NqLogger.logEvent("1506");
	    EventTracker.logEvent(dialog.getApplicationContext(), "1506");
	    dialog.finish();
	}
}
