/*
 * Starts the app from the launcher activity the package manager names, then follows each activity
 * it starts until the main tab screen opens, pumping the main looper through AppTest.until() so
 * network replies reach the screens. It then prints the tab titles and the rows of the first tab's
 * grid. It is not a check: if the chain stops, it prints where and returns without failing.
 */
package com.privetix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.privetix.android.activity.MainActivity_RadioTab;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host (not a test): the back-end stand-in runs (AppTest), the app starts from its
 * launcher activity, follows it to the main screen and prints what that screen shows.
 */
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        // The intent is resolved from the package itself, so the first screen is whatever the
        // manifest marks as the launcher.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the intent's component name; setup() takes the activity through
        // create, start and resume, so its load requests are already sent.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Each step waits up to 20 seconds of real time for the current screen to start another;
        // peekNextStartedActivity() leaves the intent queued.
        while (!(activity instanceof MainActivity_RadioTab)) {
            final Activity current = activity;
            if (!until(() -> shadowOf(current).peekNextStartedActivity() != null)) {
                System.out.println("no screen after " + current.getClass().getSimpleName());
                return;
            }
            // getNextStartedActivity() removes the intent it returns from the queue, and the next
            // screen is built from that same intent so its extras carry over.
            intent = shadowOf(current).getNextStartedActivity();
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.rg_nav_content);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Titles are joined with " | " and no leading separator, e.g. three tabs print as "A |
            // B | C".
            titles.append(i == 0 ? "" : " | ").append(((RadioButton) tabs.getChildAt(i)).getText());
        }
        System.out.println("main screen tabs: " + titles);
        // The first fragment is read from the static list on MainActivity_RadioTab, so it is the
        // one the main screen filled during setup().
        ViewGroup grid = ((PullToRefreshStaggeredGridView) MainActivity_RadioTab.mNewBaseFragments.get(0).getView()
                .findViewById(R.id.ptr_staggereGridView_base)).getRefreshableView();
        // The result is ignored: after 20 seconds without more than one child, whatever rows are
        // present are printed.
        until(() -> grid.getChildCount() > 1);
        System.out.println("first tab (" + ((RadioButton) tabs.getChildAt(0)).getText() + "):");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Rows with a focus title are printed as focus rows; other rows need a title view and
            // also have their author text read.
            if (item.findViewById(R.id.tv_focus_title) != null) {
                System.out.println("  focus: " + ((TextView) item.findViewById(R.id.tv_focus_title)).getText());
            } else if (item.findViewById(R.id.tv_title) != null) {
                System.out.println("  " + ((TextView) item.findViewById(R.id.tv_title)).getText()
                        + " - " + ((TextView) item.findViewById(R.id.tv_author)).getText());
            }
        }
    }
}
