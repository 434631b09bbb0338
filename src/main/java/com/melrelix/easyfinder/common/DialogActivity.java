package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.ui.MainActivity;

/**
 * Shows one dialog picked by the "dialogType" extra: 1 is an HTML message with OK, 2 is a yes/no
 * subscription prompt. Any other value shows nothing and the activity is not finished here.
 */
public class DialogActivity extends Activity
{

    /**
     * Opens MainActivity in subscribe mode, then cancels notification i and closes this activity.
     */
    final void startSubscribeAndFinish(int i)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("startSubscribe", true);
        intent.putExtra("clientScenceId", 7);
        startActivity(intent);
        NotificationHelper.cancelNotification(this, i);
        finish();
    }

    private void showHtmlDialog(String s, String s1, int i)
    {
        WebView webview = new WebView(this);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setBackgroundColor(0xffffffff);
        // The message goes into the markup unescaped, so any HTML in it is rendered. A null
        // message prints as "null".
        String s2 = String.format("<div style=\"color: #000000\">%s</div>", new Object[] {
            s1
        });
        webview.loadDataWithBaseURL(null, s2, "text/html", "utf-8", null);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        builder.setTitle(s);
        builder.setView(webview);
        builder.setPositiveButton(R.string.label_ok, new DialogClickListener(this, i));
        builder.setOnCancelListener(new CancelFinishListener(this, i));
        builder.show();
    }

    private void showYesNoDialog(String s, String s1, int i)
    {
        WebView webview = new WebView(getApplicationContext());
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setBackgroundColor(0xffffffff);
        String s2 = String.format("<div style=\"color: #000000\">%s</div>", new Object[] {
            s1
        });
        webview.loadDataWithBaseURL(null, s2, "text/html", "utf-8", null);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        builder.setTitle(s);
        builder.setView(webview);
        builder.setPositiveButton(R.string.label_yes, new ButtonClickListener(this, i));
        builder.setNegativeButton(getString(R.string.label_no), new ClickFinishListener(this, i));
        builder.setOnCancelListener(new DialogCancelFinishListener(this, i));
        builder.show();
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Feature 1 hides the title bar. It must be requested before any content or dialog is
        // shown.
        requestWindowFeature(1);
        Intent intent = getIntent();
        String s = intent.getStringExtra("dialogtitle");
        String s1 = intent.getStringExtra("dialogmessage");
        // A missing notification ID or dialog type reads as 0.
        int i = intent.getIntExtra("notificationID", 0);
        int j = intent.getIntExtra("dialogType", 0);
        // A missing or empty title falls back to the app name.
        if(s == null || s.length() <= 0)
            s = getString(R.string.app_name);
        if(j == 1)
            showHtmlDialog(s, s1, i);
        else
        if(j == 2)
        {
            // The guide flag is cleared on every type 2 request, before deciding whether to
            // prompt.
            PrefsRegistry.getInstance2(this).prefs.setBoolean(UserInfoKey.isShouldGuideMember, Boolean.valueOf(false));
            // With no message there is nothing to ask, so subscription starts at once.
            if(s1 == null || s1.length() <= 0)
                startSubscribeAndFinish(i);
            else
                showYesNoDialog(s, s1, i);
        }
    }
}
