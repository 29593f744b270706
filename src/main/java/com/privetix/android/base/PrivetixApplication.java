/*
 * Acts as the process-wide application object. onCreate sets up shared state and starts the
 * startup work, and results are exposed through public static fields and getInstance. Startup
 * reads the app id from preferences or a bundled raw JSON resource. It then fetches a
 * pipe-delimited video-source switch list, loads ad-wall configuration, registers push handlers
 * and, if a recent login was saved, logs in again in the background. A push payload is parsed into
 * an action code that picks a target activity, and showNotificationRegular wraps that intent in a
 * notification that opens it, with a back stack. Network replies arrive asynchronously and write
 * straight into static fields such as videoSourceSwitchArray, taskOrders, loginUserInfo and
 * userExtraInfo, so readers may see defaults until those replies land.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.PrivetixSplashActivity;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.IdolActivity;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.NormalWebActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.apkdownload.DownloadInfo;
import com.privetix.android.apkdownload.DownloadTask;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.entity.TimeBucket;
import com.privetix.android.entity.UserExtraInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.CookieSyncUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.AdwoControler;
import com.privetix.android.tools.thirdParty.DianleControler;
import com.privetix.android.tools.thirdParty.DomobControler;
import com.privetix.android.tools.thirdParty.EscoreControler;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.tools.thirdParty.YoumiControler;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in static fields, so values outlive any single activity and every caller in the
 * process shares them.
 */
public class PrivetixApplication extends Application
{
	private static final String TAG = "PrivetixApplication";
	
	/**
	 * Filled in onCreate from DeviceManager.getVersionName, so it is null until the application
	 * has been created.
	 */
	public static String versionCode;
	
	
	/**
	 * The screen metrics stay zero until measureScreen runs. getDialogWidthScale uses a width or
	 * height under one pixel as its signal to measure.
	 */
	public static float screenDensity;
	
	private static float dialogWidthScale = 0.9f;
	
	/**
	 * Restores 0.9 if the scale was set to zero or less. It also measures the screen first if
	 * width or height is still unset, so callers reading screenWidth right after this call get
	 * real values.
	 */
	public static float getDialogWidthScale() {
		if(dialogWidthScale <= 0)
			dialogWidthScale = 0.9f;
		if(screenHeight < 1 || screenWidth < 1)
			PrivetixApplication.getInstance().measureScreen();
		return dialogWidthScale;
	}
	
	public static int screenDensityDpi;
	public static int screenWidth;
	public static int screenHeight;
	
	
	public static int imageRequireWidth = 200;
	public static int imageReqireHeight = 200;
	
	public static final String GAMEID = "gameId";
	public static final String PAGE = "page";
	
	/******************************刷新模块常量定义**********************************/
	public static final int LOAD_MORE = 0;
	public static final int LOAD_REFRESH = 1;
	public static final int LOAD_FIRTST = 3;
	public static final int LOAD_IDLE = 4; 
	
	public static final String SEND_FLOWER_BASE_URL = "http://www.videoshare.example/bus/property/sendFlower.php";
	public static final String SEND_REWARD_BASE_URL = "http://www.videoshare.example/app/www/apps/getReward.php";
	public static final String COLLECTION_BASE_URL = "http://www.videoshare.example/apps/paidan.php";
	public static final String GET_PAIDAN_URL = "http://www.videoshare.example/mobile/apps/home_action-paidanList.html";
	public static final String ADD_IDOL_BASE_URL = "http://www.videoshare.example/apps/subscribe.php";
	public static final String COMMENT_BASE_URL = "http://www.videoshare.example/bus/comment/insert.php";
	/**
	 * A prefix that startVideoDetailActivity completes by appending the video id and ".html".
	 */
	public static final String GET_CARD_BY_ID_URL = "http://www.videoshare.example/api/videoApp_action-getCardById_key-YOURAPIKEY_cid-";
	/**
	 * requestUserExtraInfo appends _bid-, _appver-a and .html segments to this prefix.
	 */
	public static final String USER_EXTRA_INFO_URL = "http://www.videoshare.example/mobile/apps/home_action-numdata";
	
	
	/**
	 * login() posts the user and password form fields to this endpoint.
	 */
	public static final String LOGIN_BASE_URL = "https://m.videoshare.example/login.php?action=login&comouterTime=1&keeplogin=1";
	public static final String CHECK_REGISTER_URL = "http://www.videoshare.example/bus/urs/usercheck.php?metadata=";
	public static final String REGISTER_BASE_URL = "http://www.videoshare.example/api/mobile.php?action=signup";
	public static final String BASE_URL = "http://www.videoshare.example/api/top.php?key=YOURAPIKEY2";
	/**
	 * These list URLs are non-final and end in page=%d, a slot for the page number.
	 */
	public static String RECOMMEND_BASE_URL = "http://www.videoshare.example/api/videoApp.php?action=top&key=YOURAPIKEY&gameId=1063&menuid=1&type=click&time=day&page=%d";
	public static String ANCHOR_BASE_URL = "http://www.videoshare.example/api/videoApp.php?action=searchVideo&menuid=2&gameid=1063&keyword=%E6%B7%B1%E6%B8%8A%E7%88%86%E7%B2%89&key=YOURAPIKEY&page=%d";
	public static String CF_BASE_URL = "http://www.videoshare.example/api/videoApp.php?action=searchVideo&menuid=3&gameid=1063&keyword=PK+DNF&key=YOURAPIKEY&page=%d";
	public static String DNF_BASE_URL = "http://www.videoshare.example/api/videoApp.php?action=searchVideo&menuid=4&gameid=1063&keyword=%E5%88%B7%E5%9B%BE+%E7%AB%9E%E9%80%9F+DNF&key=YOURAPIKEY&page=%d";
	public static String LOL_BASE_URL = "http://www.videoshare.example/api/videoApp.php?action=searchVideo&menuid=5&gameid=1063&keyword=%E6%94%BB%E7%95%A5+%E8%A7%A3%E8%AF%B4+DNF&key=YOURAPIKEY&page=%d";
	public static String AUTHOR_BASE_URL = "http://www.videoshare.example/api/user.php?action=card&key=YOURAPIKEY2";	

