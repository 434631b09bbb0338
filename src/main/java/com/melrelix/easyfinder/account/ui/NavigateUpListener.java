package com.melrelix.easyfinder.account.ui;

import android.app.Activity;
import android.view.View;

class NavigateUpListener implements View.OnClickListener {

    final Activity activity;

    NavigateUpListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The back button in the title bar just closes the screen.
        activity.finish();
    }
}
