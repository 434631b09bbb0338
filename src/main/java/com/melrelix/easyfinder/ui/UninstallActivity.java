/*
 * Confirmation screen for uninstalling. The uninstall button broadcasts an uninstall action unless
 * the screen was opened with isFromProtect, logs the choice, starts an account request and shows a
 * spinner. After 3000 ms, UninstallRunnable finishes the job, while cancel and the up button just
 * finish the screen.
 */
package com.melrelix.easyfinder.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.payment.net.PaymentManager;

public class UninstallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in onCreate, defaulting to false. UninstallRunnable reads it too, to
     * choose between finishing and opening the system uninstall screen.
     */
    boolean isFromProtect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uninstall);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.text_activity_title);
        title.setText(R.string.uninstall);
        findViewById(R.id.btn_uninstall).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        isFromProtect = getIntent().getBooleanExtra("isFromProtect", false);

        NqLogger.logEvent("2003");
        EventTracker.logEvent(getApplicationContext(), "2003");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_uninstall:
                // Sent only when the screen was not opened with isFromProtect.
                if (!isFromProtect) {
                    Intent intent = new Intent("com.nq.action.UNINSTALL");
                    sendBroadcast(intent);
                }
                NqLogger.logEvent("2004");
                EventTracker.logEvent(getApplicationContext(), "2004");
                PaymentManager.startAccountRequest(null, this);

                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.text_process_wait));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The spinner cannot be cancelled, and UninstallKeyListener consumes the search
                // key, so it stays up until the delayed runnable dismisses it.
                dialog.setCancelable(false);
                dialog.setOnKeyListener(new UninstallKeyListener(this));
                dialog.show();

                Handler handler = new Handler();
                // The Handler is created on the UI thread here, so UninstallRunnable runs on that
                // thread 3000 ms later.
                handler.postDelayed(new UninstallRunnable(this, dialog), 3000);
                break;
            case R.id.btn_cancel:
            case R.id.navi_go_up:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Session tracking is paired: it ends on every pause and starts on every resume.
        EventTracker.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.startSession(this);
    }
}
