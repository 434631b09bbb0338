package com.melrelix.easyfinder.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fade-in of the spread view when the lost-phone panel opens; the view stays shown behind the
 * panel until showMainPanel fades it out again.
 */
class SpreadAnimationListener implements Animation.AnimationListener {
    final MainAnimationListener parent;

    SpreadAnimationListener(MainAnimationListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.activity.spreadView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
