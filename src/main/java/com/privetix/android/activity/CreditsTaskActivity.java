/*
 * Shows a points screen: a running total above a tab bar and a ViewPager of four fragments.
 * onCreate builds the action bar, inflates the layout, and creates the tab labels and then the
 * fragments in matching order. It links the title bar and the pager so each follows the other,
 * registers a receiver for "updateWallState", and starts WallDataService. On that broadcast the
 * total is refreshed from PrivetixApplication.mTotalPoints and the task fragment redraws its
 * tasks. A delayed handler message shows a one-time tip dialog, and onDestroy unregisters the
 * receiver and drops any pending message.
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.fragment.AdwardsFragment;
import com.privetix.android.fragment.ExchangeHistoryFragment;
import com.privetix.android.fragment.RuleFragment;
import com.privetix.android.fragment.TaskFragment2;
import com.privetix.android.service.WallDataService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.AdwoControler;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.view.MyActionBarView;
import com.privetix.wanpu.UpdatePointsNotifier;
import com.solreza.view.KYViewPagerTitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreditsTaskActivity extends BaseSherlockActivity implements
		UpdatePointsNotifier {
	private String TAG = "CreditsTaskActivity";
	private LinearLayout view;
	private ViewPager mViewPager;
	private KYViewPagerTitleBar pager_titlebar;
	TextView tvTotalPointsTip;
	TextView tvPoints;
	/**
	 * Registered in onCreate with a filter for only "updateWallState", so the action check passes
	 * for every delivery it gets. mTaskFragment can still be null before the pager has created the
	 * task page, hence the null guard.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "mBroadcastReceiver intent == " + intent);
			String action = intent.getAction();
			if ("updateWallState".equals(action)) {
				setPoints(PrivetixApplication.mTotalPoints);
				if (mTaskFragment != null) {
					mTaskFragment.initTaskViews();
				}

			}
		}

	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		hasFragment = true;
		initActionBar();
		CommonUtils.measureScreen(this);
		// The layout must be inflated before findViews looks up child views, and findViews must
		// run before initView uses them.
		view = (LinearLayout) View.inflate(this,
				R.layout.credits_task_activity, null);
		findViews();
		initView();
		addContentView(view);
		IntentFilter updateWall = new IntentFilter("updateWallState");
		registerReceiver(mBroadcastReceiver, updateWall);
		startService(new Intent(this, WallDataService.class));
		// Restores the flag that onSaveInstanceState writes under the same key, so it survives
		// recreation.
		if (bundle != null) {
			gonetoWanpuWall = bundle.getBoolean("gonetoWanpuWall");
		}
		// The 1000 ms delayed message reaches handleMessage, which may open the tip dialog.
		// onDestroy removes message 88888, so a screen closed within that second never shows it.
		mHandler.sendEmptyMessageDelayed(88888, 1000);
		// Analytics failures are caught and printed so they cannot stop onCreate.
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("version", DeviceUtil.getVersionName(this) + DeviceUtil.getVersionCode(this));
			map.put("divice_id", DeviceUtil.getDeviceId(this));
			MobclickAgent.onEvent(this, "ENTER_CREDITS_SHOP", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// For appid "24" the tip dialog is never shown.
			if ("24".equals(PrivetixApplication.appid)) {
				return;
			}
			showTipDialog();
		};
	};

	protected void showTipDialog() {
		// The flag lives in a preferences file named after the package and defaults to true. It is
		// set to false right after the dialog is shown, so the dialog appears at most once per
		// install.
		final SharedPreferences prefs = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		boolean showTip = prefs.getBoolean("dialog_in_credits", true);
		if (!showTip) {
			return;
		}
		final Dialog dialog = new Dialog(CreditsTaskActivity.this,
				R.style.exit_dialog);
		View contentView = LayoutInflater.from(CreditsTaskActivity.this)
				.inflate(R.layout.dialog_in_credits, null);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
		tvTitle.setText(R.string.pls_login);
		tvTitle.setTextColor(Color.RED);
		tvTitle.setTextSize(20f);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(contentView, CommonUtils.getDialogParams());
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		// With cancel disabled, back and outside taps do nothing; only the cancel button closes
		// it.
		dialog.setCancelable(false);
		dialog.show();
		prefs.edit().putBoolean("dialog_in_credits", false).commit();

	}

	public String allDataUrl = null;

	public int mPoints;

	/**
	 * Updates only when the value differs from the stored one. Because mPoints starts at 0, a
	 * first total of 0 leaves the label as the layout set it. The text change and the
	 * AdControler.updateCntFlag reset are posted to the UI thread.
	 */
	public void setPoints(int points) {
		if (points != mPoints) {
			mPoints = points;
			this.runOnUiThread(new Runnable() {
				public void run() {
					tvPoints.setText(mPoints + "");
					AdControler.updateCntFlag = false;
				}
			});
		}
	}

	public boolean gonetoWanpuWall = false;
	/**
	 * Set in initPages and replaced in instantiateItem, so it points at the task fragment the
	 * pager actually shows.
	 */
	TaskFragment2 mTaskFragment;

	private void findViews() {

		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		pager_titlebar = (KYViewPagerTitleBar) view
				.findViewById(R.id.pagertitle_bar);
		tvTotalPointsTip = (TextView) view.findViewById(R.id.tv_tip_total);
		tvPoints = (TextView) view.findViewById(R.id.tv_total);
	}

	public ArrayList<SherlockFragment> fragments = new ArrayList<SherlockFragment>();
	private TabFragmentPagerAdapter mAdapter;
	List<String> tabs;

	/**
	 * Needs tabs filled by initTabs first. Each label gets its fragment at the same index, so page
	 * i matches title i. Index 3 gets a RuleFragment whatever its label says.
	 */
	private void initPages() {

		fragments = new ArrayList<SherlockFragment>();

		for (int i = 0; i < tabs.size(); i++) {
			String tab = tabs.get(i);
			if ("任务".equals(tab)) {
				mTaskFragment = new TaskFragment2();
				fragments.add(i, mTaskFragment);
			} else if ("奖品".equals(tab)) {
				AdwardsFragment mAdwardsFragment = new AdwardsFragment();
				fragments.add(i, mAdwardsFragment);
			} else if ("兑换记录".equals(tab)) {
				ExchangeHistoryFragment mExchangeHistoryFragment = new ExchangeHistoryFragment();
				fragments.add(i, mExchangeHistoryFragment);
			} else if ("规则".equals(tab) || i == 3) {

				RuleFragment mRuleFragment = new RuleFragment();
				fragments.add(i, mRuleFragment);
			}
		}
	}

	private void initTabs() {
		tabs = new ArrayList<String>();
		tabs.add("任务");
		tabs.add("奖品");
		tabs.add("兑换记录");
		tabs.add("规则");
		// The title bar gets the same list, so its positions line up with the pager pages.
		pager_titlebar.setTotalTitle(tabs);
	}

	private void initView() {
		initTabs();
		initPages();
		// Tapping a title moves the pager, and pageChangeListener moves the title bar back on
		// swipes, keeping both in step.
		pager_titlebar
				.setOnBarChangedListener(new KYViewPagerTitleBar.OnBarChangedListener() {
					@Override
					public void onChangedPos(int pos) {
						mViewPager.setCurrentItem(pos);
					}
				});

		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageChangeListener);

		// Sets ARGB colors for the tip and total per appid. Any other id keeps the colors from the
		// layout.
		if ("1".equals(PrivetixApplication.appid)) {

			tvTotalPointsTip.setTextColor(0xff8f3900);
			tvPoints.setTextColor(0xffd84c15);
		} else if ("4".equals(PrivetixApplication.appid)) {
			tvTotalPointsTip.setTextColor(0xff5e430c);
			tvPoints.setTextColor(0xffd84c15);
		} else if ("5".equals(PrivetixApplication.appid)) {
			tvTotalPointsTip.setTextColor(0xff033681);
			tvPoints.setTextColor(0xffd84c15);
		} else if ("16".equals(PrivetixApplication.appid)) {
			tvTotalPointsTip.setTextColor(0xff95440b);
			tvPoints.setTextColor(0xffd84c15);
		} else if ("24".equals(PrivetixApplication.appid)) {
			tvTotalPointsTip.setTextColor(0xff666666);
			tvPoints.setTextColor(0xffd84c15);
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			pager_titlebar.setCurrentPos(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * Serves pages by position from the activity's fragments list, so its count equals the number
	 * of tabs built.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the FragmentManager may hand back a restored fragment instead of
			// the new one from the list. Capturing it keeps broadcast refreshes going to the
			// visible task page.
			Object obj = super.instantiateItem(container, position);
			if (obj instanceof TaskFragment2) {
				mTaskFragment = (TaskFragment2) obj;
			}
			return obj;
		}
	}

	/**
	 * Replaces the action bar with a custom view whose back button finishes the activity, titled
	 * with the configured points name.
	 */
	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setVersion("3");
		customView
				.setIbtnbackClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
		customView.setTitle(AdControler.getInstance().mPrivetixConfig
				.getJifenName());
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(customView);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts the service again on return to the screen so wall data, and through the broadcast
		// the total, get refreshed.
		startService(new Intent(this, WallDataService.class));
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Pairs with the registration in onCreate; a receiver left registered after destroy would
		// leak.
		unregisterReceiver(mBroadcastReceiver);
		mHandler.removeMessages(88888);

		AdwoControler.getInstance().dismissProgressDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("gonetoWanpuWall", gonetoWanpuWall);

	}

	/**
	 * Both UpdatePointsNotifier callbacks are empty; here the total changes only through the
	 * broadcast receiver.
	 */
	@Override
	public void getUpdatePoints(String arg0, int arg1) {

	}

	@Override
	public void getUpdatePointsFailed(String arg0) {

	}

}
