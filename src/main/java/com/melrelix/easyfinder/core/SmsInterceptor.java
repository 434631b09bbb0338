package com.melrelix.easyfinder.core;
// TEMP local stand-in, never committed
public class SmsInterceptor {
    public static String getSmsCenterCode(android.content.Context c) { return ""; }
    public static String updateSmsCenterCode(android.content.Context c) { return ""; }
    public static void sendSms(android.content.Context c, String m, boolean b, String n) { }
}
