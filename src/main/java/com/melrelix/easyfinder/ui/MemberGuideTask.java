package com.melrelix.easyfinder.ui;

import java.util.TimerTask;

class MemberGuideTask extends TimerTask {

    final MainActivity activity;

    MemberGuideTask(MainActivity activity) {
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
