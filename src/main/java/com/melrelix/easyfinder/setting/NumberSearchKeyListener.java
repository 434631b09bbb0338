package com.melrelix.easyfinder.setting;

import android.content.DialogInterface;
import android.view.KeyEvent;

class NumberSearchKeyListener implements DialogInterface.OnKeyListener{

	final ReportNumberDialog dialog;
	
	NumberSearchKeyListener(ReportNumberDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		return false;
	}
	
}
