/*
 * Last stage of MainActivity's push-up animation chain: attached to the spreadView fade-out by the
 * push-up listener, and when that fade ends it removes spreadView from layout by setting it GONE.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;
import android.view.animation.Animation;

class MainActivityFadeOutAnimationListener implements Animation.AnimationListener {
    final MainActivityPushUpAnimationListener parent;

    MainActivityFadeOutAnimationListener(MainActivityPushUpAnimationListener parent) {
    	this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	this.parent.activity.spreadView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
