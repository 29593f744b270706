/*
 * Checks the live show fragment in a plain host. It lists the back end's two shows and opens the
 * show screen for a tapped one, and it shows the error view when the back end's list is empty.
 * addTo gives the fragment the tab arguments and waits for its view. list returns the back end's
 * own list, so changes to it reach the server.
 */
package com.privetix.android.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.LiveShowActivity;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.entity.TabInfo;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LiveShowFragmentTest extends AppTest {

    @Test
    public void listsShowsAndOpensOne() throws Exception {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        LiveShowFragment fragment = addTo(host);
        assertTrue(until(() -> fragment.gridView.getAdapter() != null && fragment.gridView.getAdapter().getCount() == 2));
        View item = fragment.gridView.getAdapter().getView(1, null, fragment.gridView);
        // Row 1's state label must end with the fixed suffix that this show's state text carries.
        assertTrue(((TextView) item.findViewById(R.id.tv_state)).getText().toString().endsWith("天后"));
        item.performClick();
        Intent show = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveShowActivity.class.getName(), show.getComponent().getClassName());
        // Tapping row 1 opens the show screen for the show whose id is 2.
        assertEquals("2", ((LiveShowInfo) show.getParcelableExtra("LiveShowInfo")).getId());
    }

    @Test
    public void emptyListShowsErrorView() throws Exception {
        BackendServer server = BackendServer.start();
        List<Object> shows;
        synchronized (server) {
            // Copies and clears the shows in one locked block, and restores them in finally, so
            // later tests get both shows back even if this one fails.
            shows = new ArrayList<Object>(list(server));
            list(server).clear();
        }
        try {
            SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
            LiveShowFragment fragment = addTo(host);
            View error = fragment.getView().findViewById(R.id.network_load_error);
            assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
            // With no shows, the error view appears and the pull-to-refresh list is GONE.
            assertEquals(View.GONE, fragment.pullToRefreshView.getVisibility());
        } finally {
            synchronized (server) {
                list(server).addAll(shows);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(BackendServer server) {
        return (List<Object>) server.data().get("liveShows");
    }

    /**
     * Builds a TabInfo from a JSON object with id and type 4 and the tab's address, and passes it
     * under "tabInfo". The fragment is added over the host's content and returned once its view
     * exists.
     */
    private static LiveShowFragment addTo(SherlockFragmentActivity host) throws Exception {
        Bundle arguments = new Bundle();
        arguments.putParcelable("tabInfo", new TabInfo(new JSONObject()
                .put("id", "4").put("type", "4").put("name", "直播")
                .put("url", "http://m.videoapp.example/mobile/apps/video_action-tab_id-4_appver-a1.0.html")));
        LiveShowFragment fragment = new LiveShowFragment();
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        until(() -> fragment.getView() != null);
        return fragment;
    }
}
