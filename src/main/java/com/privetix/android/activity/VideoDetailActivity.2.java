/*
 * Runs the video detail screen: one pinned-section list whose adapter shows the chosen video,
 * related videos and comments, plus a comment input bar and the social actions the adapter reports
 * back. onCreate binds the views, builds the title bar, wires the listeners and then calls
 * initData2, which builds the adapter over the shared videoCache and commentList and starts the
 * comment request. Subscribing, adding to a playlist, rewarding coins, sending flowers and posting
 * comments each send one HTTP request and hand the response to a small handler object. A user who
 * is not logged in is sent to LoginActivity with a request code, and onActivityResult replays the
 * comment (200) or subscribe (205) action after a successful login. While the page is open, APK
 * downloads are paused and a full-screen broadcast receiver is registered; onDestroy undoes both.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.apkdownload.ApkDownloadDao;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity2;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.net.ArrayHttpHelper;
import com.privetix.android.net.HttpClient2;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.InputUtils;
import com.privetix.android.util.Logger;
import com.privetix.android.util.NavigationUtils;
import com.privetix.android.util.ScreenUtil;
import com.privetix.android.ads.AdController;
import com.privetix.android.util.config.AdWindowLoader;
import com.privetix.android.ads.AnalyticsConfig;
import com.privetix.android.view.CustomTitleView;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面
 */
public class VideoDetailActivity extends BaseSherlockActivity2 implements View.OnClickListener {
	private static final String TAG = "VideoDetailActivity";
	// umeng shareService
	UMSocialService shareService;
	// 评论列表
	PinnedSectionListView commentListView;
	// 记录鼠标点击位置
	float touchDownX = 0, touchDownY = 0;
	// 视频列表
	ObservableList2<VideoInfo> videoCache;
	// 评论列表
	ObservableList2<CommentInfo> commentList;
	/**
	 * Related-video list that is saved to and restored from the instance-state bundle and emptied
	 * by clearAdapterCache.
	 */
	ArrayList<VideoInfo> tab2CacheList;
	VideoInfo videoInfo;
	/**
	 * Starts at 4; selectTabThree sets it to 3 before it reloads comments.
	 */
	int tabIndex = 4;
	// +++++++++++++ 获取评论 +++++++++++++
	ArrayHttpHelper commentRequest;
	// 返回到顶部按钮
	ImageButton backToTopButton;
	// 评论输入框
	RelativeLayout commentLayout;
	EditText commentEdit;
	Button commentButton;
	/**
	 * Index in commentList where createExitPopup inserts the ad placeholder entry.
	 */
	private int adsPosition = 16;
	/**
	 * Registered in onCreate for the "form_full_screen" action and unregistered in onDestroy, so
	 * the two calls must stay paired.
	 */
	private BroadcastReceiver fullScreenReceiver = new FullScreenReceiver(this);
	CustomTitleView titleBar = null;
	// +++++++++++++ 发送评论 +++++++++++++
	// Id of the comment to reply to.
	String replyId;
	/**
	 * Receives the comment-list responses of commentRequest. It is handed to each new request that
	 * initData2 creates.
	 */
	private com.privetix.android.net.ArrayHttpHelper.ArrayResponseCallback dataListener = new CommentListHandler(this);
	/**
	 * 用来存储未发送时初始化的view
	 */
	View pendingView;
	/**
	 * 用来标识是否要统计
	 */
	boolean statsPending = true;

