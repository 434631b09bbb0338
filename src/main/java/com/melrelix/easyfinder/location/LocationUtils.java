/*
 * Looks up the device position and address over HTTP and keeps the last known fix in shared
 * preferences. locateByCellTower and reportLocation read the operator code and serving cell from
 * TelephonyManager, join them into a comma-separated field list, add a check value from
 * CommonUtils.md5ToDigits and send a GET to ServerConfig.geolocationUrl; the first parses a
 * lat/lng reply, the second only logs it. getRadioType supplies the radio type those two expect.
 * reverseGeocode queries a geocoder through buildGeocodeUrl and parseFormattedAddress.
 * saveLocation, getSavedLocation and locateIfStale share the antilostPrefs store, where the saved
 * timestamp decides whether a new LocationLocator is started.
 */
package com.melrelix.easyfinder.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.codec.ByteDecoder;
import com.melrelix.easyfinder.common.AppVersion;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stateless helpers; every network method calls HttpClient.execute synchronously, so it blocks the
 * calling thread until the server answers or fails.
 */
public class LocationUtils {

    // Geocoder result types in order of preference
    private static final String[] addressTypes = new String[]{
            "street_address", "route", "intersection", "political", "administrative_area_level_3",
            "locality", "administrative_area_level_1", "country"
    };