	public static final String SEARCH_BASE_URL = "http://so.videoshare.example/api/search.php";
	
	/**
	 * The initializer is only a fallback. init() overwrites it during onCreate from preferences or
	 * the bundled partner resource, possibly with an empty string.
	 */
	public static String SEARCH_KEY_WORDS_URL = "http://www.videoshare.example/api/videoApp.php?action=keywords&key=YOURAPIKEY&appid=1";
	
	public static String MENU_LIST_URL = "http://www.videoshare.example/api/videoApp.php?action=menu&key=YOURAPIKEY&appid=1";
	
	/**
	 * Ten seconds, expressed in milliseconds.
	 */
	public static final int CONNECTION_TIMEOUT = 10 * 1000;	
	
	/**
	 * 默认刷新时间间隔
	 */
	public static final long REFRESH_TIME_INTERVAL = 3600000;
	
	public static final int MP4_NORMAL = 12;
	public static final int MP4_HD = 13;
	public static final int MP4_HD2 = 14;
	public static final int MP4_HD_720 = 15;
	
	/**
	 * 主播作品
	 */
	public static final String IDOL_WORK_BASE_URL = "http://m.videoshare.example/mobile/apps/video_action-idolVideo";
	
	/**
	 * 视频加载耗时上报地址 (the load-time statistics server; a host may point it elsewhere)
	 */
	public static String LOAD_TIME_URL = "http://203.0.113.10:8982/loadtime.shtml";
	
	/**
	 * Assigned to this in onCreate; getInstance constructs a fresh object only if it is read
	 * before that.
	 */
	private static PrivetixApplication _instance;

	/**
	 * Both loaders are created in onCreate with the application as context, and are null before
	 * it.
	 */
	public ImageCacheLoader imageCacheLoader;
	public ImageLoader dataManager;
	
	/**
	 * Application context assigned in onCreate. The network checks later in onCreate rely on it
	 * being set first.
	 */
	public static Context mContext;
	
	/**
	 * The method is already synchronized on the class, so the inner block takes the same monitor
	 * again. The null check and construction happen under one lock, so concurrent callers get a
	 * single object.
	 */
	public static synchronized PrivetixApplication getInstance()
	{
		synchronized (PrivetixApplication.class)
		{

			if (_instance == null)
			{
				System.out.println("currentThreadName:"+Thread.currentThread().getName());
				_instance = new PrivetixApplication();
			}
		}
		return _instance;
	}
	
	/**
	 * Set in onCreate to the Download folder under the external storage root.
	 */
	public static String downloadFileDir = null;
	public static boolean onlyCountActivity = false; 
	public static UMSocialService mController;
	public static Tencent mTencent;
	
	/**
	 * Order matters here. _instance and mContext are set before anything that uses them. init()
	 * runs before LETV_CLOUND_SWITCH_URL is built because that URL embeds appid, and the appid
	 * check for the Tencent instance also relies on init() having run.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate ();
		
		Logger.i(TAG, "onCreate");
		
		versionCode = DeviceManager.getVersionName(this);
		Logger.e("spy", "versionCode == "+versionCode);
		
		downloadFileDir = Environment.getExternalStorageDirectory ().getAbsolutePath () + "/Download" ;
		
		// Replaces any object getInstance built earlier, so later getInstance calls return the
		// system-created application.
		_instance = this;
		imageCacheLoader = new ImageCacheLoader (this);
		dataManager = new ImageLoader(this);
		
		mContext= getApplicationContext();
		
		/***************************初始化单例MediaPlayer*****************************/
		mediaPlayer = new SingleTonMediaPlayer();
		
		/*********************初始化相关业务配置参数***************************/
		init();
		
		
		/**********************初始化乐视云开关url**************************/
		LETV_CLOUND_SWITCH_URL = "http://m.videoshare.example/mobile/apps/appInit_appid-" + appid + ".html";
		// Asynchronous. Until it answers, videoSourceSwitchArray keeps its default, whose first
		// entry is 0.
		requestLetvCloundSwitch();
		
		// The returned controller is discarded; the call runs only when the network is available.
		// wallInitThread calls getInstance again regardless of network state.
		if(CommonUtils.isNetAvailable(mContext))
			AdControler.getInstance();
		
		initUmengMsg();
		
		
		// Fetches the ad-wall configuration only if the ad controller's showWall is set and the
		// network is up.
		wallInitThread();
		
		/********************************************未登录时，自动登录****************************************************/
		if(!logined){
			// logined is false at process start unless something set it earlier, so this normally
			// tries to restore the last saved session.
			checkTologin();
		}
		
