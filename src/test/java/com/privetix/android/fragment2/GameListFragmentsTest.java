/*
 * Runs the shared game list checks on the second set of game list fragments, passing each
 * fragment, the id of its grid and the values to expect. One more test checks the action bar of a
 * fragment marked visible before it is attached. The shared helpers do the hosting and the
 * assertions.
 */
package com.privetix.android.fragment2;

import static com.privetix.android.fragment.GameListFragmentsTest.firstLoadErrorsShowRetryPanel;
import static com.privetix.android.fragment.GameListFragmentsTest.listsGameAndOpensPlayerAndAuthor;
import static com.privetix.android.fragment.GameListFragmentsTest.refreshReloadsOrTellsOfFailure;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.AppTest;
import com.privetix.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The second set of game lists, created by nothing in the code either: each in a plain host. */
public class GameListFragmentsTest extends AppTest {

    @Test
    public void anchorListsAnchorVideos() {
        // The count, title and id given are the values the shared helper compares with this
        // fragment's back end data.
        listsGameAndOpensPlayerAndAuthor(new AnchorFragment(), R.id.staggereGridView_anchor, 1, "Anchor evening show", "102");
    }

    @Test
    public void anchorListListsDnfVideos() {
        listsGameAndOpensPlayerAndAuthor(new AnchorListFragment(), R.id.staggereGridView_anchor, 4, "DNF boss guide part 1", "101");
    }

    @Test
    public void cfListListsCfVideos() {
        listsGameAndOpensPlayerAndAuthor(new CFListFragment(), R.id.staggereGridView_cf, 3, "CF sniper highlights", "102");
    }

    @Test
    public void lolListsLolVideos() {
        listsGameAndOpensPlayerAndAuthor(new LOLFragment(), R.id.staggereGridView_lol, 3, "LOL mid lane basics", "103");
    }

    @Test
    public void anchorFirstLoadErrorsShowRetryPanel() throws Exception {
        // Passes two fresh instances, since the helper takes two fragments.
        firstLoadErrorsShowRetryPanel(new AnchorFragment(), new AnchorFragment(), R.id.staggereGridView_anchor);
    }

    @Test
    public void anchorRefreshReloadsOrTellsOfFailure() throws Exception {
        refreshReloadsOrTellsOfFailure(new AnchorFragment(), R.id.staggereGridView_anchor);
    }

    @Test
    public void anchorListShownBeforeItIsAttachedSetsUpItsBarOnceAttached() {
        AnchorListFragment fragment = new AnchorListFragment();
        // Marks the fragment visible before it has a host; once it is added and resumed, the
        // host's action bar must carry a custom view with the refresh button.
        fragment.setUserVisibleHint(true);
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        assertTrue(until(fragment::isResumed));
        assertNotNull(host.getSupportActionBar().getCustomView().findViewById(R.id.ibtn_refresh));
    }
}
