/*
 * Task for MainActivity that stops the pointAnim animation and hides the onePoint view, removing
 * it from layout with GONE.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;

class MainActivityStopRunnable implements Runnable {
    final MainActivity activity;

    MainActivityStopRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.pointAnim.stop();
        this.activity.onePoint.setVisibility(View.GONE);
    }
}
