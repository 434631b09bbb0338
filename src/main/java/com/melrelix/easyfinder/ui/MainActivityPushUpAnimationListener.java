/*
 * Drives the middle of MainActivity's panel animation: when the watched animation starts, it
 * reveals mainLayout sliding up and rotates the drop-down icon; when it ends, it hides palletView
 * and fades out spreadView. The fade-out gets MainActivityFadeOutAnimationListener, which ends the
 * chain by removing spreadView.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrelix.easyfinder.R;

class MainActivityPushUpAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    MainActivityPushUpAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.palletView.setVisibility(View.GONE);
        Animation alpha = AnimationUtils.loadAnimation(this.activity, R.anim.alpha_out);
        activity.spreadView.startAnimation(alpha);
        alpha.setAnimationListener(new MainActivityFadeOutAnimationListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Animation up = AnimationUtils.loadAnimation(this.activity, R.anim.push_up_in);
        // mainLayout is made VISIBLE before its push-up animation starts, otherwise the slide
        // would run on a hidden view.
        activity.mainLayout.setVisibility(View.VISIBLE);
        activity.mainLayout.startAnimation(up);
        Animation rotateDown = AnimationUtils.loadAnimation(this.activity, R.anim.rotate_down);
        activity.dropDownIcon.startAnimation(rotateDown);
    }
}
