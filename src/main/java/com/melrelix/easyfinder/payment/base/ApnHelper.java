package com.melrelix.easyfinder.payment.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melrelix.android.NetworkUtils;

import java.net.InetSocketAddress;
import java.util.HashMap;

public class ApnHelper {
	
	protected static int insertApn(Context context, ContentValues values) {
		int apnId = -1;
		if (values != null) {
			ContentResolver resolver = context.getContentResolver();
			Uri url = resolver.insert(
					Uri.parse("content://telephony/carriers"), values);
			if (url != null) {
				Cursor cursor = resolver.query(url, null, null, null, null);
				int idIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				apnId = cursor.getShort(idIndex);
				cursor.close();
			}//end if
			values.put("apn_id", apnId);
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			resolver.update(uri, values, null, null);
		}//end if
		return apnId;
	}//end
	
	protected static Cursor queryPreferredApn(Context context) {
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		return context.getContentResolver().query(uri, null, null, null, null);
	}//end queryPreferredApn
	
	public static void setPreferredApn(Context context, long apnId) {
		try {
			ContentValues values = new ContentValues();
			values.put("apn_id", apnId);
			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			context.getContentResolver().update(uri, values, null, null);
		} catch (Exception e) {
		
		}//end try
	}//end
	
	// 通配符匹配：*匹配任意串，?匹配单个字符
	protected static boolean matchesPattern(String input, String pattern) {
		if (pattern == null || input == null || input.length() == 0
				|| pattern.length() == 0) {
			return false;
		}
		if (input.length() < pattern.replace("*", "").length()) {
			return false;
		}//end if
		pattern = pattern.replaceAll("\\*", ".*");
		pattern = pattern.replaceAll("\\?", ".");
		return input.matches(pattern);
	}//end
	
	protected static java.net.Proxy getProxy(Context context) {
		Cursor cursor = queryPreferredApn(context);
		if (cursor != null && cursor.getCount() > 0) {
			java.net.Proxy result = null;
			cursor.moveToFirst();
			String host = cursor.getString(cursor.getColumnIndex("proxy"));
			String portStr = cursor.getString(cursor.getColumnIndex("port"));
			if (host != null && !host.equals("") && portStr != null
					&& !portStr.equals("")) {
				cursor.close();
				if (NetworkUtils.isIpAddress(host)) {
					result = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							InetSocketAddress.createUnresolved(host,
									Integer.valueOf(portStr).intValue()));
				} else {
					result = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(host, Integer.valueOf(
									portStr).intValue()));
				}//end if
				return result;
			}//end if
		}//end if
		if (cursor != null) cursor.close();
		return null;
	}//end getProxy
	
	protected static long getApnId(Context context) {
		long apnId = 0L;
		Uri contentUri = Uri.parse("content://telephony/carriers");
		HashMap info = getSimOperatorInfo(context);
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("current=1 and numeric='");
		strbuf.append(info.get("numeric"));
		strbuf.append("' and proxy='");
		switch (Integer.parseInt(info.get("mnc").toString())) {
		case 0:
		case 2:
		case 7:
			// CMWAP "10.0.0.172";(port='80' or port='9201')
			strbuf.append("10.0.0.172' and (port='80' or port='9201')  and (type is null or type = 'default')");
			break;
		case 1:
			// 联通
			strbuf.append("10.0.0.172'  and (port='80' or port='9201') and (type is null or type = 'default')");
			break;
		case 4:
			return apnId;
		case 5:
			return apnId;
		case 3:
			// 电信
			strbuf.append("10.0.0.200'  and port='80'");
			break;
		default:
			return apnId;
		}//end switch
		Cursor cursor = context.getContentResolver().query(contentUri, null,
				strbuf.toString(), null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			apnId = cursor.getLong(cursor.getColumnIndex("_id"));
		}//end if
		if (cursor != null) cursor.close();
		info.clear();
		return apnId;
	}//end
	
	protected static HashMap getSimOperatorInfo(Context context) {
		String subscriberId = getSubscriberId2(context);
		if ("".equals(subscriberId.trim())) {
			return null;
		}//end if
		HashMap info = new HashMap();
		String numeric = subscriberId.substring(0, 5);
		String mcc = numeric.substring(0, 3);
		String mnc = numeric.substring(3);
		info.put("numeric", numeric);
		info.put("mcc", mcc);
		info.put("mnc", mnc);
		return info;
	}//end getSimOperatorInfo
	
	protected static String getSubscriberId2(Context context) {
		String subscriberId = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
		if (TextUtils.isEmpty(subscriberId)) {
			return "000000000000000";
		}//end if
		return subscriberId;
	}//end
	
	public static ContentValues getDefaultApnValues(Context context) {
		String mnc = null;
		String subscriberId = null;
		String proxy = "10.0.0.172";
		String port = "80";
		ContentValues values = new ContentValues();
		values.put("proxy", proxy);
		values.put("port", port);
		values.put("mcc", "460");
		subscriberId = getSubscriberId2(context);
		if ("".equals(subscriberId.trim())) {
			return values;
		}//end if
		String numeric = subscriberId.substring(0, 5);
		if (numeric.startsWith("460")) {
			mnc = numeric.substring(3);
			values.put("numeric", numeric);
			values.put("mnc", mnc);
			switch (Integer.parseInt(mnc)) {
			case 0:
			case 2:
			case 7:
				values.put("name", "CMWAP");
				values.put("apn", "cmwap");
				break;
			case 1:
				values.put("name", "UNIWAP");
				values.put("apn", "uniwap");
				break;
			case 3:
				values.put("name", "WAP");
				values.put("apn", "ctwap");
				values.put("user", "ctwap@mycdma.cn");
				values.put("password", "vnet.mobi");
				values.put("proxy", "10.0.0.200");
				break;
			}//end switch
		}//end if		
		return values;
	}//end
	
	public static HashMap getPreferredApnInfo(Context context) {
		HashMap result = new HashMap();
		Uri uri = Uri.parse("content://telephony/carriers/preferapn");
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long apnId = cursor.getLong(cursor.getColumnIndex("_id"));
				String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				int current = cursor.getInt(cursor.getColumnIndex("current"));
				result.put("id", String.valueOf(apnId));
				if (current == 1) {
					result.put("proxy", proxy);
				} else {
					result.put("proxy", "");
				}//end if
			}//end if
			cursor.close();
		}//end if
		return result;
	}//end
	
}//end
