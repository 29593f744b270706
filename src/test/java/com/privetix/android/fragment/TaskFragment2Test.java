/*
 * Checks the task page of the credits store against the back end. It covers which walls the page
 * shows, their progress as the back end reports it, what opening each wall does, and the error
 * view with retry when the back end is down. Helpers shared with the credits store test set the
 * device's points, switch the wall on and open the store. The first test edits the back end after
 * the page has loaded and expects the new values after a pause and resume.
 */
package com.privetix.android.fragment;

import static com.privetix.android.activity.CreditsTaskActivityTest.openStore;
import static com.privetix.android.activity.CreditsTaskActivityTest.total;
import static com.privetix.android.activity.CreditsTaskActivityTest.udid;
import static com.privetix.android.activity.CreditsTaskActivityTest.wallOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;

import com.privetix.android.AppTest;
import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TaskFragment2Test extends AppTest {

    /**
     * Reads a view's text as a plain string; it throws if the id is missing or the view is not a
     * TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsConfiguredWallsAndOpensThem() throws Exception {
        BackendServer.setPoints(udid(), 0);
        wallOn();
        ActivityController<CreditsTaskActivity> store = openStore();
        TaskFragment2 tasks = (TaskFragment2) store.get().fragments.get(0);
        // Waits for loadStatus to reach 4 before reading the page.
        assertTrue(until(() -> tasks.loadStatus == 4));
        assertFalse(sentInPlain("m.privetix.com/mobile/apps/jifen_action-get_"));
        LinearLayout walls = (LinearLayout) tasks.getView().findViewById(R.id.ll_task_views);
        // Two walls in this order; each progress label shows done over total, starting at 0.
        assertEquals(2, walls.getChildCount());
        View wanpu = walls.getChildAt(0);
        View youmi = walls.getChildAt(1);
        assertEquals(R.id.task_view_wanpu, wanpu.getId());
        assertEquals("Wanpu", text(wanpu, R.id.tv_task_name));
        assertEquals("（0/5）", text(wanpu, R.id.tv_task_progress));
        assertEquals(R.id.task_view_youmi, youmi.getId());
        assertEquals("Youmi", text(youmi, R.id.tv_task_name));
        assertEquals("（0/3）", text(youmi, R.id.tv_task_progress));

        // Opening the second wall only shows a toast saying it is unavailable.
        youmi.findViewById(R.id.btn_task_entry).performClick();
        assertEquals("Youmi unavailable", ShadowToast.getTextOfLatestToast());

        // the wanpu stand-in closes at once; the back end then holds what the test gives it
        wanpu.findViewById(R.id.btn_task_entry).performClick();
        // Sets the device's completed count for the first wall to 2 and its points to 40. After
        // the store resumes, the label reads 2 of 5 and the total reads 40.
        BackendServer server = BackendServer.start();
        synchronized (server) {
            ((Map<String, Object>) ((Map<String, Object>) server.data().get("devices")).get(udid())).put("waps", 2L);
        }
        BackendServer.setPoints(udid(), 40);
        store.pause().resume();
        assertTrue(until(() -> "（2/5）".equals(text(wanpu, R.id.tv_task_progress))));
        assertEquals("40", total(store.get()).getText().toString());
    }

    @Test
    public void failedRequestOffersRetry() throws Exception {
        wallOn();
        // Stops the back end before the store opens, so the page's first load fails.
        BackendServer.stop();
        TaskFragment2 tasks;
        try {
            tasks = (TaskFragment2) openStore().get().fragments.get(0);
            View error = tasks.getView().findViewById(R.id.network_load_error);
            assertTrue(until(() -> error.getVisibility() == View.VISIBLE));
            // While the error view shows, the wall list is INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, tasks.getView().findViewById(R.id.ll_task_views).getVisibility());
        } finally {
            // Restarts the back end in finally, so later tests have it even if an assertion here
            // fails. The retry below also needs it running.
            BackendServer.start();
        }
        tasks.getView().findViewById(R.id.btn_retry).performClick();
        View walls = tasks.getView().findViewById(R.id.ll_task_views);
        assertTrue(until(() -> walls.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, tasks.getView().findViewById(R.id.network_load_error).getVisibility());
    }
}
