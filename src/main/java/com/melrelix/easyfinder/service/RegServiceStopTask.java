package com.melrelix.easyfinder.service;

class RegServiceStopTask implements Runnable {

	final RegService service;
	
	RegServiceStopTask(RegService service){
		this.service = service;
	}
	
	/**
	 * The wake lock is released before stopping, so it is not held past the service.
	 */
	@Override
	public void run() {
		service.releaseWakeLock();
        service.stopSelf();
	}

}
