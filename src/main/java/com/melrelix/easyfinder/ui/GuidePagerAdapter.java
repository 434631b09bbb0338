/*
 * Pager adapter that shows a list of prebuilt views in GuideActivity's pager, one page per list
 * entry.
 */
package com.melrelix.easyfinder.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class GuidePagerAdapter extends PagerAdapter {
    private List<View> views;
    final GuideActivity activity;

    public GuidePagerAdapter(GuideActivity activity, List<View> views) {
        this.activity = activity;
        this.views = views;
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view serves as its own page key: it is added to the container and returned, so
        // isViewFromObject can match by identity and destroyItem can remove it by position.
        container.addView(this.views.get(position), 0);
        return this.views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
