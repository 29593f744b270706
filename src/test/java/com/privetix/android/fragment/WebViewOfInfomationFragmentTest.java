/*
 * Checks the information tab of the main screen. It starts with an empty list and no error view,
 * and a pull down whose request fails shows the network error toast and leaves the list empty. It
 * reuses the main-screen and pull helpers of the web view fragment test.
 */
package com.privetix.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.MainActivity_RadioTab;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebViewOfInfomationFragmentTest extends AppTest {

    @Test
    public void infoTabShowsEmptyListAndPullDownReportsFailedRequest() throws Exception {
        MainActivity_RadioTab main = MyWebViewFragmentTest.mainOnAddedTab("6");
        WebViewOfInfomationFragment info = null;
        // Keeps the last information page in the static page list; if there is none, info stays
        // null and the next use throws.
        for (Object page : MainActivity_RadioTab.mNewBaseFragments) {
            if (page instanceof WebViewOfInfomationFragment) {
                info = (WebViewOfInfomationFragment) page;
            }
        }
        View view = info.getView();
        assertEquals(0, info.mStaggeredAdapter.getCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ptr_staggereGridView_base).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.network_load_error).getVisibility());

        PullToRefreshStaggeredGridView list = (PullToRefreshStaggeredGridView) view.findViewById(R.id.ptr_staggereGridView_base);
        // Waits until layout has given the list a nonzero height before the pull gesture.
        assertTrue(until(() -> list.getHeight() > 0));
        MyWebViewFragmentTest.pullDown(list);
        assertTrue(until(() -> main.getString(R.string.netword_error).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, info.mStaggeredAdapter.getCount());
    }
}
