/*
 * Click listener that finishes the lock screen it was created with.
 */
package com.melrelix.easyfinder.phone;

import android.view.View;

class LockFinishListener implements View.OnClickListener {

	final PhoneLockActivity activity;

	LockFinishListener(PhoneLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
