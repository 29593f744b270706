/*
 * Application subclass that keeps process-wide state in static fields and starts the app's
 * services when the process starts. That state includes screen metrics, login data, download
 * lists, video-source switch settings and id counters. onCreate records the instance and context,
 * measures the screen, requests the video-source guide file, calls AdController, registers the
 * push handlers, fetches the config on tablets when the ad wall is on, and may log in again with
 * saved credentials. Push messages arrive in PushMessageHandler, which calls back into
 * showPushNotification, openUrlFromPush or fetchCardForPush to post notifications. tryAutoLogin
 * and recordLoginAccount share four preference keys in the package-named preferences file.
 */
package com.privetix.android.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.apkdownload.DownloadInfo;
import com.privetix.android.apkdownload.DownloadTask;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.entity.TimeSlot;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.CookieUtils;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.AdController;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.cookie.Cookie;

public class PrivetixApplication extends Application {

    public static final String SEND_FLOWER_URL = "http://www.videoapp.example/bus/property/sendFlower.php";
    public static final String REWARD_URL = "http://www.videoapp.example/app/www/apps/getReward.php";
    public static final String PAIDAN_URL = "http://www.videoapp.example/apps/paidan.php";
    public static final String PAIDAN_LIST_URL = "http://www.videoapp.example/mobile/apps/home_action-paidanList.html";
    public static final String SUBSCRIBE_URL = "http://www.videoapp.example/apps/subscribe.php";
    public static final String COMMENT_INSERT_URL = "http://www.videoapp.example/bus/comment/insert.php";
    public static final String CARD_BY_ID_URL = "http://www.videoapp.example/api/videoappApp_action-getCardById_key-YOUR_APP_KEY_cid-";
    public static final String NUM_DATA_URL = "http://www.videoapp.example/mobile/apps/home_action-numdata";
    public static final String LOGIN_URL = "https://m.videoapp.example/login.php?action=login&comouterTime=1&keeplogin=1";
    public static final String USER_CHECK_URL = "http://www.videoapp.example/bus/urs/usercheck.php?metadata=";
    public static final String SIGNUP_URL = "http://www.videoapp.example/api/mobile.php?action=signup";
    public static final String TOP_URL = "http://www.videoapp.example/api/top.php?key=YOUR_API_KEY";
    public static final String SEARCH_URL = "http://so.videoapp.example/api/search.php";
    public static final int DEFAULT_TIMEOUT_MS = 10000;
    /**
     * 3,600,000 ms; tryAutoLogin multiplies it by 7 * 24 to get its one-week window.
     */
    public static final long ONE_HOUR_MS = 60 * 60 * 1000;
    public static final int MENU_COUNT = 12;
    public static String appChannel;
    public static String cachedToken;
    public static String cachedSession;
    public static ArrayList<String> downloadedPaths;
    private static final String TAG = "PrivetixApplication";
    private static PrivetixApplication instance;
    public static final int TYPE_DOWNLOAD = 13;
    public static final int TYPE_PLAY = 14;
    public static final int TYPE_SHARE = 15;
    private PushAgent pushAgent;
    public static final String IDOL_VIDEO_URL = "http://m.videoapp.example/mobile/apps/video_action-idolVideo";
    public static Context appContext;
    public static UMSocialService socialService;
    public static final String LETV_CLOUD_URL = "http://api.letvcloud.com/gpc.php?";
    public static final String GUIDE_URL = "http://so.videoapp.example/guideMobile.txt";
    public static String loginName;
    public static UserInfo userInfo;
    public static UserExtraInfo userExtraInfo;
    public static int screenHeight;
    public static int screenWidth;
    public static int screenDensityDpi;
    public static float screenDensity;
    public static final String GAME_ID_KEY = "gameId";
    public static final String PAGE_KEY = "page";
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 3;
    public static final int MODE_EXTENDED = 4;

