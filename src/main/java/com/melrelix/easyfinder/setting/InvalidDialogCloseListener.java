package com.melrelix.easyfinder.setting;

import android.view.View;

/**
 * Closes the InvalidDialog and does nothing else.
 */
class InvalidDialogCloseListener implements View.OnClickListener {
	final InvalidDialog dialog;
	
	InvalidDialogCloseListener(InvalidDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v)
	{
		dialog.finish();
	}
}