		// appid is a string, so this compares against the text "4".
		if("4".equals(appid)){
			 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		
		
		measureScreen();
		
		// Sets the package name the resource container uses, then obtains the share service on the
		// next line.
		ResContainer.setPackageName(getResources().getResourcePackageName(R.id.used_for_package_name_retrieval));
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	/*******************************提供乐视云与联通CDN云资源切换开关***************************************/
	public static boolean testLeshiSrc = false;
	/**
	 * Parses the same pipe format as the remote switch reply. A null or empty result keeps the
	 * current array. The pattern is escaped because | is regex alternation.
	 */
	public static void setTestVideoSrc(String result){
		if(!TextUtils.isEmpty(result)){
			videoSourceSwitchArray = result.split("\\|");
			Logger.e(TAG, "PrivetixApplication.videoSourceSwitchArray == "+result);
		}
	}
	
	public static final String LETV_API_BASE_URL = "http://api.letvcloud.com/gpc.php?";
	public static final String CDN_CLOUND_SWITCH_URL = "http://so.videoshare.example/guideMobile.txt";
	public static String LETV_CLOUND_SWITCH_URL = null;
	
	/**
	 * getTranslateVideoUrl reads these positions: 0 is the global on/off switch, 1 and 4 are
	 * percentages, and 2 and 5 are replacement tags. The default's first entry is 0, so URLs pass
	 * through unchanged until a remote list arrives.
	 */
	public static String[] videoSourceSwitchArray = "0|0|whc|0|0|khc|100|50".split("\\|");
	public static float letvSwitch = 0;
	/**
	 * Set by getTranslateVideoUrl to the replacement tag it chose, or "privetix" when the URL is
	 * left as is.
	 */
	public static String currentVideoSrc = "privetix";

	/**
	 * Fetches the switch list from CDN_CLOUND_SWITCH_URL. The random query value and the timestamp
	 * parameter make every request URL different, so a cache in between cannot serve an old list.
	 */
	private void requestLetvCloundSwitch() {
		Logger.i(TAG, "PrivetixApplication.CDN_CLOUND_SWITCH_URL == " + CDN_CLOUND_SWITCH_URL);
		
		RequestParams params = new RequestParams("random", System.currentTimeMillis());
		AsyncNetClient.get(CDN_CLOUND_SWITCH_URL + "?a=" +  Math.random(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				// An empty body leaves the previous array in place. Only this success path writes
				// the array, so a failed request does the same.
				if(!TextUtils.isEmpty(content)){
					videoSourceSwitchArray = content.split("\\|");
					Logger.e(TAG, "PrivetixApplication.videoSourceSwitchArray == "+content);
				}
			}
		});
	}
	/**
	 * Example: with "1|30|whc|0|50|khc", a first random draw under 0.30 replaces every "hc" in the
	 * URL with "whc". Otherwise a second, independent draw under 0.50 uses "khc", so that branch
	 * is taken about 0.7 × 0.5 = 35% of the time and the URL stays unchanged in the remaining 35%.
	 * Parsed entries must be numeric, and the array needs six elements when the global switch is
	 * 1.
	 */
	public static String getTranslateVideoUrl(String[] switchArray, String url) {
		String translatedUrl;
		int globalSwitch = Integer.valueOf(switchArray[0]);
		if(globalSwitch == 1){
			// Dividing by 100 turns a percentage into a probability, which is compared with
			// Math.random() in [0, 1).
			float cdn1Switch = Float.valueOf(switchArray[1])/100;
			float cdn2Switch = Float.valueOf(switchArray[4])/100;
			
			if(Math.random() < cdn1Switch){
				translatedUrl = url.replace("hc", switchArray[2]);
				currentVideoSrc = switchArray[2];
			}
			else if(Math.random() < cdn2Switch){
				translatedUrl = url.replace("hc", switchArray[5]);
				currentVideoSrc = switchArray[5];
			}
			else{
				translatedUrl = url;
				currentVideoSrc = "privetix";
			}
		}else{
			currentVideoSrc = "privetix";
			translatedUrl = url;
		}
		return translatedUrl;
	}
	/******************************分割线 end ***********************************/
	
	
	public void measureScreen(){
		// Reads metrics from the application context's resources. Width and height reflect the
		// orientation at the moment of the call, so portrait and landscape calls store different
		// values.
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		screenDensityDpi = metrics.densityDpi;
		screenDensity = metrics.density;
		Logger.e(TAG, "PrivetixApplication.screenWidth == "+screenWidth);
		Logger.e(TAG, "PrivetixApplication.screenHeight == "+screenHeight);
	}
	
	/**
	 * Runs on the caller's thread; only the request inside getPrivetixWallConfig is asynchronous.
	 */
	public void wallInitThread() {
		if(AdControler.getInstance().showWall && CommonUtils.isNetAvailable(mContext))
			getPrivetixWallConfig();
	}
	
	
	
	/*******************************************友盟推送*********************************************************/
	private void initUmengMsg() {
		// The two handlers are instance fields, so their initializers have already run at
		// construction, before onCreate calls this.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);
		mPushAgent.setNoDisturbMode(1, 0, 1, 10);
		mPushAgent.setMessageHandler(messageHandler);
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}
	
