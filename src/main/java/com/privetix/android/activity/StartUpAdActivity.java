/*
 * Shows a start-up ad as swipeable full-screen pictures, then opens MainActivity_RadioTab.
 * onCreate asks AdControler for an ad and collects its non-empty picture addresses. With no ad or
 * no pictures it goes straight to the main screen; otherwise it builds one AdFragment per picture
 * inside a ViewPager with a dot indicator. A five-second CountDownTimer, started in onResume and
 * cancelled in onPause, posts the launch runnable when it ends. launch() uses hadLaunch so the
 * main screen is started at most once, and each page reads the ad from the static mCommonADInfo to
 * report taps.
 */
package com.privetix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.privetix.android.R;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StartUpAdActivity extends SherlockFragmentActivity {
	final String TAG = "StartUpAdActivity";

	private ViewPager mViewPager;
	private SplashPageAdapter mAdapter;
	private CirclePageIndicator mIndicator;
	TextView tvTimer;
	CountDownTimer mCountDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result goes into the static mCommonADInfo, which AdFragment's click listener reads;
		// null means there is no ad to show.
		mCommonADInfo = AdControler.getInstance().getPrivetixAd(12345);
		if (mCommonADInfo == null) {
			// no ad: go straight to the main screen
			Intent intent = new Intent(StartUpAdActivity.this, MainActivity_RadioTab.class);
			startActivity(intent);
			finish();
			return;
		}

		// Only non-empty addresses become pages, in pic1, pic2, pic3 order; with pic1 and pic3 set
		// there are two pages.
		if (!TextUtils.isEmpty(mCommonADInfo.pic1)) {
			picUrls.add(mCommonADInfo.pic1);
		}
		if (!TextUtils.isEmpty(mCommonADInfo.pic2)) {
			picUrls.add(mCommonADInfo.pic2);
		}
		if (!TextUtils.isEmpty(mCommonADInfo.pic3)) {
			picUrls.add(mCommonADInfo.pic3);
		}

		// All three addresses are empty, so there is nothing to show and this exits the same way
		// as the no-ad case.
		if (picUrls.size() < 1) {
			Intent intent = new Intent(StartUpAdActivity.this, MainActivity_RadioTab.class);
			startActivity(intent);
			finish();
			return;
		}

		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privetix_start_ad2);
		tvTimer = (TextView) findViewById(R.id.tv_timer);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		for (String url : picUrls) {
			fragments.add(new AdFragment(url));
		}

		mAdapter = new SplashPageAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setCurrentItem(0);

		// 如果只有一张图
		if (picUrls.size() < 2) {
			mIndicator.setVisibility(View.GONE);
		}

		// Counts five seconds with one-second ticks and does nothing on a tick; each start in
		// onResume begins the full five seconds again.
		mCountDownTimer = new CountDownTimer(5000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// The launch goes through the handler so onPause can remove one that is still
				// queued.
				mLaunchHandler.post(mLaunchRunnable);
			}
		};
		
		// The timer text stays hidden because onTick never writes to it.
		tvTimer.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		tvTimer.bringToFront();
		mCountDownTimer.start();
	}

	/**
	 * Filled once in onCreate; its size sets the page count and whether the indicator is shown.
	 */
	ArrayList<String> picUrls = new ArrayList<String>();

	/**
	 * Returns the fragments built in onCreate by position; the list is not changed after the
	 * adapter is created.
	 */
	private class SplashPageAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public SplashPageAdapter(FragmentManager fm, List<Fragment> fragments) {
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

	/**
	 * Static nested, so the framework can re-create it without an outer instance; it shows one
	 * picture cropped to fill the screen and reports taps as ad clicks.
	 */
	public static class AdFragment extends Fragment {

		private String drawableUrl = null;

		// The framework re-creates the fragment with this constructor after a rotation or a
		// process restore; the picture address comes back from the saved state.
		public AdFragment() {
		}

		public AdFragment(String drawableUrl) {
			this.drawableUrl = drawableUrl;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				drawableUrl = savedInstanceState.getString("drawableUrl");
			}
		}

		// Saving the address also gives a hidden page some state, which the support library
		// needs to save that page.
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("drawableUrl", drawableUrl);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("StartUpAdActivity", "onClick");
					// Every page reads the same static ad, so a tap on any picture reports the
					// same ad.
					AdControler.getInstance().onAdClick(getActivity(), mCommonADInfo, "StartUpAdActivity");
				}
			});
			ImageCacheLoader imageLoader = new ImageCacheLoader(getActivity());
			// Each bound is given the screen size twice, width for width and height for height,
			// with R.drawable.splash passed along with the address.
			imageLoader.setReqiredWidth(CommonUtils.getScreenWidthInPix(getActivity()), CommonUtils
					.getScreenWidthInPix(getActivity()));
			imageLoader.setRequiredHeight(CommonUtils.getScreenHeightInPix(getActivity()), CommonUtils
					.getScreenHeightInPix(getActivity()));
			imageLoader.ExecuteLoading(this.drawableUrl, imageView, R.drawable.splash);
			return imageView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stopping the timer and removing any queued launch keeps the main screen from opening
		// while this screen is in the background.
		mCountDownTimer.cancel();
		mLaunchHandler.removeCallbacks(mLaunchRunnable);

	}

	private Handler mLaunchHandler = new Handler();
	private Runnable mLaunchRunnable = new Runnable() {

		@Override
		public void run() {
			launch();
		}
	};

	/**
	 * Set by the first launch; later calls return early.
	 */
	private boolean hadLaunch = false;

	public void launch() {
		if (mLaunchHandler != null) {
			// Removes a queued launch first, so one posted by the timer cannot run after this
			// call.
			mLaunchHandler.removeCallbacks(mLaunchRunnable);
		}
		if (hadLaunch)
			return;
		hadLaunch = true;
		Intent intent = new Intent(StartUpAdActivity.this, MainActivity_RadioTab.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Static so the static AdFragment can reach it; it is shared by all instances and replaced
	 * each time onCreate asks AdControler.
	 */
	static CommonADInfo mCommonADInfo;

}
