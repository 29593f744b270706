/*
 * Checks that the topic screen shows the error view both when its list comes back empty and when
 * its request fails, hiding the grid or the loading view.
 */
package com.privetix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.GanhuoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GanhuoActivityTest extends AppTest {

    /**
     * The screen reads its title and list URL from the info extra, built here from a small JSON
     * object.
     */
    static GanhuoActivity open(String url) throws Exception {
        GanhuoInfo info = new GanhuoInfo(new JSONObject().put("title", "Topic").put("url", url));
        Intent it = new Intent(PrivetixApplication.getInstance(), GanhuoActivity.class);
        it.putExtra("GanhuoInfo", info);
        return Robolectric.buildActivity(GanhuoActivity.class, it).setup().get();
    }

    @Test
    public void topicScreenShowsErrorViewForEmptyListOrFailedRequest() throws Exception {
        // Topic 9 returns an empty list, which hides the grid and shows the error view.
        GanhuoActivity empty = open("http://m.videoapp.example/mobile/apps/video_action-ganhuo_id-9_appver-a1.0.html");
        assertTrue(until(() -> empty.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.ptr_staggereGridView_base).getVisibility());

        // This URL names no known action, so the request fails; the loading view must be hidden
        // with the error shown.
        GanhuoActivity failed = open("http://m.videoapp.example/mobile/apps/nothing_appver-a1.0.html");
        assertTrue(until(() -> failed.findViewById(R.id.network_load_error).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, failed.findViewById(R.id.network_loading).getVisibility());
    }
}
