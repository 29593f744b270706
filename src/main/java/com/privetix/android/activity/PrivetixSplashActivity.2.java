/*
 * Shows a splash image for two seconds, then opens the main tabbed screen, but only once the ad
 * controller singleton holds the tab data and, for most app ids, the drawer data. onCreate builds
 * the layout, the tip banner and the animations, then goOn posts launch after the delay. If the
 * data is missing, launch sends SHOW_ERROR to initHandler. That handler re-fetches the init URL
 * through reInit and, when that also fails, points the user to Wi-Fi settings. onRestart and
 * onResume retry once the user comes back from those settings.
 */
package com.privetix.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.service.PrivetixSpecialZoneService;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PrivetixSplashActivity extends SherlockFragmentActivity {

	final String TAG = "PrivetixSplashActivity";
	
	// 延迟时间
	private static final int DURATION = 2000;

	private ViewPager mViewPager;
	private FragmentsAdapter mAdapter;
	private Handler mLaunchHandler;
	private Runnable mLaunchRunnable;

	/**
	 * Message codes handled by initHandler; SHOW_FINAL_ERROR is also what onResume's retry and
	 * SHOW_ERROR pass to reInit, so a second failed fetch ends at the settings prompt instead of
	 * looping.
	 */
	final int SHOW_FINAL_ERROR = 1;
	final int RE_INIT = 2;
	final int SHOW_ERROR = 3;
	final int ON_ACTIVITY_RESULT = 4;
	final int REQ_WIFI_CODE = 100;
	
	/**
	 * Created on the main thread, so network callbacks and delayed messages all update the tip
	 * banner on the UI thread.
	 */
	private Handler initHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Terminal state: hides the spinner and turns the whole banner into a button that
			// opens Wi-Fi settings; leaving for settings later triggers onRestart.
			if(SHOW_FINAL_ERROR == msg.what){
				pb.setVisibility(View.GONE);
				tvTip.setText("    当前网络不可用,点击检查网络设置 。");
				tipView.setVisibility(View.VISIBLE);
				tipView.startAnimation(mTipInAnim);
				tipView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						tipView.setVisibility(View.GONE);
					}
				});
			}else if(SHOW_ERROR == msg.what){
				// Clears any settings listener left by an earlier final error, so tapping the
				// banner during the retry does nothing.
				tipView.setOnClickListener(null);
				tvTip.setText("当前网络差，重新初始化...");
				tipView.setVisibility(View.VISIBLE);
				pb.setVisibility(View.VISIBLE);
				tipView.startAnimation(mTipInAnim);
				reInit(SHOW_FINAL_ERROR);
			}else if(ON_ACTIVITY_RESULT == msg.what){
				// Runs one second after the user returns; only with a network does it hide the
				// banner and fetch again, otherwise it shows the settings prompt again.
				if(CommonUtils.isNetAvailable(PrivetixSplashActivity.this)){
					tipView.setOnClickListener(null);
					if(tipView.getVisibility() == View.VISIBLE){
						tipView.startAnimation(mTipOutAnim);
					}
					tipView.setVisibility(View.GONE);
					reInit(SHOW_FINAL_ERROR);
				}else{
					initHandler.sendEmptyMessage(SHOW_FINAL_ERROR);
				}
			}
		};
	};
	
	/**
	 * Fetches the init URL and hands the body to the ad controller; flag picks the message sent
	 * when the data is still incomplete after parsing, while a null body or a request failure
	 * always ends in SHOW_FINAL_ERROR.
	 */
	protected void reInit(final int flag) {
		AsyncNetClient.get(AdControler.getInstance().initUrl(), null, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				if(content == null){
					initHandler.sendEmptyMessage(SHOW_FINAL_ERROR);
				}else{
					AdControler.getInstance().getContent(content);
					// On success goOn is run again, which rebuilds the pager and schedules launch
					// after another DURATION.
					if(isAllExist()){
						tipView.setVisibility(View.GONE);
						goOn();
					}else{
						initHandler.sendEmptyMessage(flag);
					}
				}
				
			};
			
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				initHandler.sendEmptyMessage(SHOW_FINAL_ERROR);
			};
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Marks that the activity came back from being stopped, so onResume knows to schedule the
		// ON_ACTIVITY_RESULT check.
		isActivityRestart=true;
	}
	
	/**
	 * True only if the tab list is non-empty and, unless appid is "24", the drawer list is also
	 * non-empty; for example appid "24" with two tabs and no drawer items still returns true.
	 */
	private boolean isAllExist() {
		int count = AdControler.getInstance().mTabInfos.size();
		if (count <= 0) {
			return false;
		}
		if (!"24".equals(PrivetixApplication.appid)) {
			 count = AdControler.getInstance().mChoutiInfos.size();
			if (count <= 0) {
				return false;
			}
		}
		return true;
	}
	boolean isActivityRestart=false;
	View tipView = null;
	TextView tvTip = null;
	ProgressBar pb = null;
	/**
	 * Must run after setContentView, or findViewById returns null and the casts below throw.
	 */
	private void loadTipView(){
		tipView = findViewById(R.id.tip_view);
		tvTip = (TextView)tipView.findViewById(R.id.tv_tip);
		pb = (ProgressBar)tipView.findViewById(R.id.pb);
	}
	
	Animation mTipInAnim;
	Animation mTipOutAnim;
	
	private void loadAnimations(){
		mTipInAnim = AnimationUtils.loadAnimation(this, R.anim.init_tip_show);
		mTipOutAnim = AnimationUtils.loadAnimation(this, R.anim.init_tip_dismiss);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		configureAnalytics();
		
		//启动专区服务
		startService(new Intent(PrivetixSplashActivity.this,PrivetixSpecialZoneService.class));
		
		// The layout has to be set before loadTipView and goOn, since both look up views in it.
		setContentView(R.layout.activity_privetix_splash);
		loadAnimations();
		loadTipView();
		goOn();
	}

	private void configureAnalytics() {
		// Activity duration tracking is switched off unless only activities are counted; the
		// fragments then report their own page start and end events.
		if (!PrivetixApplication.onlyCountActivity) {
			MobclickAgent.openActivityDurationTrack(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Resetting the flag first makes the check run once per return, not on every resume.
		if(isActivityRestart){
			isActivityRestart=false;
			initHandler.sendEmptyMessageDelayed(ON_ACTIVITY_RESULT, 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Uses a single page holding the splash drawable; the pending launch is tracked in fields so
	 * that launch and the back key can cancel it.
	 */
	private void goOn(){
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new ImageFragment(R.drawable.splash));
		mAdapter = new FragmentsAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mLaunchRunnable = new Runnable() {

			@Override
			public void run() {
				launch();
			}

		};
		mLaunchHandler = new Handler();
		mLaunchHandler.postDelayed(mLaunchRunnable, DURATION);
	}

	public void launch() {
		// Stops a launch still queued after the activity is already closing, for example after the
		// back key.
		if (isFinishing()) {
			mLaunchHandler.removeCallbacks(mLaunchRunnable);
			return;
		}
		// Missing data does not open the main screen; SHOW_ERROR starts the retry chain, and a
		// later successful reInit schedules launch anew.
		if(!isAllExist()){
			initHandler.sendEmptyMessage(SHOW_ERROR);
			return;
		}
		if(mLaunchHandler != null){
			mLaunchHandler.removeCallbacks(mLaunchRunnable);
		}
		
		// Stores the installed versionCode in preferences named after the package; if the package
		// lookup fails, 0 is written.
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int versionCode = 0;
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		editor.putInt("versionCode", versionCode);
		editor.commit();
		
		Intent intent = new Intent(PrivetixSplashActivity.this, MainActivity_RadioTab.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the main screen does not
		// return here.
		finish();
			
	}

	/**
	 * 适配器
	 */
	private class FragmentsAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		/**
		 * Keeps the given list itself; getCount and getItem read it by position.
		 */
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

	/**
	 * 授权信息界面
	 */
	@SuppressLint("ValidFragment")
	private static class LicenseFragment extends Fragment {

		private int layout;
		private int imageViewId;
		private int drawable;
		private int buttonId;
		private View.OnClickListener clickListener;

		/**
		 * Layout, view and drawable ids are resolved in onCreateView; the listener is attached to
		 * the button found by buttonId.
		 */
		public LicenseFragment(int layout, int imageViewId, int drawable,
				int buttonId, View.OnClickListener clickListener) {
			this.layout = layout;
			this.imageViewId = imageViewId;
			this.drawable = drawable;
			this.buttonId = buttonId;
			this.clickListener = clickListener;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(layout, container, false);
			ImageView iv = (ImageView) v.findViewById(imageViewId);
			iv.setImageResource(drawable);
			Button bt = (Button) v.findViewById(buttonId);
			bt.setOnClickListener(clickListener);
			return v;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageStart("LicenseFragment");
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageEnd("LicenseFragment");
			}
		}

	}
	
	@SuppressLint("ValidFragment")
	public static class ImageFragment extends Fragment {
		/**
		 * Stays 0 when the framework recreates the fragment through the no-argument constructor,
		 * so the view then shows no image.
		 */
		private int drawable = 0;
		public ImageFragment() {
		}
		public ImageFragment(int drawable) {
			this.drawable = drawable;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ImageView imageView = new ImageView(getActivity());
			// Both -1 values are MATCH_PARENT, so the image fills the pager page and CENTER_CROP
			// trims whatever overflows.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(drawable);
			return imageView;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Page events are sent only when activity-only counting is off, matching
			// configureAnalytics.
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageStart("ImageFragment_in_splash");
			}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if (!PrivetixApplication.onlyCountActivity) {
				MobclickAgent.onPageEnd("ImageFragment_in_splash");
			}
		}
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
            // Back cancels the pending launch before finishing, so the main screen is not opened
            // after the user leaves; the key is consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	if(mLaunchHandler!=null){
            		if(mLaunchRunnable!=null){
            			mLaunchHandler.removeCallbacks(mLaunchRunnable);
            		}
            	}
            	finish();
            	return true;
            }

            return super.onKeyDown(keyCode, event);
    }
}
