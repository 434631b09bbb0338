/*
 * Shows a premium tracking prompt in a title-less window. OK opens PremiumTrackActivity with the
 * tracking source extra and closes the prompt; Cancel just closes it. An event session is opened
 * in onStart and closed in onStop.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.premium.ui.PremiumTrackActivity;

public class TipPremiumActivity extends Activity {
    Context appContext;

    // Swallows every key, including back, so the prompt must be answered by a button.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_pop_permium);
        appContext = getApplicationContext();
        findViewById(R.id.ok).setOnClickListener(okClickListener);
        findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TipPremiumActivity.this, PremiumTrackActivity.class);
            intent.putExtra("source", PremiumTrackActivity.FROM_FAQ_OF_TRACKING);
            startActivity(intent);
            // Closing the prompt after starting the premium screen means going back from that
            // screen does not return here.
            finish();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period is one session.
        EventTracker.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventTracker.endSession(this);
    }

}
