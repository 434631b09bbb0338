/*
 * Runnable that posts two messages to the restore activity's handler through CommonUtils: message
 * 7, then message 9 with argument 0. The handler decides what each one does.
 */
package com.melrelix.easyfinder.backup.contact;

import com.melrelix.easyfinder.common.CommonUtils;

class RestoreStatisticsRunnable implements Runnable {

    final ServerRestoreDoing activity;

    RestoreStatisticsRunnable(ServerRestoreDoing activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        CommonUtils.sendMessage(activity.messageHandler, 7);
        CommonUtils.sendMessageWithArg(activity.messageHandler, 9, 0);
    }
}
