/*
 * Passes the manager's basePath and uploadFileName to CommonUtils.compressAndEncrypt and reports
 * the result to the manager's handler as a what-12 message. A non-empty name gives arg1 27 with
 * that name in obj. A null or empty name gives arg1 42 with no obj.
 */
package com.melrelix.easyfinder.backup.contact;

import android.os.Message;
import android.text.TextUtils;

import com.melrelix.easyfinder.common.CommonUtils;

class PathLookupTask implements Runnable {

    final ContactBackupManager owner;

    PathLookupTask(ContactBackupManager cbm) {
        this.owner = cbm;
    }

    @Override
    public void run() {
        String zipFileName = CommonUtils.compressAndEncrypt(owner.basePath, owner.uploadFileName);
        Message msg = new Message();
        msg.what = 12;
        if (!TextUtils.isEmpty(zipFileName)) {
            msg.arg1 = 27;
            msg.obj = zipFileName;
        } else {
            msg.arg1 = 42;
        }
        owner.handler.sendMessage(msg);
    }
}
