/*
 * Click listener that finishes the locate screen it was created with; PhoneLocateActivity attaches
 * it to the up control.
 */
package com.melrelix.easyfinder.phone;

import android.view.View;

class LocateFinishListener implements View.OnClickListener {

	final PhoneLocateActivity activity;

	LocateFinishListener(PhoneLocateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
