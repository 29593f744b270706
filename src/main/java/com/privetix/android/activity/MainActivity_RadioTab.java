/*
 * Builds the app's home screen: a row of radio-button tabs above a ViewPager of fragments, a left
 * sliding menu, a full-screen start ad, a banner ad, and an exit dialog. onCreate's order matters:
 * views are looked up, the sliding-menu bundle is filled from the cached menu file, and only then
 * are the pages, tab buttons and adapter built from the ad controller's tab list. Each tab
 * button's id equals its tab index, so the radio group and the pager select each other by the same
 * number. A Handler drives the delayed work: closing the start ad and showing one popup ad.
 */
package com.privetix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.R;
import com.privetix.android.apkdownload.ApkDownloadDao;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.base.NewBaseFragment_RadioTab;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.entity.MenuInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.fragment.GanhuoFragment;
import com.privetix.android.fragment.HeroFragment;
import com.privetix.android.fragment.LiveShowFragment;
import com.privetix.android.fragment.MyWebViewFragment;
import com.privetix.android.fragment.SlidingMenuListFragment;
import com.privetix.android.fragment.StarFragment;
import com.privetix.android.fragment.WebViewOfInfomationFragment;
import com.privetix.android.service.PrivetixSpecialZoneService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.Constants;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.FileUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.ThirdpartyControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.tools.thirdParty.YoumiControler;
import com.privetix.android.view.MyActionBarViewOfHomePage;
import com.privetix.android.view.SyncHorizontalScrollView;
import com.privetix.wanpu.AppConnect;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.hockeyapp.android.Updater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns both the page list and the sliding menu in static fields so the static pager adapter and
 * other classes can reach them. Those fields are reassigned on every creation.
 */
public class MainActivity_RadioTab extends SlidingFragmentActivity implements OnClickListener {
	private static final String TAG = "MainActivity_RadioTab";
	/**
	 * Cache subfolder that holds the menu JSON and the menu pictures. Each picture is stored under
	 * the decimal hashCode of its picture field.
	 */
	private static final String MENU_SUBDIR = "privetix/MenuCache";
	private static final String MENU_LIST_FILENAME = "menu.json";
	/**
	 * Set in onCreate from getSlidingMenu(). Touch mode is switched between full-screen, margin
	 * and none by the page listeners and the start-ad code.
	 */
	public static SlidingMenu mSlidingMenu;
	private Button exitButton = null;
	private Button btnExitYes;
	private Button btnExitNo;
	private Dialog exitDialog;
	private Bundle slidingmenuBundle;
	/**
	 * Read by TabFragmentPagerAdapter, so it must be assigned by getPages() before the adapter is
	 * attached to the pager.
	 */
	public static ArrayList<SherlockFragment> mNewBaseFragments = new ArrayList<SherlockFragment>();
	/**
	 * TABS_COUNT is the fewest cached menu entries needed before tab bundles are built.
	 * VISIBLE_TABS_COUPNT is how many of the first entries get one. Entries from
	 * slidingMenuStartPositionInMenulist onward are the ones whose menu pictures are collected.
	 */
	final int TABS_COUNT = 5;
	final int slidingMenuStartPositionInMenulist = 5;
	final int VISIBLE_TABS_COUPNT = 5;

