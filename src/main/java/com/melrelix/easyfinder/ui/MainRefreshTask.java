package com.melrelix.easyfinder.ui;

import java.util.TimerTask;

class MainRefreshTask extends TimerTask {

    final MainActivity activity;

    MainRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows the member guide only while MainActivity.mainActi is set.
        if (MainActivity.mainActi != null) {
            activity.showMemberGuideDialog();
        }
    }
}