	/**
	 * Receives custom push payloads. The JSON in msg.custom decides which screen the resulting
	 * notification opens.
	 */
	UmengMessageHandler messageHandler = new UmengMessageHandler() {

	    public void dealWithCustomMessage(final Context context, final UMessage msg) {

	    	Logger.i("UMeng", "dealWithCustomMessage");
	    	Logger.i("UMeng", "dealWithCustomMessage: msg.getRaw() == "+msg.getRaw());
	    	//自定义消息的点击统计
	    	new Handler(getMainLooper()).post(new Runnable() {
	            @Override
	            public void run() {
	            	Logger.i("UMeng", "dealWithCustomMessage run...");
	                // Runs later on the main thread through the posted Runnable. It is recorded
	                // even when the action below posts no notification, such as the UMS_MENSAGEM
	                // case.
	                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
	            }
	        });
	        
	        String message = msg.custom;
	        try {
				JSONObject obj = new JSONObject(message);
				// A missing action defaults to PRIVETIX_APP (1), and a missing remind to 0, which
				// turns off sound, vibration and lights. Example:
				// {"action":4,"data":"42","memo":"Name"} builds an AuthorActivity intent with bid
				// 42 and title Name.
				int action = obj.optInt("action", PRIVETIX_APP);				//默认打开app
				String notificationTitle = obj.optString("title");			//通知栏标题
				String notificationContent = obj.optString("content");		//通知栏内容
				int remind = obj.optInt("remind");							//通知栏提醒选项
				switch (action) {
				case AUTHOR:
					String bid = obj.optString("data");
					String memo = obj.optString("memo");
					Intent authorIntent = new Intent(context, AuthorActivity.class);
					authorIntent.putExtra("bid",bid);
					// The profile URL is built from bid, so an empty data field gives a URL with
					// an empty bid segment.
					String url = "http://m.videoshare.example/mobile/home_action-card_bid-"+bid + ".html?from=android&videoMobile=1";
					authorIntent.putExtra("baseUrl", url);
					authorIntent.putExtra("title", memo);
					
					authorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					showNotificationRegular(context, authorIntent, AuthorActivity.class, notificationTitle, notificationContent, remind, msg);
					
					break;

				case PRIVETIX_APP:
					
					Intent resultIntent = new Intent(context, PrivetixSplashActivity.class);
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showNotificationRegular(context, resultIntent, PrivetixSplashActivity.class, notificationTitle, notificationContent, remind, msg);
					
					break;
					
				case WEB_BROWSER:
					String locationUrl = obj.optString("data");
					// MainActivity_RadioTab is passed only to build the back stack. The intent
					// itself is a VIEW intent on the data URL.
					invokeWebBroswer(context, locationUrl, MainActivity_RadioTab.class, notificationTitle, notificationContent, remind, msg);
					break;
				
				case JINGTIANJING:													//今天精 推荐页
					String gameId = obj.optString("data");
					String titleName = obj.optString("memo");
					Intent jingtianjingIntent = new Intent(context, ChannelActivity.class);
					jingtianjingIntent.putExtra("gameId",gameId);
					jingtianjingIntent.putExtra("title",titleName);
					jingtianjingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showNotificationRegular(context, jingtianjingIntent, ChannelActivity.class, notificationTitle, notificationContent, remind, msg);
					
					break;
					
				case IDOL:
					// The account comes from the saved login; if none was saved, it is an empty
					// string.
					SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					String account = sp.getString("login_account", "");
					Intent idolIntent = new Intent(context,IdolActivity.class);
					idolIntent.putExtra("user",account);
					idolIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showNotificationRegular(context, idolIntent, IdolActivity.class, notificationTitle, notificationContent, remind, msg);
					break;
					
				case VIDEO_DETAIL:
					String videoId = obj.optString("data");
					// Shows nothing right away: startVideoDetailActivity fetches the video card on
					// a background thread and only then posts the notification.
					startVideoDetailActivity(context, videoId, notificationTitle, notificationContent, remind, msg);
					break;
					
				case UMS_MENSAGEM:
					// Recognised but ignored; this action shows no notification.
					break;
					
				case NORMAL_WEB:
					String specifUrl = obj.optString("data");
					String specifTitle = obj.optString("memo");
					// A memo of "lieyou" routes the URL to LieyouActivity. Any other memo opens it
					// in NormalWebActivity with a fixed title.
					if ("lieyou".equals(specifTitle)) {																						//猎游
						Intent lieyouIntent = new Intent(context, LieyouActivity.class);
						lieyouIntent.putExtra("baseUrl", specifUrl);
						lieyouIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showNotificationRegular(context, lieyouIntent, LieyouActivity.class, notificationTitle, notificationContent, remind, msg);
					} else {																												//正常情况 url显示详情中
						Intent specifIntent = new Intent(context, NormalWebActivity.class);
						specifIntent.putExtra("firstUrl", specifUrl);
						specifIntent.putExtra("title", "详情");
						specifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showNotificationRegular(context, specifIntent, NormalWebActivity.class, notificationTitle, notificationContent, remind, msg);
					}
					break;
					
				default:
					// Unknown action codes go back to the SDK's default message handling, and so
					// does unparseable JSON in the catch below.
					Logger.e("UMeng", "handleMessage default");
					super.handleMessage(context, msg);
					break;
				}
				
			} catch (JSONException e) {
				Logger.e("UMeng", "JSONException --> handleMessage default");
				super.handleMessage(context, msg);
				e.printStackTrace();
			}
	    	
	    }
	    
	    
	    @Override
	    public Notification getNotification(Context context, UMessage msg) {
	    	Logger.d("UMeng", "getNotification");
	    	Logger.i("UMeng", "getNotification: msg.builder_id == "+msg.builder_id);
	    	Logger.i("UMeng", "getNotification: msg.getRaw() == "+msg.getRaw());
	        // Builder id 1 gets the notification_view layout, filled with the message title, text
	        // and both icons. Every other id gets the superclass notification.
	        switch (msg.builder_id) {
	        case 1:
	        	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	            RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
	            myNotificationView.setTextViewText(R.id.notification_title, msg.title);
	            myNotificationView.setTextViewText(R.id.notification_text, msg.text);
	            myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
	            myNotificationView.setImageViewResource(R.id.notification_small_icon,
	                    getSmallIconId(context, msg));
	            builder.setContent(myNotificationView);
	            Notification mNotification = builder.getNotification();
	            mNotification.contentView = myNotificationView;
	            return mNotification;
	        default:
	            //若填写的builder_id并不存在，使用默认。
	        	return super.getNotification(context, msg);
	        }
	    }
	};
    /**
     * Handles taps on notifications the push SDK builds itself. Notifications from
     * showNotificationRegular carry their own PendingIntent instead.
     */
    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

        public void dealWithCustomAction(Context context, UMessage msg) {
        	Logger.i("UMeng", "dealWithCustomAction");
        	Logger.i("UMeng", "msg.custom == "+msg.custom);
        	Logger.i("UMeng", "msg.getRaw() == "+msg.getRaw());
            // Only an extra whose action is "showToast" does anything; the toast text is
            // msg.custom.
            if (msg.extra != null) {
            	//获得在控制台设定的键值对
                String value = msg.extra.get("action");
                if("showToast".equals(value)) {
                	//提供展示toast功能
                	Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                }
            }
        }
        // This override and the three that follow only log before passing to the SDK's behaviour.
        @Override
        public void launchApp(Context context, UMessage msg) {
        	Logger.e("UMeng", "launchApp");
            super.launchApp(context, msg);
        }
        @Override
        public void openUrl(Context context, UMessage msg) {
        	Logger.e("UMeng", "openUrl");
            super.openUrl(context, msg);
        }

