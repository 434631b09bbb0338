/*
 * Listens to an animation started on MainActivity. At its start it fades in spreadView and hands
 * that fade a SpreadAnimationListener. At its end it hides mainLayout and shows palletView.
 */
package com.melrelix.easyfinder.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrelix.easyfinder.R;

class MainAnimationListener implements Animation.AnimationListener {

    final MainActivity activity;

    MainAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The swap waits for this animation to finish, so mainLayout stays visible while it runs.
        activity.mainLayout.setVisibility(View.GONE);
        activity.palletView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
        activity.spreadView.setVisibility(View.VISIBLE);
        activity.spreadView.startAnimation(fadeIn);
        fadeIn.setAnimationListener(new SpreadAnimationListener(this));
    }

}