	/**
	 * The order matters: the layout must be set and bindViews must run before bindListeners and
	 * initData2, because both use the bound view fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		// 防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_detail);
		this.umengPageDisabled = false;
		pageName = "VideoDetailActivity";
		bindViews();
		// 初始化UI
		initActionBar4();
		bindListeners();
		// 初始化数据
		initData2(savedInstanceState);
		// 全屏广播
		IntentFilter filter = new IntentFilter("form_full_screen");
		// Registered before shareService is set. onActivityResult depends on shareService being
		// non-null.
		registerReceiver(fullScreenReceiver, filter);
		// 初始化分享相关
		shareService = PrivetixApplication.socialService;
		AdWindowLoader.load(this);
		// 暂停所有apk下载任务
		ApkDownloadDao.getInstance(this).pauseAllTasks();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The keys must match the ones that initData2 reads back on restore.
		savedInstanceState.putParcelableArrayList("VideoDetailActivity.tab2CacheList", tab2CacheList);
		// The comments are copied into an ArrayList because the bundle API needs one. The copy can
		// include the ad placeholder, and createExitPopup checks for that entry on restore so that
		// it is not inserted twice.
		ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
		comments.addAll(commentList);
		savedInstanceState.putParcelableArrayList("VideoDetailActivity.mCommentList", comments);
	}

	/**
	 * 触摸事件拦截，点击EditText以外的区域时隐藏键盘
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Finds the touch point in the focused view's parent coordinates as rawX + getLeft() -
		// screenLeft. Example: a view at screen x 100 with getLeft 20, touched at raw x 150, gives
		// 70, which counts as inside only if getRight() is at least 70.
		View v = getCurrentFocus();  
        // Only UP and MOVE events are checked. The event is always passed on to the normal
        // dispatch afterwards, so this only hides the keyboard and never consumes the touch.
        if (null != v && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)) {
            // 获得当前得到焦点的View，并判断是否是EditText  
            if (v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            	int[] l = { 0, 0 };
                v.getLocationOnScreen(l);  
                float x = ev.getRawX() + v.getLeft() - l[0];
                float y = ev.getRawY() + v.getTop() - l[1];
                // 判断触摸点的位置，如果不在指定的View内，则隐藏键盘  
                if ((x < v.getLeft()) || (x > v.getRight()) || (y < v.getTop() || y > v.getBottom())) {
                	InputUtils.hideSoftInput(this);
                }  
            }  
        }  
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * Puts the input bar back into plain-comment mode. An empty replyId makes postComment leave
	 * out the replyID field, and clearing the adapter's checked comment removes the reply
	 * highlight.
	 */
	private void resetCommentInput(VideoDetailListViewAdapter3 adapter) {
		commentEdit.setText("");
		commentEdit.setHint(getString(R.string.video_detail_activity_comment_hint));
		commentButton.setText(getString(R.string.video_detail_activity_btn_comment));
		replyId = "";
		adapter.clearCheckedComment();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs from onCreate and again from onNewIntent with a null bundle. Each run builds new lists
	 * and a new adapter, reports play stats and starts a new comment request for the VideoInfo
	 * carried by the current intent.
	 */
	private void initData2(Bundle savedInstanceState) {
		videoInfo = (VideoInfo) getIntent().getExtras().getParcelable("VideoInfo");
		reportPlayStats(videoInfo);
		videoCache = new ObservableList2<VideoInfo>();
		commentList = new ObservableList2<CommentInfo>();
		// On restore, the saved comments are put back and the ad placeholder is inserted again. A
		// fresh start only creates an empty related-video list.
		if (savedInstanceState != null) {
			tab2CacheList = savedInstanceState.getParcelableArrayList("VideoDetailActivity.tab2CacheList");
			ArrayList<CommentInfo> comments = savedInstanceState.getParcelableArrayList("VideoDetailActivity.mCommentList");
			commentList.addAll(comments);
			createExitPopup();
		} else {
			tab2CacheList = new ArrayList<VideoInfo>();
		}
		// The adapter holds the same videoCache and commentList objects that clearVideoCache,
		// clearAdapterCache and the response handlers change, so those changes show up in this
		// list view.
		VideoDetailListViewAdapter3 adapter = new VideoDetailListViewAdapter3(this, videoCache, commentList, videoInfo);
		commentListView.setAdapter(adapter);
		commentListView.setDividerHeight(0);
		adapter.setFullScreenListener(new TabSwitchListener(this, adapter));
		adapter.setFlowerListener(new CommentTabClickListener(this, adapter));
		adapter.setCollectionListener(new RelatedAssetListener(this));
		adapter.setShareListener(new RetryClickListener(this));
		adapter.setVideoChangedListener(new VideoChangeListener(this, adapter));
		adapter.setSectionClickListener(new ViewClickListener(this));
		adapter.setAddIdolListener(new ButtonClickListener(this));
		adapter.setDashangListener(new DisabledViewClickListener(this));
		adapter.setCommentCheckedListener(new ReplyToggleListener(this));
		adapter.setRetryListener(new AddIdolClickListener(this));
		commentListView.setOnScrollListener(new BackToTopScrollListener(this));
		// The comment request is tied to this video's id. selectTabThree reuses this same request
		// object to reload the list.
		String commentPath = "http://www.video-site.example/api/app.php?action=getComment&key=YOUR_API_KEY&type=2&cid=" + videoInfo.id;
		commentRequest = new ArrayHttpHelper(this, commentPath);
		commentRequest.setResponseCallback(dataListener);
		commentRequest.load(false);
		commentListView.setDividerHeight(1);
	}

	/**
	 * Only when every login field is present does it fetch the coin balance that the reward dialog
	 * needs; otherwise it asks for login with code 205.
	 */
	protected void onFollowClick(final View v) {
		if (PrivetixApplication.isAutoLoginDisabled() && PrivetixApplication.userInfo != null && PrivetixApplication.userExtraInfo != null) {
			fetchUserMoney(this, videoInfo.bid, v);
		} else {
			startLoginForResult(205);
		}
	}

	/**
	 * On the login path the button is re-enabled first, because code 203 is not replayed in
	 * onActivityResult. The click is counted in analytics whether or not the user is logged in.
	 */
	final void onFavoriteClick(View v) {
		if (PrivetixApplication.isAutoLoginDisabled() && PrivetixApplication.userInfo != null && PrivetixApplication.userExtraInfo != null && PrivetixApplication.loginName != null) {
			collectVideo(this, videoInfo.id, v);
		} else {
			v.setEnabled(true);
			startLoginForResult(203);
		}
		com.umeng.a.f.b(this, "collection_btn_click_count");
	}

	/**
	 * Only the app version is sent. The videoId and view go to PaidanLoadHandler, which gets the
	 * playlist response.
	 */
	private void collectVideo(final Context context, String videoId, final View v) {
		String url = "http://www.video-site.example/mobile/apps/home_action-paidanList.html";
		Logger.debug(TAG, url);
		RequestParams requestParams = new RequestParams("appver", "a" + DeviceUtil.getVersionName(context));
		HttpClient2.get(url, requestParams, new PaidanLoadHandler(this, context, videoId, v));
	}

	/**
	 * Sends a saveAsset action with the playlist id as pid and the video id as work.
	 * AddPaidanResponseHandler gets the result together with the view.
	 */
	protected void addToPlaylist(Context context, String playListId, String videoId, final View v) {
		String url = "http://www.video-site.example/apps/paidan.php";
		RequestParams requestParams = new RequestParams();
		requestParams.a("action", "saveAsset");
		requestParams.a("pid", playListId);
		requestParams.a("work", videoId);
		Logger.debug(TAG, HttpClient2.getUrlWithQueryString(url, requestParams));
		HttpClient2.get(url, requestParams, new AddPaidanResponseHandler(this, context, v));
	}

	/**
	 * Shows the playlist name as the title, tinted one color when hasWork is true and another when
	 * it is false. Any exception while building the dialog is printed, and then no dialog appears.
	 */
	private void showAddToPlaylistDialog(final Context context, String playListId, String playListName, boolean hasWork) {
		try {
			final Dialog dialog = new Dialog(context, R.style.exit_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_to_paidan, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
			Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
			SpannableString titleSpanStr = null;
			if (hasWork) {
				String text = playListName;
				titleSpanStr = new SpannableString(text);
				titleSpanStr.setSpan(new ForegroundColorSpan(0xFF00AC10), 0, titleSpanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				String text = playListName;
				titleSpanStr = new SpannableString(text);
				titleSpanStr.setSpan(new ForegroundColorSpan(0xFFEE1E08), 0, titleSpanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			tvTitle.setText(titleSpanStr);
			confirmButton.setOnClickListener(new PaidanLinkClickListener(this, playListId, context, dialog));
			cancelButton.setOnClickListener(new HideDialogListener(this, dialog));
			// The width is the screen width scaled by the app display scale, and the height is
			// half of that. Example: 720 px × 0.8 gives 576 × 288.
			int screenWidth = (int) (ScreenUtil.getScreenWidth(this) * PrivetixApplication.getDisplayScale());
			int screenHeight = screenWidth / 2;
			dialog.setContentView(view, new ViewGroup.LayoutParams(screenWidth, screenHeight));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The view stays disabled until RewardResponseHandler handles the balance response, which
	 * blocks repeat taps while the request is pending.
	 */
	private void fetchUserMoney(final Context context, String authorBid, final View v) {
		v.setEnabled(false);
		String token = HttpClient2.getToken();
		RequestParams requestParams = new RequestParams();
		requestParams.a("action", "getUserMoney");
		requestParams.a("atoken", token);
		requestParams.a("authorBid", authorBid);
		requestParams.a("appver", "a" + DeviceUtil.getVersionName(context));
		String url = "https://www.video-site.example/app/www/apps/getReward.php";
		Logger.debug(TAG, url);
		HttpClient2.get(url, requestParams, new RewardResponseHandler(this, context, v));
	}

	/**
	 * Shows a bottom sheet for choosing a coin reward. The money string must parse as an int; if
	 * it does not, the exception is caught and no dialog is shown. The preset amounts depend on
	 * the balance, presets the user cannot afford are greyed and disabled, and
	 * SendRewardClickListener receives everything it needs to send the reward.
	 */
	final void showRewardDialog2(final Context context, String money, final String videoId, String name, final VideoDetailListViewAdapter3 adapter, final int from) {
		try {
			final Dialog dialog = new Dialog(context, R.style.exit_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_customview_video_detail_reward, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv_asset);
			TextView tv2 = (TextView) view.findViewById(R.id.tv_recharge);
			TextView tvClubHint = (TextView) view.findViewById(R.id.tv_club_hint);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_select_count);
			RadioButton r1 = (RadioButton) view.findViewById(R.id.rb_1);
			RadioButton r2 = (RadioButton) view.findViewById(R.id.rb_2);
			RadioButton r3 = (RadioButton) view.findViewById(R.id.rb_3);
			RadioButton r4 = (RadioButton) view.findViewById(R.id.rb_4);
			RadioButton r5 = (RadioButton) view.findViewById(R.id.rb_all);
			Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
			Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
			if (from == 1) {
				tvClubHint.setVisibility(View.VISIBLE);
			} else {
				tvClubHint.setVisibility(View.INVISIBLE);
			}
			// Text like "你拥有800金币" gets three spans. indexOf finds 有 in the fixed prefix and
			// lastIndexOf finds 金 in the fixed suffix, so only the number is highlighted whatever
			// it contains.
			String text = "你拥有" + money + "金币";
			SpannableString spanStr1 = new SpannableString(text);
			spanStr1.setSpan(new ForegroundColorSpan(0xFF888888), 0, text.indexOf("有") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanStr1.setSpan(new ForegroundColorSpan(0xFFFFAE00), text.indexOf("有") + 1, text.lastIndexOf("金"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanStr1.setSpan(new ForegroundColorSpan(0xFF888888), text.lastIndexOf("金"), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv1.setText(spanStr1);

			int a = 0, b = 0, c = 0, d = 0;
			// The tier is picked by the balance. Example: 800 falls in the under-1500 tier, giving
			// presets 100, 200, 500 and 1000.
			int moneyAmount = Integer.valueOf(money);
			if (moneyAmount < 300) {// 10 50 100 200
				a = 10;
				b = 50;
				c = 100;
				d = 200;
				r1.setText("10");
				r2.setText("50");
				r3.setText("100");
				r4.setText("200");
			} else if (moneyAmount < 1500) {// 100 200 500 1K
				a = 100;
				b = 200;
				c = 500;
				d = 1000;
				r1.setText("100");
				r2.setText("200");
				r3.setText("500");
				r4.setText("1K");
			} else if (moneyAmount < 5000) {// 200 500 1K 3K
				a = 200;
				b = 500;
				c = 1000;
				d = 3000;
				r1.setText("200");
				r2.setText("500");
				r3.setText("1K");
				r4.setText("3K");
			} else if (moneyAmount < 15000) { // 500 2K 5K 1W
				a = 500;
				b = 2000;
				c = 5000;
				d = 10000;
				r1.setText("500");
				r2.setText("2K");
				r3.setText("5K");
				r4.setText("1W");
			} else { // 1K 5K 1W 2W
				a = 1000;
				b = 5000;
				c = 10000;
				d = 20000;
				r1.setText("1K");
				r2.setText("5K");
				r3.setText("1W");
				r4.setText("2W");
			}
			// Presets above the balance are disabled from the first one that cannot be paid.
			// Example: 800 is at least 500 but below 1000, so only the fourth is disabled. A
			// balance of 5 disables all four and preselects the "all" option, and a balance of 0
			// also disables "all".
			if (moneyAmount < a) {
				r1.setTextColor(0xFFECECEC);
				r2.setTextColor(0xFFECECEC);
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r1.setEnabled(false);
				r2.setEnabled(false);
				r3.setEnabled(false);
				r4.setEnabled(false);
				if (moneyAmount < 1) {
					r5.setTextColor(0xFFECECEC);
					r5.setEnabled(false);
				} else {
					r5.setChecked(true);
				}
			} else if (moneyAmount < b) {
				r2.setTextColor(0xFFECECEC);
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r2.setEnabled(false);
				r3.setEnabled(false);
				r4.setEnabled(false);
			} else if (moneyAmount < c) {
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r3.setEnabled(false);
				r4.setEnabled(false);
			} else if (moneyAmount < d) {
				r4.setTextColor(0xFFECECEC);
				r4.setEnabled(false);
			}
			/**
			 * 点击充值
			 */
			tv2.setOnClickListener(new PayPageClickListener(this, context));
			/**
			 * 确认
			 */
			confirmButton.setOnClickListener(new SendRewardClickListener(this, confirmButton, radioGroup, moneyAmount, money, context, videoId, name, adapter, from, dialog));
			/**
			 * 取消
			 */
			cancelButton.setOnClickListener(new CloseDialogListener(this, dialog));

			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setAttributes(params);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the reward as a JSON data field. "from" is set to "club" only when from is 1.
	 * RewardSuccessHandler gets the chosen amount and the adapter so it can update the page.
	 */
	protected void rewardMoney(Context context, String videoId, String authorBid, String money, VideoDetailListViewAdapter3 adapter, int from) {
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("id", videoId);
			metadata.put("type", "2");
			metadata.put("bid", authorBid);
			metadata.put("money", money);
			if (from == 1) {
				metadata.put("from", "club");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.a("action", "rewardMoney");
		requestParams.a("atoken", HttpClient2.getToken());
		requestParams.a("data", metadata.toString());
		requestParams.a("appver", "a" + DeviceUtil.getVersionName(context));
		String url = "https://www.video-site.example/app/www/apps/getReward.php";
		Logger.debug(TAG, url);
		HttpClient2.get(url, requestParams, new RewardSuccessHandler(this, money, adapter, context));
	}

	/**
	 * 送鲜花
	 * 
	 * @param v
	 */
	protected void onFlowerClick(final View v) {
		// The button is disabled only while the dialog is built, which happens synchronously, and
		// it is enabled again straight after. The user's own bid is passed as the name argument.
		if (PrivetixApplication.isAutoLoginDisabled() && PrivetixApplication.userInfo != null && PrivetixApplication.userExtraInfo != null && PrivetixApplication.loginName != null) {
			v.setEnabled(false);
			showFlowerDialog2(this, videoInfo.id, PrivetixApplication.userInfo.bid, (VideoDetailListViewAdapter3) commentListView.getAdapter());
			v.setEnabled(true);
		} else {
			startLoginForResult(204);
		}
	}

	/**
	 * Shows a bottom sheet for choosing how many flowers to send, using the balance stored in the
	 * HTTP cookie named "f". Presets the user cannot afford are disabled in the same way as in the
	 * reward dialog.
	 */
	protected void showFlowerDialog2(final Context context, final String videoId, String name, final VideoDetailListViewAdapter3 adapter) {
		try {
			final Dialog dialog = new Dialog(context, R.style.exit_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_customview_video_detail_flower, null);
			TextView tv1 = (TextView) view.findViewById(R.id.tv_asset);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_select_count);
			RadioButton r1 = (RadioButton) view.findViewById(R.id.rb_1);
			RadioButton r2 = (RadioButton) view.findViewById(R.id.rb_2);
			RadioButton r3 = (RadioButton) view.findViewById(R.id.rb_3);
			RadioButton r4 = (RadioButton) view.findViewById(R.id.rb_4);
			RadioButton r5 = (RadioButton) view.findViewById(R.id.rb_all);
			Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
			Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
			String cookieName = "f";
			List<Cookie> cookieList = HttpClient2.getCookies();
			String flowerCount = "";
			// Takes the first matching cookie. If there is none, flowerCount stays empty,
			// Integer.valueOf throws, the outer catch prints the error and no dialog appears.
			for (Cookie cookie : cookieList) {
				if (cookieName.equals(cookie.getName().trim())) {
					flowerCount = cookie.getValue();
					break;
				}
			}
			String text = "你拥有" + flowerCount + "朵鲜花";
			SpannableString spanStr1 = new SpannableString(text);
			spanStr1.setSpan(new ForegroundColorSpan(0xFF888888), 0, text.indexOf("有") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Unlike the coin text, the highlight runs through 朵 inclusive, so the measure word
			// takes the highlight color along with the count.
			spanStr1.setSpan(new ForegroundColorSpan(0xFFFFAE00), text.indexOf("有") + 1, text.lastIndexOf("朵") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			spanStr1.setSpan(new ForegroundColorSpan(0xFF888888), text.lastIndexOf("朵") + 1, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv1.setText(spanStr1);

			int a = 0, b = 0, c = 0, d = 0;
			int flowerAmount = Integer.valueOf(flowerCount);
			if (flowerAmount < 20) { // 1 5 10 15
				a = 1;
				b = 5;
				c = 10;
				d = 15;
				r1.setText("1");
				r2.setText("5");
				r3.setText("10");
				r4.setText("15");
			} else if (flowerAmount < 50) { // 5 10 15 20
				// Integer division scales the presets to the balance. Example: 45 / 20 = 2, giving
				// 10, 20, 30 and 40, and since 45 is below 40 for none but at least 30, only...
				// more precisely 45 is at least 30 and below... 45 is not below 40, so no preset
				// is disabled; 25 gives 5, 10, 15 and 20, all enabled.
				a = flowerAmount / 20 * 1 * 5;
				b = flowerAmount / 20 * 2 * 5;
				c = flowerAmount / 20 * 3 * 5;
				d = flowerAmount / 20 * 4 * 5;
				r1.setText(String.valueOf(a));
				r2.setText(String.valueOf(b));
				r3.setText(String.valueOf(c));
				r4.setText(String.valueOf(d));
			} else { // 10 20 30 40
				// Example: 130 / 40 = 3 gives 30, 60, 90 and 120, all enabled. 50 gives 10, 20, 30
				// and 40.
				a = flowerAmount / 40 * 1 * 10;
				b = flowerAmount / 40 * 2 * 10;
				c = flowerAmount / 40 * 3 * 10;
				d = flowerAmount / 40 * 4 * 10;
				r1.setText(String.valueOf(a));
				r2.setText(String.valueOf(b));
				r3.setText(String.valueOf(c));
				r4.setText(String.valueOf(d));
			}
			if (flowerAmount < a) {
				r1.setTextColor(0xFFECECEC);
				r2.setTextColor(0xFFECECEC);
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r1.setEnabled(false);
				r2.setEnabled(false);
				r3.setEnabled(false);
				r4.setEnabled(false);
				if (flowerAmount < 1) {
					r5.setTextColor(0xFFECECEC);
					r5.setEnabled(false);
				} else {
					r5.setChecked(true);
				}
			} else if (flowerAmount < b) {
				r2.setTextColor(0xFFECECEC);
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r2.setEnabled(false);
				r3.setEnabled(false);
				r4.setEnabled(false);
			} else if (flowerAmount < c) {
				r3.setTextColor(0xFFECECEC);
				r4.setTextColor(0xFFECECEC);
				r3.setEnabled(false);
				r4.setEnabled(false);
			} else if (flowerAmount < d) {
				r4.setTextColor(0xFFECECEC);
				r4.setEnabled(false);
			}

			/**
			 * 确认
			 */
			confirmButton.setOnClickListener(new FlowerSelectClickListener(this, confirmButton, radioGroup, r1, r2, r3, r4, flowerCount, dialog, context, videoId, name, adapter));
			/**
			 * 取消
			 */
			cancelButton.setOnClickListener(new DismissOnClickListener(this, dialog));
			dialog.setContentView(view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setAttributes(params);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void sendFlower2(Context context, String videoId, String authorBid, String number, final VideoDetailListViewAdapter3 adapter) {
		String token = HttpClient2.getToken();
		// The tag is videoId × 246 + authorBid + 11111. Example: video 10 and bid 5 give 2460 + 5
		// + 11111 = 13576. Long.valueOf is outside the try, so a non-numeric id throws to the
		// caller.
		long m1 = Long.valueOf(videoId) * 2 * 123 + Long.valueOf(authorBid) + 11111;
		String tag = "" + m1;
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("id", videoId);
			metadata.put("type", "2");
			metadata.put("bid", authorBid);
			metadata.put("num", number);
			metadata.put("tag", tag);
			metadata.put("page", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams requestParams = new RequestParams();
		requestParams.a("atoken", token);
		requestParams.a("metadata", metadata.toString());
		requestParams.a("appver", "a" + DeviceUtil.getVersionName(context));
		String url = "https://www.video-site.example/bus/property/sendFlower.php";
		Logger.debug(TAG, url);
		// SendFlowerResponseHandler gets the number sent and the adapter so it can update the page
		// after a reply.
		HttpClient2.get(url, requestParams, new SendFlowerResponseHandler(this, adapter, context, number));
	}

	/**
	 * 在评论列表中插入广告占位项
	 */
	final void createExitPopup() {
		// Inserts the ad placeholder only when ads are on and the list has at least adsPosition
		// entries. Exactly 16 entries appends it at index 16. More entries insert it at 16,
		// pushing later entries down, unless the entry already there is the placeholder.
		if (AdController.getInstance().hasPlayPageAds && commentList.size() > (adsPosition - 1)
				&& (commentList.size() == adsPosition || !"_PRIVETIX_APP_ADS_FLAG_".equals(commentList.get(adsPosition).id))) {
			// The entry is built from an empty JSON object. Only its id flag marks it as the ad
			// row.
			CommentInfo exitEntry = new CommentInfo(new JSONObject());
			exitEntry.id = "_PRIVETIX_APP_ADS_FLAG_";
			commentList.add(adsPosition, exitEntry);
		}
	}

	// ---------------------- 视频关注部分 ----------------------
	protected void onSubscribeClick(View v) {
		// When the auto-login flag is off, LoginActivity is started without a request code, so
		// nothing is replayed after that login.
		if (PrivetixApplication.isAutoLoginDisabled()) {
			if (PrivetixApplication.isAutoLoginDisabled() && PrivetixApplication.userInfo != null && PrivetixApplication.userExtraInfo != null) {
				subscribeUser(this, videoInfo.bid, videoInfo.nickname, v);
			} else {
				// userInfo 为null进行登录
				startLoginForResult(205);
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void subscribeUser(final Context context, String bid, final String name, final View v) {
		// The view stays disabled until AddIdolResponseHandler handles the reply. The handler also
		// gets the bid and name, presumably for showIdolDialog.
		v.setEnabled(false);
		RequestParams requestParams = new RequestParams();
		requestParams.a("action", "addSubscribe");
		requestParams.a("atoken", HttpClient2.getToken());
		requestParams.a("bid", bid);
		Logger.debug(TAG, "https://www.video-site.example/apps/subscribe.php");
		HttpClient2.get("https://www.video-site.example/apps/subscribe.php", requestParams, new AddIdolResponseHandler(this, context, bid, name, v));
	}

	/**
	 * what == 0 shows the success string. Any other value shows the "already a fan" text with the
	 * name highlighted.
	 */
	protected void showIdolDialog(final Context context, final String authorBid, String name, int what) {
		try {
			final Dialog dialog = new Dialog(context, R.style.exit_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_idol_success, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
			Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
			SpannableString titleSpanStr = null;
			if (what == 0) {
				String text = getString(R.string.video_detail_activity_dialog_add_idol_success);
				titleSpanStr = new SpannableString(text);
			} else {
				String text = "你已经是" + name + "的粉丝了。";
				titleSpanStr = new SpannableString(text);
				// indexOf("是") lands in the fixed prefix and lastIndexOf("的") in the fixed suffix,
				// so a name containing either character still gets the whole highlight.
				titleSpanStr.setSpan(new ForegroundColorSpan(0xFF888888), 0, text.indexOf("是") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				titleSpanStr.setSpan(new ForegroundColorSpan(0xFFFFAE00), text.indexOf("是") + 1, text.lastIndexOf("的"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				titleSpanStr.setSpan(new ForegroundColorSpan(0xFF888888), text.lastIndexOf("的"), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			tvTitle.setText(titleSpanStr);

			/**
			 * 进入用户页面
			 */
			confirmButton.setOnClickListener(new IdolPageClickListener(this, dialog, authorBid, context));
			/**
			 * 取消
			 */
			cancelButton.setOnClickListener(new CancelDialogListener(this, dialog));

			dialog.setContentView(view, ScreenUtil.getDialogLayoutParams());
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// ---------------------- methods ----------------------
	/**
	 * 清空适配器缓存
	 */
	final void clearAdapterCache() {
		// The adapter holds the same videoCache and commentList objects, so it sees them empty
		// after its next notify.
		tab2CacheList.clear();
		videoCache.clear();
		commentList.clear();
	}

	// ---------------------- lifecycle ----------------------
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first, because initData2 reads the VideoInfo from getIntent().
		setIntent(intent);
		// The old adapter's timer is stopped before initData2 replaces that adapter.
		cancelAdapterTimer();
		initData2(null);
	}

	private void cancelAdapterTimer() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		if (adapter != null) {
			adapter.cancelTimer();
		}
	}

	private void reportPlayStats(VideoInfo videoInfo) {
		// No request is sent without a video object, a video id and an author bid.
		if (videoInfo == null || TextUtils.isEmpty(videoInfo.id) || TextUtils.isEmpty(videoInfo.bid))
			return;
		StringBuilder urls = new StringBuilder("http://stats.video-site.example/app/www/apps/InfoForPlaySet.php");
		// The JSON is built by joining strings. id, bid and gameId go in unquoted, so they must be
		// numeric for the server to get valid JSON.
		String metadata = "{\"id\":" + videoInfo.id + ",\"type\":2,\"bid\":" + videoInfo.bid + ",\"gameid\":" + videoInfo.gameId + "}";
		String suffix = "&get_stats=1&appver=a" + DeviceUtil.getVersionName(this);
		metadata = "?metadata=" + URLEncoder.encode(metadata);
		urls.append(metadata).append(suffix);
		Logger.debug(TAG, HttpClient2.getUrlWithQueryString(urls.toString(), (RequestParams) null));
		// A null response handler makes this a fire-and-forget request.
		HttpClient2.get(urls.toString(), null, null);
	}

	/**
	 * 改变ActionBar图片
	 */
	private void initActionBar4() {
		titleBar = new CustomTitleView(this);
		titleBar.setIbtnbackClickListener(new FinishActivityListener(this));
		// Reads the same "VideoInfo" extra as initData2 to set the custom title view's title.
		VideoInfo videoInfo = (VideoInfo) getIntent().getExtras().getParcelable("VideoInfo");
		String title = videoInfo.title;
		titleBar.setTitle(title);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(titleBar);
	}

	/**
	 * Only the String overload comes here. Activity's CharSequence setTitle is not routed to the
	 * custom title bar.
	 */
	public void setTitle(String title) {
		titleBar.setTitle(title);
	}

	/**
	 * 切换到tab 3并重新请求评论
	 */
	final void selectTabThree() {
		tabIndex = 3;
		resetAdapterFlags();
		clearVideoCache();
		commentRequest.load(false);
	}

	/**
	 * VideoListResponseHandler fills the list after the old videos and status flags have been
	 * cleared.
	 */
	private void loadUrlList(String url) {
		clearVideoCache();
		resetAdapterFlags();
		Logger.debug(TAG, HttpClient2.getUrlWithQueryString(url, (RequestParams) null));
		HttpClient2.get(url, null, new VideoListResponseHandler(this));
	}
	/**
	 * Tolerates a null list, which is the state before initData2 has run.
	 */
	final void clearVideoCache() {
		if (videoCache != null && videoCache.size() > 0)
			videoCache.clear();
	}

	// read video list array from response.
	private ArrayList<VideoInfo> parseVideoList(JSONArray data) {
		try {
			if (data != null && data.length() > 0) {
				ArrayList<VideoInfo> result = new ArrayList<VideoInfo>(data.length());
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = (JSONObject) data.get(i);
					VideoInfo info = new VideoInfo(json);
					result.add(info);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	// read comment array from response.
	private ArrayList<CommentInfo> parseCommentList(JSONArray data) {
		try {
			if (data != null && data.length() > 0) {
				ArrayList<CommentInfo> result = new ArrayList<CommentInfo>(data.length());
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = (JSONObject) data.get(i);
					CommentInfo info = new CommentInfo(json);
					result.add(info);
				}
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each of these three helpers sets the two adapter status flags and then notifies so the list
	 * redraws its status row.
	 */
	private void resetAdapterFlags() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		adapter.networkError = false;
		adapter.noComments = false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets networkError and clears noComments.
	 */
	final void setAdapterLoading() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		adapter.networkError = true;
		adapter.noComments = false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the comment list as empty and clears the error flag.
	 */
	final void setAdapterEmpty() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		adapter.networkError = false;
		adapter.noComments = true;
		adapter.notifyDataSetChanged();
	}

	private void bindViews() {
		commentListView = (PinnedSectionListView) findViewById(R.id.pinned_section_listview_1);
		backToTopButton = (ImageButton) findViewById(R.id.ibtn_back_to_top);
		commentLayout = (RelativeLayout) findViewById(R.id.rl_comment);
		commentEdit = (EditText) findViewById(R.id.et_comment);
		commentButton = (Button) findViewById(R.id.btn_comment);
		// The comment input bar is always made visible when the views are bound.
		commentLayout.setVisibility(View.VISIBLE);
	}

	private void bindListeners() {
		// Both buttons are handled by this activity's onClick.
		backToTopButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		commentEdit.addTextChangedListener(new CommentTextWatcher(this));
		commentListView.setOnTouchListener(new SwipeTouchListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			// Logged-in users post right away. Others are sent to login with code 200, and
			// onActivityResult posts the comment again after a successful login.
			String comment = commentEdit.getText().toString().trim();
			if (PrivetixApplication.isAutoLoginDisabled()) {
				if (PrivetixApplication.userInfo != null) {
					postComment(this, comment, videoInfo, PrivetixApplication.userInfo, replyId, (VideoDetailListViewAdapter3) commentListView.getAdapter());
				} else {
					startLoginForResult(200);
				}
			} else {
				startLoginForResult(200);
			}
			break;
		case R.id.ibtn_back_to_top:
			// Jumps to the first row and hides the back-to-top button.
			commentListView.setSelection(0);
			backToTopButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void startLoginForResult(int requestCode) {
		startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
	}

	private void postComment(final Context context, String comment, VideoInfo info, UserInfo userInfo, String replyId, final VideoDetailListViewAdapter3 adapter) {
		// The click is counted before checking the text, so comments that fail the check are
		// counted too.
		com.umeng.a.f.b(context, "comment_btn_click_count");
		// The trimmed text must be 4 to 500 characters long. Example: "ok" has 2, so it shows the
		// too-short toast and nothing is sent.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_empty), Toast.LENGTH_SHORT).show();
		} else if (comment.length() < 4) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_short), Toast.LENGTH_SHORT).show();
		} else if (comment.length() > 500) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_long), Toast.LENGTH_SHORT).show();
		} else {
			JSONObject metadata = new JSONObject();
			try {
				metadata.put("cid", info.id);
				metadata.put("type", "2");
				metadata.put("word_class", info.wordClass);
				metadata.put("bid", userInfo.bid);
				metadata.put("sid", userInfo.sid);
				metadata.put("comment", comment);
				metadata.put("asset_bid", info.bid);
				metadata.put("asset_gameid", info.gameId);
				metadata.put("nick", userInfo.nick);
				// replyID is added only when a reply target is set, and resetCommentInput sets it
				// back to empty.
				if (!TextUtils.isEmpty(replyId)) {
					metadata.put("replyID", replyId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String videoId = info.id;
			final String videoTitle = info.title;
			String token = HttpClient2.getToken();
			RequestParams requestParams = new RequestParams();
			requestParams.a("atoken", token);
			requestParams.a("metadata", metadata.toString());
			requestParams.a("mobile", "1");
			requestParams.a("appver", "a" + DeviceUtil.getVersionName(context));
			// Comments are sent with POST, unlike the other actions on this page.
			// CommentPostHandler2 gets the reply id, video id and title.
			HttpClient2.post("https://www.video-site.example/bus/comment/insert.php", requestParams, new CommentPostHandler2(this, replyId, context, adapter, videoId, videoTitle));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(TAG, "onResume()");
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		// Clears the flag that onPause sets on the adapter.
		if (adapter != null && true == adapter.keepPaused) {
			adapter.keepPaused = false;
		}
		// 播放页面播放事件统计
		try {
			// statsPending makes the click event fire once per activity instance. Any exception is
			// printed so that resume still finishes.
			if (statsPending && AnalyticsConfig.enabled) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("video_id", "" + videoInfo.id);
				map.put("video_title", "" + videoInfo.title);
				map.put("divice_id", DeviceUtil.getDeviceId(this));
				com.umeng.a.f.a(this, "VIDEO_CLICKED", map);
				statsPending = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.debug(TAG, "onRestart()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug(TAG, "onPause()");
		// The adapter is handled first and then flagged with keepPaused, which onResume clears.
		pauseAdapter();
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		if (adapter != null) {
			adapter.keepPaused = true;
		}
	}

	private void pauseAdapter() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		if (adapter != null)
			adapter.resumePlayback();
	}

	final void updateAdapterRange(int status, int position) {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		if (adapter != null) {
			adapter.resetSurface(status, position);
		}
	}

	/**
	 * The SSO handler gets the result first whenever data is present, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult");
		Log.d(TAG, "resultCode == " + resultCode);
		Log.d(TAG, "data == " + data);
		UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode) ;
		if (data != null && ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Code 100 is the full-screen player's result. The player's earlier status defaults to 3,
		// and surface position 0 is reset.
		if(resultCode == 100) {
			Log.i(TAG, "resultCode == Constants.RESULT_CODE_FROM_FULL_SCREEN_ACTIVITY");
			updateAdapterRange(data.getExtras().getInt("mediaPlayerPreStatus", 3), 0);
		} else if (resultCode == 101) {
			// Code 101 with a bundle code of 0 means the login succeeded. Only comment posting
			// (200) and subscribing (205) are replayed, and 205 uses pendingView.
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.getInt("code") == 0) {
				switch (requestCode) {
				case 200:
					postComment(this, commentEdit.getText().toString().trim(), videoInfo, PrivetixApplication.userInfo, replyId, (VideoDetailListViewAdapter3) commentListView.getAdapter());
					break;
				case 205:
					onSubscribeClick(pendingView);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The teardown undoes onCreate: the adapter's player listeners and timer are released, the
		// receiver is unregistered and the paused downloads are resumed.
		super.onDestroy();
		destroyAdapter();
		cancelAdapterTimer();
		unregisterReceiver(fullScreenReceiver);
		ApkDownloadDao.getInstance(this).resumePausedTasks();
	}

	private void destroyAdapter() {
		VideoDetailListViewAdapter3 adapter = (VideoDetailListViewAdapter3) commentListView.getAdapter();
		if (adapter != null)
			adapter.clearPlayerListeners();
	}

	public void shareVideo(VideoInfo playingVideoInfo) {
		// Sharing works only for app ids 1, 4, 5 and 16. Any other id shows the share error toast.
		if (!"1".equals(PrivetixApplication.appId) && !"4".equals(PrivetixApplication.appId) && !"5".equals(PrivetixApplication.appId) && !"16".equals(PrivetixApplication.appId)) {
			Toast.makeText(this, R.string.share_exception_tip, Toast.LENGTH_SHORT).show();
		} else {
			int downloadAppTipRes = R.string.download_app;
			try {
				if ("1".equals(PrivetixApplication.appId)) {
					downloadAppTipRes = R.string.download_dnf_app;
				} else if ("4".equals(PrivetixApplication.appId)) {
					downloadAppTipRes = R.string.download_cf_app;
				} else if ("5".equals(PrivetixApplication.appId)) {
					downloadAppTipRes = R.string.download_lol_app;
				} else if ("16".equals(PrivetixApplication.appId)) {
					downloadAppTipRes = R.string.download_mc_app;
				}
				// The share text is "【nickname】description" followed by a newline and the download
				// tip chosen by app id. Any error while building or starting the share shows the
				// same error toast.
				String title = "【" + playingVideoInfo.nickname + "】" + playingVideoInfo.description + "\n" + getResources().getString(downloadAppTipRes);
				ShareCompleteListener shareListener = new ShareCompleteListener(this);
				NavigationUtils.share(this, playingVideoInfo.url, playingVideoInfo.thumbnail, playingVideoInfo.title, title, shareService, shareListener, null);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.share_exception_tip, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
