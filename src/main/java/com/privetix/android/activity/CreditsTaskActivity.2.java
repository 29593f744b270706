/*
 * Hosts a four-page pager (task, awards, exchange history, rules) with a custom action bar, and
 * keeps a background WallDataService running while the screen is alive. onCreate inflates the
 * layout, looks up its views, builds the parallel titles and fragments lists and binds both to the
 * pager and title bar. It also registers a receiver for WALLSTATEMARK broadcasts and schedules a
 * delayed handler message; both are released in onDestroy. Tab changes flow through setCurrentTab,
 * which only acts when the index really changes.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.fragment2.AwardsFragment;
import com.privetix.android.fragment2.ExchangeHistoryFragment2;
import com.privetix.android.fragment2.RuleFragment;
import com.privetix.android.fragment2.TaskFragment;
import com.privetix.android.service.WallDataService;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.AdController;
import com.privetix.android.ads.AdwoOfferController;
import com.privetix.android.view.CustomTitleView;
import com.privetix.wanpu.UpdatePointsNotifier;
import com.solreza.view.KYViewPagerTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 积分任务
public class CreditsTaskActivity extends BaseSherlockActivity2 implements UpdatePointsNotifier {

  /**
   * Action string of the broadcast that walletReceiver is registered for in onCreate.
   */
  public static final String WALLSTATEMARK = "updateWallState";
  String tag = "CreditsTaskActivity";
  ViewPager viewPager; // 页卡
  KYViewPagerTitleBar titleBar;
  TextView tipTotalView;
  TextView totalView;

  List<String> titles;
  /**
   * Created with the field, registered in onCreate and unregistered in onDestroy, so each onCreate
   * pairs with exactly one unregister.
   */
  BroadcastReceiver walletReceiver = new WallStateReceiver(this);

  Handler handler = new CreditsHandler(this);

  public String pendingTitle = null;
  /**
   * Kept across activity recreation under the key "gonetoWanpuWall" via onSaveInstanceState and
   * onCreate.
   */
  public boolean wanpuWallShown = false;

  private TaskPagerAdapter pagerAdapter;
  /**
   * Index-aligned with titles: position i of the pager shows fragments.get(i) under titles.get(i).
   */
  public ArrayList<SherlockFragment> fragments = new ArrayList<SherlockFragment>();
  TaskFragment taskFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    umengPageDisabled = true;
    initActionBar2();
    ScreenUtil.init(this);
    // rootView must exist before initExitDialog2, which finds every child view from it.
    rootView = (LinearLayout) View.inflate(this, R.layout.credits_task_activity, null);
    // Must run before initPager, which dereferences titleBar, viewPager, tipTotalView and
    // totalView.
    initExitDialog2();
    initPager();
    addToContainer(rootView);
    IntentFilter filter = new IntentFilter(WALLSTATEMARK);
    registerReceiver(walletReceiver, filter);
    // Started here and again in onRestart, so the service is requested each time the activity
    // comes back from stopped.
    startService(new Intent(this, WallDataService.class));
    if (savedInstanceState != null) {
      wanpuWallShown = savedInstanceState.getBoolean("gonetoWanpuWall");
    }
    // Message 88888 fires after 1000 ms; onDestroy removes it so it cannot arrive after the
    // activity is gone.
    handler.sendEmptyMessageDelayed(88888, 1000);

    // Any exception from the device lookups or the event call is caught and printed, so onCreate
    // still finishes.
    try {
      HashMap map = new HashMap();
      map.put("version", DeviceUtil.getVersionName(this) + DeviceUtil.getVersionCode(this));

      map.put("divice_id", DeviceUtil.getDeviceId(this));
      com.umeng.a.f.a(this, "ENTER_CREDITS_SHOP", map);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void getUpdatePoints(final String currencyName, final int pointTotal) {
  }

  @Override
  public void getUpdatePointsFailed(String error) {
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    startService(new Intent(this, WallDataService.class));
  }

  /**
   * Shows the dialog at most once per install: the flag defaults to true and is written false
   * right after show(). The dialog is not cancelable, so only the button's listener closes it.
   */
  protected void createExitPopup() {
    SharedPreferences pre = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

    if (pre.getBoolean("dialog_in_credits", true)) {
      final Dialog dialog = new Dialog(this, R.style.exit_dialog);
      View v = LayoutInflater.from(this).inflate(R.layout.dialog_in_credits, null);
      TextView title = (TextView) v.findViewById(R.id.tv_title);
      Button btConfirm = (Button) v.findViewById(R.id.btn_cancel);
      title.setText(R.string.pls_login);
      title.setTextColor(Color.RED);
      title.setTextSize(20);
      btConfirm.setOnClickListener(new DialogDismissListener(this, dialog));
      dialog.setContentView(v, ScreenUtil.getDialogLayoutParams());
      Window window = dialog.getWindow();
      WindowManager.LayoutParams lp = window.getAttributes();
      // Overrides the window size to wrap the content instead of the dialog theme's size.
      lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(lp);
      dialog.setCancelable(false);
      dialog.show();
      pre.edit().putBoolean("dialog_in_credits", false).commit();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("gonetoWanpuWall", wanpuWallShown);
  }

  @Override
  public void onStop() {
    super.onStop();
    Logger.log(tag, "onStop");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.log(tag, "onDestroy");
    unregisterReceiver(walletReceiver);
    // Matches the delayed message queued in onCreate.
    handler.removeMessages(88888);
    AdwoOfferController.getInstance().release();
  }

  public int currentTab;

  // 页签改变时更新并在UI线程刷新
  public void setCurrentTab(final int tab) {
    // Calls with the current index do nothing; since currentTab starts at 0, setCurrentTab(0)
    // before any change is a no-op.
    if (tab != currentTab) {
      currentTab = tab;
      // Posting to the UI thread lets callers on other threads change the tab while view updates
      // stay on the main thread.
      runOnUiThread(new TabChangedRunnable(this));
    }
  }

  private LinearLayout rootView;

  private void initExitDialog2() {
    viewPager = (ViewPager) rootView.findViewById(R.id.pager);
    titleBar = (KYViewPagerTitleBar) rootView.findViewById(R.id.pagertitle_bar);
    tipTotalView = (TextView) rootView.findViewById(R.id.tv_tip_total);
    totalView = (TextView) rootView.findViewById(R.id.tv_total);
  }

  /**
   * Builds one fragment per title in order; add(i, ...) with i equal to the current size appends.
   * With the four titles from initTitles this yields four fragments, and taskFragment keeps a
   * reference to the first.
   */
  private void initFragments() {
    fragments = new ArrayList<SherlockFragment>();
    for (int i = 0; i < titles.size(); i++) {
      String t = titles.get(i);
      if ("任务".equals(t)) {
        taskFragment = new TaskFragment();
        fragments.add(i, taskFragment);
      } else if ("奖品".equals(t)) {
        AwardsFragment f = new AwardsFragment();
        fragments.add(i, f);
      } else if ("兑换记录".equals(t)) {
        ExchangeHistoryFragment2 dayPackageFragment = new ExchangeHistoryFragment2();
        fragments.add(i, dayPackageFragment);
      } else if ("规则".equals(t) || i == 3) {
        RuleFragment rule = new RuleFragment();
        fragments.add(i, rule);
      }
    }

  }

  private void initTitles() {
    titles = new ArrayList<String>();
    titles.add("任务");
    titles.add("奖品");
    titles.add("兑换记录");
    titles.add("规则");
    // The title bar receives the same list, so its labels line up with pager positions.
    titleBar.setTotalTitle(titles);
  }

  /**
   * 初始化Pager
   */
  private void initPager() {
    initTitles();
    initFragments();
    titleBar.setOnBarChangedListener(new TitleBarPageListener(this));

    // The adapter reads fragments directly, so initFragments must run before this.
    pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    // pageChangeListener is a field initializer, which runs during construction, so it is non-null
    // here.
    viewPager.setOnPageChangeListener(pageChangeListener);

    // app 样式适配
    if ("1".equals(PrivetixApplication.az)) {
      tipTotalView.setTextColor(0xff8f3900);
      totalView.setTextColor(0xffd84c15);
    } else if ("4".equals(PrivetixApplication.az)) {
      tipTotalView.setTextColor(0xff5e430c);
      totalView.setTextColor(0xffd84c15);
    } else if ("5".equals(PrivetixApplication.az)) {
      tipTotalView.setTextColor(0xff033681);
      totalView.setTextColor(0xffd84c15);
    } else if ("16".equals(PrivetixApplication.az)) {
      tipTotalView.setTextColor(0xff95440b);
      totalView.setTextColor(0xffd84c15);
    } else if ("24".equals(PrivetixApplication.az)) {
      tipTotalView.setTextColor(0xff666666);
      totalView.setTextColor(0xffd84c15);
    }
  }

  private void initActionBar2() {
    CustomTitleView customTitleView = new CustomTitleView(this);
    customTitleView.setVersion("3");
    customTitleView.setIbtnbackClickListener(new FinishClickListener(this));
    // The action bar title comes from the shared AdController configuration.
    customTitleView.setTitle(AdController.getInstance().config.getTitle());
    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    supportActionBar.setCustomView(customTitleView);
  }

  /**
   * Serves the activity's pre-built fragments; count equals the fragments list size.
   */
  public class TaskPagerAdapter extends FragmentPagerAdapter {
    public TaskPagerAdapter(FragmentManager mgr) {
      super(mgr);
    }

    @Override
    public Fragment getItem(int pos) {
      // Returns the existing instance; FragmentPagerAdapter only calls getItem when the manager
      // has no fragment for that position yet.
      return fragments.get(pos);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }
  }

  /**
   * Built during construction so initPager can attach it.
   */
  ViewPager.OnPageChangeListener pageChangeListener = new PagePagerListener(this);

}
