package com.melrelix.easyfinder.common;

import android.content.Context;

import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

/**
 * Checks the phone number the app keeps: the security number, stored encrypted. Numbers given as
 * text are checked with CommonUtils.isPhoneNumber.
 */
public class PhoneNumberValidator {

	public static boolean isValid(Context context) {
		String number = PrefsRegistry.getInstance(context).antilostPrefs.getEncryptedString(SettingKey.securitynum);
		return CommonUtils.isPhoneNumber(number);
	}
}