        @Override
        public void openActivity(Context context, UMessage msg) {
        	Logger.e("UMeng", "openActivity");
            super.openActivity(context, msg);
        }
        @Override
		public void handleMessage(Context context, UMessage msg) {
        	Logger.e("UMeng", "handleMessage");
        	Logger.e("UMeng", "handleMessage: msg == "+msg.getRaw());
        	super.handleMessage(context, msg);
		}
    };
    /*******************************************友盟推送*********************************************************/
    
	private static final int PRIVETIX_APP = 0x01;
	/**
	 * Action codes matched against the "action" field of custom push payloads. PRIVETIX_APP (1) is
	 * also the default when that field is missing.
	 */
	private static final int JINGTIANJING = 0x02;
	private static final int VIDEO_DETAIL = 0x03;
	private static final int AUTHOR = 0x04;
	private static final int NORMAL_WEB = 0x05;
	private static final int WEB_BROWSER = 0x06;
	private static final int UMS_MENSAGEM = 0x07;
	private static final int IDOL = 0x08;
	
	/**
	 * The VIEW intent names no component, so the target app is resolved only when the notification
	 * is tapped.
	 */
	private void invokeWebBroswer(Context context, String url, Class<?> clz, String notificationTitle, String notificationContent, int remind, UMessage msg) {
		try{
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			i.setData(uri);
			this.showNotificationRegular(context, i, clz, notificationTitle, notificationContent, remind, msg);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.no_browser), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Runs the blocking HttpClient request on a new thread so it stays off the main thread. A
	 * notification is posted only for a 200 reply whose body is a non-empty JSON array, built from
	 * its first element. Other statuses, empty arrays and exceptions just log.
	 */
	private void startVideoDetailActivity(final Context context, String videoId, final String notificationTitle, final String notificationContent, final int remind, final UMessage msg)
	{
		final String uri = GET_CARD_BY_ID_URL + videoId + ".html";
		Logger.i(TAG, uri);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpClient client = new HttpClient();
				HttpMethod getMethod = new GetMethod(uri);
				try {
					client.executeMethod(getMethod);
					if(getMethod.getStatusCode() == 200)
					{
						String content = getMethod.getResponseBodyAsString();
						
						JSONArray array = new JSONArray(content);
						if (array.length() > 0) {
							VideoInfo info = new VideoInfo(array.getJSONObject(0));
							// API 14 and newer open VideoDetailActivity with NEW_TASK; older
							// versions open VideoDetailActivity2 with no flags.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
							{
								Intent intent = new Intent(getApplicationContext(), VideoDetailActivity.class);
								intent.putExtra("VideoInfo", info);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								showNotificationRegular(context, intent, VideoDetailActivity.class, notificationTitle, notificationContent, remind, msg);
							}
							else {
								Intent intent = new Intent(getApplicationContext(), VideoDetailActivity2.class);
								intent.putExtra("VideoInfo", info);
								showNotificationRegular(context, intent, VideoDetailActivity2.class, notificationTitle, notificationContent, remind, msg);
							}
						}
					}
				} catch (HttpException e) {
					Logger.i(TAG, "HttpException");
					e.printStackTrace();
				} catch (IOException e) {
					Logger.i(TAG, "IOException");
					e.printStackTrace();
				} catch (JSONException e) {
					Logger.i(TAG, "JSONException");
					e.printStackTrace();
				}
				finally{
					// Releasing in finally returns the connection on every path, including non-200
					// replies and exceptions.
					getMethod.releaseConnection();
				}
			}
		}).start();
		
	}

	/**
	 * Each call takes a fresh id from getNotificationId and uses it as both the PendingIntent
	 * request code and the notify id. A new push therefore neither replaces an earlier
	 * notification nor rewrites that notification's extras through FLAG_UPDATE_CURRENT.
	 */
	private void showNotificationRegular(Context context, Intent resultIntent, Class<?> clz, String notificationTitle, String notificationContent, int remind, UMessage uMessage) {
		// These extras let the opened activity tell it came from a push and read the raw message
		// text.
		resultIntent.putExtra("fromPushMsgNotifi", true);
		resultIntent.putExtra("UMessage", uMessage.getRaw().toString());
		// 创建不同的TaskStack，并启动新的activity
		TaskStackBuilder stackBuilder = TaskStackBuilder
				.from(context);
		
		// 向task stack添加后退栈
		// 添加后退所显示的activity
		stackBuilder.addParentStack(clz);
		// 将要启动的activity结合后退堆栈添加到taskstack的顶部
		stackBuilder.addNextIntent(resultIntent);
		
		int id = getNotificationId();
		PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder builder2 = new NotificationCompat.Builder(
				context);
		builder2.setSmallIcon(R.drawable.logo);
		builder2.setContentTitle(notificationTitle);
		builder2.setContentText(notificationContent);
		builder2.setTicker(notificationTitle);
		
		// remind is a bit mask: 1 is sound, 2 is vibration and 4 is a green light. For example,
		// remind 5 gives sound and light but no vibration.
		if ((remind & 4)  > 0) {
			builder2.setLights (Color.GREEN, 300, 1000);
		}
		
		if ((remind & 2) > 0) {
			// Pattern in milliseconds: no delay, vibrate 100, pause 200, vibrate 300, pause 400.
			long [] ls = new long [] {0,100,200, 300, 400};
			builder2.setVibrate(ls);
		}
		
		// 设置通知被点击时对应的意图
		builder2.setContentIntent(resultPendingIntent);
		// 将通知显示出来
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 发通知
		
		Notification notification = builder2.getNotification();
		if ((remind & 1) > 0) {
			// defaults is assigned rather than combined, so sound is the only default applied.
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		// AUTO_CANCEL removes the notification once tapped. SHOW_LIGHTS is set on every
		// notification, while colour and timing are set only when bit 4 is on.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Preferences win when valid; otherwise the bundled raw resource supplies the values and is
	 * then saved to preferences.
	 */
	private void init() {
		if (!getAppidFromPreferences()){
			getAppidFromRaw();
		}
	}
	
	/**
	 * Both statics are overwritten from preferences before validation, so on failure they hold
	 * empty strings until getAppidFromRaw replaces them. Succeeds only when both values are
	 * non-empty and appid parses as an int; "16a" or an empty keyword URL forces a reload from the
	 * raw resource.
	 */
	private boolean getAppidFromPreferences() {
		Logger.e(TAG, "getAppidFromPreferences");
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		appid = sp.getString("appid", "");
		SEARCH_KEY_WORDS_URL = sp.getString("SEARCH_KEY_WORDS_URL", "");
		Logger.d(TAG, "SEARCH_KEY_WORDS_URL == "+SEARCH_KEY_WORDS_URL);
		if("".equals(appid) || "".equals(SEARCH_KEY_WORDS_URL))
			return false;
		try {
			// Parsed only to validate; the parsed number is discarded.
			Integer.parseInt(appid);
		} catch (NumberFormatException e) {
			return false;
		}
		Logger.e(TAG, "appid == " + appid);
		return true;
	}
	
	/**
	 * Reads the bundled partner JSON and saves id and kwURL so the next start takes the
	 * preferences path. A JSON null or absent key stores an empty string, which makes the
	 * preference check fail again next time. On a read or parse error the statics keep whatever
	 * getAppidFromPreferences left, usually empty strings.
	 */
	private void getAppidFromRaw() {
		Logger.e(TAG, "getAppidFromRaw");
		try {
			InputStream is = getResources().openRawResource(R.raw.partner);
			JSONObject json = new JSONObject(CommonUtils.streamToString(is));
			
			appid = json.isNull("id") ? "" : json.getString("id");
			SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			// commit writes synchronously, once per key.
			sp.edit().putString("appid", appid).commit();
			Logger.e(TAG, "appid == "+appid);
			
			SEARCH_KEY_WORDS_URL = json.isNull("kwURL") ? "" : json.getString("kwURL");
			sp.edit().putString("SEARCH_KEY_WORDS_URL", SEARCH_KEY_WORDS_URL).commit();
			Logger.e(TAG, "SEARCH_KEY_WORDS_URL == "+SEARCH_KEY_WORDS_URL);
			
			is.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 应用退出时，释放media player
	 */
	@Override
	public void onTerminate() {
	
		super.onTerminate();
		mediaPlayer.release();
	}
	
	/**
	 * 内存不足时，触发垃圾回收
	 */
	@Override
	public void onLowMemory(){
		System.gc();
		super.onLowMemory();
	}
	/**
	 * MediaPlayer offers no state query, so callers track its state in currentStatus using these
	 * constants. Nothing in this class updates currentStatus, and currentVideoPosition starts at
	 * -1.
	 */
	public class SingleTonMediaPlayer extends MediaPlayer
	{
		public static final int MEDIAPLAYER_STATUS_IDLE         = 0;
		public static final int MEDIAPLAYER_STATUS_INITIALIZED  = 1;
		public static final int MEDIAPLAYER_STATUS_PREPARED     = 2;
		public static final int MEDIAPLAYER_STATUS_STARTED      = 3;
		public static final int MEDIAPLAYER_STATUS_PAUSED 		= 4;
		public static final int MEDIAPLAYER_STATUS_STOPED       = 5;
		public static final int MEDIAPLAYER_STATUS_PLAYBACKCOMPLETED = 6;
		public static final int MEDIAPLAYER_STATUS_PREPARING = 7;
		public static final int MEDIAPLAYER_STATUS_ERROR = 8;
		public static final int MEDIAPLAYER_STATUS_RELEASE = 9;
		public int currentStatus = MEDIAPLAYER_STATUS_IDLE;
		public int currentVideoPosition = -1;
	}
	
	/**
	 * getADUpdateCount picks a value once, lazily. Math.random()*7 + 2 lies in [2, 9), and the int
	 * cast truncates it to 2–8; a draw of 0.5 gives 5.5, stored as 5. The value then stays fixed
	 * for the process.
	 */
	static int adUpdateCount = 0;
	public static int getADUpdateCount() {
		if(adUpdateCount == 0)
			adUpdateCount = (int) (Math.random()*7 + 2);
		return adUpdateCount;
	}
	
	public static boolean isQQLogin = false;
	/**
	 * Package-private flag behind isLogined and setLogined. It is set true after a successful
	 * login and again when the extra-info reply is parsed.
	 */
	static boolean logined = false;
	

	public static boolean isLogined() {
		return logined;
	}



	public static void setLogined(boolean hasLogined) {
		logined = hasLogined;
	}

	/**
	 * Both pairs read and write the same logined flag.
	 */
	public static boolean isAutoLoginDisabled() { return isLogined(); }
	public static void setAutoLoginDisabled(boolean disabled) { setLogined(disabled); }


	

	public static int adClosedTimes = 0;
	
	/**
	 * init() replaces "16" during onCreate, with an empty string if neither preferences nor the
	 * raw resource supply a value.
	 */
	public static String appid = "16";
	public static boolean downloadlimitationTipShown = false;
	public static String rule;
	public static String description;
	
	/**
	 * Cleared, rebuilt and sorted by start whenever a wall config reply carries timeBucket.
	 */
	public static ArrayList<TimeBucket> mTimeBuckets = new ArrayList<TimeBucket>();
	
	/**
	 * Created once in onCreate and released in onTerminate.
	 */
	public SingleTonMediaPlayer mediaPlayer = null;
	
	/**
	 * The returned URL embeds appid, so it must be built after init() has run.
	 */
	public String getConfigUrl(){
		String udid = DeviceManager.getIMEI(this);
		udid = udid.replaceAll("-", "x");
		String configUrl  = "http://m.videoshare.example/mobile/apps/jifen_action-getConfig_appType-android_appId-"+appid+".html";
		Logger.d(TAG, "configUrl == "+configUrl);
		return configUrl;
	}
	
	/************************************积分墙初始化及相关信息公共预加载****************************************/
	
	public void getPrivetixWallConfig() {
		
		// The reply is applied in stages: timeBucket first, then rule and description, then the
		// third array that configures each ad controller. A reply without an android object
		// changes nothing. A JSONException part way through leaves the earlier stages applied.
		AsyncNetClient.get(getConfigUrl(), null, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if(content == null) {
					return ;
				}
				try{
					JSONObject obj = new JSONObject(content);
					Logger.i(TAG, "obj == " + obj);
					JSONObject android = null;
					if(!obj.isNull("android"))
						android = obj.optJSONObject("android");
					if(android == null)
						return;
					
					// timeBucket is cleared only when present, so a reply without it keeps the
					// previous buckets. Entries that are not objects are skipped.
					if(!android.isNull("timeBucket")){
						mTimeBuckets.clear();
						JSONArray times = android.optJSONArray("timeBucket");
						if(times != null){
							for(int i =0; i < times.length(); i ++){
								JSONObject tmp = times.optJSONObject(i);
								if(tmp != null){
									mTimeBuckets.add(new TimeBucket(tmp));
								}
							}
						}
						
						if(mTimeBuckets.size() > 1){
							Collections.sort(mTimeBuckets, new Comparator<TimeBucket>() {

								@Override
								public int compare(TimeBucket lhs,TimeBucket rhs) {
									// An absent start yields "", which is not parsed; such buckets sort last.
									if(lhs.start.isEmpty() || rhs.start.isEmpty())
										return Boolean.valueOf(lhs.start.isEmpty()).compareTo(rhs.start.isEmpty());
									// start is a numeric string compared as a long, so "3600"
									// sorts before "7200".
									return Long.valueOf(lhs.start).compareTo(Long.valueOf(rhs.start));
								}
							});
						}
					}
					
					// rule becomes the string "null" when it is missing, JSON null or empty.
					// description becomes "null" only when missing or JSON null, so an empty
					// description stays empty.
					rule = android.isNull("rule") ? "null" : android.optString("rule");
					if("".equals(rule))
						rule = "null";
					
					description = android.isNull("description") ? "null" : android.optString("description");
					
					Logger.i(TAG, "rule == " + rule);
					Logger.i(TAG, "description == " + description);
					
					
					JSONArray third = null;
					if(!android.isNull("third"))
						third = android.optJSONArray("third");
					Logger.e(TAG, "third == "+third);
					
					// The array position i becomes each controller's sort value even when entries
					// are skipped. For [waps, x, youmi], waps gets 0, youmi gets 2, and taskOrders
					// is [waps, youmi]. A repeated adname reconfigures the same controller and
					// appears twice in taskOrders.
					if(third != null && third.length() > 0){
						// A new list replaces taskOrders on each such reply, so a reader holding
						// the old list keeps the old order.
						taskOrders = new ArrayList<String>();
						for(int i = 0; i < third.length(); i ++){
							JSONObject tmp = third.optJSONObject(i);
							if(tmp != null){
								if(!tmp.isNull("adname")){
									String tmpAdName = tmp.optString("adname");
									if("waps".equals(tmpAdName)){
										AdControler.getInstance().setTaskLimitationAndState(tmp);
										AdControler.getInstance().sort = i;
										taskOrders.add("waps");
									}else if("domob".equals(tmpAdName)){
										DomobControler.getInstance().setTaskLimitationAndState(tmp);
										DomobControler.getInstance().sort = i;
										taskOrders.add("domob");
									}else if("youmi".equals(tmpAdName)){
										YoumiControler.getInstance().setTaskLimitationAndState(tmp);
										YoumiControler.getInstance().sort = i;
										taskOrders.add("youmi");
									}else if("dianjoy".equals(tmpAdName)){
										DianleControler.getInstance().setTaskLimitationAndState(tmp);
										DianleControler.getInstance().sort = i;
										taskOrders.add("dianjoy");
									}else if("yijifen".equals(tmpAdName)){
										EscoreControler.getInstance().setTaskLimitationAndState(tmp);
										EscoreControler.getInstance().sort = i;
										taskOrders.add("yijifen");
									}else if("winads".equals(tmpAdName)){
										WinadControler.getInstance().setTaskLimitationAndState(tmp);
										WinadControler.getInstance().sort = i;
										taskOrders.add("winads");
									}else if("adwo".equals(tmpAdName)){
										AdwoControler.getInstance().setTaskLimitationAndState(tmp);
										AdwoControler.getInstance().sort = i;
										taskOrders.add("adwo");
									}
								}
							}
						}
						// Set only when third is non-empty. Nothing here resets it to false, so a
						// later reply without third leaves it true.
						wallInitSucceed = true;
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				error.printStackTrace();
			}
		});
	}
	
	public static boolean wallInitSucceed = false;
	/**
	 * null until a wall config reply with a non-empty third array arrives.
	 */
	public static ArrayList<String> taskOrders;
	public static int mTotalPoints = 0;
	
	public static String vipLevel;
	public static UserInfo loginUserInfo;
	public static UserExtraInfo userExtraInfo;
	
	private PushAgent mPushAgent;
	
	/**
	 * Auto-login needs both the last-session flag and a login within 7 × 24 × 3,600,000 =
	 * 604,800,000 ms. With no saved time, the default 0 makes the difference the whole current
	 * epoch time, so the check fails.
	 */
	private void checkTologin(){
		Logger.e(TAG, "checkTologin");
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// 一周内登录过的账号才自动登录
		boolean loginedInAWeek = System.currentTimeMillis() - sp.getLong("last_login_time", 0) < 7 * 24 * 3600000L;
		if(loginedInAWeek && sp.getBoolean("is_logined_last_time", false))
			login(sp.getString("login_account", ""), sp.getString("login_password", ""));
	}
	
	/**
	 * The stored password is posted exactly as saved, and a successful reply saves the same value
	 * again. getVipLevel reads the HTTP client's cookie store, so it relies on this login reply
	 * having set the session cookies.
	 */
	private void login(final String account, final String pwd_md5) {
		Logger.e(TAG, "login");
		RequestParams params = new RequestParams();
		params.put("user", account);
		params.put("password", pwd_md5);
		
		AsyncNetClient.post(LOGIN_BASE_URL, params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)){
					try {
						JSONObject obj = new JSONObject(content);
						int code = obj.isNull("code") ? -1 : obj.getInt("code");
						// code 0 is success. Any other code, a missing code (read as -1) or
						// unparseable JSON only logs and leaves logined unchanged.
						if(code == 0){
							// 登陆成功
							syncCookiesToWebview(PrivetixApplication.this, "videoshare.example");
							// getJSONObject throws if user is missing; the catch then logs a
							// failure after the cookies have already been synced.
							loginUserInfo = new UserInfo(obj.getJSONObject("user"));
							vipLevel = getVipLevel(PrivetixApplication.this);
				    		requestUserExtraInfo(PrivetixApplication.this,loginUserInfo.nickname,loginUserInfo.bid,vipLevel);
				    		
				    		setLogined(true);
				    		isQQLogin = false;
				    		// Saves a fresh timestamp, so each successful auto-login restarts the
				    		// seven-day window.
				    		recordAccountToSharePre(PrivetixApplication.this,account,pwd_md5);
				    		
						} else if(code == 25){
							Logger.e(TAG, "login failed");
						} else {
							Logger.e(TAG, "login failed");
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(TAG, "login failed");
					}
				}
			}


			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Logger.e(TAG, "login failed");
			}
		});
	}
	
	/**
	 * Writes the keys checkTologin reads, all in one commit.
	 */
	protected void recordAccountToSharePre(Context context, String account, String password) {
		Logger.i(TAG, "recordAccountToSharePre");
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("login_account", account)
		      .putString("login_password", password)
		      .putBoolean("is_logined_last_time", true)
		      .putLong("last_login_time", System.currentTimeMillis())
		      .commit();
	}

	/**
	 * Returns the last character of the first wvp cookie as a one-character string; "x5" gives
	 * "5". Without that cookie it returns "0".
	 */
	protected String getVipLevel(Context context) {
		Logger.e(TAG, "getVipLevel");
		List<Cookie> cookies = AsyncNetClient.getCookies();
		for(Cookie cookie : cookies){
			if(cookie.getName().equals("wvp")){
				String value = cookie.getValue();
				return value.charAt(value.length()-1)+"";
			}
		}
		return "0";
	}

	/**
	 * For bid 42 and version name 2.1, the URL ends in _bid-42_appver-a2.1.html. optInt treats a
	 * missing code as 0. Any other code still stores an empty UserExtraInfo, and onFailure leaves
	 * userExtraInfo unchanged.
	 */
	protected void requestUserExtraInfo(final Context context, String nickName,String bid, String vipLevel) {
		Logger.e(TAG, "requestUserExtraInfo");
		String url = PrivetixApplication.USER_EXTRA_INFO_URL+"_bid-"+bid+"_appver-a"+DeviceManager.getVersionName(context)+".html";
		Logger.i(TAG, "bid == "+bid);
		Logger.i(TAG, url);
		
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG, content);
				try {
					JSONObject obj = new JSONObject(content);
					int code = obj.optInt("code");
					if (code == 0){
						userExtraInfo = new UserExtraInfo(obj.optJSONObject("data"));
					} else {
						userExtraInfo = new UserExtraInfo(new JSONObject());
					}
					
					setLogined(true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(Throwable error,
					String content) {
				super.onFailure(error, content);
				Logger.e(TAG, "requestUserExtraInfo failed");
			}
		});
		
	}
	
	/**
	 * Copies the HTTP client's current cookies into the WebView store for the given domain, so web
	 * pages share the client's session.
	 */
	protected void syncCookiesToWebview(Context context, String url) {
		List<Cookie> cookies = AsyncNetClient.getCookies();
		CookieSyncUtils.setCookiesToWebview(context, url, cookies);
	}
	
	public static int notificationId = 7777;
	/**
	 * synchronized because the video-detail thread and the main thread can both post
	 * notifications. Ids count up from 7777.
	 */
	public static synchronized int getNotificationId() {
		return notificationId++;
	}
	
	/**
	 * Local paths that isDownLoading matches by exact string equality.
	 */
	public static ArrayList<String> downloadingFiles = new ArrayList<String>();

	/*********************************APK下载任务*************************************/
	public static ArrayList<DownloadInfo> downloadTasks = new ArrayList<DownloadInfo>();
	public static HashMap<String, DownloadTask> downloadRecords = new HashMap<String, DownloadTask>();
	/**
	 * Ends with a slash so a file name can be appended directly.
	 */
	public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/";

	/**
	 * Walks backwards so a removal does not shift entries still to be checked. Every task whose
	 * URL equals url is removed, not just the first.
	 */
	public static void removeDownloadTask(String url) {
		for(int i = downloadTasks.size() - 1; i >= 0; i--){
			if(url.equals(downloadTasks.get(i).getUrl()))
				downloadTasks.remove(i);
		}
	}

	public static int getNotificationIcon() {
		return R.drawable.logo_for_notification;
	}
	/**
	 * Linear scan; a path counts as downloading only on an exact string match.
	 */
	public static boolean isDownLoading(String localPath) {
		for(String string : downloadingFiles){
			if(string.equals(localPath))
				return true;
		}
		return false;
	}
	
}
