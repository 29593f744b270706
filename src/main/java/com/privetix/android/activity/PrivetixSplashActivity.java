/*
 * Runs the startup screen: it starts PrivetixSpecialZoneService, shows one full-screen splash
 * image in a ViewPager and posts stateReady to messageHandler after SPLASH_DELAY_MS.
 * goToMainIfReady sends stateWait back to messageHandler while the init data in AdControler is
 * incomplete; once it is complete it cancels the timeout, stores the current versionCode in the
 * package-named preferences, opens MainActivity_RadioTab and finishes. loadAppInit requests that
 * init data over HTTP with an InitResponseHandler carrying a state value. Coming back to the
 * screen after a stop queues the ready message again after one second.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.service.PrivetixSpecialZoneService;
import com.privetix.android.tools.thirdParty.AdControler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PrivetixSplashActivity extends SherlockFragmentActivity {
	final String tag = "PrivetixSplashActivity";

	/**
	 * Message codes for messageHandler and InitResponseHandler; of these, only stateWait and
	 * stateReady are sent from this class.
	 */
	final int stateInit = 1;
	final int stateLoad = 2;
	final int stateWait = 3;
	final int stateReady = 4;
	final int maxProgress = 100;// use for progress bar in tip view

    private static final int SPLASH_DELAY_MS = 2000;

	protected void loadAppInit(int state) {
		// touch the controller instance before requesting the init data
		AdControler.getInstance();
		// The URL comes from AdControler, and the reply goes to an InitResponseHandler that holds
		// this activity and the state the caller passed.
		HttpClient2.get(AdControler.getInstance().initUrl(), null, new InitResponseHandler(this, state));
	}
	
	private Runnable timeoutTask;
	private Handler timeoutHandler;
	Handler messageHandler = new SplashHandler(this);
	private FragmentsAdapter pagerAdapter;
	
	/**
	 * Set by onRestart and cleared by onResume, so each return from the stopped state schedules
	 * one delayed ready message.
	 */
	boolean restarted = false;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		restarted = true;
	}

	/**
	 * True only when at least one tab entry is loaded and either the app id is "24" or at least
	 * one mChoutiInfos entry is loaded. Example: 3 tabs, app id "10" and no mChoutiInfos entries
	 * gives false; the same with app id "24" gives true.
	 */
	final boolean isInitDataReady() {
		boolean result = AdControler.getInstance().mTabInfos.size() > 0
				&& ("24".equals(PrivetixApplication.appid) || AdControler.getInstance().mChoutiInfos.size() > 0);
		
		return result;
	}

	Animation tipShowAnim;
	Animation tipDismissAnim;
	private void initAnimations() {
		tipShowAnim = AnimationUtils.loadAnimation(this, R.anim.init_tip_show);
		tipDismissAnim = AnimationUtils
				.loadAnimation(this, R.anim.init_tip_dismiss);
	}

	View tipView = null;
	TextView tipText = null;
	ProgressBar tipProgress = null;
	/**
	 * Must run after setContentView, since tip_view is looked up in the content view.
	 */
	private void initTipViews() {
		tipView = findViewById(R.id.tip_view);
		tipText = (TextView) tipView.findViewById(R.id.tv_tip);
		tipProgress = (ProgressBar) tipView.findViewById(R.id.pb);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureAnalytics();
		startService(new Intent(PrivetixSplashActivity.this, PrivetixSpecialZoneService.class));

		setContentView(R.layout.activity_privetix_splash);
		
		initAnimations();
		initTipViews();

		// initViewPager also arms the 2-second timeout, so the first ready message is scheduled
		// from creation.
		initViewPager();
	}

	private void configureAnalytics() {
		// When onlyCountActivity is false, automatic activity duration tracking is turned off, and
		// the fragments below report their own pages through onPageStart and onPageEnd.
		if (!PrivetixApplication.onlyCountActivity) {
			MobclickAgent.openActivityDurationTrack(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	
		if (restarted) {
			restarted = false;
			// After a restart the first timeout may already have fired, so a new ready message is
			// queued 1000 ms later.
			messageHandler.sendEmptyMessageDelayed(stateReady, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private ViewPager viewPager;

	final void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		fragments.add(new ImageFragment(R.drawable.splash));

		pagerAdapter = new FragmentsAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);


		// The timeout does not navigate by itself; it only posts stateReady to messageHandler.
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(stateReady);
			}
		};
		// delay at 2s.
		timeoutHandler = new Handler();
		timeoutHandler.postDelayed(timeoutTask, SPLASH_DELAY_MS);
	}

	/**
	 * Needs initViewPager to have created timeoutHandler, which the finishing branch uses
	 * directly.
	 */
	public void goToMainIfReady() {
		if (this.isFinishing()) {
			timeoutHandler.removeCallbacks(timeoutTask);
			return;
		}

		// While the data is incomplete, the timeout is left in place and stateWait is sent, so the
		// next check has to come through the message path.
		if (!isInitDataReady()) {
			messageHandler.sendEmptyMessage(stateWait);
			return;
		}

		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacks(timeoutTask);
		}

		SharedPreferences.Editor prefsEditor = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE).edit();
		PackageManager pm = getPackageManager();
		// Stays 0 if the package lookup fails, and 0 is then stored.
		int vCode = 0;
		try {
			vCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		prefsEditor.putInt("versionCode", vCode);
		// commit writes synchronously, so the value is saved before the main screen starts.
		prefsEditor.commit();

		Intent intent = new Intent(PrivetixSplashActivity.this,
										MainActivity_RadioTab.class);
		this.startActivity(intent);
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any pending timeout before finishing, so no ready message is posted for a
		// closing screen; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (timeoutHandler != null && timeoutTask != null) {
				timeoutHandler.removeCallbacks(timeoutTask);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ValidFragment")
	private static class LicenseFragment extends Fragment {
		private int layoutRes;
		private int imageViewId;
		private int imageRes;
		private int buttonId;
		private View.OnClickListener clickListener;

		public LicenseFragment(int layoutRes, int imageViewId, int imageRes,
				int buttonId, View.OnClickListener clickListener) {
			this.layoutRes = layoutRes;
			this.imageViewId = imageViewId;
			this.imageRes = imageRes;
			this.buttonId = buttonId;
			this.clickListener = clickListener;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(layoutRes, container, false);
			ImageView imgView = (ImageView) view.findViewById(imageViewId);
			imgView.setImageResource(imageRes);
			Button btn = (Button) view.findViewById(buttonId);
			btn.setOnClickListener(clickListener);
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// 若是debug版本则不统计数据
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageStart("LicenseFragment");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			// 若是debug版本则不统计数据
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageEnd("LicenseFragment");
			}
		}
	}

	@SuppressLint("ValidFragment")
	public static class ImageFragment extends Fragment {
		private int imageRes = 0;

		public ImageFragment() {
		}

		public ImageFragment(int imageRes) {
			this.imageRes = imageRes;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
			ImageView view = new ImageView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			// CENTER_CROP fills the whole page, keeps the aspect ratio and cuts off whatever
			// overflows.
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageResource(imageRes);
			return view;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// 若是debug版本则不统计数据
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageStart("ImageFragment_in_splash");
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			// 若是debug版本则不统计数据
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageEnd("ImageFragment_in_splash");
			}
		}
	}

	/**
	 * Serves fragments directly from the given list, and the page count is the list size.
	 */
	private class FragmentsAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public FragmentsAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}

}
