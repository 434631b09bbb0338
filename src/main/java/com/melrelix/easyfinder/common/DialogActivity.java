/*
 * Shows a dialog whose kind, title and message come from the starting intent's extras. Type 1
 * renders the message as HTML with a single OK button. Type 2 clears a member-guide preference
 * flag and then either opens MainActivity in subscribe mode directly or first asks yes or no.
 * Every button and cancel listener receives this activity and the notification id. Any other type
 * shows no dialog.
 */
package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.ui.MainActivity;

public class DialogActivity extends Activity
{

    /**
     * Opens MainActivity in subscribe mode, then cancels its notification and closes this activity.
     */
    final void startSubscribeAndFinish(int notificationId)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("startSubscribe", true);
        intent.putExtra("clientScenceId", 7);
        startActivity(intent);
        NotificationHelper.cancelNotification(this, notificationId);
        finish();
    }

    private void showHtmlDialog(String title, String message, int notificationId)
    {
        // The message is rendered as HTML inside a WebView, so any markup it contains is
        // interpreted rather than shown as text.
        WebView webview = new WebView(this);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setBackgroundColor(Color.WHITE);
        // %s turns a null message into the text "null". A message of "Hi" becomes "<div
        // style=\"color: #000000\">Hi</div>".
        String html = String.format("<div style=\"color: #000000\">%s</div>", message);
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        builder.setTitle(title);
        builder.setView(webview);
        builder.setPositiveButton(R.string.label_ok, new DialogClickListener(this, notificationId));
        builder.setOnCancelListener(new CancelFinishListener(this, notificationId));
        builder.show();
    }

    private void showYesNoDialog(String title, String message, int notificationId)
    {
        // This WebView is built on the application context, while showHtmlDialog builds its
        // WebView on the activity.
        WebView webview = new WebView(getApplicationContext());
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.setBackgroundColor(Color.WHITE);
        String html = String.format("<div style=\"color: #000000\">%s</div>", message);
        webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        builder.setTitle(title);
        builder.setView(webview);
        // Yes, No and cancel each get a different listener class, and each of them carries the
        // notification id.
        builder.setPositiveButton(R.string.label_yes, new ButtonClickListener(this, notificationId));
        builder.setNegativeButton(getString(R.string.label_no), new ClickFinishListener(this, notificationId));
        builder.setOnCancelListener(new DialogCancelFinishListener(this, notificationId));
        builder.show();
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The no-title feature hides the title bar. It must be requested before any content or dialog is
        // shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String title = intent.getStringExtra("dialogtitle");
        String message = intent.getStringExtra("dialogmessage");
        // A missing id defaults to 0. A missing dialogType also defaults to 0, which matches
        // neither branch below, so nothing is shown.
        int notificationId = intent.getIntExtra("notificationID", 0);
        int dialogType = intent.getIntExtra("dialogType", 0);
        // A missing or empty title falls back to the app name.
        if(title == null || title.length() <= 0)
            title = getString(R.string.app_name);
        if(dialogType == 1)
            showHtmlDialog(title, message, notificationId);
        else
        if(dialogType == 2)
        {
            // The flag is cleared before the branch, so it stays false whether or not the user
            // goes on to subscribe.
            PrefsRegistry.getInstance2(this).prefs.setBoolean(UserInfoKey.isShouldGuideMember, false);
            // An empty or missing message skips the question and goes straight to the subscribe
            // screen.
            if(message == null || message.length() <= 0)
                startSubscribeAndFinish(notificationId);
            else
                showYesNoDialog(title, message, notificationId);
        }
    }
}
