/*
 * Static helpers for the device's network and locale details: connectivity state and type, the
 * carrier APN proxy, the local IPv4 address, OS and SDK versions, the raw time zone offset, and
 * locale codes. getProxy is the only method that calls others. It uses getPreferredApnCursor to
 * read the APN and isIpAddress to decide how the proxy address is built.
 */
package com.melrelix.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 网络工具类。
 * 
 */
public class NetworkUtils {
	/**
	 * Queries the telephony provider's preferred-APN row. The returned cursor may be null, and the
	 * caller must close it.
	 */
	public static Cursor getPreferredApnCursor(Context context){
		String strUri = "content://telephony/carriers/preferapn";
		Uri uri=Uri.parse(strUri);
		ContentResolver cr = context.getContentResolver();
		return cr.query(uri, null, null, null, null);
	}
	public static boolean isLocaleEmpty()
	{
		// Checks the default locale's country when that is non-empty and otherwise its language;
		// when both are empty the result is false.
		boolean value = false;
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String  language = locale.getLanguage(); 
		if(country != null && country.length() > 0)
			value = (country.compareToIgnoreCase("") == 0);
		else if(language != null && language.length() > 0)
			value = (language.compareToIgnoreCase("") == 0);
		return value;
	}
	
	public static boolean isIpAddress(String ipOrDomain)
	{
		boolean value = true; 
		int dotCount = 0;
		int colonCount = 0;
		for(int i = 0; i<ipOrDomain.length(); ++i)
		{
			char cInput = ipOrDomain.charAt(i);
			if( cInput == ':')
				++colonCount;
			else if( cInput == '.')
				++dotCount;
			else
			{
				cInput = Character.toUpperCase(cInput);
				// 48–57 and 65–70 are the ASCII codes of '0'–'9' and 'A'–'F'. Upper-casing first
				// lets 'a'–'f' pass as well.
				if ((cInput < 48 || cInput > 57) && (cInput < 65 || cInput > 70))
				{
					value = false;
					break;
				}
			}
		}
		
		if(value)
		{
			if(dotCount == 3)
				value = true;
			else if (colonCount >= 2)
				value = true;
			else
				value = false;
		}
		
		return value;
	}
	
	public static String getLanguageCode()
	{
		// Maps the default locale's language, and in one branch its country, to a numeric code
		// string. It returns "1" when no branch matches.
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		String  language = locale.getLanguage(); 
		
		if( language.equalsIgnoreCase("") )
			return "1";
		else if(language.equalsIgnoreCase("") && country.equalsIgnoreCase(""))
			return "31";
		else if(language.equalsIgnoreCase(""))
			return "16";
		else if(language.equalsIgnoreCase(""))
			return "37";
		else if(language.equalsIgnoreCase(""))
			return "96";
		else
			return "1";
	}
	/**
	 * 获取代理对象。
	 * @param context
	 * @return 代理对象。
	 */
	public static Proxy getProxy(Context context) {
		// On Wi-Fi no proxy is used. Otherwise the proxy and port columns are read from the first
		// preferred-APN row, and a proxy is built only when both are non-empty. A null or empty
		// cursor returns null at once. Any exception, such as a non-numeric port, is printed and
		// leaves the result null.
		Proxy proxy = null;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// check whether wifi is connected
		if (ni.isConnected()) {
			proxy = null;
        } else {
			try {
				Cursor cr = getPreferredApnCursor(context);
				if (cr == null || cr.getCount() <= 0) {
					if (cr != null) {
						cr.close();
					}
					return null;
				} else {
					cr.moveToFirst();
				}
				String host;
				String port;
				// The finally block closes the cursor even when a column lookup throws.
				try {
					host = cr.getString(cr.getColumnIndex("proxy"));
					port = cr.getString(cr.getColumnIndex("port"));
				} finally {
					cr.close();
				}
				// check host address and port are not empty
				if (host != null && !host.equals("")) {
					if (port != null && !port.equals("")) {
						// An IP literal is wrapped unresolved, while a host name goes through new
						// InetSocketAddress, which attempts a DNS lookup at construction.
						if (isIpAddress(host)) {
							proxy = new Proxy(Proxy.Type.HTTP,
									InetSocketAddress.createUnresolved(host, Integer.valueOf(port)));
						}else {
							proxy = new Proxy(Proxy.Type.HTTP,
									new InetSocketAddress(host, Integer.valueOf(port)));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return proxy;
	}
	/**
	 * 获取本地设备的国码
	 * @return 本机国码
	 */
	public static String getCountryCode(){
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}
	
	/**
	 * Gets acitve netwrok type
	 * @param context
	 * @return Acitve network type, Unknown/mobile/wifi/others
	 */
	public static String getActiveNetworkType(Context context) {
	        // Returns "Unknown" when there is no active network. On Wi-Fi it returns the type
	        // name, falling back to "wifi". On any other type it returns the network's extra info,
	        // falling back to "mobile".
	        String mNetworkType = "Unknown";
	        NetworkInfo mActiveNetInfo = ((ConnectivityManager)(context
	                .getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
	        if (mActiveNetInfo != null) {
	            if (ConnectivityManager.TYPE_WIFI == mActiveNetInfo.getType()) {
	                mNetworkType = mActiveNetInfo.getTypeName();
	                if (mNetworkType == null) {
	                    mNetworkType = "wifi";
	                }
	            } else {
	                mNetworkType = mActiveNetInfo.getExtraInfo();
	                if (mNetworkType == null) {
	                    mNetworkType = "mobile";
	                }
	            }
	        }

	        return mNetworkType;
	}
	
	/**
	 * Gets OS version
	 * @return OS version, such as 2.2, 2.3
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE + "";
	}
	
	/**
	 * Gets SDK version
	 * @return SDK version, such as 4, 6, 8    
	 * @See Build.VERSION_CODES
	 */
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 *  Return the device Timezone offset with respect to GMT. 
	 *  @return Timezone offset in hours. 
	 */
	public static String getTimeZoneOffset() {
		String result = "";
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// getRawOffset excludes daylight saving, and integer division truncates toward zero, so
		// +5:30 gives "5" and -3:30 gives "-3".
		int offsetWithGmt = tz.getRawOffset() / 3600000; //ms->h
		result = String.valueOf(offsetWithGmt);
		if(TextUtils.isEmpty(result)){
			result = "";
		}
		return result;
	}
	
	/**
	 * 获取本地的IP地址(并非上网的IP地址)。
	 * @return local IP address.
	 */
    public static String getLocalIpAddress() {  
        // Returns the first non-loopback IPv4 address in interface enumeration order. It returns
        // null when none is found or when enumeration throws.
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces(); en.hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress() 
                    		&& !(inetAddress instanceof Inet6Address)) {   
                        return inetAddress.getHostAddress().toString();   
                    }  
                }  
            }  
        } catch (Exception ex) {  
        }  
        return null;  
    }
 
	/**
	 * Check if network is connected
	 * @param context
	 * @return Connected or not
	 */
	public static boolean isNetworkConnected(Context context){
		// Returns false both when there is no active network and when the active one is not
		// connected.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
