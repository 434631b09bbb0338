/*
 * Click handler that closes the dialog it was given and does nothing else, so any toggle state on
 * the activity is left as it was.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DismissClickListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	DismissClickListener(SmartFinderActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
	
}
