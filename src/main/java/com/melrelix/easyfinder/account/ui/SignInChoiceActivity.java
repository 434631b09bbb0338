/*
 * Offers the ways to sign in: three OAuthProcessor sign-ins, or SignInActivity opened on its
 * sign-in or sign-up form. onCreate copies the launch intent's backup, restore, auto-backup and
 * notification flags into public static fields. SignInActivity reads the first three to decide
 * whether to broadcast SIGN_IN_OK. A receiver for that action and the finish action closes this
 * screen. When an account exists, it first applies the account settings and sets an OK result.
 */
package com.melrelix.easyfinder.account.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.account.OAuthProcessor;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.smart.SmartSettings;

public class SignInChoiceActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so they keep the last launch's values until the next onCreate rewrites them, and
     * SignInActivity reads them without a reference to this screen.
     */
    public static boolean backupSignIn;
    public static boolean restoreSignIn;
    public static boolean autoBackupSignIn;
    public static boolean fromNotification;
    Intent launchIntent;
    /**
     * Registered in onCreate for both the finish and the sign-in-OK actions, and either one closes
     * this screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melrelix.action.FINISH_ACTIVITY".equals(action)
                    || "com.nq.action.SIGN_IN_OK".equals(action)) {
                // Once an account is signed in, its settings are applied and a caller waiting for
                // a result gets its launch intent back, so it can go on with what it asked for.
                if (!AccountHelper.isAccountEmpty(context)) {
                    applyAccountSettings(context);
                    SignInChoiceActivity.this.setResult(RESULT_OK, launchIntent);
                }
                finish();
            }
        }
    };

    /**
     * Always turns backup on. Members also get tracking turned on and wipe turned off, and an
     * account with a stored email gets locate and snapshot turned on.
     */
    final void applyAccountSettings(Context context)
    {
        SmartSettings.setBackupEnabled(context, true);
        if (AccountHelper.isMember(context)) {
            SmartSettings.setTrackingEnabled(context, true);
            SmartSettings.setWipeEnabled(context, false);
        }
        if (!TextUtils.isEmpty(AccountHelper.getEmail(context))){
            SmartSettings.setLocateEnabled(context, true);
            SmartSettings.setSnapshotEnabled(context, true);
        }
    }

    /**
     * Each button starts its flow and logs a tracking event, except sign-up, which logs none. The
     * email options open SignInActivity with operation_id 0 or 1, which it reads into operationId.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.sign_in_gmail:
            OAuthProcessor gmail = new OAuthProcessor(this);
            gmail.signInWithGoogle();
            NqLogger.logEvent("1105");
            com.melrelix.easyfinder.common.EventTracker.logEvent(getApplicationContext(), "1105");
            break;
        case R.id.sign_in_facebook:
            OAuthProcessor facebook = new OAuthProcessor(this);
            facebook.signInWithFacebook();
            NqLogger.logEvent("1103");
            com.melrelix.easyfinder.common.EventTracker.logEvent(getApplicationContext(), "1103");
            break;
        case R.id.sign_in_twitter:
            OAuthProcessor twitter = new OAuthProcessor(this);
            twitter.signInWithTwitter();
            NqLogger.logEvent("1104");
            com.melrelix.easyfinder.common.EventTracker.logEvent(getApplicationContext(), "1104");
            break;
        case R.id.sign_in_nq:
            Intent signInIntent = new Intent(this, SignInActivity.class);
            signInIntent.putExtra("operation_id", 0);
            startActivity(signInIntent);
            NqLogger.logEvent("1106");
            com.melrelix.easyfinder.common.EventTracker.logEvent(getApplicationContext(), "1106");
            break;
        case R.id.text_sign_up:
            Intent signUpIntent = new Intent(this, SignInActivity.class);
            signUpIntent.putExtra("operation_id", 1);
            startActivity(signUpIntent);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_sign_in_choice);
        findViewById(R.id.sign_in_facebook).setOnClickListener(this);
        findViewById(R.id.sign_in_twitter).setOnClickListener(this);
        findViewById(R.id.sign_in_gmail).setOnClickListener(this);
        findViewById(R.id.sign_in_nq).setOnClickListener(this);
        TextView signUpText = (TextView)findViewById(R.id.text_sign_up);
        signUpText.setOnClickListener(this);
        signUpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signUpText.getPaint().setAntiAlias(true);
        launchIntent = getIntent();
        // FromActivity defaults to 12 when absent and is logged with event 1122.
        int from = launchIntent.getIntExtra("FromActivity", 12);
        NqLogger.logInt("1122", from);
        com.melrelix.easyfinder.common.EventTracker.logEvent(getApplicationContext(), "1122", from + "");
        if (launchIntent != null) {
            // Any flag missing from the intent resets to false, so values from an earlier launch
            // do not carry over.
            backupSignIn = launchIntent.getBooleanExtra("backup_sign_in", false);
            restoreSignIn = launchIntent.getBooleanExtra("restore_sign_in", false);
            autoBackupSignIn = launchIntent.getBooleanExtra("auto_backup_sign_in", false);
            fromNotification = launchIntent.getBooleanExtra("from_notification", false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrelix.action.FINISH_ACTIVITY");
        filter.addAction("com.nq.action.SIGN_IN_OK");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        OAuthProcessor.dropPendingLogin();
    }

    /**
     * Tracking sessions close here and open in onResume, so each visible period is one session.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        com.melrelix.easyfinder.common.EventTracker.endSession(SignInChoiceActivity.this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        com.melrelix.easyfinder.common.EventTracker.startSession(SignInChoiceActivity.this);
    }
}