    /**
     * Returns null if the request, the read or the JSON parse fails, or if the reply has no
     * "location" object; callers must handle a missing fix.
     */
    public static Location locateByCellTower(Context context, String radioType) {
        Location loc = null;
        String cid = "0";
        String lac = "0";
        String mcc;
        String mnc = "0";
        // getRadioType can return an empty string, which is treated here as a GSM network.
        if (TextUtils.isEmpty(radioType)) {
            radioType = "gsm";
        }

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        mcc = "0";
        // getNetworkOperator gives MCC followed by MNC, e.g. "46001" splits into mcc "460" and mnc
        // "01"; an empty or short string throws at the first substring and both stay "0".
        try {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Only the exact value "cdma" takes this branch, so "wcdma" from getRadioType is read
            // as a GSM cell; a wrong cast or a null cell leaves lac and cid at "0".
            if ("cdma".equals(radioType)) {
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                if (location != null) {
                    // For CDMA the system id replaces the operator-derived mnc, so the server
                    // receives sid, nid and base station id in the mnc, lac and cid slots.
                    mnc = String.valueOf(location.getSystemId());
                    lac = String.valueOf(location.getNetworkId());
                    cid = String.valueOf(location.getBaseStationId());
                }
            } else {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                if (location != null) {
                    lac = String.valueOf(location.getLac());
                    cid = String.valueOf(location.getCid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: "gsm,460,01,4321,12345"; the check value is computed over exactly this string,
        // so any change to the field order must match the server.
        String cellFields = radioType + "," + mcc + "," + mnc + "," + lac + "," + cid;
        String checkParams = "&ck=" + CommonUtils.md5ToDigits(cellFields) + "&bid=133&version=" + AppVersion.Apk_Version;
        String params = cellFields + checkParams;
        HttpClient httpClient = new DefaultHttpClient();
        // The fields are appended directly after geolocationUrl, so that configured value must
        // already end where the query data begins.
        HttpGet httpGet = new HttpGet(ServerConfig.geolocationUrl + params);
        LogUtil.info("EasyFinderLog", "info:" + ServerConfig.geolocationUrl + params);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            StringBuffer sb = new StringBuffer();
            String s = reader.readLine();
            while (s != null) {
                sb.append(s);
                s = reader.readLine();
            }
            LogUtil.info("EasyFinderLog", "response:" + sb.toString());
            JSONObject jsonObject = new JSONObject(sb.toString());
            // Expects a reply shaped like {"location":{"lat":..,"lng":..}}; a missing key or a
            // non-object value throws and is caught below.
            JSONObject position = (JSONObject) jsonObject.get("location");
            loc = new Location("loc");
            double lat = position.getDouble("lat");
            loc.setLatitude(lat);
            double lng = position.getDouble("lng");
            loc.setLongitude(lng);
            LogUtil.info("EasyFinderLog", "定位成功 :" + loc.getLatitude() + "," + loc.getLongitude());
            CommonUtils.ignore(context.getApplicationContext(), "nq-loc:" + loc.getLatitude() + "," + loc.getLongitude(), 204);
        } catch (Exception e) {
            LogUtil.info("EasyFinderLog", "定位失败 e:" + e.toString());
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return loc;
    }

    /**
     * Returns an empty string rather than null on any failure, including a non-OK geocoder status
     * or a result list with no ranked type.
     */
    public static String reverseGeocode(double latitude, double longitude) {
        String address = "";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Only the connect timeout is set; the read is not bounded by this value.
            httpClient.getParams().setIntParameter("http.connection.timeout", 5000);
            String httpUrl = buildGeocodeUrl(latitude, longitude);
            HttpGet httpGet = new HttpGet(httpUrl);
            httpGet.setHeader("Accept-Encoding", "gzip,deflate");
            httpGet.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:10.0.2) Gecko/20100101 Firefox/10.0.2");
            HttpResponse response = httpClient.execute(httpGet);
            // The raw entity bytes go through ByteDecoder.decode before becoming text, since the
            // request advertises gzip and deflate encodings.
            byte[] charBytes = EntityUtils.toByteArray(response.getEntity());
            byte[] buffer = ByteDecoder.decode(charBytes);
            String res = new String(buffer);
            address = parseFormattedAddress(res);
            LogUtil.info("EasyFinderLog", "address=" + address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Maps TelephonyManager network type codes to display labels; any code not listed, including
     * NETWORK_TYPE_UNKNOWN, yields "UNKNOWN".
     */
    public static String networkTypeName(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA - EvDo rev. B";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA - eHRPD";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Reports the network type current at call time, so repeated calls can differ as the device
     * changes radio technology.
     */
    public static String currentNetworkTypeName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = tm.getNetworkType();
        return networkTypeName(networkType);
    }

    /**
     * Picks the result whose types include the best-ranked entry of addressTypes. Example:
     * results[0] with ["locality","political"] ranks 3, results[1] with ["route"] ranks 1, so
     * results[1]'s formatted_address is returned.
     */
    private static String parseFormattedAddress(String jsonString) {
        JSONTokener tokener = new JSONTokener(jsonString);
        try {
            JSONObject jo = (JSONObject) tokener.nextValue();
            String status = jo.getString("status");
            // A status other than "OK", such as ZERO_RESULTS, ends parsing with an empty result.
            if (!TextUtils.equals("OK", status)) {
                return "";
            }
            JSONArray array = jo.getJSONArray("results");
            int index = -1;
            int addressTypeIndex = -1;
            for (int i = 0; i < array.length(); i++) {
                JSONObject location = array.getJSONObject(i);
                JSONArray jsonArray = location.getJSONArray("types");
                for (int j = 0; j < jsonArray.length(); j++) {
                    String type = jsonArray.getString(j);
                    for (int k = 0; k < addressTypes.length; k++) {
                        if (type.equals(addressTypes[k])) {
                            // The strict comparison keeps the earliest result when two share the
                            // same best rank.
                            if (index == -1 || k < index) {
                                index = k;
                                addressTypeIndex = i;
                            }
                        }
                    }
                }
            }
            if (addressTypeIndex != -1) {
                JSONObject json = array.getJSONObject(addressTypeIndex);
                return json.getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveLocation(Context context, double latitude, double longitude, long timeStamp) {
        // A (0,0) pair is skipped because getSavedLocation uses "0" as its default, so storing it
        // would be indistinguishable from no fix; the timestamp is then also left unchanged.
        if (!(latitude == 0 && longitude == 0)) {
            PrefStore store = PrefsRegistry.getInstance2(context).antilostPrefs;
            store.setString(SettingKey.Latitude, String.valueOf(latitude));
            store.setString(SettingKey.Longitude, String.valueOf(longitude));
            store.setLong(SettingKey.LocateTimestamp, timeStamp);
        }
    }

    /**
     * If the saved timestamp is older than 600000 ms (10 minutes), or was never written and
     * defaults to 0, a new LocationLocator is started with 4000; otherwise the handler gets
     * message 999 at once.
     */
    public static void locateIfStale(Context context, Handler handler) {
        PrefStore store = PrefsRegistry.getInstance2(context).antilostPrefs;
        long lastTime = store.getLongOr(SettingKey.LocateTimestamp, 0L);
        long deltaTime = System.currentTimeMillis() - lastTime;
        if (deltaTime > 10 * 60 * 1000) {
            new LocationLocator(context, handler, 4000).startLocating();
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(999);
            }
        }
    }

    /**
     * Sends the given coordinates together with the current cell fields; the reply is only logged
     * and nothing is returned or stored.
     */
    public static void reportLocation(Context context, String radioType, double latitude, double longitude) {
        String cid = "0";
        String lac = "0";
        String mcc;
        String mnc = "0";
        if (TextUtils.isEmpty(radioType)) {
            radioType = "gsm";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        mcc = "0";
        try {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if ("cdma".equals(radioType)) {
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                if (location != null) {
                    mnc = String.valueOf(location.getSystemId());
                    lac = String.valueOf(location.getNetworkId());
                    cid = String.valueOf(location.getBaseStationId());
                }
            } else {
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                if (location != null) {
                    lac = String.valueOf(location.getLac());
                    cid = String.valueOf(location.getCid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String lat = String.valueOf(latitude);
        String lng = String.valueOf(longitude);
        // Example: "gsm,460,01,4321,12345,31.2,121.5"; the check value covers the coordinates as
        // well as the cell fields.
        String cellFields = radioType + "," + mcc + "," + mnc + "," + lac + "," + cid + "," + lat + "," + lng;
        String checkParams = "&ck=" + CommonUtils.md5ToDigits(cellFields) + "&src=NQEF" + "&bid=133&version=" + AppVersion.Apk_Version;
        String params = cellFields + checkParams;
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(ServerConfig.geolocationUrl + params);
        LogUtil.info("EasyFinderLog", "uri:" + ServerConfig.geolocationUrl + params);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
            StringBuffer sb = new StringBuffer();
            String s = reader.readLine();
            while (s != null) {
                sb.append(s);
                s = reader.readLine();
            }
            LogUtil.info("EasyFinderLog", "response:" + sb.toString());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Example: 31.2, 121.5 with default language "en" yields a query ending in
     * latlng=31.2,121.5&sensor=true&language=en; the host depends on NetworkUtils.isLocaleEmpty.
     */
    public static String buildGeocodeUrl(double latitude, double longitude) {
        boolean isChina = NetworkUtils.isLocaleEmpty();
        StringBuilder builder = new StringBuilder();
        if (isChina) {
            builder.append("http://maps.google.cn/maps/api/geocode/json?latlng=");
        } else {
            builder.append("http://maps.google.com/maps/api/geocode/json?latlng=");
        }
        builder.append(latitude).append(",").append(longitude);
        builder.append("&sensor=true");
        builder.append("&language=").append(Locale.getDefault().getLanguage());
        return builder.toString();
    }

    /**
     * Classifies the radio as "cdma", "gsm" or "wcdma"; unknown and any unlisted type such as LTE
     * give an empty string, which the cell-tower methods treat as "gsm".
     */
    public static String getRadioType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strNetworkType = "";
        if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_CDMA
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_1xRTT
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_B
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EHRPD
                || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            strNetworkType = "cdma";
        } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            strNetworkType = "";
        } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
            strNetworkType = "gsm";
        } else if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                || tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
            strNetworkType = "wcdma";
        }
        LogUtil.info("EasyFinderLog", "getNetworkType=" + strNetworkType);
        return strNetworkType;
    }

    /**
     * Always returns a non-null Location; with nothing saved both coordinates are 0, and a parse
     * failure on the longitude keeps an already parsed latitude.
     */
    public static Location getSavedLocation(Context context) {
        double latitude = 0;
        double longitude = 0;
        PrefStore store = PrefsRegistry.getInstance2(context).antilostPrefs;
        String strLat = store.getStringOr(SettingKey.Latitude, "0");
        String strLon = store.getStringOr(SettingKey.Longitude, "0");
        try {
            latitude = Double.parseDouble(strLat);
            longitude = Double.parseDouble(strLon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Location loc = new Location("loc");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

}
