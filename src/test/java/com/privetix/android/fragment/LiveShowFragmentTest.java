/*
 * Starts the app as a user does: it builds the splash screen, waits until it starts the next
 * screen, and builds the main screen from that intent. It then moves the pager to page 3 and takes
 * the live-show fragment by the tag FragmentPagerAdapter gives its pages. The test checks that two
 * shows load without the error panel, that the first shows the ended state, and that tapping it
 * opens LiveShowActivity with that show, id "1", passed as a Parcelable.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.LiveShowActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.entity.LiveShowInfo;
import com.selretro.library.views.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LiveShowFragmentTest extends AppTest {

    @Test
    public void liveTabListsShowsAndOpensOne() {
        PrivetixSplashActivity splash = Robolectric.buildActivity(PrivetixSplashActivity.class).setup().get();
        // The splash screen starts its next screen later, not during setup, so the test waits for
        // a started intent.
        assertTrue(until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        MainActivity_RadioTab main = Robolectric.buildActivity(MainActivity_RadioTab.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page; the page is created only after the pager moves.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3") != null);
        LiveShowFragment fragment = (LiveShowFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        StaggeredGridView grid = fragment.mStaggeredGridView;
        assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.network_load_error).getVisibility());

        View item = grid.getAdapter().getView(0, null, grid);
        // The first show's state reads as ended.
        assertEquals("已结束", ((TextView) item.findViewById(R.id.tv_state)).getText().toString());
        item.performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveShowActivity.class.getName(), show.getComponent().getClassName());
        // The show passes whole as a Parcelable extra under "LiveShowInfo", not as a bare id.
        assertEquals("1", ((LiveShowInfo) show.getParcelableExtra("LiveShowInfo")).getId());
    }
}
