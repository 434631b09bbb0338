/*
 * Animation listener for MainActivity that reacts only to the end of an animation by asking the
 * activity to show its sign-in tip; start and repeat events are ignored.
 */
package com.melrelix.easyfinder.ui;

import android.view.animation.Animation;

class MainActivityAnimationEndListener implements Animation.AnimationListener {
    final MainActivity activity;

    MainActivityAnimationEndListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.showSignInTip();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
