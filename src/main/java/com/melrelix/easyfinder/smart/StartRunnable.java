/*
 * Runnable that starts the owning activity's pointAnimation. Whoever posts it decides when the
 * start happens.
 */
package com.melrelix.easyfinder.smart;

class StartRunnable implements Runnable {
	final SmartFinderActivity activity;
	StartRunnable(SmartFinderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pointAnimation.start();
	}
	
}
