package com.melrelix.easyfinder.service;

import java.util.TimerTask;

/**
 * Stops GAService once its window after the last start has passed.
 */
class GAServiceStopTask extends TimerTask {

    final GAService service;

    GAServiceStopTask(GAService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