    /* download action */
    public static final String APK_DOWNLOAD_ACTION = "APK_DOWNLOAD";
    public static final String APK_DOWNLOAD_PAUSE_ACTION = "APK_DOWNLOAD_PAUSE";
    public static final String APK_DOWNLOAD_STOP_ACTION = "APK_DOWNLOAD_STOP";
    public static final String APK_DOWNLOAD_CONTINUE_ACTION = "APK_DOWNLOAD_CONTINUE";
    public static final String APK_DOWNLOAD_FINISHED_ACTION = "APK_DOWNLOAD_FINISHED";
    public static final String APK_DOWNLOAD_PREPARED_ACTION = "APK_DOWNLOAD_PREPARED";

    /* download state */
    public static final int STATE_IDLE = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_PAUSED = 3;
    /**
     * Value returned by getDisplayScale, which resets it to 0.9 whenever it has become zero or
     * negative.
     */
    private static float defaultRatio = 0.9f;
    public static int thumbWidth = 200;
    public static int thumbHeight = 200;
    public static String pendingUrl = "";
    public static int retryCount = 0;
    /**
     * Searched and pruned by URL through findDownloadTask and removeDownloadTask; several entries
     * may share one URL.
     */
    public static ArrayList<DownloadInfo> downloadTasks = new ArrayList<DownloadInfo>();
    public static HashMap<String, DownloadTask> downloadRecords = new HashMap<String, DownloadTask>();
    /**
     * Evaluated once when the class loads, and ends in a slash so a file name can be appended
     * directly.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";
    /**
     * Starts at 7777 and is advanced only by nextRequestCode.
     */
    public static int requestCodeSeed = 7777;

    public static String RAID_SEARCH_URL = "http://www.videoapp.example/api/videoappApp.php?action=searchVideo&menuid=4&gameid=1063&keyword=%E5%88%B7%E5%9B%BE+%E7%AB%9E%E9%80%9F+DNF&key=YOUR_APP_KEY&page=%d";
    public static String TOP_LIST_URL = "http://www.videoapp.example/api/videoappApp.php?action=top&key=YOUR_APP_KEY&gameId=1063&menuid=1&type=click&time=day&page=%d";
    public static String SEARCH_VIDEO_URL = "http://www.videoapp.example/api/videoappApp.php?action=searchVideo&menuid=2&gameid=1063&keyword=%E6%B7%B1%E6%B8%8A%E7%88%86%E7%B2%89&key=YOUR_APP_KEY&page=%d";
    public static String PK_SEARCH_URL = "http://www.videoapp.example/api/videoappApp.php?action=searchVideo&menuid=3&gameid=1063&keyword=PK+DNF&key=YOUR_APP_KEY&page=%d";
    public static String STRATEGY_SEARCH_URL = "http://www.videoapp.example/api/videoappApp.php?action=searchVideo&menuid=5&gameid=1063&keyword=%E6%94%BB%E7%95%A5+%E8%A7%A3%E8%AF%B4+DNF&key=YOUR_APP_KEY&page=%d";
    public static String CARD_URL = "http://www.videoapp.example/api/user.php?action=card&key=YOUR_API_KEY";
    public static String KEYWORDS_URL = "http://www.videoapp.example/api/videoappApp.php?action=keywords&key=YOUR_APP_KEY&appid=22";
    public static String MENU_URL = "http://www.videoapp.example/api/videoappApp.php?action=menu&key=YOUR_APP_KEY&appid=1";
    public static String downloadPath = null;
    public static boolean isDebug = false;
    public static boolean isNetworkReady = false;
    public static String initUrl = null;
    /**
     * Switch is off by default because the first entry is "0"; replaced by the guide-file response
     * or by setVideoSourceSwitchArray.
     */
    public static String[] videoSourceSwitchArray = {"0", "0", "whc", "0", "0", "khc", "100", "50"};
    public static float sourceSwitchRatio = 0;
    public static String currentVideoSource = "videoapp";
    /**
     * Stays 0 until getRandomValue draws a value, which is then kept for the rest of the process.
     */
    static int randomValue = 0;
    public static boolean isFirstLaunch = false;
    static boolean autoLoginDisabled = false;
    public static int unreadCount = 0;
    public static String appId = "22";

