package com.melrelix.easyfinder.backup.contact;

import android.os.Message;
import android.text.TextUtils;

import com.melrelix.easyfinder.common.CommonUtils;

/**
 * Passes the owner's vcardPath and uploadFileName to CommonUtils.compressAndEncrypt and sends the
 * result to messageHandler as a what-12 message. A non-empty name gives arg1 27 with the name in
 * obj. A null or empty name gives arg1 42.
 */
class ServerBackupPathTask implements Runnable {

    final ServerBackupDoing owner;

    ServerBackupPathTask(ServerBackupDoing sbd) {
        this.owner = sbd;
    }

    @Override
    public void run() {
        String zipFileName = CommonUtils.compressAndEncrypt(owner.vcardPath, owner.uploadFileName);
        Message msg = new Message();
        msg.what = 12;
        if (!TextUtils.isEmpty(zipFileName)) {
            msg.arg1 = 27;
            msg.obj = zipFileName;
        } else {
            msg.arg1 = 42;
        }
        owner.messageHandler.sendMessage(msg);
    }

}