	/**
	 * Receives the push registration started in initUmengMsg and only logs the id it is given.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(String registrationId) {
			Logger.e(TAG, "mRegisterCallback.onRegistered: registrationId == " + registrationId);
		}
	};

	/**
	 * Stores the new intent with setIntent so later getIntent() calls see it rather than the
	 * launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.e("testtab", "testtab intent == " + intent);
		setIntent(intent);
		goOn();
	}

	private void goOn() {
		Intent intent = getIntent();
		Logger.e("testtab", "goOn :  intent == " + intent);
	}

	/**
	 * The steps here depend on each other's side effects. findViewsById must run before initView
	 * uses the views, and mSlidingMenu must be set before customizeSlidingMenu. readMenuFromCache
	 * must fill slidingmenuBundle before setBehindView hands it to the menu fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_radio_tab);

		// Registers this activity in the shared list. onDestroy removes it again.
		BaseSherlockActivity.activityList.add(this);

		// 计算屏幕宽度信息
		CommonUtils.measureScreen(this);

		// Adds the headless update fragment only on a fresh start. On recreation the fragment
		// manager restores it.
		checkUpdate(savedInstanceState);

		// Starts the wall initialisation only if an earlier attempt has not already succeeded.
		if (!PrivetixApplication.wallInitSucceed) {
			PrivetixApplication.getInstance().wallInitThread();
		}

		initThird();

		initExit();
		initActionBar();

		findViewsById();
		mSlidingMenu = getSlidingMenu();
		initFragmentBundles();
		readMenuFromCache();
		initView(savedInstanceState);
		// Schedules the popup ad. checkToShowStartAd may schedule it again, and the popupAdShown
		// guard in mHandler keeps the popup to one showing.
		checkToshowTipAndPopup();

		// onRestoreInstanceState runs after onCreate, so the saved page is read here too. The
		// pager and radio group need it now.
		if (savedInstanceState != null) {
			currentPagePosition = savedInstanceState.getInt("currentPagePosition");
		}

		mViewPager.setCurrentItem(currentPagePosition, true);
		// Works because initNavigationHSV gives each RadioButton an id equal to its index.
		// Checking id 2 selects the third tab.
		rg_nav_content.check(currentPagePosition);
		// Must run after initView. It assigns startAdView, which showStartAD and onKeyDown both
		// dereference.
		checkToShowStartAd();

		findViewById(R.id.btn_test_src).setVisibility(View.GONE);
		ApkDownloadDao.getInstance(this).restoreTasks();
		startService(new Intent(this, PrivetixSpecialZoneService.class));
	}

	/**
	 * Shows a modal dialog whose OK button stores the typed text through
	 * PrivetixApplication.setTestVideoSrc. Cancel just closes it. The dialog is non-cancelable, so
	 * only these two buttons close it.
	 */
	protected void showTestVideoSrcDialog() {
		final Dialog ddddd = new Dialog(MainActivity_RadioTab.this, R.style.Dialog_has_dim);
		View view = View.inflate(MainActivity_RadioTab.this, R.layout.test_video_src, null);
		view.setBackgroundResource(R.drawable.dialog_bk);
		final EditText mEditText = (EditText) view.findViewById(R.id.et_000);
		OnClickListener btnOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_cancel:
					ddddd.dismiss();
					break;
				case R.id.btn_ok:
					String tmp = mEditText.getEditableText().toString();
					PrivetixApplication.setTestVideoSrc(tmp);
					ddddd.dismiss();
					break;
				default:
					break;
				}
			}
		};
		view.findViewById(R.id.btn_cancel).setOnClickListener(btnOnClickListener);
		view.findViewById(R.id.btn_ok).setOnClickListener(btnOnClickListener);
		ddddd.setContentView(view);
		ddddd.setCancelable(false);
		ddddd.show();
	}

	/**
	 * Shows the full-screen start ad when the ad controller has its start ads loaded. In every
	 * other case it falls back to scheduling the popup, except the not-yet-loaded case, which
	 * returns silently. Any exception, for example from parsing the duration, is caught and also
	 * falls back to the popup.
	 */
	private void checkToShowStartAd() {
		try {
			// Assigned before the early return so startAdView is never null afterwards, even when
			// no ad is shown.
			startAdView = findViewById(R.id.start_ad);
			Logger.d(TAG, "AdControler.getInstance().hasInitads == " + AdControler.getInstance().hasInitads);
			if (!AdControler.getInstance().hasInitads) {
				return;
			}
			// A null result skips the ad and goes straight to the popup schedule.
			final CommonADInfo mCommonADInfo = AdControler.getInstance().getPrivetixAd(12345);
			if (mCommonADInfo == null) {
				checkToshowTipAndPopup();
				return;
			}
			Logger.d(TAG, "mCommonADInfo == " + mCommonADInfo.link + "\t" + mCommonADInfo.name + "\t"
					+ mCommonADInfo.duration);
			// An empty or null picture URL means there is nothing to show, so the else branch
			// schedules the popup instead.
			String picUrl = mCommonADInfo.getPicUrl();
			if (!TextUtils.isEmpty(picUrl)) {
				ImageView mAdImage = (ImageView) startAdView.findViewById(R.id.iv_ad_image);
				mAdImage.setScaleType(ScaleType.CENTER_CROP);
				ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
				// Both calls use the same setter, and the second overrides the first. The loader
				// therefore gets the screen height as both values, with the splash drawable as its
				// placeholder.
				imageLoader.setReqiredWidth(PrivetixApplication.screenWidth, PrivetixApplication.screenWidth);
				imageLoader.setReqiredWidth(PrivetixApplication.screenHeight, PrivetixApplication.screenHeight);
				imageLoader.ExecuteLoading(picUrl, mAdImage, R.drawable.splash);
				// With no link, the image takes no clicks. Its touch listener only asks the parent
				// not to intercept, and it returns false so the touch still passes through.
				if (TextUtils.isEmpty(mCommonADInfo.link)) {
					mAdImage.setOnClickListener(null);
					mAdImage.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							Logger.d(TAG, "onTouch");
							v.getParent().requestDisallowInterceptTouchEvent(true);
							return false;
						}
					});
				} else {
					mAdImage.setClickable(true);
					mAdImage.setEnabled(true);
					mAdImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AdControler.getInstance().onAdClick(MainActivity_RadioTab.this, mCommonADInfo,
									"main_start_ad");

							// After a click is reported, the ad closes 100 ms later through the
							// same DISMISS_START_AD path as the timeout.
							mHandler.sendEmptyMessageDelayed(DISMISS_START_AD, 100);
						}
					});
				}
				// The delay is taken from the first entry of mInitads, not from mCommonADInfo. A
				// duration of "5" gives 1000 + 5 * 1000 = 6000 ms before DISMISS_START_AD closes
				// the ad.
				showStartAD(true);
				long duration = Long.valueOf(AdControler.getInstance().mInitads.get(0).duration);
				duration = 1000 + duration * 1000;

				mHandler.sendEmptyMessageDelayed(DISMISS_START_AD, duration);
				// Records an ad-show event with the ad name and device IMEI, but only in release
				// builds.
				if (UmengCountUtils.isReleased) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ad_name", mCommonADInfo.name + "");
					map.put("divice_id", DeviceManager.getIMEI(this));
					MobclickAgent.onEvent(this, "AD_SHOW_TIMES", map);
				}

			} else {
				checkToshowTipAndPopup();
			}
		} catch (Exception e) {
			checkToshowTipAndPopup();
			e.printStackTrace();
		}

	}

	View startAdView;

	/**
	 * true covers the screen with the ad, hides the action bar, and limits menu swipes to the edge
	 * margin. false undoes this: the touch mode follows the current page (full screen on page 0,
	 * none elsewhere), the view is hidden, and the popup is scheduled.
	 */
	void showStartAD(boolean show) {
		Logger.d(TAG, "showStartAD show == " + show);
		if (show) {
			startAdView.setVisibility(View.VISIBLE);
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			getSupportActionBar().hide();
		} else {
			if (currentPagePosition == 0) {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
			getSupportActionBar().show();
			startAdView.setVisibility(View.GONE);
			checkToshowTipAndPopup();
		}
	}

	/**
	 * Initialises the third-party controller, then push messaging.
	 */
	private void initThird() {
		ThirdpartyControler.init(this);
		initUmengMsg();
	}

	/**
	 * Enables the push agent with mRegisterCallback and logs whatever registration id is stored at
	 * this moment.
	 */
	private void initUmengMsg() {
		PushAgent mPushAgent = PushAgent.getInstance(this);

		PushAgent.getInstance(this).onAppStart();
		mPushAgent.enable(mRegisterCallback);

		String device_token = UmengRegistrar.getRegistrationId(this);
		Logger.e(TAG, "device_token == " + device_token);
	}

	/**
	 * Replaces the action bar content with a custom home view, with its logo sized from the screen
	 * width.
	 */
	private void initActionBar() {
		MyActionBarViewOfHomePage customView = new MyActionBarViewOfHomePage(this);
		customView.resetLogoSize(CommonUtils.getScreenWidthInPix(this));
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	private void checkUpdate(Bundle savedInstanceState) {

		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();

			UpdateFragment fragment = new UpdateFragment();

			// Added with a tag and no container, so the fragment has no UI and only runs its
			// update check.
			fm.beginTransaction().add(fragment, "UpdateFragment").commit();

			FragmentManager.enableDebugLogging(true);
		}
	}

	/**
	 * Schedules at most one popup, and prefers the own popup over the third-party one. The delay
	 * starts at 8000 ms. When start ads are loaded it adds 3000 ms plus the first ad's duration in
	 * seconds, so a duration of "5" gives 8000 + 3000 + 5000 = 16000 ms. If the duration fails to
	 * parse, the delay stays 8000 ms.
	 */
	private void checkToshowTipAndPopup() {
		long t = 8000;
		if (AdControler.getInstance().hasInitads) {
			try {
				t += 3000 + Long.valueOf(AdControler.getInstance().mInitads.get(0).duration) * 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (AdControler.getInstance().hasAdindex) {
			mHandler.sendEmptyMessageDelayed(SHOW_POPAD, t);
		} else if (AdControler.getInstance().hasYoumiIndexPopupAD) {
			mHandler.sendEmptyMessageDelayed(SHOW_POPAD_YOUMI, t);
		}
	}

	/**
	 * The menu-key exit button hides itself when tapped and opens the exit dialog, so
	 * initExitDialog must have built exitDialog first.
	 */
	private void initExit() {
		exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitButton.setVisibility(View.GONE);
				exitDialog.show();
			}
		});
		initExitDialog();
	}

	/**
	 * Loads the cached menu list and uses it only when every picture it names is present in the
	 * cache folder. It sorts the entries by rank, publishes their names to Constants.gameNames,
	 * and puts the list into slidingmenuBundle for the sliding-menu fragment. A missing cache
	 * folder or menu file leaves the bundle empty.
	 */
	private void readMenuFromCache() {
		File dirPath = FileUtils.getDiskCacheDir(PrivetixApplication.mContext, MENU_SUBDIR);
		if (dirPath == null) {
			return;
		}
		File menuFile = new File(dirPath, MENU_LIST_FILENAME);

		if (!menuFile.exists())
			return;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(menuFile);
			// getMenuListFromJson returns null for an empty array or unparseable JSON.
			ArrayList<MenuInfo> menuList = getMenuListFromJson(FileUtils.streamToString(fis));
			boolean isAllExist = checkAllMenuExist(menuList);

			if (isAllExist) {
				// Ranks are compared as integers, so "2" sorts before "10".
				Collections.sort(menuList, new Comparator<MenuInfo>() {

					@Override
					public int compare(MenuInfo lhs, MenuInfo rhs) {
						return Integer.valueOf(lhs.rank).compareTo(Integer.valueOf(rhs.rank));
					}
				});

				for (MenuInfo menuInfo : menuList) {
				}

				// Decodes the menu pictures by the same hash-named files that checkAllMenuExist
				// verified. Only entries at index 5 and above are kept, and files that fail to
				// decode are skipped.
				ArrayList<Bitmap> picMenuList = new ArrayList<Bitmap>();
				for (int i = 0; i < menuList.size(); i++) {
					String picMenuPath = dirPath + File.separator + String.valueOf(menuList.get(i).picMenu.hashCode());
					Bitmap picMenu = BitmapFactory.decodeFile(picMenuPath);
					if (picMenu != null) {
						if (i >= slidingMenuStartPositionInMenulist)
							picMenuList.add(picMenu);
					}
				}

				String[] menuNames = new String[menuList.size()];
				for (int i = 0; i < menuList.size(); i++)
					menuNames[i] = menuList.get(i).name;

				// Names keep the sorted order, so gameNames[i] matches menuList.get(i).
				Constants.gameNames = menuNames;
				slidingmenuBundle.putParcelableArrayList("menuList", menuList);

				// 设置tab的默认分页类型和链接
				if (TABS_COUNT <= menuList.size()) {
					// Runs only when at least five entries exist, so indices 0 to 4 are in range.
					// A null name is replaced with a placeholder label.
					for (int i = 0; i < VISIBLE_TABS_COUPNT; i++) {
						MenuInfo mMenuInfo = menuList.get(i);
						if (mMenuInfo.name == null) {
							mMenuInfo.name = "无名标签";
						}
						Bundle tmp = new Bundle();
						tmp.putParcelable("menuInfo", mMenuInfo);
						tmp.putBoolean("isMainActivity", true);
						setTabBundleDefaultParams(tmp, i);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every tab gets menu type 2. Positions 0 to 4 each map to their own base URL, and any other
	 * position falls back to the recommend URL.
	 */
	private void setTabBundleDefaultParams(Bundle tabBundle, int tabPosition) {
		tabBundle.putInt("defaultMenuType", 2);
		switch (tabPosition) {
		case 0:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.RECOMMEND_BASE_URL);
			break;
		case 1:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.ANCHOR_BASE_URL);
			break;
		case 2:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.CF_BASE_URL);
			break;
		case 3:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.DNF_BASE_URL);
			break;
		case 4:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.LOL_BASE_URL);
			break;

		default:
			tabBundle.putString("defaultBaseUrl", PrivetixApplication.RECOMMEND_BASE_URL);
			break;
		}
	}

	/**
	 * check all the menu info, return true if every picture of every menu
	 * exists in the cache dir, else return false
	 */
	private boolean checkAllMenuExist(ArrayList<MenuInfo> menuList) {
		// A picture field equal to the empty string is skipped. Any other value must have a file
		// named by its hashCode in the cache folder. The first missing file returns false;
		// otherwise the method returns true.
		File dirPath = FileUtils.getDiskCacheDir(PrivetixApplication.mContext, MENU_SUBDIR);
		File file;
		for (MenuInfo menuInfo : menuList) {
			if (!"".equals(menuInfo.picDefault)) {
				file = new File(dirPath, String.valueOf(menuInfo.picDefault.hashCode()));
				if (!file.exists()) {
					return false;
				}
			}
			if (!"".equals(menuInfo.picSelected)) {
				file = new File(dirPath, String.valueOf(menuInfo.picSelected.hashCode()));
				if (!file.exists()) {
					return false;
				}
			}
			if (!"".equals(menuInfo.picMenu)) {
				file = new File(dirPath, String.valueOf(menuInfo.picMenu.hashCode()));
				if (!file.exists()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds one MenuInfo per array element. It returns null when the array is empty or the JSON
	 * fails to parse.
	 */
	private ArrayList<MenuInfo> getMenuListFromJson(String content) {
		try {
			JSONArray array = new JSONArray(content);
			if (array != null && array.length() > 0) {
				ArrayList<MenuInfo> list = new ArrayList<MenuInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.get(i);
					MenuInfo menuInfo = new MenuInfo(object);
					list.add(menuInfo);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds the exit dialog once. Clicks on Yes and No go to this activity's onClick.
	 */
	private void initExitDialog() {
		final int nomalColor = getResources().getColor(R.color.exit_dialog_btn_nomal);
		final int pressedColor = getResources().getColor(R.color.exit_dialog_btn_pressed);

		View contentView = View.inflate(this, R.layout.exit_dialog, null);
		btnExitYes = (Button) contentView.findViewById(R.id.btn_yes);
		btnExitNo = (Button) contentView.findViewById(R.id.btn_no);
		btnExitYes.setOnClickListener(this);
		btnExitNo.setOnClickListener(this);

		// Swaps the text color on press and release. Returning false lets the button still receive
		// its click.
		btnExitYes.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnExitYes.setTextColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnExitYes.setTextColor(nomalColor);
					break;
				}
				return false;
			}
		});

		btnExitNo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnExitNo.setTextColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnExitNo.setTextColor(nomalColor);
					break;
				}
				return false;
			}
		});

		exitDialog = new Dialog(this, R.style.exit_dialog);
		exitDialog.setContentView(contentView);
		// Touches outside the dialog do not close it. Only the buttons, or back when the dialog
		// allows it, can.
		exitDialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = exitDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

	}

	/**
	 * x position in pixels where the last indicator animation ended. It is the start point of the
	 * next animation and is saved across recreation.
	 */
	private int currentIndicatorLeft = 0;
	boolean isCheck = false;
	/**
	 * Index of the selected page, which is also the checked RadioButton's id.
	 */
	int currentPagePosition = 0;
	/**
	 * When a swipe selects a page, this clicks the matching RadioButton so the tab bar follows.
	 * The checked-change listener's setCurrentItem then targets the page already shown.
	 */
	private OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Logger.v("spy", "onPageSelected");
			currentPagePosition = position;
			if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
				((RadioButton) rg_nav_content.getChildAt(position)).performClick();
			}
			// Page 0 allows a full-screen swipe to open the menu and hides the banner. Other pages
			// disable menu swipes and may show the banner.
			if (position == 0) {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				hideAd();
			} else {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				showAd();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * The indicator's layout params, cached in initView. leftMargin is used only to place the
	 * indicator after a restore.
	 */
	RelativeLayout.LayoutParams iv_nav_indicator_lp;

	/**
	 * Moves the indicator, the pager and the tab scroll position to the checked tab. checkedId is
	 * a tab index because of the ids given in initNavigationHSV.
	 */
	private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Logger.d("spy", "onCheckedChanged");
			currentPagePosition = checkedId;
			// 重置指示器的左边距

			if (iv_nav_indicator_lp.leftMargin != 0) {

				// Clears the restore-time margin so it does not add to the animation offset, which
				// is measured from the indicator's unshifted position.
				iv_nav_indicator_lp.leftMargin = 0;
				iv_nav_indicator.setLayoutParams(iv_nav_indicator_lp);
			}

			if (rg_nav_content.getChildAt(checkedId) != null) {
				// fillAfter keeps the indicator at the animation's end position, which is then
				// remembered in currentIndicatorLeft for the next move.
				TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
						((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft(), 0f, 0f);
				animation.setInterpolator(new LinearInterpolator());
				animation.setDuration(100);
				animation.setFillAfter(true);

				iv_nav_indicator.startAnimation(animation);
				mViewPager.setCurrentItem(checkedId);
				currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
				// Keeps the checked tab two slots from the left edge. With 216-pixel tabs,
				// checking tab 3 scrolls to 648 - 432 = 216. Tabs 0 and 1 give 0 - 432, a negative
				// target, which leaves the bar at its left edge.
				mHsv.smoothScrollTo(
						(checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0)
								- ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
			}

			if (checkedId == 0) {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
				hideAd();
			} else {
				mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				showAd();
			}
		}
	};

	/**
	 * Builds one fragment per tab from mTabInfos, in order, each given its TabInfo as the
	 * "tabInfo" argument. Types 1 to 7 choose the fragment class, and any other type adds no page.
	 * A non-numeric type makes Integer.valueOf throw.
	 */
	private ArrayList<SherlockFragment> getPages() {
		ArrayList<SherlockFragment> tmp = new ArrayList<SherlockFragment>();

		for (int i = 0; i < AdControler.getInstance().mTabInfos.size(); i++) {
			TabInfo tabInfo = AdControler.getInstance().mTabInfos.get(i);

			int tabType = Integer.valueOf(tabInfo.type);
			switch (tabType) {
			case 1:
				// Only type 1 pages are also told they are hosted by the main activity.
				NewBaseFragment_RadioTab mNewBaseFragment = new NewBaseFragment_RadioTab();
				Bundle tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				tabArgument.putBoolean("isMainActivity", true);
				mNewBaseFragment.setArguments(tabArgument);
				tmp.add(mNewBaseFragment);
				break;

			case 2:
				StarFragment mStarFragment = new StarFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mStarFragment.setArguments(tabArgument);
				tmp.add(mStarFragment);
				break;

			case 3:
				GanhuoFragment mGanhuoFragment = new GanhuoFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mGanhuoFragment.setArguments(tabArgument);
				tmp.add(mGanhuoFragment);
				break;

			case 4:
				LiveShowFragment mLiveShowFragment = new LiveShowFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mLiveShowFragment.setArguments(tabArgument);
				tmp.add(mLiveShowFragment);
				break;

			case 5:
				MyWebViewFragment mWebViewFragment = new MyWebViewFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mWebViewFragment.setArguments(tabArgument);
				tmp.add(mWebViewFragment);
				break;

			case 6:
				WebViewOfInfomationFragment mWebViewOfInfomationFragment = new WebViewOfInfomationFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mWebViewOfInfomationFragment.setArguments(tabArgument);
				tmp.add(mWebViewOfInfomationFragment);
				break;

			case 7:
				HeroFragment mHeroFragment = new HeroFragment();
				tabArgument = new Bundle();
				tabArgument.putParcelable("tabInfo", tabInfo);
				mHeroFragment.setArguments(tabArgument);
				tmp.add(mHeroFragment);
				break;

			default:
				break;
			}
		}

		return tmp;
	}

	/**
	 * setBehindView and customizeSlidingMenu come first because the menu frame must exist before
	 * fragments are placed in it. The tab buttons are then built before the pager and its
	 * listeners, which refer to them by index.
	 */
	private void initView(Bundle savedInstanceState) {
		setBehindView(savedInstanceState);
		customizeSlidingMenu();

		iv_nav_indicator_lp = (android.widget.RelativeLayout.LayoutParams) iv_nav_indicator.getLayoutParams();
		// Each tab button and the indicator are one fifth of the screen wide, for example 1080 / 5
		// = 216 pixels. Five tabs therefore fill the screen, and more tabs scroll.
		indicatorWidth = CommonUtils.getScreenWidthInPix(this) / 5;
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		// Hands the scroll view the nav container and its two edge arrows.
		mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);
		initNavigationHSV();
		initTabIndicator();

		mNewBaseFragments = getPages();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		rg_nav_content.setOnCheckedChangeListener(mCheckedChangeListener);
		adAndCreditsEntryInit();
	}

	/**
	 * A few app ids pick a fixed color for both the indicator and the line under the tabs. Other
	 * ids keep the colors from the layout.
	 */
	private void initTabIndicator() {
		int color = 0;
		if ("1".equals(PrivetixApplication.appid)) {
			color = 0xffac1800;
			iv_nav_indicator.setBackgroundColor(color);
			findViewById(R.id.line).setBackgroundColor(color);

		} else if ("4".equals(PrivetixApplication.appid)) {
			color = 0xff8b5901;
			iv_nav_indicator.setBackgroundColor(color);
			findViewById(R.id.line).setBackgroundColor(color);
		} else if ("5".equals(PrivetixApplication.appid)) {
			color = 0xff033681;
			iv_nav_indicator.setBackgroundColor(color);
			findViewById(R.id.line).setBackgroundColor(color);

		} else if ("16".equals(PrivetixApplication.appid)) {
			color = 0xff6ab930;
			iv_nav_indicator.setBackgroundColor(color);
			findViewById(R.id.line).setBackgroundColor(color);

		} else if ("24".equals(PrivetixApplication.appid)) {
			color = 0xff0d7ad5;
			iv_nav_indicator.setBackgroundColor(color);
			findViewById(R.id.line).setBackgroundColor(color);
		}

	}

	/**
	 * Does nothing when banners are off. Otherwise the banner shows until the popup dialog has
	 * been cancelled three times: a count of 2 still shows it, and 3 hides it.
	 */
	private void showAd() {
		if (AdControler.getInstance().showBannerAdAndChaping) {
			if (AdControler.getInstance().privetixAdClosedTimes <= 2) {
				llBannerAdLayout.setVisibility(View.VISIBLE);
			} else {
				llBannerAdLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unlike showAd, this hides the banner unconditionally.
	 */
	private void hideAd() {
		llBannerAdLayout.setVisibility(View.GONE);
	}

	/**
	 * 依据ID找到界面中的控件
	 */
	private void findViewsById() {
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
		iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		llBannerAdLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
		btnGotoStore = (Button) findViewById(R.id.ibtn_get_privetix_money_entry2);
	}

	/**
	 * 初始化头部导航HorizontalScrollView
	 */
	private void initNavigationHSV() {

		// Cleared first so rebuilding does not duplicate buttons. Each button's id is set to its
		// loop index, starting at 0.
		rg_nav_content.removeAllViews();
		for (int i = 0; i < AdControler.getInstance().mTabInfos.size(); i++) {
			TabInfo tabInfo = AdControler.getInstance().mTabInfos.get(i);

			LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item2, null);
			rb.setId(i);

			rb.setText(tabInfo.name);
			// Same width as the indicator, so the indicator lines up with a button.
			rb.setLayoutParams(new LayoutParams(indicatorWidth, LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
	}

	/**
	 * Runs only when the controller, the pager, the store button and the config are all present.
	 * Otherwise the store button is left as the layout defines it.
	 */
	private void adAndCreditsEntryInit() {
		if (AdControler.getInstance() != null && mViewPager != null && btnGotoStore != null
				&& AdControler.getInstance().mPrivetixConfig != null) {
			if (AdControler.getInstance().showBannerAdAndChaping) {
				initBannerAD(mViewPager);
			}

			int screenWidth = CommonUtils.getScreenWidthInPix(this);
			// Only a screen exactly 1080 pixels wide gets the longer tab padding before the
			// credits name. Every other width gets the shorter padding.
			if (screenWidth == 1080) {
				btnGotoStore.setText("\t\t\t\t\t\t\t" + AdControler.getInstance().mPrivetixConfig.getJifenName());

			} else {
				btnGotoStore.setText("\t\t\t  " + AdControler.getInstance().mPrivetixConfig.getJifenName());
			}

			btnGotoStore.setOnClickListener(this);
			// The store button is shown only when the wall is enabled.
			if (AdControler.getInstance().showWall) {
				btnGotoStore.setVisibility(View.VISIBLE);
			} else {
				btnGotoStore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 自定义滑动菜单
	 */
	private void customizeSlidingMenu() {
		// 阴影大小，一般取数字
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		// 菜单左右，左侧菜单
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// 阴影区域
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// 设置划出后剩下多少，即最上角的角标离右端多远
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 渐变，从左侧拉出来时，菜单是否逐渐显示
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置touch区域，全屏可滑出菜单
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	/**
	 * 设置滑动出来的菜单
	 * 
	 * @param savedInstanceState
	 */
	private void setBehindView(Bundle savedInstanceState) {
		// On a fresh start a new menu list fragment is placed in the menu frame with
		// slidingmenuBundle as its arguments. On recreation the fragment manager has already
		// restored it, so the existing fragment is only looked up.
		setBehindContentView(R.layout.slidingmenu_frame); // 设置拉出菜单布局
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			ListFragment mFrag = new SlidingMenuListFragment();
			if (slidingmenuBundle != null) {
				mFrag.setArguments(slidingmenuBundle);
			}
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			ListFragment mFrag = (ListFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}
	}

	boolean ibtnGetAipaimoneyAnimShown = false;
	private Button btnGotoStore;
	private LinearLayout llBannerAdLayout;

	/**
	 * Plays the store-button animation at most once per activity instance.
	 */
	public void showIbtnGetAipaimoneyAnim() {
		if (!ibtnGetAipaimoneyAnimShown) {
			Animation ibtnGetAipaimoneyAnim = AnimationUtils.loadAnimation(MainActivity_RadioTab.this,
					R.anim.credits_store_entry_btn_anim);
			btnGotoStore.startAnimation(ibtnGetAipaimoneyAnim);
			ibtnGetAipaimoneyAnimShown = true;
		}
	}

	/**
	 * Sets up the ad SDK connection and the banner. The banner starts hidden when the pager is on
	 * page 0, matching the page-0 rule in the listeners.
	 */
	private void initBannerAD(ViewPager mViewPager) {

		AdControler.getInstance().initAppConnect(this, true);
		AdControler.getInstance().initBannerAD(this, llBannerAdLayout);
		if (mViewPager.getCurrentItem() == 0) {
			llBannerAdLayout.setVisibility(View.GONE);
		}

	}

	private void initFragmentBundles() {
		slidingmenuBundle = new Bundle();
	}

	/**
	 * Saves the page, the indicator offset, and whether the popup was shown, so a recreated
	 * activity neither resets the tab nor shows the popup again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPagePosition", currentPagePosition);
		outState.putInt("currentIndicatorLeft", currentIndicatorLeft);
		outState.putBoolean("popupAdShown", popupAdShown);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			currentPagePosition = savedInstanceState.getInt("currentPagePosition");
			currentIndicatorLeft = savedInstanceState.getInt("currentIndicatorLeft");
			popupAdShown = savedInstanceState.getBoolean("popupAdShown");
			// Flags onResume to move the indicator, since the fillAfter animation position is not
			// restored with the view.
			setIndicatorCorrect = true;
		}
	}

	boolean setIndicatorCorrect = false;

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		MobclickAgent.onResume(this);
		activityStopped = false;
		// Puts the indicator at the saved offset through leftMargin. The next tab change clears
		// this margin before animating.
		if (setIndicatorCorrect) {
			iv_nav_indicator_lp.leftMargin = currentIndicatorLeft;
			iv_nav_indicator.setLayoutParams(iv_nav_indicator_lp);
			setIndicatorCorrect = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestroy");
		// Drops pending start-ad and popup messages so none run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		BaseSherlockActivity.activityList.remove(this);
	}

	/**
	 * Each time focus changes, it attaches a cancel listener to the ad SDK's popup dialog, if one
	 * exists. Every cancel raises privetixAdClosedTimes, which showAd compares with 2.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (AdControler.getInstance().showBannerAdAndChaping) {
			try {
				AppConnect mAppConnect = AppConnect.getInstance(this);
				Dialog adDialog = mAppConnect.getPopAdDialog();
				if (adDialog != null) {
					adDialog.setOnCancelListener(new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							AdControler.getInstance().privetixAdClosedTimes++;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back with no repeat is always consumed. It first hides a visible exit button. Otherwise it
	 * closes an open menu, or opens the exit dialog unless the start ad is covering the screen.
	 * The menu key toggles the exit button, which it never shows over the start ad, and it is
	 * consumed while the menu is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK && exitButton.getVisibility() == View.VISIBLE) {
				exitButton.setVisibility(View.GONE);
				return true;
			}
			if (!mSlidingMenu.isMenuShowing()) {
				if (startAdView.getVisibility() != View.VISIBLE)
					exitDialog.show();
			} else {
				mSlidingMenu.toggle();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			int visibility = exitButton.getVisibility();
			if (visibility == View.VISIBLE) {
				exitButton.setVisibility(View.GONE);
				return true;
			} else {
				if (startAdView.getVisibility() != View.VISIBLE) {
					exitButton.setVisibility(View.VISIBLE);
					exitButton.bringToFront();
				}
			}
			if (mSlidingMenu.isMenuShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Yes runs the third-party exit, clears the download-limit tip flag, and finishes the
	 * activity. No only closes the dialog. The store button opens the credits store.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnExitYes) {
			exitDialog.dismiss();
			ThirdpartyControler.exit(this);
			AdControler.getInstance().downloadlimitationTipShown = false;
			finish();

		} else if (v == btnExitNo) {
			exitDialog.dismiss();
		} else if (v == btnGotoStore) {
			AdControler.getInstance().gotoCreditsStore(this);
		}
	}

	// 顶部导航栏控件
	private RelativeLayout rl_nav;
	/**
	 * Scroll view that hosts the tab radio group. Its setSomeParam is given the nav container and
	 * the left and right arrow views.
	 */
	private SyncHorizontalScrollView mHsv;
	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private ImageView iv_nav_left;
	private ImageView iv_nav_right;

	/**
	 * there are ViewPager and homepage's adapter
	 */
	private ViewPager mViewPager;
	private int indicatorWidth;
	private TabFragmentPagerAdapter mAdapter;

	/**
	 * Static so it holds no activity reference. Its pages come from the static mNewBaseFragments,
	 * so getCount changes only when that list is reassigned.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return mNewBaseFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mNewBaseFragments.size();
		}
	}

	/**
	 * Headless fragment that runs the update check and, when an update is found, opens
	 * UpdateActivityHor with the update JSON and the APK URL. It is retained across configuration
	 * changes.
	 */
	public static class UpdateFragment extends BaseSherlockFragment {
		Updater updater;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			shouldCount = true;
			mPageName = "UpdateFragment";
			setRetainInstance(true);

			boolean showFlag = true;

			// onSaveInstanceState always stores false, so a fragment re-created from saved state
			// skips the check.
			if (savedInstanceState != null) {
				showFlag = savedInstanceState.getBoolean("showFlag");
			}

			if (showFlag && isAdded()) {
				// HockeyApp Updater
				updater = new Updater(getActivity().getApplicationContext(), "https://update.example/", null);
				updater.setOnFoundNewDialogProxy(new Updater.IDialogProxy() {

					@Override
					public void showDialog(Activity activity, JSONArray updateInfo) {
						try {
							// Does not open the update screen if the activity is already
							// finishing. Any exception while building or starting the intent is
							// caught and logged.
							if (activity.isFinishing()) {
								return;
							}
							Intent intent = new Intent(activity, UpdateActivityHor.class);
							intent.putExtra("json", updateInfo.toString());
							intent.putExtra("url", updater.getURLString("apk"));
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void hideDialog() {
					}
				});

				updater.attach(getActivity());
				updater.check();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putBoolean("showFlag", false);
		}

		@Override
		public void onPause() {
			super.onPause();
		}
	}

	/**
	 * activityStopped is set in onStop and cleared in onResume. popupAdShown stays true once a
	 * popup is shown and is saved across recreation.
	 */
	boolean activityStopped = false;
	boolean popupAdShown = false;
	/**
	 * Message codes for mHandler. They are compared against msg.what.
	 */
	final int SHOW_POPAD = 0;
	final int DISMISS_START_AD = 2;
	final int SHOW_POPAD_YOUMI = 3;
	/**
	 * Runs on the main thread's queue. It shows the popup at most once, and for the third-party
	 * popup it waits in 5000 ms steps while the activity is stopped. DISMISS_START_AD hides the
	 * start ad, and since that path schedules the popup again, the popupAdShown check is what
	 * prevents a second one.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW_POPAD) {
				if (popupAdShown) {
					return;
				}
				popupAdShown = true;
				AdControler.getInstance().showPopAd(MainActivity_RadioTab.this);
			} else if (msg.what == SHOW_POPAD_YOUMI) {
				if (popupAdShown) {
					return;
				}

				if (activityStopped) {
					sendEmptyMessageDelayed(SHOW_POPAD_YOUMI, 5000);
				} else {
					popupAdShown = true;
					YoumiControler.getInstance().showPopAd(MainActivity_RadioTab.this, null);
				}
			} else if (msg.what == DISMISS_START_AD) {
				showStartAD(false);
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the activity stopped so a due third-party popup is postponed instead of shown in
		// the background.
		activityStopped = true;
	}
}
