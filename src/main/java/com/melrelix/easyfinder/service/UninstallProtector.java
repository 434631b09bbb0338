package com.melrelix.easyfinder.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.ui.UninstallActivity;
import com.shell.logcat.LogListener;
import com.shell.logcat.LogcatMonitor;

/**
 * Logcat listener that watches for uninstall or app-detail launches aimed at this package and puts
 * UninstallActivity in front of them.
 */
public class UninstallProtector implements LogListener {
    private boolean isSelfUninstall = false;
    /**
     * Package-private so others can set it; when true, the next installer uninstall line for this
     * package is let through once.
     */
    boolean isFromUninstallActivity = false;
    private Context context;
    private ActivityManager activityManager;
    
    public UninstallProtector(Context context) {
		this.context = context;
		activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    }
    
    private BroadcastReceiver uninstallReceiver = new UninstallReceiver(this);

	
    /**
     * Returns true only when it started UninstallActivity. A DELETE line records whether it
     * targets this package; a Settings line acts only if the last DELETE line did.
     */
    private boolean handleUninstallIntent(String filtedLogcatLine) {
        if (filtedLogcatLine.contains("act=android.intent.action.DELETE")) {
            if (!filtedLogcatLine.contains("dat=package:"+context.getPackageName())) {
                /* not self uninstall */
                isSelfUninstall = false;
                return false;
            }
            // Kept for the Settings-line branch below, which only intercepts after a self
            // uninstall.
            isSelfUninstall = true;
            // com.android.packageinstaller/com.android.packageinstaller.UninstallerActivity
            // com.android.packageinstaller/.UninstallerActivity
            if (filtedLogcatLine.contains("com.android.packageinstaller/.UninstallerActivity")) {
            	LogUtil.info("UninstallProtect", "mIsFromUninstallActivity:" + isFromUninstallActivity);
            	if (!isFromUninstallActivity) {
                    Intent intent = new Intent(context, UninstallActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
            				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isFromProtect", true);
                    context.startActivity(intent);
                    return true;
            	} else {
            		// Cleared so the following uninstall attempt is intercepted again.
            		isFromUninstallActivity = false;
            		return false;
            	}
            }
        } else if (filtedLogcatLine.contains("cmp=com.android.settings/.Settings")) {
            // Takes the hex digits after "flg=0x" up to the next space, e.g. "flg=0x10100000
            // cmp=..." gives "10100000".
            int begin = filtedLogcatLine.indexOf("flg=0x") + "flg=0x".length();
            String flags = filtedLogcatLine.substring(begin);
            int end = flags.indexOf(" ");
            if (isFlagBitSet(flags.substring(0, end))) {
                // Only the top activity of the front task is checked.
                ActivityManager.RunningTaskInfo topTask = activityManager.getRunningTasks(1).get(0);
                if (isSelfUninstall && (topTask.topActivity.getClassName().equals("com.android.packageinstaller.UninstallerActivity") || 
                		topTask.topActivity.getClassName().equals("com.android.settings.applications.InstalledAppDetails"))) {
                    Intent intent = new Intent(context, UninstallActivity.class);
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
            				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isFromProtect", true);
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests bit 0x100000, e.g. "10100000" gives true. Unparsable text, including values above
     * 7fffffff that overflow int, yields false instead of throwing.
     */
    private boolean isFlagBitSet(String flag) {
        boolean ret = false;
        try {
        	ret =  (Integer.parseInt(flag, 16) & 0x100000) != 0 ;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return ret;
    }
    
    @Override
    public int getPriority() {
        return 120;
    }

    @Override
    public boolean accepts(String log) {
        return handleUninstallIntent(log);
    }

    /**
     * register and unregister must be paired; unregisterReceiver throws for a receiver that was
     * never registered.
     */
    public void register() {
        context.registerReceiver(uninstallReceiver, new IntentFilter("com.nq.action.UNINSTALL"));
        LogcatMonitor.getInstance(context).addListener(this);
    }

    public void unregister() {
        context.unregisterReceiver(uninstallReceiver);
        LogcatMonitor.getInstance(context).removeListener(this);
    }
}
