/*
 * Hosts the app's main screen: a row of radio-button tabs above a ViewPager of tab fragments, a
 * left sliding menu, a full-screen start ad, a bottom banner and a custom exit dialog. onCreate
 * builds all of this in a fixed order, reading the tab list from AdController and a cached menu
 * JSON file whose parsed entries reach the left menu through menuBundle. Tab clicks move the
 * pager, and page changes store currentPage, move the indicator and may toggle the banner, so
 * radio ids, page positions and indicator offsets all share one zero-based index. A Handler runs
 * the timed start-ad fade-out, and the current page, indicator offset and popup flag survive
 * recreation through the saved-instance bundle.
 */
package com.privetix.android.activity;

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
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.privetix.android.R;
import com.privetix.android.apkdownload.ApkDownloadDao;
import com.privetix.android.base.ActivityRegistry;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseTabFragment;
import com.privetix.android.base.TrackedFragment;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.entity.MenuInfo;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.fragment2.GameTabFragment;
import com.privetix.android.fragment2.GanhuoFragment2;
import com.privetix.android.fragment2.HeroFragment2;
import com.privetix.android.fragment2.InfoFragment;
import com.privetix.android.fragment2.LeftMenuFragment;
import com.privetix.android.fragment2.StarFragment2;
import com.privetix.android.fragment2.StarListFragment;
import com.privetix.android.service.PrivetixSpecialZoneService;
import com.privetix.android.util.ApkIntentUtil;
import com.privetix.android.util.DebugConfig;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.ActivityCloser;
import com.privetix.android.ads.AdController;
import com.privetix.android.ads.AnalyticsConfig;
import com.privetix.android.view.HeaderView;
import com.privetix.android.view.SyncHorizontalScrollView;
import com.privetix.wanpu.AppConnect;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single onClick serves the exit dialog's yes and no buttons
 * and the money entry button.
 */
