/*
 * Runnable that stops the activity's pointAnimation and then hides pointImage, so the last frame
 * is not left on screen.
 */
package com.melrelix.easyfinder.smart;

import android.view.View;

class StopRunnable implements Runnable {
	final SmartFinderActivity activity;
	StopRunnable(SmartFinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pointAnimation.stop();
		activity.pointImage.setVisibility(View.GONE);
	}
	
}
