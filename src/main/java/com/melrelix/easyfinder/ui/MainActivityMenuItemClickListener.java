/*
 * Handles taps on MainActivity's popup menu by mapping the tapped row's position to one action:
 * settings, log screen, payment page, share, feedback mail, update check, about screen or
 * uninstall screen. Each action opens an activity or an external intent from MainActivity, and
 * positions outside 0 to 7 do nothing. Afterwards the menu is asked to close after a delay.
 */
package com.melrelix.easyfinder.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.UpdateDialog;
import com.melrelix.easyfinder.common.AppVersion;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.log.ui.LogActivity;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.MenuPopupHelper;

import java.io.File;

class MainActivityMenuItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MainActivityMenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (position) {
            case 0:
                this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
                break;
            case 1:
                this.activity.startActivity(new Intent(this.activity, LogActivity.class));
                break;
            case 2:
                CommonUtils.openPaymentPage(this.activity.getApplicationContext());
                break;
            case 3:
                // Share builds a plain-text message from the share_content string, filling in a
                // store listing link built from this app's package name plus a referral query.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT",
                        this.activity.getString(R.string.share_content, "https://play.google.com/store/apps/details?id=" +
                                this.activity.getPackageName() + "&referrer=utm_source%3DShare%26utm_medium%3DSelf%26utm_campaign%3DEasyFinder"));
                shareIntent.setType("text/plain");
                this.activity.startActivity(shareIntent);
                break;
            case 4:
                // Any exception thrown inside this block, not only from starting the mail intent,
                // sends the user to the web feedback page.
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"support@example.com"});
                    // The subject is filled with the app version, the Android release, the device
                    // model and the account uid.
                    intent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.feedback_subject,
                            AppVersion.Apk_Version, Build.VERSION.RELEASE,
                                    Build.MODEL, AccountHelper.getUid(this.activity)));
                    intent.putExtra("android.intent.extra.TEXT", this.activity.getString(R.string.feedback_body));
                    intent.setType("message/rfc822");
                    // The error log is attached only when errorLog.txt exists in the NqEasyFinder
                    // folder at the external storage root; otherwise the mail is sent without an
                    // attachment.
                    String rootPath = Environment.getExternalStorageDirectory().getPath();
                    File logFile = new File(rootPath + "/NqEasyFinder/errorLog.txt");
                    if (logFile.exists()) {
                        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(logFile));
                    }
                    this.activity.startActivity(intent);
                } catch (Exception e) {
                    // No mail client available: open the feedback page instead
                    e.printStackTrace();
                    Uri uri = Uri.parse("http://m.example/feedback/report.jsp?" + CommonUtils.buildQueryParams(this.activity));
                    this.activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                }
                break;
            case 5:
                // The update check records event 2001 with both loggers before opening
                // UpdateDialog; the uninstall entry below does the same with 2002.
                NqLogger.logEvent("2001");
                EventTracker.logEvent(this.activity.getApplicationContext(), "2001");
                this.activity.startActivity(new Intent(this.activity, UpdateDialog.class));
                break;
            case 6:
                this.activity.startActivity(new Intent(this.activity, AboutActivity.class));
                break;
            case 7:
                NqLogger.logEvent("2002");
                EventTracker.logEvent(this.activity.getApplicationContext(), "2002");
                this.activity.startActivity(new Intent(this.activity, UninstallActivity.class));
        }

        // Reached after every case that completes, including unmatched positions, so the menu is
        // scheduled to close once a row is tapped.
        MenuPopupHelper.dismissMenuDelayed();
    }
}
