package com.privetix.android.activity;

import android.support.v4.view.ViewPager;

/**
 * Only a(int) acts, moving the title bar to the new page; the other two callbacks do nothing.
 */
class PagePagerListener implements ViewPager.f {

    final CreditsTaskActivity activity;

    PagePagerListener(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(int state) {
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {
    }

    @Override
    public void a(int position) {
        activity.titleBar.setCurrentPos(position);
    }

}