public class MainActivity_RadioTab extends
        com.jeremyfeinstein.slidingmenu.lib.a.e implements OnClickListener {
    private static final String TAG = "MainActivity_RadioTab";
    private static final String MENU_CACHE_DIR = "vendor/MenuCache";
    private static final String MENU_FILE_NAME = "menu.json";
    /**
     * Static, so every instance shares the list and the static TabPagerAdapter reads it directly;
     * initMainViews replaces it before the adapter is attached, and getItem and getCount depend on
     * it matching the pager.
     */
    public static ArrayList<SherlockFragment> fragments = new ArrayList<SherlockFragment>();
    /**
     * Static holder for the value a() returns in onCreate; showStartAd, configureSlidingMenu and
     * onKeyDown all use it, so it must be assigned before initMainViews and loadStartAd run.
     */
    public static SlidingMenu slidingMenu;
    SyncHorizontalScrollView navScrollView;
    RadioGroup navRadioGroup;
    ImageView navIndicator;
    ViewPager viewPager;
    private LinearLayout adLinearLayout;
    private RelativeLayout navLayout;
    private ImageView navLeftArrow;
    private ImageView navRightArrow;
    /**
     * Width of one tab slot and of the indicator: the screen width divided by 5, e.g. 216 px on a
     * 1080 px wide screen.
     */
    private int indicatorWidth;
    private TabPagerAdapter pagerAdapter;
    private Button moneyEntryButton;
    View startAdView;
    /**
     * Kept so that page changes and onResume can change leftMargin in place and reapply the same
     * params object.
     */
    RelativeLayout.LayoutParams indicatorLayoutParams;

    Button yesButton;
    Button noButton;
    Dialog exitDialog;
    /**
     * Created empty by initMenuBundle, filled by loadMenuCache with the cached menu list, then
     * passed as arguments to the left menu fragment; the three steps must run in that order.
     */
    private Bundle menuBundle;
    Button exitButton = null;
    final int maxPinnedMenus = 5;
    final int defaultTabCount = 5;
    final int maxTabCount = 5;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.verbose("testtab", "testtab intent == " + intent);
        setIntent(intent);
        logIntent();
    }

    private void logIntent() {
        Intent i = getIntent();
        Logger.verbose("testtab", "goOn :  intent == " + i);
    }

    /**
     * Push registration callback; it only logs the id it receives.
     */
    public IUmengRegisterCallback umengRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            Logger.verbose(TAG, "UmengRegister Success:registerId==" + registrationId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_radio_tab);
        // Added here and removed in onDestroy, so the stack holds this activity while it is alive.
        ActivityRegistry.activityStack.add(this);
        ScreenUtil.init(this);
        // Adds the headless update-check fragment only on a fresh start; on recreation the
        // fragment manager keeps the retained one.
        showUpdateFragment(savedInstanceState);
        // Config loading is skipped while PrivetixApplication.isSearching is set.
        if (!PrivetixApplication.isSearching) {
            PrivetixApplication.getInstance2().loadConfigIfNeeded();
        }
        initAppServices();
        // This also builds exitDialog, which the exit button and onKeyDown expect to exist.
        initExitButton();
        initHeaderView();
        // The views must be looked up before initMainViews and loadStartAd touch them.
        findViews();
        slidingMenu = a();
        // menuBundle has to exist before loadMenuCache writes into it and before initMainViews
        // hands it to the left menu fragment.
        initMenuBundle();
        loadMenuCache();
        initMainViews(savedInstanceState);
        scheduleStartAdSkip();

        // Takes the saved page when there is one; on a fresh start currentPage stays 0.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPagePosition");
        }
        viewPager.setCurrentItem(currentPage, true);
        // check can use the page index because addNavTabs gives each radio button its index as its
        // id; the resulting checked change calls setCurrentItem again with the same index.
        navRadioGroup.check(currentPage);
        // Runs after slidingMenu and the views are set, since showStartAd uses both.
        loadStartAd();

        findViewById(R.id.btn_test_src).setVisibility(View.GONE);
        // Resumes the stored download tasks and starts the special-zone service on every creation
        // of this activity.
        ApkDownloadDao.getInstance(this).restoreTasks();
        Intent intent = new Intent(this, PrivetixSpecialZoneService.class);
        startService(intent);
    }

    /**
     * Shows a non-cancelable dialog with a text field. OK with non-empty text passes that text to
     * PrivetixApplication.setDebugBase, and either button dismisses the dialog; since back and
     * outside taps cannot cancel it, the buttons are the only way out.
     */
    protected void showTestSrcDialog() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_has_dim);
        View view = View.inflate(this, R.layout.test_video_src, null);
        view.setBackgroundResource(R.drawable.dialog_bk);
        final EditText et = (EditText) view.findViewById(R.id.et_000);
        OnClickListener l = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    Editable text = et.getText();
                    if (!TextUtils.isEmpty(text)) {
                        // The concatenation turns the Editable into a String.
                        String url = text + "";
                        PrivetixApplication.setDebugBase(url);
                    }
                }
                dialog.dismiss();
            }

        };
        view.findViewById(R.id.btn_cancel).setOnClickListener(l);
        view.findViewById(R.id.btn_ok).setOnClickListener(l);

        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the start ad when AdController has start ads, returns one for type 12345 and that ad
     * has a non-empty image URL; otherwise, or on any exception, it falls back to
     * scheduleStartAdSkip. When hasInitAds is false, nothing at all happens here.
     */
    private void loadStartAd() {
        try {
            startAdView = findViewById(R.id.start_ad);
            Logger.debug(TAG, "AdControler.getInstance().hasInitads == "
                    + AdController.getInstance().hasInitAds);
            if (AdController.getInstance().hasInitAds) {
                CommonADInfo mCommonADInfo = AdController.getInstance()
                        .getAdByType(12345);
                if (mCommonADInfo != null) {
                    Logger.debug(TAG, "mCommonADInfo == " + mCommonADInfo.extra + "\t"
                            + mCommonADInfo.adName + "\t" + mCommonADInfo.showSeconds);
                    String url = mCommonADInfo.getImageUrl();
                    if (!TextUtils.isEmpty(url)) {
                        ImageView iv_ad_image = (ImageView) startAdView
                                .findViewById(R.id.iv_ad_image);
                        iv_ad_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader loader = PrivetixApplication.getInstance2().dataManager;
                        loader.setReqHeight(PrivetixApplication.screenWidth,
                                PrivetixApplication.screenWidth);
                        loader.setReqHeight(PrivetixApplication.screenHeight,
                                PrivetixApplication.screenHeight);
                        loader.displayImage(url, iv_ad_image, R.drawable.splash);
                        mCommonADInfo.extra = null;
                        // An empty clickTarget gives the image only a touch listener, with clicks
                        // cleared; a non-empty one makes the image clickable and routes the click
                        // to StartAdClickListener with this ad.
                        boolean dianzan = ScreenUtil.isEmpty(mCommonADInfo.clickTarget);

                        if (dianzan) {
                            iv_ad_image.setOnClickListener(null);
                            iv_ad_image.setOnTouchListener(new StartAdTouchListener(this));
                        } else {
                            iv_ad_image.setClickable(true);
                            iv_ad_image.setEnabled(true);
                            iv_ad_image
                                    .setOnClickListener(new StartAdClickListener(this, mCommonADInfo));

                        }
                        showStartAd(true);
                        // The display time comes from the first entry of initAds, not from
                        // mCommonADInfo: a showSeconds of "3" gives 3 * 1000 + 1000 = 4000 ms
                        // before message 2 starts the fade-out. A non-numeric value throws here
                        // and ends in the catch below.
                        long l = Long.valueOf(AdController
                                .getInstance().initAds.get(0).showSeconds) * 1000L + 1000L;
                        handler.sendEmptyMessageDelayed(2, l);
                        // Records a show event with the ad name and device id only while analytics
                        // is enabled.
                        if (AnalyticsConfig.enabled) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("ad_name", mCommonADInfo.adName + "");
                            map.put("divice_id", DeviceUtil.getDeviceId(this));
                            com.umeng.a.f.a(this, "AD_SHOW_TIMES", map);
                        }
                    } else {
                        scheduleStartAdSkip();
                    }
                } else {
                    scheduleStartAdSkip();
                }
            }
        } catch (Exception e) {
            scheduleStartAdSkip();
            e.printStackTrace();
        }
    }

    /**
     * true puts the ad over the screen, limits sliding-menu touches to the margin and hides the
     * action bar. false reverses this: full-screen sliding only on page 0 and none on other pages,
     * the action bar shown again, the view gone, then the skip messages scheduled.
     */
    void showStartAd(boolean flag) {
        Logger.debug(TAG, "showStartAD show == " + flag);
        if (flag) {
            startAdView.setVisibility(View.VISIBLE);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            getSupportActionBar().hide();
        } else {
            if (currentPage == 0) {// 首页
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            }
            getSupportActionBar().show();
            startAdView.setVisibility(View.GONE);
            scheduleStartAdSkip();
        }
    }

    /**
     * Registers this activity with ActivityCloser, whose closeAll the exit dialog's yes button
     * calls, then starts push registration.
     */
    private void initAppServices() {
        ActivityCloser.register(this);
        registerPush();
    }

    private void registerPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Signals app start to the push agent before enabling it with the logging callback.
        PushAgent.getInstance(this).onAppStart();
        mPushAgent.enable(umengRegisterCallback);
        Logger.verbose(TAG, "device_token == " + UmengRegistrar.getRegistrationId(this));
    }

    /**
     * Replaces the action bar contents with a HeaderView sized to the screen width; because
     * DISPLAY_SHOW_CUSTOM is the only option set, the standard title and home parts are turned
     * off.
     */
    private void initHeaderView() {
        HeaderView headerView = new HeaderView(this);
        headerView.setScreenWidth(ScreenUtil.getScreenWidth(this));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setCustomView(headerView);
    }

    private void showUpdateFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            FragmentManager localFragmentManager = getSupportFragmentManager();
            UpdateCheckFragment updateCheck = new UpdateCheckFragment();
            localFragmentManager
                    .beginTransaction()
                    .add(updateCheck, "UpdateFragment")
                    .commit();
            // Turns on fragment-manager debug logging for the process, still only on a fresh
            // start.
            FragmentManager.enableDebugLogging(true);
        }
    }

    /**
     * Posts message 0 when index ads exist, or else message 3 when the index popup flag is set,
     * each after 3000 ms; with neither flag nothing is posted. Several callers reach this, so more
     * than one delayed message can be queued; onDestroy clears them all.
     */
    private void scheduleStartAdSkip() {
        if (AdController.getInstance().hasIndexAds) {
            handler.sendEmptyMessageDelayed(0, 3000);
        } else if (AdController.getInstance().hasYoumiIndexPopup) {
            handler.sendEmptyMessageDelayed(3, 3000);
        }
    }

    private void initExitButton() {
        exitButton = (Button) findViewById(R.id.btn_exit);
        // The exit button only opens exitDialog, which initExitDialog3 builds right after this
        // listener is set and before any click can occur.
        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.show();
            }
        });
        initExitDialog3();
    }

    /**
     * Reads the cached menu JSON and uses it only when every image it names is already in the
     * cache directory. If the directory is missing, the file is absent or an image is missing,
     * menuBundle stays empty and DebugConfig.menuNames is left unchanged.
     */
    private void loadMenuCache() {
        File file;
        FileInputStream in = null;
        ArrayList<MenuInfo> menuInfoList = null;
        File menuCacheDir = ApkIntentUtil.getCacheDir(PrivetixApplication.appContext,
                MENU_CACHE_DIR);
        if (menuCacheDir != null) {
            file = new File(menuCacheDir, MENU_FILE_NAME);
            if (file.exists()) {
                try {
                    try {
                        in = new FileInputStream(file);
                        String menuJson = ApkIntentUtil.readString(in);
                        menuInfoList = parseMenuJson(menuJson);
                        if (isMenuImagesCached(menuInfoList)) {// 若所有图片都已经缓存
                            // 按menuID从小到大排列
                            Collections.sort(menuInfoList, new Comparator<MenuInfo>() {

                                @Override
                                public int compare(MenuInfo lhs, MenuInfo rhs) {
                                    return lhs.id - rhs.id;
                                }
                            });
                            for (MenuInfo info : menuInfoList) {
                            }

                            // Background bitmaps are decoded from files named by the URL hash;
                            // failed decodes are skipped, and only decodes at index 5 and above
                            // are kept in the list.
                            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                            for (int i = 0; i < menuInfoList.size(); i++) {
                                Bitmap bmp = BitmapFactory.decodeFile(menuCacheDir + File.separator
                                        + String.valueOf(menuInfoList.get(i).backgroundUrl.hashCode()));
                                if (bmp != null) {
                                    if (i >= 5) {
                                        bitmaps.add(bmp);
                                    }
                                }
                            }
                            // 将menu名称存入 DebugConfig.menuNames
                            String menuNames[] = new String[menuInfoList.size()];
                            for (int i = 0; i < menuInfoList.size(); i++) {
                                menuNames[i] = menuInfoList.get(i).name;
                            }
                            // The names sit at the same indexes as the sorted menuInfoList.
                            DebugConfig.menuNames = menuNames;
                            // initSlidingMenu later passes this bundle to LeftMenuFragment, so the
                            // sorted list reaches the menu under the key menuList.
                            menuBundle.putParcelableArrayList("menuList", menuInfoList);

                            // Runs only when there are at least five entries; each of the first
                            // five gets a placeholder label when its name is null, and a bundle
                            // holding the entry and its default base URL by index.
                            if (defaultTabCount <= menuInfoList.size()) {
                                for (int i = 0; i < defaultTabCount; i++) {
                                    MenuInfo mi = menuInfoList.get(i);
                                    if (mi.name == null) {
                                        mi.name = "无名标签";
                                    }
                                    Bundle tabBundle = new Bundle();
                                    tabBundle.putParcelable("menuInfo", mi);
                                    tabBundle.putBoolean("isMainActivity", true);
                                    setDefaultBaseUrl(tabBundle, i);
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Always sets defaultMenuType to 2 and picks the base URL by position: 0, 1, 2 and 4 use the
     * first, second, third and fifth tab URLs, 3 uses PK_DETAIL_URL, and any other index falls
     * back to the first tab URL.
     */
    private void setDefaultBaseUrl(Bundle tabBundle, int menuItemID) {
        tabBundle.putInt("defaultMenuType", 2);
        switch (menuItemID) {
        case 0:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.FIRST_TAB_BASE_URL);
            break;
        case 1:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.SECOND_TAB_BASE_URL);
            break;
        case 2:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.THIRD_TAB_BASE_URL);
            break;
        case 3:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.PK_DETAIL_URL);
            break;
        case 4:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.FIFTH_TAB_BASE_URL);
            break;

        default:
            tabBundle.putString("defaultBaseUrl", PrivetixApplication.FIRST_TAB_BASE_URL);
            break;
        }

    }

    /**
     * menu对应的图片是否全部已缓存
     */
    private boolean isMenuImagesCached(ArrayList<MenuInfo> menuInfoList) {
        File menuCacheDir = ApkIntentUtil.getCacheDir(PrivetixApplication.appContext,
                MENU_CACHE_DIR);
        // iconUrl, selectedIconUrl and backgroundUrl must each exist as a file named by the
        // decimal String.hashCode of the URL, e.g. a URL whose hash is -987 maps to the file
        // "-987". Empty URLs are not checked, and an empty list counts as fully cached.
        for (MenuInfo info : menuInfoList) {
            if (!"".equals(info.iconUrl) && !new File(menuCacheDir, String.valueOf(info.iconUrl.hashCode()))
                    .exists()) {
                return false;
            }
            if (!"".equals(info.selectedIconUrl) && !new File(menuCacheDir, String.valueOf(info.selectedIconUrl.hashCode()))
                    .exists()) {
                return false;
            }
            if (!"".equals(info.backgroundUrl) && !new File(menuCacheDir, String.valueOf(info.backgroundUrl.hashCode()))
                    .exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds one MenuInfo per array element in array order. Returns null when the JSON is invalid
     * or the array is empty; an element that is not an object throws ClassCastException, which is
     * not caught here.
     */
    private ArrayList<MenuInfo> parseMenuJson(String menuJson) {
        try {
            JSONArray jsonArray = new JSONArray(menuJson);
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<MenuInfo> menuList = new ArrayList<MenuInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = (JSONObject) jsonArray.get(i);
                    MenuInfo menuInfo = new MenuInfo(obj);
                    menuList.add(menuInfo);
                }
                Log.i("菜单List", menuList.toString());
                return menuList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 新的变宽型exit dialog
     */
    private void initExitDialog3() {
        // Normal and pressed background colors, captured by both touch listeners below.
        final int exit_dialog_btn_nomal = getResources().getColor(R.color.exit_dialog_btn_nomal);
        final int exit_dialog_btn_pressed = getResources().getColor(R.color.exit_dialog_btn_pressed);
        View view = View.inflate(MainActivity_RadioTab.this, R.layout.exit_dialog, null);
        yesButton = (Button) view.findViewById(R.id.btn_yes);
        noButton = (Button) view.findViewById(R.id.btn_no);
        yesButton.setOnClickListener(MainActivity_RadioTab.this);
        noButton.setOnClickListener(MainActivity_RadioTab.this);

        // Switches to the pressed color on down and back to normal on up or cancel; returning
        // false leaves the event to the button, so onClick still fires.
        yesButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(exit_dialog_btn_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(exit_dialog_btn_nomal);
                    break;
                }

                return false;
            }

        });

        // The same press feedback for the no button.
        noButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(exit_dialog_btn_pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(exit_dialog_btn_nomal);
                    break;
                }

                return false;
            }

        });
        // Built once here and reused for every back press and exit-button tap.
        exitDialog = new Dialog(this, R.style.exit_dialog);
        exitDialog.setContentView(view);
        // Outside taps do not dismiss it, while back still can, since the dialog stays cancelable.
        exitDialog.setCanceledOnTouchOutside(false);

        // Sets wrap-content width and height on the dialog window's attribute object directly.
        WindowManager.LayoutParams lp = exitDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Maps each TabInfo from AdController to a fragment by numeric type 1 to 7, each receiving the
     * TabInfo under tabInfo; only type 1 also gets isMainActivity. A type outside 1 to 7 adds no
     * fragment, so the page list is then shorter than the button row addNavTabs builds, and radio
     * ids after that tab no longer match page positions.
     */
    private ArrayList<SherlockFragment> createTabFragments() {
        ArrayList<SherlockFragment> result = new ArrayList<SherlockFragment>();
        for (int i = 0; i < AdController.getInstance().tabs.size(); i++) {
            TabInfo info = AdController.getInstance().tabs.get(i);
            switch (Integer.valueOf(info.type)) {
            case 1:
                BaseTabFragment baseFragment = new BaseTabFragment();
                Bundle tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                tabBundle.putBoolean("isMainActivity", true);
                baseFragment.setArguments(tabBundle);
                result.add(baseFragment);
                break;
            case 2:
                StarFragment2 starFragment = new StarFragment2();
                // tabBundle is declared in case 1 and reused by the later cases, because all cases
                // of a switch share one scope.
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                starFragment.setArguments(tabBundle);
                result.add(starFragment);
                break;
            case 3:
                GanhuoFragment2 ganhuoFragment = new GanhuoFragment2();
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                ganhuoFragment.setArguments(tabBundle);
                result.add(ganhuoFragment);
                break;
            case 4:
                GameTabFragment mainMenuFragment = new GameTabFragment();
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                mainMenuFragment.setArguments(tabBundle);
                result.add(mainMenuFragment);
                break;
            case 5:
                StarListFragment starListFragment = new StarListFragment();
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                starListFragment.setArguments(tabBundle);
                result.add(starListFragment);
                break;
            case 6:
                InfoFragment infoFragment = new InfoFragment();
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                infoFragment.setArguments(tabBundle);
                result.add(infoFragment);
                break;
            case 7:
                HeroFragment2 heroFragment = new HeroFragment2();
                tabBundle = new Bundle();
                tabBundle.putParcelable("tabInfo", info);
                heroFragment.setArguments(tabBundle);
                result.add(heroFragment);
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Order matters: the sliding menu is set up first, indicatorWidth is computed before
     * addNavTabs sizes the buttons with it, and fragments is filled before the adapter that reads
     * it is attached.
     */
    private void initMainViews(Bundle savedInstanceState) {
        initSlidingMenu(savedInstanceState);
        configureSlidingMenu();
        indicatorLayoutParams = (RelativeLayout.LayoutParams) navIndicator.getLayoutParams();
        // E.g. a 720 px wide screen gives 144 px per tab, so five tabs fill the row exactly.
        indicatorWidth = ScreenUtil.getScreenWidth(this) / 5;
        ViewGroup.LayoutParams params = navIndicator.getLayoutParams();
        params.width = indicatorWidth;
        navIndicator.setLayoutParams(params);
        // Gives the scroll view the nav layout, both arrow images and this activity.
        navScrollView.bindNavViews(navLayout, navLeftArrow, navRightArrow, this);
        addNavTabs();
        applyTabIndicatorColor();
        fragments = createTabFragments();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        navRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        updateBottomAd();
    }

    /**
     * One color serves both the indicator and the line view.
     */
    private void applyTabIndicatorColor() {
        int color = getResources().getColor(R.color.tab_indicator_color);
        navIndicator.setBackgroundColor(color);
        findViewById(R.id.line).setBackgroundColor(color);
    }

    /**
     * Acts only when awapsAdEnabled is set: the banner stays visible through two popup cancels and
     * hides once closeCount exceeds 2, e.g. on the third cancel.
     */
    final void updateAdVisibility() {
        if (AdController.getInstance().awapsAdEnabled) {
            if (AdController.getInstance().closeCount > 2) {
                adLinearLayout.setVisibility(View.GONE);
            } else {
                adLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    final void hideAd2() {
        adLinearLayout.setVisibility(View.GONE);
    }

    /**
     * The casts assume the layout declares these ids with these view types; a mismatch throws
     * ClassCastException here.
     */
    private void findViews() {
        navLayout = (RelativeLayout) findViewById(R.id.rl_nav);
        navScrollView = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        navRadioGroup = (RadioGroup) findViewById(R.id.rg_nav_content);
        navIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        navLeftArrow = (ImageView) findViewById(R.id.iv_nav_left);
        navRightArrow = (ImageView) findViewById(R.id.iv_nav_right);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
        moneyEntryButton = (Button) findViewById(R.id.ibtn_get_privetix_money_entry2);
    }

    /**
     * Clears old buttons first, so a repeat call does not duplicate them, then inflates one radio
     * button per tab with its index as id, indicatorWidth as width and full height; if
     * indicatorWidth were still 0, the buttons would have no width.
     */
    private void addNavTabs() {
        navRadioGroup.removeAllViews();
        for (int i = 0; i < AdController.getInstance().tabs.size(); i++) {
            TabInfo info = AdController.getInstance().tabs.get(i);
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            RadioButton radio = (RadioButton) factory.inflate(R.layout.nav_radiogroup_item2, null);
            radio.setId(i);
            radio.setText(info.title);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(indicatorWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            radio.setLayoutParams(params);
            navRadioGroup.addView(radio);
        }
    }

    /**
     * Returns early when AdController, its config or the views are missing. Otherwise it binds the
     * banner when awapsAdEnabled is set and pads the entry text with seven tabs at exactly 1080 px
     * screen width, or with three tabs and two spaces at other widths. The button shows only when
     * showWall is set.
     */
    private void updateBottomAd() {
        if (AdController.getInstance() == null || viewPager == null || moneyEntryButton == null) {
            return;
        }
        if (AdController.getInstance().config == null) {
            return;
        }
        if (AdController.getInstance().awapsAdEnabled) {
            bindAdControl(viewPager);
        }
        if (ScreenUtil.getScreenWidth(this) == 1080) {
            moneyEntryButton.setText("\t\t\t\t\t\t\t" + AdController
                    .getInstance().config.getEntryText());
        } else {
            moneyEntryButton.setText("\t\t\t  " + AdController.getInstance().config.getEntryText());
        }
        moneyEntryButton.setOnClickListener(this);
        Log.d(TAG,
                "AdControler.getInstance().showWall == "
                        + AdController.getInstance().showWall);
        if (AdController.getInstance().showWall) {
            moneyEntryButton.setVisibility(View.VISIBLE);

        } else {
            moneyEntryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Left-side menu with its shadow and offset taken from resources, a 0.35 fade and full-screen
     * touch; showStartAd later changes the touch mode.
     */
    private void configureSlidingMenu() {
        // customize the SlidingMenu
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * On a fresh start, a new LeftMenuFragment with menuBundle as its arguments replaces the
     * contents of menu_frame. After recreation the fragment manager has already restored the menu,
     * so only a lookup is done and no second menu is added.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        // set the Behind View
        a(R.layout.slidingmenu_frame);
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            ListFragment menu = new LeftMenuFragment();
            if (menuBundle != null) {
                menu.setArguments(menuBundle);
            }
            t.replace(R.id.menu_frame, menu);
            t.commit();
        } else {
            ListFragment menu = (ListFragment) this.getSupportFragmentManager().findFragmentById(
                    R.id.menu_frame);
        }
    }

    /**
     * Plays the entry button animation at most once per activity instance; animationPlayed is not
     * saved, so a recreated activity can play it again.
     */
    public void playAdButtonAnimation() {
        if (!animationPlayed) {
            Animation adButtonAnimation = AnimationUtils.loadAnimation(MainActivity_RadioTab.this,
                    R.anim.credits_store_entry_btn_anim);
            moneyEntryButton.startAnimation(adButtonAnimation);
            animationPlayed = true;
        }
    }

    /**
     * Sets up the popup ad and banner, then hides the banner when the pager is on page 0, the same
     * rule pageChangeListener applies.
     */
    private void bindAdControl(ViewPager viewPager) {
        AdController.getInstance().initPopAd2(this, true);
        AdController.getInstance().showBanner(this, adLinearLayout);
        if (viewPager.getCurrentItem() == 0) {
            adLinearLayout.setVisibility(View.GONE);
        }
    }

    private void initMenuBundle() {
        menuBundle = new Bundle();
    }

    /**
     * Mirrors the indicator's leftMargin so that it can be saved and reapplied after recreation.
     */
    int indicatorLeft = 0;
    boolean tabsReady = false;
    /**
     * Zero-based index of the page on screen; page 0 also decides full-screen sliding in
     * showStartAd.
     */
    int currentPage = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // onCreate and onRestoreInstanceState read these three values back under the same keys.
        outState.putInt("currentPagePosition", currentPage);
        outState.putInt("currentIndicatorLeft", indicatorLeft);
        outState.putBoolean("popupAdShown", popupAdShown);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume; restoredState tells onResume to reapply
        // indicatorLeft to the indicator once.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("currentPagePosition");
            indicatorLeft = savedInstanceState.getInt("currentIndicatorLeft");
            popupAdShown = savedInstanceState.getBoolean("popupAdShown");

            restoredState = true;
        }
    }

    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Ignores a reselect of the current page. Because onCreate sets currentPage before
            // calling setCurrentItem, a restored page never passes this test, so onResume moves
            // the indicator instead.
            if (currentPage != position) {
                currentPage = position;

                // E.g. position 3 with an indicatorWidth of 216 gives a leftMargin of 648.
                indicatorLayoutParams.leftMargin = (int) ((float) indicatorWidth * position);
                navIndicator.setLayoutParams(indicatorLayoutParams);
                indicatorLeft = indicatorLayoutParams.leftMargin;

                // The banner is hidden on page 0 and shown on other pages, but only while
                // awapsAdEnabled is set.
                if (AdController.getInstance().awapsAdEnabled) {
                    if (position == 0) {
                        adLinearLayout.setVisibility(View.GONE);
                    } else {
                        adLinearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Radio ids equal tab indices, so the checked id serves directly as the page position;
            // swiping pages does not check the matching button back.
            viewPager.setCurrentItem(checkedId, true);
        }
    };

    boolean animationPlayed = false;
    /**
     * Set by onRestoreInstanceState, then used and cleared by onResume.
     */
    boolean restoredState = false;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        com.umeng.a.f.b(this);
        // Cleared here and set again in onStop.
        stopped = false;
        if (restoredState) {
            // Reapplies the saved offset, since onPageSelected does not fire for the restored
            // page.
            indicatorLayoutParams.leftMargin = indicatorLeft;
            navIndicator.setLayoutParams(indicatorLayoutParams);
            restoredState = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause");
        com.umeng.a.f.a(this);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // Drops every pending delayed message, so none of them runs against this destroyed
        // activity's views.
        handler.removeCallbacksAndMessages(null);
        ActivityRegistry.activityStack.remove(this);
        super.onDestroy();
    }

    /**
     * PagerAdapter for the ViewPager
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Saved across recreation; set the first time message 2 fades out the start ad.
     */
    boolean popupAdShown = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (AdController.getInstance().awapsAdEnabled) {
            try {
                Dialog dialog = AppConnect.getInstance(this).getPopAdDialog();
                if (dialog != null) {
                    dialog.setOnCancelListener(new OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            try {
                                AdController.getInstance().closeCount++;
                                updateAdVisibility();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 是否已经 onStop */
    boolean stopped = false;

    /**
     * Bound to the thread that creates the activity. For what 2, while the start ad is visible, it
     * marks popupAdShown and fades the view out, and the end of the animation calls
     * showStartAd(false).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2: /* 显示完后渐隐 */
                // The visibility check keeps a later message 2 from restarting the fade once the
                // ad is gone.
                if (startAdView.getVisibility() == View.VISIBLE) {
                    if (!popupAdShown) {
                        Logger.debug(TAG, "popupAdShown == " + popupAdShown);
                        popupAdShown = true;
                    }
                    Animation anim = AnimationUtils.loadAnimation(MainActivity_RadioTab.this,
                            R.anim.common_disapear_anim);
                    anim.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Logger.debug(TAG, "onAnimationEnd");
                            // showStartAd(false) also restores the action bar and the sliding
                            // touch mode and schedules the skip messages.
                            showStartAd(false);// 这个方法里面也setvisitble(gone)了
                        }
                    });
                    startAdView.startAnimation(anim);
                }
                break;
            }

        }
    };

    final int noneMode = 0;
    final int leftMode = 2;
    final int rightMode = 3;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyCode == KeyEvent.KEYCODE_BACK && exitButton.getVisibility() == View.VISIBLE) {
                exitButton.setVisibility(View.GONE);
            } else if (!slidingMenu.f()) {
                // 正在显示启动广告时不弹出退出框
                if (startAdView.getVisibility() != View.VISIBLE) {
                    exitDialog.show(); // 显示自定义对话框
                }
            } else {
                slidingMenu.e();
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (exitButton.getVisibility() == View.VISIBLE) {
                    exitButton.setVisibility(View.GONE);
                    return handled;
                }
                if (startAdView.getVisibility() != View.VISIBLE) {
                    exitButton.setVisibility(View.VISIBLE);
                    exitButton.bringToFront();
                }
                if (slidingMenu.f()) {
                    return handled;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        if (v == yesButton) {
            exitDialog.dismiss();
            ActivityCloser.closeAll(this);
            AdController.getInstance().initialized = false;
            finish();
        } else if (v == noButton) {
            exitDialog.dismiss();
        } else if (v == moneyEntryButton) {
            AdController.getInstance().openCreditsTask(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Headless, retained fragment that starts one update check; retention together with showFlag
     * saved as false keeps a recreated instance from checking again.
     */
    public static class UpdateCheckFragment extends TrackedFragment {
        net.hockeyapp.android.q updateManager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Enables page tracking for TrackedFragment under the name UpdateFragment.
            pageTrackEnabled = true;
            pageName = "UpdateFragment";
            this.setRetainInstance(true);

            // true on first creation; any saved state carries the false written by
            // onSaveInstanceState.
            boolean showFlag = true;
            if (savedInstanceState != null) {
                showFlag = savedInstanceState.getBoolean("showFlag");
            }
            if (showFlag) {
                // isAdded guards the getActivity calls below, which need an attached fragment.
                if (isAdded()) {
                    Context context = getActivity().getApplicationContext();
                    // Builds q with the application context, registers an UpdateCheckListener
                    // bound to this fragment, passes the activity, then calls the no-argument a(),
                    // in this order.
                    updateManager = new net.hockeyapp.android.q(context,
                                                                "http://update.vendor.example/", null);
                    updateManager.a(new UpdateCheckListener(this));
                    updateManager.a(getActivity());
                    updateManager.a();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stored as false so that the check is not repeated if this fragment is ever created
            // from saved state.
            outState.putBoolean("showFlag", false);
        }

        @Override
        public void onPause() {
            super.onPause();
        }

    }
}
