/*
 * Static account helpers: a blocking HTTP GET that returns the body text on success, and a starter
 * that hands Google account creation to a background thread, which reports through the given
 * handler.
 */
package com.melrelix.easyfinder.account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Handler;

import com.melrelix.easyfinder.core.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class AccountUtils {

    /**
     * Returns the UTF-8 body only for status 200. Any other status, or any exception, is logged
     * and falls through to null, so callers must handle null.
     */
    public static String fetchUrl(String urlStr) {
        LogUtil.info("Utils", "urlStr:" + urlStr);
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        try {
            HttpGet httpGet = new HttpGet(urlStr);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            String jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");

            LogUtil.info("Utils", "responseCode:"
                    + response.getStatusLine().getStatusCode());
            LogUtil.info("Utils", "jsonStr:" + jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the client on every path, including the early return.
            if (httpClient != null) {
                httpClient.close();
            }
        }
        return null;
    }

    public static void requestGoogleAccount(Activity activity, Handler handler) {

        AccountManager accountManager = AccountManager.get(activity);

        GoogleAccountThread task = new GoogleAccountThread(accountManager, activity, handler);
        task.start();

    }

}
