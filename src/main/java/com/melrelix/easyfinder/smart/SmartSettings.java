/*
 * Static accessors for the smart-finder preferences. Each one reads or writes a single key through
 * PrefsRegistry. Most switches live in smartPrefs and read false when unset. The exceptions are
 * the trigger count (default 2), the unlock-failure count (default 0), the logo flag
 * (settingPrefs, default true), the locate-dialog flag (a separate store) and the low-power alert
 * (default true). setSmartFinderEnabled is the only setter that does more than store a value.
 * getFinderScore combines several flags with account state.
 */
package com.melrelix.easyfinder.smart;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SwitchKey;
import com.melrelix.easyfinder.core.UninstallKey;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.service.MainService;

public class SmartSettings {

	public static Boolean isSmartFinderEnabled(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.smartFinderSwitch, false);
	}

	/**
	 * There is no range check, so the value is stored as given.
	 */
	public static void setTriggerTimes(Context ctx, int times) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setInt(SwitchKey.triggerTimes, times);
	}
	
	/**
	 * Reads the stored value first and starts MainService with an intent built with 22 only when
	 * the switch actually flips, e.g. false to true. Writing the same value again starts nothing.
	 * The service is started before the new value is written.
	 */
	public static void setSmartFinderEnabled(Context ctx, boolean enabled) {
        PrefStore prefs = PrefsRegistry.getInstance2(ctx).smartPrefs;
        Boolean oldValue = prefs.getBooleanOr(SwitchKey.smartFinderSwitch, false);
		boolean switchChanged = oldValue!=enabled;
		if (switchChanged) {
			ctx.startService(MainService.createIntent(ctx.getApplicationContext(), 22));
		}
        prefs.setBoolean(SwitchKey.smartFinderSwitch, enabled);
	}
	
	public static Boolean isSmartFinderRunning(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.smartFinderRunning, false);
	}
	
	public static void setUnlockFailTimes(Context ctx, int times) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setInt(SwitchKey.unlockFailTimes, times);
	}
	public static void setSmartFinderRunning(Context ctx, boolean running) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.smartFinderRunning, running);
	}
	
	public static Boolean isSmartMapRunning(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.smartMapRunning, false);
	}
	
	public static void setSmartMapRunning(Context ctx, boolean running) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.smartMapRunning, running);
	}
	
	public static Boolean isSimChangeEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.simChangeSwitch, false);
	}

	public static void setSimChangeEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.simChangeSwitch, enabled);
	}

	public static Boolean isLocateEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.locateSwitch, false);
	}

	public static void setLocateEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.locateSwitch, enabled);
	}

	public static Boolean isSnapshotEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.snapshootSwitch, false);
	}

	public static void setSnapshotEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.snapshootSwitch, enabled);
	}

	public static Boolean isBackupEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.backupSwitch, false);
	}

	public static void setBackupEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.backupSwitch, enabled);
	}

	public static Boolean isTrackingEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.trackingSwitch, false);
	}

	public static void setTrackingEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.trackingSwitch, enabled);
	}

	public static Boolean isWipeEnabled(Context ctx) {
        return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.wipeSwitch, false);
	}

	public static void setWipeEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.wipeSwitch, enabled);
	}

	/**
	 * Reads 2 when never set. TriggerConditionDialog writes values from 1 to 9.
	 */
	public static int getTriggerTimes(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getIntOr(SwitchKey.triggerTimes, 2);
	}
	
	/**
	 * Kept in a different store from the smart switches, and reads false when unset.
	 */
	public static void setLocateDialogShown(Context ctx, boolean isShown) {
		PrefsRegistry.getInstance2(ctx).netqinPrefs.setBoolean(UserInfoKey.isShowLocateDialog, isShown);
	}
	
	/**
	 * Reads 0 when never set.
	 */
	public static int getUnlockFailTimes(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getIntOr(SwitchKey.unlockFailTimes, 0);
	}
	
	public static void setLogoShown(Context ctx, boolean isShown)
	{
		PrefsRegistry.getInstance2(ctx).settingPrefs.setBoolean(UninstallKey.isshowlogo, isShown);
	}
	
	public static boolean isLocateDialogShown(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).netqinPrefs.getBooleanOr(UserInfoKey.isShowLocateDialog, false);
	}
	
	/**
	 * Reads true when unset, so the logo shows until it is turned off explicitly.
	 */
	public static boolean isLogoShown(Context ctx)
	{
		return PrefsRegistry.getInstance2(ctx).settingPrefs.getBooleanOr(UninstallKey.isshowlogo, true);
	}
	/**
	 * Asks the system DevicePolicyManager on every call whether AdminReceiver in this package is
	 * an active device admin. Nothing is cached.
	 */
	public static boolean isAdminActive(Context ctx)
	{
		return ((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.isAdminActive(new ComponentName(ctx, AdminReceiver.class));
	}

	/**
	 * The low-battery alert (the position to the security number at level 10); on unless turned
	 * off.
	 */
	public static boolean isLowPowerAlertEnabled(Context ctx) {
		return PrefsRegistry.getInstance2(ctx).smartPrefs.getBooleanOr(SwitchKey.lowPowerAlertSwitch, true);
	}

	public static void setLowPowerAlertEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.lowPowerAlertSwitch, enabled);
	}

	public static void setSmartLockEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.lockSwitch, enabled);
	}

	public static void setSmartAlarmEnabled(Context ctx, boolean enabled) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.alarmSwitch, enabled);
	}

	/**
	 * Set once device admin is active and a screen lock is set.
	 */
	public static void setProtectionReady(Context ctx, boolean ready) {
		PrefsRegistry.getInstance2(ctx).smartPrefs.setBoolean(SwitchKey.protectionReady, ready);
	}

	/**
	 * The finder score, 0 to 100: 20 for each of the five rows the score screen shows on (signed
	 * in, smart finder, SIM change alert, auto backup, and tracking for a signed-in member).
	 */
	public static int getFinderScore(Context ctx) {
		// Worked example: signed in, smart finder on, SIM change off, Wi-Fi auto backup on and not
		// a member gives 20+20+0+20+0 = 60. The backup step reads the contacts store's Wi-Fi
		// auto-backup flag, not isBackupEnabled. The member step also needs sign-in, so membership
		// alone adds nothing.
		boolean signedIn = !AccountHelper.isAccountEmpty(ctx);
		int score = 0;
		if (signedIn) {
			score += 20;
		}
		if (isSmartFinderEnabled(ctx)) {
			score += 20;
		}
		if (isSimChangeEnabled(ctx)) {
			score += 20;
		}
		if (PrefsRegistry.getInstance2(ctx).contactPrefs.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false)) {
			score += 20;
		}
		if (signedIn && AccountHelper.isMember(ctx)) {
			score += 20;
		}
		return score;
	}
}
