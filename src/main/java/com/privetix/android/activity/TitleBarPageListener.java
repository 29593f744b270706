/*
 * Links the title bar to the pager: selecting the tab at some index moves the credits screen's
 * viewPager to that same item.
 */
package com.privetix.android.activity;

import com.solreza.view.KYViewPagerTitleBar;

class TitleBarPageListener implements KYViewPagerTitleBar.OnTabSelectedListener {

    final CreditsTaskActivity activity;

    TitleBarPageListener(CreditsTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int index) {
        activity.viewPager.setCurrentItem(index);
    }

}