    public static float getDisplayScale() {
        if (defaultRatio <= 0) {
            defaultRatio = 0.9f;
        }

        // Fills screen metrics lazily when initScreenMetrics has not yet run; the returned ratio
        // itself does not depend on them.
        if (screenHeight < 1 || screenWidth < 1) {
            getInstance().initScreenMetrics();
        }

        return defaultRatio;
    }

    public ImageLoader dataManager;
    public static boolean isPlaying = false;
    public static ArrayList<TimeSlot> videoList = new ArrayList<TimeSlot>();
    public static boolean isSearching = false;
    public static int currentPage = 0;
    /**
     * Starts at 7777 and is advanced by nextNotificationId, independently of requestCodeSeed.
     */
    public static int notificationIdSeed = 7777;
    public static ArrayList<String> blockedKeywords = new ArrayList<String>();

    /**
     * Returns the seed and then increments it, so the first call gives 7777 and the next 7778.
     */
    public static int nextRequestCode() {
        return requestCodeSeed++;
    }

    /**
     * Linear scan that returns the first entry whose a() equals url, or null if there is none; url
     * must be non-null because equals is called on it.
     */
    public static DownloadInfo findDownloadTask(String url) {
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (url.equals(downloadTasks.get(i).a())) {
                return downloadTasks.get(i);
            }
        }

