/*
 * Chains MainActivity's shake effect: getLostLayout stops taking clicks while the watched
 * animation runs, and when it ends a shake of mainLayout starts with MainActivityShakeEndListener,
 * which makes getLostLayout clickable again.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrelix.easyfinder.R;

class MainActivityShakeAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    MainActivityShakeAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // If mainLayout is not visible no shake runs, so the end-of-shake steps, including
        // re-enabling clicks on getLostLayout, are skipped here.
        if (this.activity.mainLayout.getVisibility() == View.VISIBLE) {
            Animation shake = AnimationUtils.loadAnimation(this.activity, R.anim.shake_main);
            activity.mainLayout.startAnimation(shake);
            shake.setAnimationListener(new MainActivityShakeEndListener(this));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.getLostLayout.setClickable(false);
    }
}
