/*
 * Static helpers used across the app: server address lookups from ServerConfig, byte-size
 * formatting, reading a channel number from the installed package, packing and unpacking files
 * with ZipUtils and FileCipher, device identifiers, screen-lock checks, and building the payment
 * page address. The device helpers keep their state in preferences reached through
 * PrefsRegistry.getInstance2(context). userInfoPrefs holds the cached IMEI, the exit flag, the
 * next-connect time and the version codes, and imConfigPrefs holds the channel id. The payment
 * flow runs openPaymentPage into buildQueryParams and buildSignedQuery. buildQueryParams reads the
 * channel id stored by syncChannelId, and buildSignedQuery calls getImei, getSubscriberId,
 * buildSignedParams and md5. The class keeps no fields and every method is static.
 */
package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.MeterKey;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.ui.MainActivity;
import com.melrelix.easyfinder.util.Base64Encoder;
import com.melrelix.easyfinder.util.FileCipher;
import com.melrelix.easyfinder.util.Md5Context;
import com.melrelix.easyfinder.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils {

	public static String getBaseUrl() {
		return ServerConfig.pbServiceUrl;
	}

	/**
	 * Picks the largest 1024-based unit that the magnitude does not fall below. Exact multiples
	 * print with no decimals; otherwise K gets one decimal and M, G and T get two. A negative size
	 * writes "-" and then formats the magnitude. Examples: 1536 is under 1 MB and not a multiple
	 * of 1024, so 1.5 gives "1.5K"; 2048 gives "2K"; 1572864 gives "1.50M"; -500 gives "-500B".
	 * String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public static final String formatSize(long size) {
		StringBuilder ret = new StringBuilder();
		long KB = 1024, MB = KB * KB, GB = MB * KB, TB = GB * KB;
		if(size < 0) {
			ret.append("-");
			size = -size;
		}
		if(size < KB) {
			ret.append(String.valueOf(size));
			ret.append('B');
		} else if(size < MB) {
			if(size % KB == 0) {
				ret.append(String.format("%.0f", (double)size / KB));
			} else {
				ret.append(String.format("%.1f", (double)size / KB));
			}
			ret.append('K');
		} else if(size < GB) {
			if(size % MB == 0) {
				ret.append(String.format("%.0f", (double)size / MB));
			} else {
				ret.append(String.format("%.2f", (double)size / MB));
			}
			ret.append('M');
		} else if(size < TB) {
			if(size % GB == 0) {
				ret.append(String.format("%.0f", (double)size / GB));
			} else {
				ret.append(String.format("%.2f", (double)size / GB));
			}
			ret.append('G');
		} else {
			if(size % TB == 0) {
				ret.append(String.format("%.0f", (double)size / TB));
			} else {
				ret.append(String.format("%.2f", (double)size / TB));
			}
			ret.append('T');
		}
		return ret.toString();
	}

	// 渠道号保存在安装包末尾10字节中，否则读取 res/raw/channel.dat
	public static String getChannelId(Context context){
		// The record is 10 bytes: four fixed marker bytes, a 4-byte little-endian channel number,
		// then a 2-byte little-endian CRC16 of those four bytes. The default is returned if the
		// package file is missing, if neither source validates, or if any exception is thrown.
		String def = "208844";
		String ChannelId = def;	
		String name = context.getPackageResourcePath();
		File f = new File(name);
		if (f.exists()) {
			boolean need_unzip_file = true;
			try {
				int filesize;
				FileInputStream fis = new FileInputStream(f);
				filesize = fis.available();
				byte[] bf = new byte[10];
				// Moves to the last 10 bytes, taking available() as the file size.
				fis.skip(filesize - 10);
				fis.read(bf);
				fis.close();
				if (bf[0] == (byte) 0xB5 && bf[1] == (byte) 0x9E && bf[2] == 0x07
						&& bf[3] == (byte) 0xB0) {
					byte[] cid = new byte[4];
					// Assembles the number little-endian. The left shift followed by an unsigned
					// right shift places bf[6] in bits 16-23 without sign extension. Example:
					// bytes 10 27 00 00 give 0x2710, which is 10000.
					int cid_value = (0x000000ff & bf[4]) | (0x0000ff00 & (bf[5] << 8))
							| ((bf[6] << 24) >>> 8) | (bf[7] << 24);
					for (int i = 0; i < 4; i++) {
						cid[i] = bf[i + 4];
					}
					short file_crc16_value = 0;
					short crc16_value = 0;
					file_crc16_value = (short)(0xff00 & (int)(bf[9] << 8) | (int)(0x00ff & (int)(bf[8])));
					crc16_value = com.melrelix.easyfinder.util.ByteUtils.crc16(cid);
					// The value is accepted only on a CRC match, and a match also skips the ZIP
					// lookup below.
					if (file_crc16_value == crc16_value) {
						ChannelId = "" + cid_value;
						need_unzip_file = false;
					}
				}
				// The fallback reuses bf and expects the same 10-byte record at the start of the
				// entry. Reading at least one byte is enough to attempt the check.
				if(need_unzip_file) {
					ZipFile zipFile = new ZipFile(context.getPackageResourcePath());
					String fname = "res/raw/channel.dat";
					ZipEntry entry = zipFile.getEntry(fname);
					if (entry != null) {
						InputStream zipIn = zipFile.getInputStream(entry);
						int numRead = zipIn.read(bf); 
						if (numRead > 0) { 
							if (bf[0] == (byte) 0xB5 && bf[1] == (byte) 0x9E && bf[2] == 0x07
									&& bf[3] == (byte) 0xB0) {
								byte[] cid = new byte[4];
								int cid_value = (0x000000ff & bf[4]) | (0x0000ff00 & (bf[5] << 8))
										| ((bf[6] << 24) >>> 8) | (bf[7] << 24);
								for (int i = 0; i < 4; i++) {
									cid[i] = bf[i + 4];
								}
								short file_crc16_value = 0;
								short crc16_value = 0;
								// This is the same little-endian CRC as the trailer; the cast to
								// short drops any sign bits from bf[9] << 8.
								file_crc16_value = (short)( (int)(0xff & (int)(bf[8]))| (int)((bf[9] << 8)));
								crc16_value = com.melrelix.easyfinder.util.ByteUtils.crc16(cid);
								if (file_crc16_value == crc16_value){
									ChannelId = "" + cid_value;
								}
							}
						}
						zipIn.close();
					}
					zipFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return ChannelId;
	}

	/**
	 * MessageFormat puts url into placeholder {0} of ServerConfig.appPageUrl, and it treats single
	 * quotes in that pattern as quoting.
	 */
	public static String formatText(String url) {
		return MessageFormat.format(ServerConfig.appPageUrl, url);
	}

	/**
	 * Zips source into the temporary file source + "_zip", encrypts that into target, then deletes
	 * the temporary file. It returns "" on success or the exception's message on failure; the
	 * delete runs only if both steps succeed.
	 */
	public static String compressAndEncrypt(String source, String target) {
		String result = "";
		String dest = source + "_zip";
		try {
			ZipUtils.zip(source, dest);
			FileCipher.encrypt(dest, target);
			File delFile = new File(dest);
			if (delFile != null && delFile.exists())
				delFile.delete();
		} catch (Exception e) {
			result = e.getLocalizedMessage();
		}
		return result;
	}

	/**
	 * Reverse of compressAndEncrypt: decrypts into source + "_decry", unzips that into target and
	 * removes the intermediate file. The result is "" on success or the exception's message on
	 * failure.
	 */
	public static String decryptAndDecompress(String source, String target) {
		String result = "";
		String dest = source + "_decry";
		try {
			FileCipher.decrypt(source, dest);
			ZipUtils.unzip(dest, target);
			File delFile = new File(dest);
			if (delFile.exists())
				delFile.delete();
		} catch (Exception e) {
			result = e.getLocalizedMessage();
		}
		return result;
	}

	/**
	 * Joins the three values with tabs. nq_a carries their Base64 form and nq_h their MD5 hex,
	 * each URL-encoded twice, so '+' becomes %2B and then %252B. getBytes uses the platform
	 * default charset. If Base64 encoding throws, nq_a is empty but nq_h is still sent.
	 */
	private static String buildSignedParams(String pin, String imei, String imsi) {
		String s = pin + "\t" + imei + "\t" + imsi;
		String hash = URLEncoder.encode(URLEncoder.encode(md5(s)));
		String res;
		try {
			res = new String(Base64Encoder.encode(s.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return "nq_a=" + URLEncoder.encode(URLEncoder.encode(res)) 
	    + "&nq_h=" + hash;
	}

	/**
	 * The soft-exit flag is saved and the service stopped before System.exit(0) ends the process,
	 * because nothing after that call runs. The static MainActivity.mainActi is finished and
	 * cleared along the way. A null context does nothing.
	 */
	public static void exitApp(Activity context) {
		if (context != null) {
			// 置为软件终止状态
			PrefsRegistry.getInstance2(context).userInfoPrefs.setBoolean(UserInfoKey.softExitState, true);
			// 退出service
			context.stopService(MainService.createIntent(context, 0));
			if (MainActivity.mainActi != null){
				MainActivity.mainActi.finish();
				MainActivity.mainActi = null;
			}
			LogUtil.warn("exitApp", context.toString());
			context.finish();
			System.exit(0);
		}
	}
	
	public static void updateNextConnectTime(Context context,ContentValues cv){
		PrefStore localStore = PrefsRegistry.getInstance2(context).userInfoPrefs;
		// The fallback is 24 hours ahead: 24*60*60*1000 = 86,400,000 ms.
		long 	defaultTime = System.currentTimeMillis() +  24 * 60 * 60 * 1000;
		if(cv!=null && cv.containsKey("NextConnectTime")){
			// NextConnectTime is a count of minutes, so "30" stores now + 1,800,000 ms. Blank or
			// unparsable values fall through to the 24-hour default. The early return keeps that
			// default from overwriting a parsed value.
			String  nextnums=cv.getAsString("NextConnectTime").trim();
			if(!TextUtils.isEmpty(nextnums)){
				try {
					int minute=Integer.valueOf(nextnums);
					long nextConnectTime = System.currentTimeMillis()+minute*60*1000;	
					localStore.setLong(UserInfoKey.payment_next_connect_time, nextConnectTime);
					return;
				} catch (Exception e) {
				}
			}	
		}
		localStore.setLong(UserInfoKey.payment_next_connect_time,defaultTime);
	}
	
	/**
	 * Builds a launcher intent for clazz and sends the INSTALL_SHORTCUT broadcast with the app
	 * name and icon; whether a shortcut appears depends on the launcher that receives it. The
	 * label is then stored under launcher_shortcut_name.
	 */
	public static void createShortcut(Context context,Class<?> clazz) {
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.ic_launcher);// 获取快捷键的图标

		Intent myIntent = new Intent(context, clazz);
		myIntent.setAction(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));// 获取快捷键的名称
		addShortcutIntent.putExtra("duplicate", false);// 不允许重复创建
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);// 设置快捷键的Intent
		addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 获取快捷键的图标

		context.sendBroadcast(addShortcutIntent);
		PrefsRegistry.getInstance2(context).userInfoPrefs.setString(UserInfoKey.launcher_shortcut_name, context.getString(R.string.app_name));
	}

	public static void ignore(Context context, final String text, final int length) {
	}

	/**
	 * Posts a new Message that carries only what; sendMessageWithArg below also fills arg1.
	 * handler must not be null.
	 */
	public static void sendMessage(Handler handler, int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

	public static void sendMessageWithArg(Handler handler, int what, int arg) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        handler.sendMessage(msg);
    }
	
	/**
	 * Queries the launcher favorites table for an exact title match, and any matching row means
	 * true. A null cursor gives false, for example when no such provider exists.
	 */
	public static boolean hasShortcut(Context cx, String title) {
		boolean result = false;
		// uri
		Uri uri = null;
		//API 8 以上不一样
		if (Build.VERSION.SDK_INT < 8) {
			uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
		} else {
			uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		}

		ContentResolver cr = cx.getContentResolver();
		Cursor c = cr.query(uri,null, "title=?",new String[] { title },
				null);
		if (c != null) {
			// 判断此标题的快捷键是否已存在
			int count = c.getCount();
			result = (count > 0);
			c.close();
		}

		return result;
	}
	
	/**
	 * The output is length + 16 bytes: a 16-byte header finished with HEADER_KEY over the first
	 * length bytes of data, followed by those bytes XORed with a keystream. length must not exceed
	 * data.length, and 0 returns only the header.
	 */
	public static byte[] encryptBytes(byte[] data, int length)
	{	
		byte[] enc_arr = new byte[length + 16];
		long[] savedState = new long[4];
		long[] savedCount = new long[2];
		byte[] savedBuffer = new byte[64];
		Md5Context mc = new Md5Context();

		mc.init();
		mc.update(data,length);
		mc.finish(Md5Context.HEADER_KEY);
		System.arraycopy(mc.digest, 0, enc_arr, 0, 16);
		System.arraycopy(data, 0, enc_arr, 16, length);
		mc.init();
		System.arraycopy(mc.state, 0, savedState, 0, savedState.length);
		System.arraycopy(mc.count, 0, savedCount, 0, savedCount.length);
		System.arraycopy(mc.buffer, 0, savedBuffer, 0, savedBuffer.length);

		// For each key byte, the context's state, count and buffer are restored from the saved
		// copies, fed, and saved again before finish. The chain therefore continues from the fed
		// bytes regardless of what finish does to the context.
		for (int i = 0; i < length; i++) {
			System.arraycopy(savedState,0,mc.state,0,mc.state.length);
			System.arraycopy(savedCount,0,mc.count,0,mc.count.length);
			System.arraycopy(savedBuffer,0,mc.buffer,0,mc.buffer.length);
			// Step 0 seeds the chain with the header. Each later step feeds enc_arr[i + 15], the
			// byte already XORed in step i - 1, so every key byte depends on the ciphertext before
			// it.
			if (i == 0) {
				mc.update(enc_arr, 16);
			} else {
				byte[] c = new byte[2];
				c[0] = enc_arr[i + 16 - 1];
				c[1] = 0;
				mc.update(c,1);
			}
			System.arraycopy(mc.state,0,savedState,0,savedState.length);
			System.arraycopy(mc.count,0,savedCount,0,savedCount.length);
			System.arraycopy(mc.buffer,0,savedBuffer,0,savedBuffer.length);	
			mc.finish(Md5Context.STREAM_KEY);
			// The sixteen digest bytes are summed and truncated to a byte, and that sum is the XOR
			// key for position i + 16.
			byte b = (byte)(mc.digest[0] + mc.digest[1] + mc.digest[2] + mc.digest[3]
					+ mc.digest[4] + mc.digest[5] + mc.digest[6] + mc.digest[7]
							+ mc.digest[8] + mc.digest[9] + mc.digest[10] + mc.digest[11]
									+ mc.digest[12] + mc.digest[13] + mc.digest[14] + mc.digest[15]);
			enc_arr[i + 16] = (byte)(enc_arr[i+16] ^ b);
		}
		return enc_arr;	
	}

	/**
	 * Below SDK 5 gives "350", 5 to 10 gives "351", 11 to 13 gives "352", and 14 or higher gives
	 * "353"; for example, SDK 10 gives "351".
	 */
	public static String getOsId() {
		int sdkVersion = NetworkUtils.getSdkVersion();
		if (sdkVersion < 5)
			return "350";
		if (sdkVersion < 11)
			return "351";
		if (sdkVersion < 14)
			return "352";
		return "353";
	}
	
	/**
	 * The cached value is used first, and TelephonyManager is asked only when none is stored; a
	 * non-empty answer is cached. An empty or null answer returns fifteen zeros without caching,
	 * so the next call asks again.
	 */
	public static String getImei(Context context) {
		String imeiValue = PrefsRegistry.getInstance2(context).userInfoPrefs.getStringOr(UserInfoKey.imei_value, "");
		if(TextUtils.isEmpty(imeiValue)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				imeiValue = tm.getDeviceId();
			if(TextUtils.isEmpty(imeiValue)){
				imeiValue = "000000000000000";
			} else {
				PrefsRegistry.getInstance2(context).userInfoPrefs.setString(UserInfoKey.imei_value, imeiValue);
			}
		}
		return imeiValue;
	}

	/**
	 * Checks only the most recent running task and compares its top activity class name exactly;
	 * an empty list gives false.
	 */
	public static boolean isTopActivity(Context context, String name) {
		boolean result = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.size() > 0) {
			RunningTaskInfo info = list.get(0);
			result |= name.equals(info.topActivity.getClassName());
		}

		return result;
	}
	
	/**
	 * 检查邮箱是否合法
	 */
	public static boolean isValidEmail(String email){
	       if(TextUtils.isEmpty(email))
	    	   return  false;
	       int index=email.indexOf('@');
	       if(index<1)
	    	   return  false;
	       String localPart=email.substring(0,index);
	       String domain=email.substring(index+1);
	       String regvalue1="^[a-zA-Z0-9]+([a-zA-Z0-9_|\\.]*)";
	       String regvalue2="([a-zA-Z0-9]+[_|\\.]?)*[a-zA-Z0-9]+\\.[a-zA-Z]{2,}$";
		   Pattern p1=Pattern.compile(regvalue1);
		   Matcher match=p1.matcher(localPart);
		   if(!match.matches())
		   {
			   return false;
		   }
		   p1=Pattern.compile(regvalue2);
		   match=p1.matcher(domain);
		   if(!match.matches())
			   return false;
		   return true;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifiNetWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo for the Wi-Fi type counts as not connected.
		return wifiNetWorkInfo != null && wifiNetWorkInfo.isConnected();
	}

	public static String getChangePasswordUrl() {
		return ServerConfig.changePasswordUrl;
	}

	public static String getAddAccountUrl() {
		return ServerConfig.addAccountUrl;
	}

	public static String getVerifyAccountUrl() {
		return ServerConfig.verifyAccountUrl;
	}

	public static String getUpsServletUrl() {
		return ServerConfig.upsServletUrl;
	}

	/**
	 * Returns false whenever the keyguard is not restricting input. While it is, low quality
	 * (pattern or simple PIN) defers to isKeyguardSecure, and every other quality, unspecified
	 * included, gives true.
	 */
	public static boolean isDeviceSecured(Context context) {
		boolean deviceSecured = false;
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if(keyguardManager.inKeyguardRestrictedInputMode()) {
			deviceSecured = getActivePasswordQuality(context) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING ?
					keyguardManager.isKeyguardSecure() : true;
		}
		return deviceSecured;
	}

	/**
	 * Unspecified quality gives false and low quality defers to isKeyguardSecure. Numeric or
	 * alphabetic gives true: MEDIUM complexity maps to NUMERIC, which is above SOMETHING, so the
	 * keyguard is not asked.
	 */
	public static boolean hasSecureLock(Context context) {
		boolean secureLockSet = false;
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if(getActivePasswordQuality(context) >= DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
			if(getActivePasswordQuality(context) == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING) {
				secureLockSet = keyguardManager.isKeyguardSecure();
			} else {
				secureLockSet = true;
			}
		}
		return secureLockSet;
	}

	/**
	 * The quality of the screen lock in force, from the complexity the platform reports (the hidden
	 * LockPatternUtils answers only to the system on this platform): low is a pattern or simple
	 * PIN, medium a PIN, high a password.
	 */
	public static int getActivePasswordQuality(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		switch (dpm.getPasswordComplexity()) {
		case DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH:
			return DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;
		case DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM:
			return DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
		case DevicePolicyManager.PASSWORD_COMPLEXITY_LOW:
			return DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;
		// PASSWORD_COMPLEXITY_NONE and any other value land here; hasSecureLock reads this as no
		// lock, and getPasswordQualityType maps it to 4.
		default:
			return DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
		}
	}

	/**
	 * Parses the file with PackageParser and no flags. A parse exception gives false, and a
	 * non-null result gives true. Other runtime exceptions are not caught here.
	 */
	public static boolean isValidApk(String path) {
		File file = new File(path);
		PackageParser parser = new PackageParser();
		try {
			return parser.parsePackage(file, 0) != null;
		} catch (PackageParser.PackageParserException e) {
			return false;
		}
	}

	public static boolean isNumeric(String str) {
		// "[0-9]*" also matches the empty string, so "" counts as numeric; signs, spaces and
		// decimal points fail.
		return Pattern.compile("[0-9]*").matcher(str).matches();
	}

	// 1: 图案, 2: 数字, 3: 字母及更高, 4: 其他
	public static int getPasswordQualityType(Context context) {
		// Starts at 3, which stays for ALPHABETIC and for any quality above it. Within range,
		// SOMETHING gives 1, NUMERIC gives 2, and anything else, such as UNSPECIFIED, gives 4.
		// Example: LOW complexity maps to SOMETHING, which gives 1.
		int type = 3;
		int quality = getActivePasswordQuality(context);
		if (quality <= DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC) {
			switch (quality) {
			case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
				type = 1;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
				type = 2;
				break;
			case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
				break;
			default:
				type = 4;
				break;
			}
		}
		return type;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress2(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	public static boolean isAutoStartEnabled(Context context) {
		// Defaults to true when auto_start_protect has never been stored.
		return PrefsRegistry.getInstance2(context).defaultPrefs.getBooleanOr(MeterKey.auto_start_protect, true);
	}
	
	/**
	 * Falls back to fifteen zeros when the service or the id is missing; unlike getImei, the value
	 * is never cached.
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriberId = "";
		if (telephonyManager != null)
			subscriberId = telephonyManager.getSubscriberId();
		return TextUtils.isEmpty(subscriberId) ? "000000000000000" : subscriberId;
	}

	/**
	 * Reads the whole file with a single read into an array sized from File.length(). If that read
	 * returns fewer bytes, it closes the stream and throws IOException instead of retrying. An
	 * empty path throws NullPointerException.
	 */
	public static byte[] readFileBytes(String path) throws IOException {
		byte[] bytes;
		File file = new File(path);
		if(path == null || path.equals("")) {
			throw new NullPointerException();
		}
		long length = file.length();
		bytes = new byte[(int)length];
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
		if(stream.read(bytes) != length) {
			stream.close();
			throw new IOException();
		}
		stream.close();
		return bytes;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of s in the platform default charset, padding
	 * each byte to two digits (0x0a becomes "0a"). If MD5 is unavailable, the result is "".
	 */
	public static String md5(String s) {
		String res = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(s.getBytes());
			byte[] hash = messageDigest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				String tmp = Integer.toHexString(0xFF & hash[i]);
				if (tmp.length() == 1) {
					tmp = "0" + tmp;
				}
				hexString.append(tmp);
			}
			res = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Takes the last eight hex characters as four pairs and reduces each pair to one decimal
	 * digit. Example: "ff", "0a", "10", "07" give 255 % 10 = 5, 10 % 10 = 0, 16 % 10 = 6 and 7, so
	 * the result is "5067". This needs md5's full 32-character output.
	 */
	public static String md5ToDigits(String s) {
		String md5 = md5(s);
		String a = md5.substring(24, 26);
		String b = md5.substring(26, 28);
		String c = md5.substring(28, 30);
		String d = md5.substring(30, 32);
		int a10 = Integer.valueOf(a, 16) % 10;
		int b10 = Integer.valueOf(b, 16) % 10;
		int c10 = Integer.valueOf(c, 16) % 10;
		int d10 = Integer.valueOf(d, 16) % 10;
		return Integer.toString(a10) + Integer.toString(b10)
				+ Integer.toString(c10) + Integer.toString(d10);
	}
	
	/**
	 * Compares the top activity class name of the most recent task ignoring case, so "com.a.Main"
	 * matches "COM.A.MAIN".
	 */
	public static boolean isTopActivityIgnoreCase(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		RunningTaskInfo info = list.get(0);
		return name.equalsIgnoreCase(info.topActivity.getClassName());
	}
	
	/**
	 * 通过正则表达式验证号码：4-26位数字、"-"或"+"组成
	 */
	public static boolean isPhoneNumber(String str){
		// Accepts an optional leading '+' followed by 4 to 26 characters, each a digit, '-' or
		// '|'. "+86-10-1234" matches and "123" does not.
		String regvalue="\\+?[0-9|\\-]{4,26}";
		Pattern p = Pattern.compile(regvalue);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	/**
	 * Joins the uid, device model, lowercase language_country (zh_CN becomes zh_cn), OS id, app
	 * version and channel id, then appends busiId=133. The channel id is read from imConfigPrefs,
	 * as written by syncChannelId, with the same default as the package lookup.
	 */
	public static String buildQueryParams(Context context) {
		String eqUid = "uid=" + com.melrelix.android.AccountHelper.getUid(context);
		String eqModel = "m=" + Build.MODEL;
		Locale currentLocale = Locale.getDefault();
		String eqLocale = "l=" + currentLocale.getLanguage().toLowerCase() + "_" + currentLocale.getCountry().toLowerCase();
		String eqOsid = "osid=" + getOsId();
		String eqVerId = "verid=" + AppVersion.Apk_Version;
		String eqPId = "pid=" + PrefsRegistry.getInstance2(context).imConfigPrefs.getStringOr(InstallKey.chanelid, "208844");
		
		return eqUid + "&" + eqModel + "&" + eqLocale + "&" + eqOsid + "&" + eqVerId + "&" + eqPId + "&busiId=" + 133;
	}

	/**
	 * Gathers the account uid, the cached or freshly read IMEI, and the subscriber id, then signs
	 * them with buildSignedParams.
	 */
	public static String buildSignedQuery(Context context) {
		String pin = com.melrelix.android.AccountHelper.getUid(context);
		String imei = getImei(context);
		String imsi = getSubscriberId(context);
		return buildSignedParams(pin, imei, imsi);
	}

	/**
	 * Reads the same 10-byte record as getChannelId, from the package trailer first and then from
	 * res/raw/channel.dat. It returns the default when neither source validates.
	 */
	public static String getChannelCode(Context context){
		String def = "208844";
		String channelId = def;	
		String name = context.getPackageResourcePath();
		File f = new File(name);
		if (f.exists()) {
			boolean need_unzip_file = true;
			try {
				int filesize;
				FileInputStream fis = new FileInputStream(f);
				filesize = fis.available();
				byte[] bf = new byte[10];
				fis.skip(filesize - 10);
				fis.read(bf);
				fis.close();
				if (bf[0] == (byte) 0xB5 && bf[1] == (byte) 0x9E && bf[2] == 0x07
						&& bf[3] == (byte) 0xB0) {
					byte[] cid = new byte[4];
					int cid_value = (0x000000ff & bf[4]) | (0x0000ff00 & (bf[5] << 8))
							| ((bf[6] << 24) >>> 8) | (bf[7] << 24);
					for (int i = 0; i < 4; i++) {
						cid[i] = bf[i + 4];
					}
					short file_crc16_value = 0;
					short crc16_value = 0;
					file_crc16_value = (short)(0xff00 & (int)(bf[9] << 8) | (int)(0x00ff & (int)(bf[8])));
					crc16_value = com.melrelix.easyfinder.util.ByteUtils.crc16(cid);
					if (file_crc16_value == crc16_value) {
						channelId = "" + cid_value;
						need_unzip_file = false;
					}
				}
				if(need_unzip_file) {
					ZipFile zipFile = new ZipFile(context.getPackageResourcePath());
					String fname = "res/raw/channel.dat";
					ZipEntry entry = zipFile.getEntry(fname);
					if (entry != null) {
						InputStream zipIn = zipFile.getInputStream(entry);
						int numRead = zipIn.read(bf); 
						if (numRead > 0) { 
							if (bf[0] == (byte) 0xB5 && bf[1] == (byte) 0x9E && bf[2] == 0x07
									&& bf[3] == (byte) 0xB0) {
								byte[] cid = new byte[4];
								int cid_value = (0x000000ff & bf[4]) | (0x0000ff00 & (bf[5] << 8))
										| ((bf[6] << 24) >>> 8) | (bf[7] << 24);
								for (int i = 0; i < 4; i++) {
									cid[i] = bf[i + 4];
								}
								short file_crc16_value = 0;
								short crc16_value = 0;
								file_crc16_value = (short)( (int)(0xff & (int)(bf[8]))| (int)((bf[9] << 8)));
								crc16_value = com.melrelix.easyfinder.util.ByteUtils.crc16(cid);
								if (file_crc16_value == crc16_value){
									channelId = "" + cid_value;
								}
							}
						}
						zipIn.close();
					}
					zipFile.close();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return channelId;

	}

	public static long getNextConnectTime(Context context) {
		// When nothing is stored, the result is 1 ms after the epoch, earlier than any current
		// time.
		return PrefsRegistry.getInstance2(context).userInfoPrefs.getLongOr(UserInfoKey.payment_next_connect_time, 1L);
	}

	/**
	 * Starts as true. If the old code is positive and below the current one, it stays true.
	 * Otherwise a current code of 0 gives false, and a match with the installed versionCode also
	 * gives false. Examples: old 5 and current 6 give true; old 0, current 6 and installed 6 give
	 * false; old 0, current 6 and installed 7 give true. A failed package lookup leaves iVer at 0.
	 */
	public static boolean shouldUpgrade(Context context) {
		boolean upgrade = true;
		int oldVersionCode = PrefsRegistry.getInstance2(context).userInfoPrefs.getInt(UserInfoKey.oldversionCode);
		int currentVersionCode = PrefsRegistry.getInstance2(context).userInfoPrefs.getInt(UserInfoKey.currentversioncode);
		int iVer = 0;
		try {
		    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    iVer = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		if (oldVersionCode > 0 && oldVersionCode != currentVersionCode && oldVersionCode < currentVersionCode) {
		} else if (currentVersionCode == 0){
			upgrade = false;
		} else if(iVer == currentVersionCode){
			upgrade = false;
		}
		return upgrade;
	}

	/**
	 * Writes only when the stored channel id differs from the one read from the package, so the
	 * preference follows the installed package.
	 */
	public static void syncChannelId(Context context) {
		String chanelIdInPrefs = PrefsRegistry.getInstance2(context).imConfigPrefs.getString(InstallKey.chanelid);
		String currentChanelId = CommonUtils.getChannelCode(context);
		if (!chanelIdInPrefs.equals(currentChanelId)) {
			PrefsRegistry.getInstance2(context).imConfigPrefs.setString(InstallKey.chanelid, currentChanelId);
		}
	}

	public static void openPaymentPage(Context context) {
		int type = 0;
		String webUrl;
		switch (type) {
		case 0:
			webUrl = "http://mpay.vendor.example/vip/buy/buy_al.jsp?";
			break;
		case 1:
			webUrl = "http://mpay-ver.vendor.example/vip/buy/buy_al.jsp?";
			break;
		case 2:
			webUrl = "http://mpay-rel.vendor.example:8088/vip/buy/buy_al.jsp?";
			break;
		default:
			webUrl = "http://mpay.vendor.example/vip/buy/buy_al.jsp?";
			break;
		}
		// The address is the base followed by buildQueryParams and then the signed nq_a/nq_h pair.
		// FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity.
		String params = buildQueryParams(context);
		webUrl += params;
    	webUrl = webUrl + "&" + buildSignedQuery(context);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
}