        return null;
    }

    public static void removeDownloadTask(String url) {
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (url.equals(downloadTasks.get(i).a())) {
                downloadTasks.remove(i);
                // Steps back after a removal because the next element has shifted into index i;
                // without this, a second adjacent match would be skipped and left in the list.
                i--;
            }
        }
    }


    public static synchronized PrivetixApplication getInstance() {
        synchronized (PrivetixApplication.class) {
            if (instance == null) {
                System.out.println("currentThreadName:" + Thread.currentThread().getName());
                instance = new PrivetixApplication();
            }
        }
        return instance;
    }

    /**
     * MediaPlayer subclass that carries a public state code and a pending seek position for
     * callers to update themselves; they start at STATE_IDLE (0) and -1.
     */
    public class PrivetixMediaPlayer extends MediaPlayer {
        public static final int STATE_IDLE = 0;
        public static final int STATE_INITIALIZED = 1;
        public static final int STATE_PREPARED = 2;
        public static final int STATE_STARTED = 3;
        public static final int STATE_PAUSED_PLAYER = 4;
        public static final int STATE_STOPPED = 5;
        public static final int STATE_COMPLETED = 6;
        public static final int STATE_ERROR = 7;
        public static final int STATE_PREPARING = 8;
        public static final int STATE_SEEKING = 9;
        public int currentState = 0;
        public int seekPosition = -1;

        public PrivetixMediaPlayer() {
            super();
        }

    }

    /**
     * Created in onCreate and released in onTerminate.
     */
    public PrivetixMediaPlayer mediaPlayer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // Set first so that getInstance and the static appContext are ready for every later step,
        // including the tablet check in loadConfigIfNeeded.
        instance = this;
        appContext = getApplicationContext();
        appChannel = DeviceUtil.getChannel(this);
        // Unlike DOWNLOAD_DIR, this path has no trailing slash.
        downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
        initScreenMetrics();
        dataManager = new ImageLoader(this);
        mediaPlayer = new PrivetixMediaPlayer();
        initUrl = "http://m.videoapp.example/mobile/apps/appInit_appid-" + appId + ".html";
        // Asynchronous; until the response arrives, applyVideoSourceSwitch works with the default
        // switch array.
        requestGuideConfig();
        // Tablets only obtain the controller, while other devices also restore its previously
        // saved init data.
        if (ScreenUtil.isTablet(appContext)) {
            AdController.getInstance();
        } else {
            AdController.getInstance().restoreLastInitData();
        }
        // Relies on messageHandler and clickHandler, which field initializers build when the
        // object is constructed, before onCreate runs.
        initPushAgent();

        loadConfigIfNeeded();

        // autoLoginDisabled stays false unless setAutoLoginDisabled changed it earlier in the
        // process.
        if (!autoLoginDisabled) {
            tryAutoLogin();
        }

        ResContainer.setPackageName(getResources().getResourcePackageName(R.id.used_for_package_name_retrieval));
        socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    }

    /**
     * Splits on a literal "|" (the regex is escaped); for example "1|30|whc|0|50|khc" gives six
     * entries, while null or empty input keeps the current array.
     */
    public static void setVideoSourceSwitchArray(String jsSwitchArray) {
        if (!TextUtils.isEmpty(jsSwitchArray)) {
            videoSourceSwitchArray = jsSwitchArray.split("\\|");
            Logger.warn(TAG, "PrivetixApplication.videoSourceSwitchArray == " + jsSwitchArray);
        }
    }

    private void requestGuideConfig() {
        Logger.info(TAG, "PrivetixApplication.CDN_CLOUND_SWITCH_URL == " + GUIDE_URL);
        // The timestamp parameter and the random "a" query value make each request URL differ from
        // the last one.
        RequestParams params = new RequestParams("random", Long.valueOf(System.currentTimeMillis()));
        HttpClient2.get(GUIDE_URL + "?a=" + Math.random(), params, new VideoSourceResponseHandler(this));
    }

    // array[0] enables the switch; array[1] and array[4] are the percentages for the sources in array[2] and array[5]
    public static String applyVideoSourceSwitch(String[] array, String originUrl) {
        // The array needs at least six entries when enabled. Example: "1|30|whc|0|50|khc" gives
        // topRatio 0.3 and lowerRatio 0.5, so about 30% of calls pick "whc", 0.7 × 0.5 = 35% pick
        // "khc", and 35% stay "videoapp".
        if (Integer.valueOf(array[0]) == 1) {
            float topRatio = Float.valueOf(array[1]) / 100;
            float lowerRatio = Float.valueOf(array[4]) / 100;
            if (Math.random() < topRatio) {
                // String.replace substitutes every occurrence of "hc" in the URL, not only the
                // first.
                originUrl = originUrl.replace("hc", array[2]);
                currentVideoSource = array[2];
            } else if (Math.random() < lowerRatio) {
                originUrl = originUrl.replace("hc", array[5]);
                currentVideoSource = array[5];
            } else {
                currentVideoSource = "videoapp";
            }
        } else {
            currentVideoSource = "videoapp";
        }
        return originUrl;
    }

    /**
     * Copies the current display's pixel size and density into the static fields; width and height
     * follow the orientation at the moment of the call.
     */
    public void initScreenMetrics() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        screenDensityDpi = dm.densityDpi;
        screenDensity = dm.density;
        Logger.warn(TAG, "PrivetixApplication.screenWidth == " + screenWidth);
        Logger.warn(TAG, "PrivetixApplication.screenHeight == " + screenHeight);
    }

    /**
     * Fetches only when the ad controller's showWall is set and the device is a tablet.
     */
    public void loadConfigIfNeeded() {
        if (AdController.getInstance().showWall) {
            if (ScreenUtil.isTablet(appContext)) {
                fetchConfig();
            }
        }
    }

    private void initPushAgent() {

        pushAgent = PushAgent.getInstance(this);
        pushAgent.setDebugMode(false);
        pushAgent.setNoDisturbMode(1, 0, 1, 10);
        pushAgent.setMessageHandler(messageHandler);
        pushAgent.setNotificationClickHandler(clickHandler);
    }

    /**
     * Built during construction, so it already exists when initPushAgent registers it.
     */
    UmengMessageHandler messageHandler = new PushMessageHandler(this);
    /**
     * Wraps url in a VIEW intent and posts it as a notification; if an ActivityNotFoundException
     * propagates, a short toast with the no_browser string is shown instead.
     */
    void openUrlFromPush(Context context, String url, Class<?> activityClass, String title,
                         String content, int remindFlag, com.umeng.message.a.a_2 msg) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            showPushNotification(context, intent, activityClass, title, content, remindFlag, msg);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
        }
    }

    final void fetchCardForPush(Context context, String cardId, String title,
                                String content, int remindFlag, com.umeng.message.a.a_2 msg) {
        // Example: cardId "123" produces CARD_BY_ID_URL + "123.html".
        String url = CARD_BY_ID_URL + cardId + ".html";
        Logger.info(TAG, url);
        // VideoDetailLauncher runs on its own new thread with all the notification arguments,
        // keeping its work off the caller's thread.
        Thread thread = new Thread(new VideoDetailLauncher(this, url, context, title, content, remindFlag, msg));
        thread.start();
    }

    // remindFlag bits: 1 = sound, 2 = vibrate, 4 = lights
    void showPushNotification(Context context, Intent gotoIntent, Class<?> activityClass, String title,
                              String content, int remindFlag, com.umeng.message.a.a_2 msg) {
        // These extras let the opened activity know it came from a push notification and carry
        // msg.a() as text.
        gotoIntent.putExtra("fromPushMsgNotifi", true);
        gotoIntent.putExtra("UMessage", msg.a().toString());

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for activityClass, so Back from the target returns
        // through them.
        taskStackBuilder.addParentStack(activityClass);
        taskStackBuilder.addNextIntent(gotoIntent);

        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent that matches an existing
        // one has its extras replaced instead of a new one being created.
        PendingIntent pIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setSmallIcon(R.drawable.logo);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setTicker(title);
        if ((remindFlag & 4) > 0) {
            // Green light (ARGB 0xff00ff00), on for 300 ms and off for 1000 ms.
            notificationBuilder.setLights(0xff00ff00, 300, 1000);
        }
        if ((remindFlag & 2) > 0) {
            // Pattern timings in ms: wait 0, vibrate 100, pause 200, vibrate 300, pause 400.
            long vibrate[] = {0, 100, 200, 300, 400};
            notificationBuilder.setVibrate(vibrate);
        }
        notificationBuilder.setContentIntent(pIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        // Example: remindFlag 5 (binary 101) turns on sound and lights but not vibration.
        if ((remindFlag & 1) > 0) {
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Each notification gets a new id, so earlier ones are not replaced.
        mNotificationManager.notify(nextNotificationId(), notification);
    }

    public static int getNotificationIcon() {
        return R.drawable.logo_for_notification;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mediaPlayer.release();
    }

    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }

    public static int getRandomValue() {
        if (randomValue == 0) {
            // Math.random() is in [0, 1), so the result ranges from 2 to 8 inclusive and is never
            // 0, which means it is drawn only once.
            randomValue = (int) (Math.random() * 7 + 2);
        }
        return randomValue;
    }

    public static boolean isAutoLoginDisabled() {
        return autoLoginDisabled;
    }

    public static void setAutoLoginDisabled(boolean disabled) {
        autoLoginDisabled = disabled;
    }

    UmengNotificationClickHandler clickHandler = new PrivetixNotificationClickHandler(this);

    public String buildConfigUrl() {
        // the device id is computed but not used in the url
        DeviceUtil.getDeviceId(this).replaceAll("-", "x");

        // Example: with appId "22", the URL ends in
        // "jifen_action-getConfig_appType-android_appId-22.html".
        String configUrl = "http://m.videoapp.example/mobile/apps/jifen_action-getConfig_appType-android_appId-" + appId + ".html";
        Logger.debug(TAG, "configUrl == " + configUrl);
        return configUrl;
    }

    public void fetchConfig() {

        String configUrl = buildConfigUrl();
        // Sends no extra parameters; ConfigResponseHandler receives the response.
        HttpClient2.get(configUrl, null, new ConfigResponseHandler(this));

    }

    private void tryAutoLogin() {
        Logger.warn(TAG, "checkTologin");
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        boolean isLoginedLastTime = prefs.getBoolean("is_logined_last_time", false);
        long lastLoginTime = prefs.getLong("last_login_time", 0);
        // The window is 604,800,000 ms. When no login time is saved it reads as 0, the difference
        // is far larger than that, and the result is false.
        boolean loginedInAWeek = System.currentTimeMillis() - lastLoginTime < 7 * 24 * ONE_HOUR_MS ? true : false;
        Logger.warn(TAG, "isLoginedLastTime == " + isLoginedLastTime);
        Logger.warn(TAG, "loginedInAWeek == " + loginedInAWeek);
        if (loginedInAWeek && isLoginedLastTime) {
            String account = prefs.getString("login_account", "");
            String password = prefs.getString("login_password", "");
            // Missing keys read as empty strings; these are the values recordLoginAccount stored.
            login2(account, password);
        }
    }

    private void login2(String user, String password) {
        Logger.warn(TAG, "login");
        RequestParams params = new RequestParams();
        params.a("user", user);
        params.a("password", password);
        // LoginResponseHandler receives the same user and password along with the response.
        HttpClient2.post(LOGIN_URL, params, new LoginResponseHandler(this, user, password));
    }

    /**
     * Writes the four keys that tryAutoLogin reads, and stamps the current time to start a new
     * one-week window; commit writes synchronously.
     */
    protected void recordLoginAccount(Context context, String loginAccount, String loginPassword) {
        Logger.info(TAG, "recordAccountToSharePre");
        context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit().putString("login_account", loginAccount).putString("login_password", loginPassword)
                .putBoolean("is_logined_last_time", true).putLong("last_login_time", System.currentTimeMillis()).commit();
    }

    protected String getVipLevel2(Context context) {
        Logger.warn(TAG, "getVipLevel");
        String vipLevel = "0";
        for (Cookie cookie : HttpClient2.getCookies()) {
            if (cookie.getName().equals("wvp")) {
                String result = cookie.getValue();
                // Uses only the last character of the "wvp" cookie, so "ab2" yields "2"; the value
                // must be non-empty. Without that cookie the result is "0".
                vipLevel = "" + result.charAt(result.length() - 1);
                break;
            }
        }
        return vipLevel;
    }

    protected void requestUserExtraInfo2(Context context, String userInfoUrl, String uid,
                                         String appver) {
        Logger.warn(TAG, "requestUserExtraInfo");

        // Example: uid "42" and channel "xyz" give NUM_DATA_URL + "_bid-42_appver-axyz.html".
        String dataUrl = NUM_DATA_URL + "_bid-" + uid + "_appver-a" + DeviceUtil.getChannel(context) + ".html";
        Logger.info(TAG, "bid == " + uid);
        Logger.info(TAG, dataUrl);
        HttpClient2.get(dataUrl, null, new UserExtraInfoResponseHandler(this));
    }

    protected void syncCookies(Context context, String url) {
        // Copies the HTTP client's current cookies into the store CookieUtils manages for url.
        CookieUtils.setCookies(context, url, HttpClient2.getCookies());

    }

    public static int nextNotificationId() {
        // Returns the seed and then increments it, starting at 7777.
        return notificationIdSeed++;
    }

    public static boolean containsBlockedKeyword(String key) {
        boolean containsKeyword = false;
        // Requires an exact match with a whole list entry; a substring match does not count.
        for (String item : blockedKeywords) {
            if (item.equals(key)) {
                containsKeyword = true;
                break;
            }
        }
        return containsKeyword;
    }
}
