package com.melrelix.easyfinder.common;

import android.os.Build;

/**
 * The app's server addresses and the identity the client sends with each request. The addresses
 * all come from one setting, the server's base address (system property "easyfinder.server"),
 * through pointAt; they stay blank while it is unset.
 */
public class ServerConfig {

	public static String appPageUrl = "";
	public static String pbServiceUrl = "";
	public static String upsServletUrl = "";
	public static String addAccountUrl = "";
	public static String changePasswordUrl = "";
	public static String verifyAccountUrl = "";
	public static String geolocationUrl = "";
	public static String profileUrl = "";
	public static String reportUrl = "";

	public static String deviceModel = Build.MODEL;
	public static String deviceId = CommonUtils.getOsId();
	public static String subscriberId = "";
	public static String deviceToken = "";
	public static String clientId = "";
	public static String sourceTag = "";

	public static void pointAt(String base) {
		boolean blank = base == null || base.length() == 0;
		appPageUrl = blank ? "" : base + "/app/{0}";
		pbServiceUrl = blank ? "" : base + "/pb";
		upsServletUrl = blank ? "" : base + "/ups";
		addAccountUrl = blank ? "" : base + "/account/add";
		changePasswordUrl = blank ? "" : base + "/account/change";
		verifyAccountUrl = blank ? "" : base + "/account/verify";
		geolocationUrl = blank ? "" : base + "/geo?cell=";
		profileUrl = blank ? "" : base + "/oauth/userinfo";
		reportUrl = blank ? "" : base + "/report";
	}
}
