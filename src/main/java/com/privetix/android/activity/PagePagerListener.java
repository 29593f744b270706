package com.privetix.android.activity;

import android.support.v4.view.ViewPager;

/**
 * Only onPageSelected acts, moving the title bar to the new page; the other two callbacks do nothing.
 */
class PagePagerListener implements ViewPager.OnPageChangeListener {

    final CreditsTaskActivity activity;

    PagePagerListener(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.titleBar.setCurrentPos(position);
    }

}
