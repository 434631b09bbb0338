/*
 * When a broadcast arrives, the receiver first picks a channel id, and only the fallback channel
 * goes further. For that channel it checks a fixed list of package names against the package
 * manager, saves a comma-joined list of tags for those installed, and records an upgrade flag. If
 * the intent carries a referrer, it saves the parsed utm_source and the referrer with this app's
 * package name appended. It then forwards the unchanged intent to CampaignTrackingReceiver and
 * starts GAService.
 */
package com.melrelix.easyfinder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.InstallKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the installed NQ products and stores the install referrer, then forwards it
 * to the campaign tracking receiver.
 */
public class CustomAnalyticsReceiver extends BroadcastReceiver {
    /**
     * Shared across calls, but initNqPackages replaces it with a fresh list each time, so repeated
     * broadcasts never pile up duplicate entries.
     */
    private static List<String> installedPackages;

    /**
     * Turns %3D and %26 back into = and &, splits on &, and returns the value of the first
     * utm_source= pair, leaving other percent escapes as they are. Example:
     * utm_source%3Dabc%26x%3D1 becomes utm_source=abc&x=1 and yields abc.
     */
    private  static  String parseUtmSource(String referrer){
        String utm_source = null;
        String keySource = "utm_source=";
        String decoded = referrer.replace("%3D", "=").replace("%26", "&");
        String[] pairs = decoded.split("&");
        if (pairs != null){
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                if (pair.startsWith(keySource)){
                    utm_source = pair.substring(keySource.length());
                    break;
                }
            }

        }
        // Returns empty rather than null when no utm_source pair exists, so the value can be
        // stored and logged directly.
        if (utm_source == null){
            utm_source = "";
        }
        LogUtil.error("netqin", "source = " + utm_source);

        return utm_source;
    }

    private static void initNqPackages(){
        installedPackages = new ArrayList<String>();
        installedPackages.add("com.nq.familyguardian");
        installedPackages.add("com.netqin.mobileguard");
        installedPackages.add("com.netqin.aotkiller");
        installedPackages.add("com.netqin.ps");
        installedPackages.add("com.netqin.cc");
        installedPackages.add("com.netqin.cm");
        installedPackages.add("com.netqin.mm");
        installedPackages.add("com.melrelix.antivirus20");
    }
    /**
     * A package that is not installed throws NameNotFoundException, which leaves packageInfo null
     * so the package is skipped. Each installed package appends a comma plus its short tag, in the
     * order of the list rather than the order of the checks below.
     */
    private static void reportInstalledProducts(Context context, List<String> installedPackages) {
        PackageInfo packageInfo;
        StringBuffer productList = new StringBuffer("");
        for (int i = 0; i < installedPackages.size(); i++)
        {
            packageInfo = null;
            try
            {
                packageInfo = context.getPackageManager().getPackageInfo(
                        installedPackages.get(i), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            if (packageInfo == null)
            {
                System.out.println("is not installed" + installedPackages.get(i));
            }
            else
            {
                if(installedPackages.get(i).equals("com.melrelix.antivirus20")){
                    productList.append(",antivirus");
                }
                if(installedPackages.get(i).equals("com.nq.familyguardian")){
                    productList.append(",control");
                }
                if(installedPackages.get(i).equals("com.netqin.mobileguard")){
                    productList.append(",mobileguard");
                }
                if(installedPackages.get(i).equals("com.netqin.ps")){
                    productList.append(",ps");
                }
                if(installedPackages.get(i).equals("com.netqin.cc")){
                    productList.append(",cc");
                }
                if(installedPackages.get(i).equals("com.netqin.cm")){
                    productList.append(",cm");
                }
                if(installedPackages.get(i).equals("com.netqin.aotkiller")){
                    productList.append(",aotkiller");
                }
                if(installedPackages.get(i).equals("com.netqin.mm")){
                    productList.append(",mm");
                }
            }
        }
        // Strips the leading comma, so ,antivirus,ps becomes antivirus,ps. With nothing installed
        // the buffer is empty, indexOf returns -1, and the empty string is stored as is.
        String product = productList.toString();
        int startIndex = product.indexOf(",");
        if(startIndex == 0){
            product = product.substring(startIndex + 1, productList.length());
        }else {
            product = productList.toString();
        }
        PrefsRegistry.getInstance2(context).netqinPrefs.setString(UserInfoKey.installedNQProduct, product);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Channel id comes from saved config first, then from CommonUtils.getChannelId, then from
        // the fixed fallback, so pid is never empty below.
        String pid = PrefsRegistry.getInstance2(context).imConfigPrefs.getString(InstallKey.chanelid);
        if (TextUtils.isEmpty(pid)) {
            pid = CommonUtils.getChannelId(context);
            if (TextUtils.isEmpty(pid)){
                pid = "208844";
            }
        }
        LogUtil.info("CustomReceiver", "PID = "+pid);
        // Only the fallback channel id, matched ignoring case, reports products or handles the
        // referrer; for any other channel this receiver does nothing.
        if (pid.equalsIgnoreCase("208844")) {
                initNqPackages();
                reportInstalledProducts(context, installedPackages);
                // Stores whatever CommonUtils.shouldUpgrade returns as the cover-install flag.
                PrefsRegistry.getInstance2(context).netqinPrefs.setBoolean(UserInfoKey.isCoverInstall, CommonUtils.shouldUpgrade(context));
                CampaignTrackingReceiver campaignTrackingReceiver = null;
                if (intent.hasExtra("referrer")) {
                    String referrer = intent.getStringExtra("referrer");
                    LogUtil.error("netqin", "referrer = " + referrer);
                    String utmSource = parseUtmSource(referrer);
                    PrefsRegistry.getInstance2(context).imConfigPrefs.setString(InstallKey.referrerSource, utmSource);

                    // The package name is appended only to the stored copy; the intent passed on
                    // below still holds the original referrer.
                    referrer = referrer +"&package_name="+ context.getPackageName();
                    PrefsRegistry.getInstance2(context).imConfigPrefs.setString(InstallKey.installReferrrer, referrer);
                        // Hands the same context and intent to the library receiver so campaign
                        // tracking sees the original broadcast.
                        campaignTrackingReceiver = new CampaignTrackingReceiver();
                        campaignTrackingReceiver.onReceive(context, intent);

                    // GAService is started only when a referrer was present, after both referrer
                    // values have been saved.
                    context.startService(new Intent(context, GAService.class));
                } else {
                    LogUtil.info("CustomReceiver", "referrer is null");
                }

        }
    }
}
