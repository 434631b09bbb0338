/*
 * Click handler that closes the owning SmartFinderActivity by calling finish on it.
 */
package com.melrelix.easyfinder.smart;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	final SmartFinderActivity activity;

	FinishClickListener(SmartFinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
