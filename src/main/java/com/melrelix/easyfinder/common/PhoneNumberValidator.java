package com.melrelix.easyfinder.common;

import android.content.Context;
import android.os.Environment;

import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

import java.io.File;

/**
 * Checks the phone number the app keeps: the security number, stored encrypted. Numbers given as
 * text are checked with CommonUtils.isPhoneNumber.
 */
public class PhoneNumberValidator {

	public static boolean isValid(Context context) {
		String number = PrefsRegistry.getInstance(context).antilostPrefs.getEncryptedString(SettingKey.securitynum);
		return CommonUtils.isPhoneNumber(number);
	}

	/**
	 * The folder that holds the pictures the log records point at; "" when there is no external
	 * storage.
	 */
	public static String getLogPictureDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		return dir == null ? "" : dir.getAbsolutePath();
	}
}
