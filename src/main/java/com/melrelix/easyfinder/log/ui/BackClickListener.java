/*
 * Finishes the LocationActivity it was built with whenever the attached view, the screen's up
 * button, is clicked.
 */
package com.melrelix.easyfinder.log.ui;

import android.view.View;

class BackClickListener
    implements View.OnClickListener {

    final LocationActivity activity;

    BackClickListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
