/*
 * Runs when the main layout's shake finishes: it makes getLostLayout clickable again, stores
 * isGuideDone as true in the settings store, and posts MainActivityGuideRunnable on the activity's
 * handler after 5000 ms, which may then show the sign-in hint.
 */
package com.melrelix.easyfinder.ui;

import android.view.animation.Animation;

import com.melrelix.easyfinder.core.UserInfoKey;

class MainActivityShakeEndListener implements Animation.AnimationListener {
    final MainActivityShakeAnimationListener parent;

    MainActivityShakeEndListener(MainActivityShakeAnimationListener parent) {
    	this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	this.parent.activity.getLostLayout.setClickable(true);
    	this.parent.activity.settingsStore.setBoolean(UserInfoKey.isGuideDone, true);
    	this.parent.activity.handler.postDelayed(new MainActivityGuideRunnable(this), 5000L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
