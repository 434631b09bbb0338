package com.melrelix.easyfinder.setting;

import android.content.DialogInterface;

class NumberItemClickListener implements DialogInterface.OnClickListener {

	final ReportNumberDialog dialog;
	final CharSequence[] items;
	
	NumberItemClickListener(ReportNumberDialog dialog,CharSequence[] items){
		this.dialog = dialog;
		this.items = items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){
		this.dialog.numberEdit.setText(items[which]);
	}
	
}
