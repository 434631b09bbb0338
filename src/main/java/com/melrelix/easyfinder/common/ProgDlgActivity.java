/*
 * Serves as a base activity: it gives subclasses empty hooks to override, lifecycle flags,
 * orientation locking and fields for dialogs and a message handler. onCreate and onDestroy keep
 * isResumed and isDestroyed in step with the lifecycle, and onDestroy also dismisses any
 * loadingDialog. onResume and onPause start and end an EventTracker session, so the two calls are
 * always paired. lockOrientation records the requested orientation, which unlockOrientation later
 * reads.
 */
package com.melrelix.easyfinder.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

public class ProgDlgActivity extends Activity
{

    public ProgDlgActivity()
    {
        // Starting unspecified means unlockOrientation resets the orientation to unspecified even
        // if lockOrientation was never called.
        savedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        isResumed = true;
        isDestroyed = false;
        loadingDialog = null;
        pendingTitle = "";
        progressDialog = null;
        pendingMessage = "";
        statusText = "";
        dialogState = 0;
        // The handler is created once per instance and gets this activity.
        messageHandler = new ProgressDialogHandler(this);
    }

    protected void onPreShow()
    {
    }

    protected void handleMessage(Message message)
    {
    }

    protected void onPostShow()
    {
    }

    protected void handleDelayedMessage(Message message)
    {
    }

    protected void onTitleChanged(String title)
    {
    }

    // Pins the screen to its current orientation if none was requested.
    protected void lockOrientation()
    {
        savedOrientation = getRequestedOrientation();
        if(savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Width not greater than height counts as portrait, so an 800x800 display locks to
            // portrait and 1280x720 locks to landscape.
            if(displaymetrics.widthPixels <= displaymetrics.heightPixels)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected void unlockOrientation()
    {
        // The orientation is reset only when lockOrientation found none requested. An orientation
        // a caller had already set stays in place.
        if(savedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        {
            setRequestedOrientation(savedOrientation);
        }
    }

    protected void onProgressChanged(int progress)
    {
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // The no-title feature must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isResumed = true;
        isDestroyed = false;
    }

    protected void onDestroy()
    {
        isResumed = false;
        isDestroyed = true;
        // The dialog is dismissed before the window goes away, so it does not outlive the
        // activity.
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
        // Ends the session that onResume started, keeping the start and end calls paired.
        EventTracker.endSession(this);
    }

    protected void onResume()
    {
        isResumed = true;
        super.onResume();
        EventTracker.startSession(this);
    }

    private int savedOrientation;
    protected boolean isResumed;
    protected boolean isDestroyed;
    protected HandlerProgressDialog loadingDialog;
    protected String pendingTitle;
    public TextProgressDialog progressDialog;
    protected String pendingMessage;
    protected String statusText;
    protected int dialogState;
    public final Handler messageHandler;
}
