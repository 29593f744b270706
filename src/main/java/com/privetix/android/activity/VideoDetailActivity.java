/*
 * Shows one video's detail screen: a pinned-section list fed by VideoDetailListViewAdapter with a
 * related-videos tab (tab 2) and a comments tab (tab 3), a comment input bar, and dialogs for
 * collecting the video, rewarding coins, giving flowers and following the uploader. Adapter
 * callbacks and list events start HTTP requests through AsyncNetClient, and the results are added
 * to mVideoList and mCommentList, the same lists the adapter renders, so changing those lists
 * changes what the list shows. Comment pages come from a PageFetcher2 whose registered handler
 * appends each page. The loadStatus field keeps list loads from overlapping. Actions that need a
 * login start LoginActivity for a result, and onActivityResult repeats a comment or a follow once
 * login succeeds; lifecycle callbacks pause, stop and reset the adapter's media player and hold
 * APK downloads while the screen exists.
 */
package com.privetix.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.adapter.VideoDetailListViewAdapter;
import com.privetix.android.apkdownload.ApkDownloadDao;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.UserInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.http.PageFetcher2;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.DialogManager;
import com.privetix.android.tools.HtmlFilter;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.tools.SoftKeyBoardUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.privetix.android.tools.thirdParty.UmengShareUtils;
import com.privetix.android.view.MyActionBarView;
import com.privetix.android.view.PinnedSectionListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the back-to-top and send-comment buttons, and
 * onClick tells them apart by view id.
 */
public class VideoDetailActivity extends BaseSherlockActivity implements OnClickListener {
	
	private static final String TAG = "VideoDetailActivity";

	private PinnedSectionListView mPinnedSectionListView;
	private ImageButton ibtnBackToTop; 
	private RelativeLayout rlComment;
	private EditText etComment;
	private Button btnComment;

	private ObservableList<VideoInfo> mVideoList;
	private ObservableList<CommentInfo> mCommentList;
	/**
	 * Every list load checks for 4 before it starts and sets 3 (first load) or 0 (next page). Both
	 * completion handlers set it back to 4, which decides whether an empty result shows the
	 * no-comment hint or a no-more-data toast.
	 */
	private int loadStatus = 4;//0表示正在加载更多,3表示正在加载,4表示加载完毕,可以继续加载
	private PageFetcher2 fetcher;
	/**
	 * The video whose related list and comments are shown; the related-video click replaces it and
	 * onNewIntent reloads it, and every request URL and metadata object is built from it.
	 */
	VideoInfo videoInfo;
	/**
	 * Related videos loaded on tab 2 are kept here so returning to the tab refills mVideoList
	 * without a new request; it is saved in the instance state and emptied when another video is
	 * opened.
	 */
	private ArrayList<VideoInfo> tab2CacheList;
	/**
	 * The follow button from the last click, kept so a successful login result for request 205 can
	 * call addIdol again with the same view.
	 */
	private View btnAddIdol;
	/**
	 * Empty means the input sends a new comment; when a comment row is checked it holds that
	 * comment's id, and comment() adds it as replyID.
	 */
	private String mReplyID;
	/**
	 * Finger-down position inside the list, compared on finger-up to tell a tap from a scroll.
	 */
	private float mStartX = 0;
	private float mStartY = 0;
	
	//广告相关
	/**
	 * 视频详情界面评论上方广告在评论列表中的位置,从0开始计数
	 */
	private int posOfAdIncomments = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG,"onCreate");
		
		// The screen is held on while the page, which hosts a video player, is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_detail);
		hasFragment = false;
		mPageName = TAG;
		
		// initView must run first because the action bar, listeners and initData all use the views
		// it looks up.
		initView();
		initActionBar();
		setUpListener();
		initData(savedInstanceState);
		
		//注册广播
		IntentFilter filter = new IntentFilter("form_full_screen");
		// Unregistered in onDestroy; the receiver restores the player after returning from full
		// screen.
		registerReceiver(receiver, filter);
		
		// onActivityResult reads mController for SSO callbacks, so it must be set before any
		// result arrives.
		mController = PrivetixApplication.mController;
		UmengShareUtils.initAllPlatforms(this);
		// 暂停所有apk下载任务
		ApkDownloadDao.getInstance(this).pauseAllTasks();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The related list and the comments are saved so initData can rebuild both tabs without
		// reloading the first comment page.
		outState.putParcelableArrayList("VideoDetailActivity.tab2CacheList", tab2CacheList);
		
		// The comments are copied into a plain ArrayList for putParcelableArrayList. An ad marker
		// at index 16 is saved with them, and checkToAddAd finds it on restore, so no second
		// marker is added.
		ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
		commentList.addAll(mCommentList);
		outState.putParcelableArrayList("VideoDetailActivity.mCommentList", commentList);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();

		// The check runs only while an EditText other than a WebView's has focus, and only on move
		// or release, so a drag or tap outside the comment box closes the keyboard.
		if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& (v instanceof EditText) && !(v.getClass().getName().startsWith("android.webkit."))) {

			int[] scrcoords = new int[2];
			v.getLocationOnScreen(scrcoords);
			// The raw screen point is moved into the EditText's parent coordinates: adding getLeft
			// and subtracting the on-screen x gives the same frame as getLeft/getRight. For
			// example, with a raw x of 50, a left of 20 and a screen x of 120, x is -50, which
			// lies outside and hides the keyboard.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];

			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
				SoftKeyBoardUtils.hideSoftKeyBoard(this);
			}
		}
		// The event is always passed on, so hiding the keyboard never eats the touch.
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Resets the input bar from reply mode back to a plain comment: the text and reply id are
	 * cleared, the hint and button label are restored, and the adapter's checked comment row is
	 * unchecked and redrawn.
	 */
	private void troggleToComment(VideoDetailListViewAdapter adapter) {
		etComment.setText("");
		etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
		btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
		mReplyID = "";
		adapter.clearLastCheckedPos();
		adapter.notifyDataSetChanged();
	}
	
	private void initData(Bundle savedInstanceState) {
		// The intent must carry a Parcelable "VideoInfo" extra. New lists and a new adapter are
		// built on every call, so onNewIntent gets an empty screen for the new video.
		videoInfo = getIntent().getExtras().getParcelable("VideoInfo");
		sendStats(videoInfo);
		mVideoList = new ObservableList<VideoInfo>();
		mCommentList = new ObservableList<CommentInfo>();
		
		// On restore the saved comments go back in and the ad marker check runs again; on a fresh
		// start the related cache starts empty.
		if(savedInstanceState != null) {
			tab2CacheList = savedInstanceState.getParcelableArrayList("VideoDetailActivity.tab2CacheList");
			ArrayList<CommentInfo> commendList = savedInstanceState.getParcelableArrayList("VideoDetailActivity.mCommentList");
			mCommentList.addAll(commendList);
			checkToAddAd();
		} else {
			tab2CacheList = new ArrayList<VideoInfo>();
		}

		// The adapter gets the same two list objects this activity later fills, so the request
		// handlers only need to add to them.
		final VideoDetailListViewAdapter adapter = new VideoDetailListViewAdapter(this, mVideoList,mCommentList,videoInfo);
		mPinnedSectionListView.setAdapter(adapter);
		mPinnedSectionListView.setDividerHeight(0);

		adapter.setOnTab2ClickListener(new VideoDetailListViewAdapter.tab2ClickListener() {
		
			@Override
			public void tab2Click() {
				Logger.i(TAG,"tab1Click");
				rlComment.setVisibility(View.GONE);
				mPinnedSectionListView.setDividerHeight(0);
				if(tab2CacheList.size() > 0){
					clearListViewData();
					mVideoList.addAll(tab2CacheList);
				} 
				else {
					if(loadStatus == 4)
					{
						loadStatus = 3;
						String url = "http://www.videoapp.example/api/videoApp_action-xifenAssetRelative_cid-"+videoInfo.id+"_gameid-"+videoInfo.gameid+".html";
						request(url);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		adapter.setOnTab3ClickListener(new VideoDetailListViewAdapter.tab3ClickListener() {
			
			@Override
			public void tab3Click() {
				Logger.i(TAG,"tab3CLick");
				rlComment.setVisibility(View.VISIBLE);
				mPinnedSectionListView.setDividerHeight(1);
				// The comment tab loads only when nothing has been fetched yet and no load is
				// running; after that, returning to the tab shows what is already in mCommentList.
				if(mCommentList.size() == 0 && loadStatus == 4)
				{
					loadStatus = 3;
					requestComment();
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		
		adapter.setOnTab2RetryBtnClickListener(new VideoDetailListViewAdapter.tab2RetryBtnClickListener() {
			
			@Override
			public void tab2RetryBtnClick() {
				// Retry skips the loadStatus check and always starts a new related-video request.
				loadStatus = 3;
				String url = "http://www.videoapp.example/api/videoApp_action-xifenAssetRelative_cid-"+videoInfo.id+"_gameid-"+videoInfo.gameid+".html";
				request(url);
			}
		});
		
		adapter.setOnTab3RetryBtnClickListener(new VideoDetailListViewAdapter.tab3RetryBtnClickListener() {
			
			@Override
			public void tab3RetryBtnClick() {
				// requestComment sets loadStatus to 3 itself, so this retry restarts the first
				// comment page.
				requestComment();
			}
		});
		
		adapter.setOnRelativeVideoClickListener(new VideoDetailListViewAdapter.relativeVideoClickListener() {
			@Override
			public void relativeVideoClick(VideoInfo preVideoInfo,VideoInfo clickVideoInfo) {
				ibtnBackToTop.setVisibility(View.GONE);
				// Clicking the video that is already shown does nothing apart from hiding the
				// back-to-top button.
				if(preVideoInfo.id.equals(clickVideoInfo.id)) {
					return;
				}
				
				// Changing videos drops every cached list and points the fetcher's base URL at the
				// new id before reloading the tab that is open.
				videoInfo = clickVideoInfo;
				cleatAllCacheData();
				String baseUrl = "http://www.videoapp.example/api/videoApp.php?action=getComment&key=YOUR_API_KEY&type=2&cid="+videoInfo.id;
				fetcher.setBaseUrl(baseUrl);
				int currentTab = adapter.currentTab;
				loadStatus = 3;
				switch(currentTab) {
				case 2:
					loadStatus = 3;
					String url = "http://www.videoapp.example/api/videoApp_action-xifenAssetRelative_cid-"+videoInfo.id+"_gameid-"+videoInfo.gameid+".html";
					request(url);
					break;
				case 3:
					requestComment();
					break;
				}
			}
		});

		adapter.setOnGiveFlowerClickListener(new VideoDetailListViewAdapter.giveFlowerClickListener() {
			
			@Override
			public void giveFlowerClick(View view) {
				sendFlower(view);
			}
		});
		
		adapter.setOnRewardClickListener(new VideoDetailListViewAdapter.rewardClickListener() {
			
			@Override
			public void rewardClick(View view) {
				sendReward(view);
			}
		});
		
		adapter.setOnCollectionVideoClickListner(new VideoDetailListViewAdapter.collectionVideoClickListener() {
			
			@Override
			public void collectionVideoClick(View v) {
				v.setEnabled(false);
				collection(v);
			}

		});
		
		adapter.setOnCommentContentClickListener(new VideoDetailListViewAdapter.commentContentClickListener() {
			
			@Override
			public void commentContentClick(CheckedTextView tvContent, int position) {
				etComment.setText("");
				if(tvContent.isChecked())
				{
					etComment.requestFocus();
					SoftKeyBoardUtils.showSoftKeyBoard(VideoDetailActivity.this, etComment);
					// Adapter positions are offset by two rows from mCommentList, so row 2 is
					// comment 0; the checked row turns the input into a reply to that comment's
					// author.
					CommentInfo commentInfo = mCommentList.get(position-2);
					etComment.setHint(getString(R.string.video_detail_activity_reply) + commentInfo.nick + ":");
					btnComment.setText(getString(R.string.video_detail_activity_reply));
					mReplyID = commentInfo.id;
				} else {
					etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
					btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
					mReplyID = "";
				}
			}
		});
		
		adapter.setOnAddIdolClickListener(new VideoDetailListViewAdapter.addIdolClickListener() {
			
			@Override
			public void addIdolClick(View view) {
				// The view is remembered so the follow can be repeated after a login result.
				btnAddIdol = view;
				addIdol(view);
				MobclickAgent.onEvent(VideoDetailActivity.this, "add_idol_btn_click_count");
			}
		});

		mPinnedSectionListView.setOnScrollListener(new OnScrollListener() {
			
			private boolean isLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is read from the list view at each event, so it is always the one
				// the latest initData set.
				int currentTab = ((VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter()).currentTab;
				// A next comment page is requested only when the last row is in view, the list has
				// stopped and no load is running; on tab 2 the related list has a single page, so
				// reaching its end only shows a toast.
				if(isLastItemVisible && loadStatus == 4 && scrollState == SCROLL_STATE_IDLE) {
					if (currentTab == 3 && mCommentList.size() > 0) {
						loadStatus = 0;
						fetcher.more(false);
					} else if (mVideoList.size() > 0) {
						Toast.makeText(VideoDetailActivity.this, getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
					}
				}
				
				if (scrollState == SCROLL_STATE_IDLE) {//停止滑动时判断是否显示返回
					int firstVisiblePosition = view.getFirstVisiblePosition();
					// The back-to-top button shows only while the list is at rest and scrolled
					// past its first two rows, and it hides during any scroll.
					if(firstVisiblePosition >= 2) {
						ibtnBackToTop.setVisibility(View.VISIBLE);
					} else {
						ibtnBackToTop.setVisibility(View.GONE);
					}
				} else {
					ibtnBackToTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, rows 10 to 14 visible (first 10, count 5) of 15 rows gives 15,
				// which marks the last row as visible.
				if(firstVisibleItem + visibleItemCount == totalItemCount) {
					isLastItemVisible = true;
				} else {
					isLastItemVisible = false;
				}
			}
		});

		String baseUrl = "http://www.videoapp.example/api/videoApp.php?action=getComment&key=YOUR_API_KEY&type=2&cid="+videoInfo.id;
		// The fetcher is created last, after the listeners that read it. Its handler is
		// fetcherResponseHandler, which appends each page to mCommentList.
		fetcher = new PageFetcher2(this, baseUrl);
		fetcher.registerObserver(fetcherResponseHandler );
		// A restored comment list skips the first fetch, so rotating the screen does not load page
		// one again.
		if(mCommentList.size() == 0) {
			fetcher.fetch(false);
		}
		mPinnedSectionListView.setDividerHeight(1);
	}
	
	protected void sendReward(View view) {
		// Coins can be rewarded only with a login and loaded user data; otherwise login is started
		// with request code 206.
		if(PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo!=null && PrivetixApplication.userExtraInfo!=null) {
			getReward(this,videoInfo.bid,view);
		} else {
			startLoginActivity(206);
		}
	}

	private void collection(View v) {
		// Collecting also needs vipLevel; without login the button is enabled again before the
		// login screen opens, since no request will enable it.
		if(PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo!=null && PrivetixApplication.userExtraInfo!=null && PrivetixApplication.vipLevel!=null) {
			addVideoToPaiDan(this,videoInfo.id,v);
		} else {
			v.setEnabled(true);
			startLoginActivity(203);
		}
		MobclickAgent.onEvent(this, "collection_btn_click_count");
	}

	
	/**
	 * Collects the video in two steps: this request loads the user's lists and picks the first
	 * entry whose catalog is 1, then collectionVideo saves the video into it. The button stays
	 * disabled from the click until one of the paths enables it.
	 */
	private void addVideoToPaiDan(final Context context,final String videoId,final View v) {
		
		String url = "http://www.videoapp.example/mobile/apps/home_action-paidanList.html";
		Logger.i(TAG,url);
		
		RequestParams params = new RequestParams("appver", "a"+DeviceManager.getVersionName(context));
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)) {
					try {
						//jsonObject解析
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code",-1);
						if(code == 0)
						{
							//获取所有paidanid
							JSONArray array = obj.optJSONArray("data");
							if(array != null && array.length() > 0 )
							{
								for(int i = 0;i < array.length();i++)
								{
									JSONObject o = array.getJSONObject(i);
									int catalog = o.optInt("catalog",0);
									// The first entry with catalog 1 wins; later ones are not
									// looked at.
									if(catalog == 1)
									{
										//如果是普通排单
										String paidanId = o.getString("id");
										//调用收藏视频方法
										collectionVideo(context,paidanId,videoId,v);
										// The early return leaves the button disabled because
										// collectionVideo enables it in both of its callbacks.
										return;
									}
								}
							}
						}else
						{
							Toast.makeText(context, getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached when the response is empty, the code is not 0, no catalog-1 entry exists
				// or the JSON fails to parse, so the button becomes usable again.
				v.setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.video_detail_activity_get_paidan_fail), Toast.LENGTH_SHORT).show();
				v.setEnabled(true);
			}
		});
	}
	
	protected void collectionVideo(final Context context, String paidanId, String videoId, final View v) {
		String url = "http://www.videoapp.example/apps/paidan.php";

		RequestParams params = new RequestParams();
		params.put("action", "saveAsset");
		params.put("pid", paidanId);// 排单id
		params.put("work", videoId);// videoid
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString(url, params));
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
				
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						// Here the code field is read as a boolean, not as the number 0 that the
						// other responses use.
						boolean result = obj.optBoolean("code");
						if(result)
						{
							showAddPaidanDialog(context, PrivetixApplication.loginUserInfo.bid, getString(R.string.video_detail_activity_dialog_add_paidan_success), true);
						} else
						{
							String msg = obj.optString("msg");
							// A failure message is cut at its first '<' and filtered through
							// HtmlFilter, so "Already saved<br>" becomes "Already saved"; a
							// message with no '<' is shown whole.
							int index = msg.indexOf("<");
							String hint = "";
							if(index != -1)
							{
								hint = HtmlFilter.Html2Text(msg.substring(0, index));
							} else 
							{
								hint = msg;
							}
							
							showAddPaidanDialog(context, PrivetixApplication.loginUserInfo.bid,hint,false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				v.setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.network_request_fail), Toast.LENGTH_SHORT).show();
				v.setEnabled(true);
			}
		});
	}

	/**
	 * Shows the result of a collect attempt in green for success and red for failure; confirm
	 * opens the user's lists in LieyouActivity, and any exception while building the dialog is
	 * printed and no dialog appears.
	 */
	private void showAddPaidanDialog(final Context context,final String bid,String text,boolean result) {

			try{
			final Dialog dialog = new Dialog(context,R.style.exit_dialog);
			View customView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_to_paidan, null);
			TextView tvHint = (TextView) customView.findViewById(R.id.tv_title);
			Button btnConfirm = (Button) customView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) customView.findViewById(R.id.btn_cancel);
			SpannableString ss ;
			if(result) {
				//收藏成功
				ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(0xff00ac10), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(0xffee1e08), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			tvHint.setText(ss);
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String baseUrl = "http://m.videoapp.example/mobile/home.php?action=paidan&bid="+bid+"&from=android&privetixMobile=1";
					Intent intent = new Intent(context, LieyouActivity.class);
					intent.putExtra("title", " ");
					intent.putExtra("baseUrl", baseUrl);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// The dialog is sized from the screen: with a 1080-pixel-wide screen and a scale of
			// 0.8, w is 864 and h is 432, half the width.
			int w = (int) (CommonUtils.getScreenWidthInPix(this)*PrivetixApplication.getDialogWidthScale());
			int h = w/2;
			ViewGroup.LayoutParams lp= new ViewGroup.LayoutParams(w, h);
			dialog.setContentView(customView,lp);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	private void getReward(final Context context,String authorBid,final View view) {
		// The button is disabled while the balance is fetched and enabled again in both callbacks.
		view.setEnabled(false);
		//获取金币余额
        final String atoken = AsyncNetClient.getAtoken();
		String url2 = "https://www.videoapp.example/app/www/apps/getReward.php";
		
		RequestParams params = new RequestParams();
		params.put("action", "getUserMoney");
		params.put("atoken", atoken);
		params.put("authorBid", authorBid);
		params.put("appver", "a"+DeviceManager.getVersionName(context));
		Logger.i(TAG,url2);
		AsyncNetClient.get(url2, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)){
					Logger.i(TAG,content);
                    try {
                        //jsonObject解析
                        JSONObject obj = new  JSONObject(content);
                        int code = obj.optInt("code",-1);
                        if(code == 0)
                        {
                            JSONObject data = obj.optJSONObject("data");
                            String money = data.optString("money");//余额
                            // The club flag is read from the top level of the response, not from
                            // data, and decides both the dialog hint and the "from" field of the
                            // reward request.
                            int club =  obj.optInt("club");//是否是club视频
                            showRewardDialog(context,money,videoInfo.id,videoInfo.bid,(VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter(),club);
                        }else
                        {
                            Toast.makeText(context, getString(R.string.video_detail_activity_get_reward_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
				view.setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.video_detail_activity_get_reward_fail), Toast.LENGTH_SHORT).show();
				view.setEnabled(true);
			}
		});
	}

	/**
	 * Builds the coin reward sheet at the bottom of the screen: four preset amounts chosen by the
	 * balance, an "all" choice, and a confirm that sends the reward. A balance that is not an
	 * integer makes Integer.valueOf throw, which the outer catch prints, so no sheet appears.
	 */
	private void showRewardDialog(final Context context, String allMoney, final String videoId, final String bid,final VideoDetailListViewAdapter adapter,int club) {
		
		try {
			final Dialog dialog = new Dialog(context,R.style.exit_dialog);
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_video_detail_reward, null);
			TextView tvAsset = (TextView) contentView.findViewById(R.id.tv_asset);
			TextView tvReCharge = (TextView) contentView.findViewById(R.id.tv_recharge);
			TextView tvClubHint = (TextView) contentView.findViewById(R.id.tv_club_hint);
			final RadioGroup rgSelectCount = (RadioGroup) contentView.findViewById(R.id.rg_select_count);
			RadioButton rbtn1 = (RadioButton) contentView.findViewById(R.id.rb_1);
			RadioButton rbtn2 = (RadioButton) contentView.findViewById(R.id.rb_2);
			RadioButton rbtn3 = (RadioButton) contentView.findViewById(R.id.rb_3);
			RadioButton rbtn4 = (RadioButton) contentView.findViewById(R.id.rb_4);
			RadioButton rbtnAll = (RadioButton) contentView.findViewById(R.id.rb_all);
			Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			
			if(club == 1) {
				tvClubHint.setVisibility(View.VISIBLE);
			} else {
				tvClubHint.setVisibility(View.INVISIBLE);
			}
			
			// The balance digits are orange and the text around them is grey: the orange span
			// starts after the character 有 and stops at the last 金.
			String text = "你拥有"+allMoney+"金币";
			SpannableString ss = new SpannableString(text);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.indexOf("有")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xffffae00), text.indexOf("有")+1, text.lastIndexOf("金"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY), text.lastIndexOf("金"), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvAsset.setText(ss);
			
			int count1;
			int count2;
			int count3;
			int count4;
			
			int money = Integer.valueOf(allMoney);
			// Five balance tiers pick the presets, and large ones are labelled with K (thousand)
			// or W (ten thousand). For example, a balance of 800 falls into the second tier,
			// giving 100, 200, 500 and "1K".
			if(money < 300) {
				count1 = 10;
				count2 = 50;
				count3 = 100;
				count4 = 200;
				
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText(String.valueOf(count3));
				rbtn4.setText(String.valueOf(count4));
				
			} else if(money < 1500) {
				count1 = 100;
				count2 = 200;
				count3 = 500;
				count4 = 1000;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText(String.valueOf(count3));
				rbtn4.setText("1K");
			} else if(money < 5000) {
				count1 = 200;
				count2 = 500;
				count3 = 1000;
				count4 = 3000;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText("1K");
				rbtn4.setText("3K");
			} else if(money < 15000) {
				count1 = 500;
				count2 = 2000;
				count3 = 5000;
				count4 = 10000;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText("2K");
				rbtn3.setText("5K");
				rbtn4.setText("1W");
			} else {
				count1 = 1000;
				count2 = 5000;
				count3 = 10000;
				count4 = 20000;
				rbtn1.setText("1K");
				rbtn2.setText("5K");
				rbtn3.setText("1W");
				rbtn4.setText("2W");
			}
			
			// Options costing more than the balance are greyed and disabled. Each tier's first
			// preset is at or below its lower bound, so the first branch is reached only for
			// balances under 10: a balance of 7 disables all four and checks "all", and 0 disables
			// "all" too. With 800, only the 1000 option is disabled.
			if(money < count1) {
				rbtn1.setTextColor(0xffececec);
				rbtn2.setTextColor(0xffececec);
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn1.setEnabled(false);
				rbtn2.setEnabled(false);
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
				
				if(money<1) {
					rbtnAll.setTextColor(0xffececec);
					rbtnAll.setEnabled(false);
				} else {
					rbtnAll.setChecked(true);
				}
			} else if(money < count2) {
				rbtn2.setTextColor(0xffececec);
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn2.setEnabled(false);
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
			} else if(money < count3) {
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
			} else if(money < count4) {
				rbtn4.setTextColor(0xffececec);
				
				rbtn4.setEnabled(false);
			}
			
			tvReCharge.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JumpControl.openLinkInBrowser(context, "http://www.videoapp.example/pay.php");
				}
			});
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnConfirm.setEnabled(false);
					String rewardCount = "";
					// The amount is worked out again from the balance tier and not read from the
					// button text, because labels such as "1K" are not numbers; these cases must
					// be kept in step with the tier table above.
					switch(rgSelectCount.getCheckedRadioButtonId()) {
					case R.id.rb_1:
						if(money<300) {
							rewardCount = "10";
						} else if(money<1500) {
							rewardCount = "100";
						} else if(money<5000) {
							rewardCount = "200";
						} else if(money<15000) {
							rewardCount = "500";
						} else {
							rewardCount = "1000";
						}
						break;
					case R.id.rb_2:
						if(money<300) {
							rewardCount = "50";
						} else if(money<1500) {
							rewardCount = "200";
						} else if(money<5000) {
							rewardCount = "500";
						} else if(money<15000) {
							rewardCount = "2000";
						} else {
							rewardCount = "5000";
						}
						
						break;
					case R.id.rb_3:
						if(money<300) {
							rewardCount = "100";
						} else if(money<1500) {
							rewardCount = "500";
						} else if(money<5000) {
							rewardCount = "1000";
						} else if(money<15000) {
							rewardCount = "5000";
						} else {
							rewardCount = "10000";
						}
						
						break;
					case R.id.rb_4:
						if(money<300) {
							rewardCount = "200";
						} else if(money<1500) {
							rewardCount = "1000";
						} else if(money<5000) {
							rewardCount = "3000";
						} else if(money<15000) {
							rewardCount = "10000";
						} else {
							rewardCount = "20000";
						}
						
						break;
					case R.id.rb_all:
						rewardCount = allMoney;
						break;
					}
					// With nothing checked, for example a balance of 0, confirm is enabled again
					// and the sheet stays open.
					if(TextUtils.isEmpty(rewardCount)) {
						btnConfirm.setEnabled(true);
						Toast.makeText(VideoDetailActivity.this, "未选择金币数", Toast.LENGTH_SHORT).show();
						return;
					}
					// The sheet closes as soon as the request is sent; the result is reported by
					// toast.
					sendRewardRequest(context, videoId,bid, rewardCount,adapter,club);
					dialog.dismiss();
					MobclickAgent.onEvent(context, "send_reward_btn_click_count");
				}
			});
			
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(contentView);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setGravity(Gravity.BOTTOM); 
			dialogWindow.setAttributes(lp);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Sends the reward as a JSON data parameter. On success it lowers the cached balance, adds the
	 * amount to the adapter's total and puts any comment the server returns at the top of the
	 * list.
	 */
	protected void sendRewardRequest(final Context context, final String videoId,final String bid, final String rewardCount,VideoDetailListViewAdapter adapter,int club) {
	    String url = "https://www.videoapp.example/app/www/apps/getReward.php";
	    //组装data
	    JSONObject data = new JSONObject();
		try {
			data.put("id", videoId);
			data.put("type", "2");
			data.put("bid", bid);
			data.put("money", rewardCount);
			// "from" is only added for club videos, matching the hint shown in the sheet.
			if(club == 1) {
				data.put("from", "club");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams params = new RequestParams();
		params.put("action", "rewardMoney");
		params.put("atoken", AsyncNetClient.getAtoken());
		params.put("data", data.toString());
		params.put("appver", "a"+DeviceManager.getVersionName(context));
		Logger.i(TAG,url);
	    AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
	    	@Override
	    	public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
	    		super.onSuccess(statusCode, headers, content);
	    		Logger.i(TAG,content);
                if(!TextUtils.isEmpty(content)) {
                    try {
                        //jsonObject解析
                        JSONObject obj = new JSONObject(content);
                        int code = obj.optInt("code",-1);
                        boolean payContinue = obj.optBoolean("payContinue");
                        if(code == 0)
                        {
                        	// The cached balance is lowered locally, so 800 minus a 200 reward
                        	// leaves "600" without another balance request; both values must parse
                        	// as integers.
                        	PrivetixApplication.userExtraInfo.money = String.valueOf( Integer.valueOf(PrivetixApplication.userExtraInfo.money) - Integer.valueOf(rewardCount));
                        	adapter.addRewardCount(Integer.valueOf(rewardCount));
                        	if(payContinue) {
                        		Toast.makeText(context, "成功打赏"+rewardCount+"金币，你已成为作者的铁粉！", Toast.LENGTH_SHORT).show();
                        	} else {
                        		Toast.makeText(context, "成功打赏"+rewardCount+"金币！", Toast.LENGTH_SHORT).show();
                        	}
                    		//增加评论
                    		JSONObject commentObj = obj.optJSONObject("comment");
                    		// The returned comment is added only when comments are already loaded,
                    		// so an unloaded tab still gets its first page from the server.
                    		if(mCommentList.size()>0){
                    			if(commentObj != null){
                        			CommentInfo commentInfo = new CommentInfo(commentObj);
	                        		mCommentList.add(0,commentInfo);
                        		}
                    		}
                        }else{
                            String msg = obj.optString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
	    	}
	    	
	    	@Override
	    	public void onFailure(Throwable error, String content) {
	    		super.onFailure(error, content);
	    		Toast.makeText(context, getString(R.string.video_detail_activity_send_reward_fail), Toast.LENGTH_SHORT).show();
	    	}
	    });
	}

	protected void sendFlower(final View view) {
		
		// Flowers need a full login with user data and vipLevel; otherwise login starts with
		// request code 204.
		if(PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo!=null && PrivetixApplication.userExtraInfo!=null&& PrivetixApplication.vipLevel!=null) {
			view.setEnabled(false);
			showFlowerDialog(this,videoInfo.id,PrivetixApplication.loginUserInfo.bid,(VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
			// The button is enabled again right after the sheet is built, because showFlowerDialog
			// shows the sheet and returns without waiting.
			view.setEnabled(true);
		} else {
			startLoginActivity(204);
		}
	}

	protected void showFlowerDialog(final Context context,final String videoId,final String bid,final VideoDetailListViewAdapter adapter) {
		
		try {
			
			final Dialog dialog = new Dialog(context,R.style.exit_dialog);
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_video_detail_flower, null);
			TextView tvAsset = (TextView) contentView.findViewById(R.id.tv_asset);
			final RadioGroup rgSelectCount = (RadioGroup) contentView.findViewById(R.id.rg_select_count);
			RadioButton rbtn1 = (RadioButton) contentView.findViewById(R.id.rb_1);
			RadioButton rbtn2 = (RadioButton) contentView.findViewById(R.id.rb_2);
			RadioButton rbtn3 = (RadioButton) contentView.findViewById(R.id.rb_3);
			RadioButton rbtn4 = (RadioButton) contentView.findViewById(R.id.rb_4);
			RadioButton rbtnAll = (RadioButton) contentView.findViewById(R.id.rb_all);
			Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			
			String flowerCountStr = "";
			
			// The flower count comes from the cookie named "f" in the HTTP client's cookie store.
			// If that cookie is missing the count stays empty, Integer.valueOf fails, and the
			// catch shows the generic flower failure toast.
			List<Cookie> cookies = AsyncNetClient.getCookies();
					
			for(Cookie cookie:cookies){
				String name = cookie.getName().trim();
				if("f".equals(name)){
					flowerCountStr = cookie.getValue();
					break;
				}
			}
			
			final String allFlowerNum = flowerCountStr;
			// Unlike the coin text, the orange span here also covers the character 朵.
			String text = "你拥有"+flowerCountStr+"朵鲜花";
			SpannableString ss = new SpannableString(text);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.indexOf("有")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xffffae00), text.indexOf("有")+1, text.lastIndexOf("朵")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.GRAY), text.lastIndexOf("朵")+1, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvAsset.setText(ss);
			
			int count1;
			int count2;
			int count3;
			int count4;
			
			int flowerCount = Integer.valueOf(flowerCountStr);
			// Under 20 flowers the presets are fixed at 1, 5, 10 and 15. From 20 to 49 they are
			// steps of 5 times flowerCount/20, so 30 gives 5, 10, 15 and 20. From 50 up they are
			// steps of 10 times flowerCount/40, so 100 gives 20, 40, 60 and 80.
			if(flowerCount < 20) {
				count1 = 1;
				count2 = 5;
				count3 = 10;
				count4 = 15;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText(String.valueOf(count3));
				rbtn4.setText(String.valueOf(count4));
			} else if(flowerCount < 50) {
				count1 = flowerCount/20*1*5;
				count2 = flowerCount/20*2*5;
				count3 = flowerCount/20*3*5;
				count4 = flowerCount/20*4*5;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText(String.valueOf(count3));
				rbtn4.setText(String.valueOf(count4));
			} else {
				count1 = flowerCount/40*1*10;
				count2 = flowerCount/40*2*10;
				count3 = flowerCount/40*3*10;
				count4 = flowerCount/40*4*10;
				rbtn1.setText(String.valueOf(count1));
				rbtn2.setText(String.valueOf(count2));
				rbtn3.setText(String.valueOf(count3));
				rbtn4.setText(String.valueOf(count4));
			}
			
			// As with coins, presets above the count are disabled: 30 flowers disables only the 20
			// option, 3 flowers disables all but 1, and 0 disables even "all".
			if(flowerCount <count1) {
				rbtn1.setTextColor(0xffececec);
				rbtn2.setTextColor(0xffececec);
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn1.setEnabled(false);
				rbtn2.setEnabled(false);
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
				
				if(flowerCount <1) {
					rbtnAll.setTextColor(0xffececec);
					rbtnAll.setEnabled(false);
				} else {
					rbtnAll.setChecked(true);
				}
			} else if(flowerCount <count2) {
				rbtn2.setTextColor(0xffececec);
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn2.setEnabled(false);
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
			} else if(flowerCount <count3) {
				rbtn3.setTextColor(0xffececec);
				rbtn4.setTextColor(0xffececec);
				
				rbtn3.setEnabled(false);
				rbtn4.setEnabled(false);
			} else if(flowerCount <count4) {
				rbtn4.setTextColor(0xffececec);
				
				rbtn4.setEnabled(false);
			}
			
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnConfirm.setEnabled(false);
					// The labels here are plain numbers, so the checked button's text is sent as
					// the count. The marker value stays only when no choice is checked, and then
					// the sheet just closes with a toast.
					String num = "no_selection";
					switch(rgSelectCount.getCheckedRadioButtonId()) {
					case R.id.rb_1:
						num = rbtn1.getText().toString();
						break;
					case R.id.rb_2:
						num = rbtn2.getText().toString();
						break;
					case R.id.rb_3:
						num = rbtn3.getText().toString();
						break;
					case R.id.rb_4:
						num = rbtn4.getText().toString();
						break;
					case R.id.rb_all:
						num = allFlowerNum;
						break;
					}
					
					if("no_selection".equals(num)) {
						dialog.dismiss();
						Toast.makeText(VideoDetailActivity.this, "未选择鲜花数", Toast.LENGTH_SHORT).show();
					} else {
						sendFlowerRequest(context,videoId,bid,num,adapter);
						dialog.dismiss();
					}
					MobclickAgent.onEvent(context, "send_flower_btn_click_count");
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(contentView);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setGravity(Gravity.BOTTOM); 
			dialogWindow.setAttributes(lp);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
		}
		
	}

	protected void sendFlowerRequest(final Context context, final String videoId,final String bid, final String flowerNum,final VideoDetailListViewAdapter adapter) {
		String url = "https://www.videoapp.example/bus/property/sendFlower.php";
		final String atoken = AsyncNetClient.getAtoken();
		//生成验证码
		long f = 11111;
		// The tag is the number 11111 plus videoId times 246 plus bid, all as longs; for example,
		// videoId 10 and bid 5 give 11111 + 2460 + 5 = 13576. Both ids must be decimal strings for
		// Long.valueOf.
		String tag = String.valueOf(f+Long.valueOf(videoId)*2*123+Long.valueOf(bid));
		//组装metadata
		JSONObject metadata = new JSONObject();
		try {
			metadata.put("id", videoId);
			metadata.put("type", "2");
			metadata.put("bid", bid);
			metadata.put("num", flowerNum);
			metadata.put("tag", tag);
			metadata.put("page", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		RequestParams params= new RequestParams();
		params.put("atoken", atoken);
		params.put("metadata", metadata.toString());
		params.put("appver", "a"+DeviceManager.getVersionName(context));
		Logger.i(TAG,url);
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				
				super.onSuccess(statusCode, headers, content);
				if(!TextUtils.isEmpty(content)) {
					Logger.i(TAG,content);
                    try {
                        //jsonObject解析
                        JSONObject obj = new  JSONObject(content);
                        int code = obj.optInt("code",-1);
                        if(code == 0)
                        {
                            // The adapter's total grows by the flower_add value from the server,
                            // which can differ from the number the user chose.
                            int flowerAdd = obj.optInt("flower_add");
                            adapter.addFlowerCount(Integer.valueOf(flowerAdd));
                            Toast.makeText(context, "成功赠送"+flowerNum+"朵鲜花", Toast.LENGTH_SHORT).show();  
                        }else
                        {
                        	// Each known error code has its own message string, and any other code
                        	// uses the generic failure text.
                        	if (code == 7501) {
                        		Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_7501), Toast.LENGTH_SHORT).show();
							} else if (code == 7500) {
                        		Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_7500), Toast.LENGTH_SHORT).show();
							} else if (code == 7505) {
								Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_7505), Toast.LENGTH_SHORT).show();
							} else if (code == 7506) {
								Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_7506), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
							}
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.video_detail_activity_send_flower_fail_other), Toast.LENGTH_SHORT).show();
				
			}
		});
	}
	
	/**
	 * Inserts an ad marker comment, whose id is the flag string, at index 16 of the comments when
	 * ads are enabled and enough comments are loaded.
	 */
	private void checkToAddAd() {
		if(!AdControler.getInstance().hasAdplaypage) {
			return;
		}
		// The marker goes in only when at least 16 comments exist: with exactly 16 it is appended
		// at the end, and with 20 it is inserted before the seventeenth. If index 16 already holds
		// a marker nothing changes, so later pages never add a second one.
		if (mCommentList.size() > posOfAdIncomments - 1) {
			if (mCommentList.size() > posOfAdIncomments) {
				CommentInfo tmp = mCommentList.get(posOfAdIncomments);
				if ("_PRIVETIX_APP_ADS_FLAG_".equals(tmp.id)) {
					return;
				}
			}
			CommentInfo adFlag = new CommentInfo(new JSONObject());
			adFlag.id = "_PRIVETIX_APP_ADS_FLAG_";
			mCommentList.add(posOfAdIncomments, adFlag);
		}
	}

	protected void addIdol(View view) {
		if(PrivetixApplication.isLogined()) {
			
			// A logged-in session without loaded user data goes through login for result 205,
			// which repeats this call; with no login at all LoginActivity opens without a result,
			// so nothing is repeated.
			if(PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo != null && PrivetixApplication.userExtraInfo != null) {
				sendAddIdloRequest(this,videoInfo.bid,videoInfo.nickname,view);
			} else {
				startLoginActivity(205);
			}
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void sendAddIdloRequest(final Context context, final String bid,final String nickname,final View view) {
		// The button is disabled until the request finishes and enabled again in every path,
		// including an empty response.
		view.setEnabled(false);
		String url = "https://www.videoapp.example/apps/subscribe.php";
		String atoken = AsyncNetClient.getAtoken();
		RequestParams params = new RequestParams();
		params.put("action", "addSubscribe");
		params.put("atoken", atoken);
		params.put("bid", bid);
		Logger.i(TAG, url);
		AsyncNetClient.get(url, params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
				
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG,content);
				if(!TextUtils.isEmpty(content)) {
					try {
						//jsonObject解析
						JSONObject obj = new  JSONObject(content);
						int code = obj.optInt("code",-2);
						// The code defaults to -2 when missing. Both 0 and 8401 open the dialog: 0
						// shows the success text and 8401 shows the "already a fan" text built in
						// showAddIdolDialog.
						if(code == 0 || code == 8401)
						{
							showAddIdolDialog(context,bid,nickname,code);
						}else
						{
							Toast.makeText(context, getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
					}
				}
				view.setEnabled(true);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.video_detail_activity_add_idol_fail), Toast.LENGTH_SHORT).show();
				view.setEnabled(true);
			}
		});
	}

	protected void showAddIdolDialog(Context context, final String bid,String nickname,int code) {

			try{
			final Dialog dialog = new Dialog(context,R.style.exit_dialog);
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_customview_add_idol_success, null);
			TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
			Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
			Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
			SpannableString ss;
			// On success a fixed string is shown; otherwise the uploader's nickname, the part
			// between 是 and the last 的, is shown in orange.
			if(code == 0) {
				//添加成功
				String text = getString(R.string.video_detail_activity_dialog_add_idol_success);
				ss = new SpannableString(text);
			} else {
				//已经是该up主的粉丝
				String text = "你已经是"+nickname+"的粉丝了。";
				ss = new SpannableString(text);
				ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, text.indexOf("是")+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(0xffffae00), text.indexOf("是")+1, text.lastIndexOf("的"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(Color.GRAY), text.lastIndexOf("的"), text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			tvTitle.setText(ss);
			
			btnConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The current time is appended as t, which gives each opening of the page a
					// different URL.
					String baseUrl = "http://m.videoapp.example/mobile/home.php?action=idol&bid="+bid+"&from=android&aipaiMobile=1&t=" + System.currentTimeMillis();
					Intent intent = new Intent(context, LieyouActivity.class);
					intent.putExtra("baseUrl", baseUrl);
					startActivity(intent);
				}
			});
			btnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setContentView(contentView,CommonUtils.getDialogParams());
			dialog.show();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	/**
	 * Empties the related cache and both lists the adapter shows, so a different video starts from
	 * an empty state.
	 */
	private void cleatAllCacheData() {
		tab2CacheList.clear();
		mVideoList.clear();
		mCommentList.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before initData, which reads the VideoInfo extra from getIntent.
		setIntent(intent);
		stopMediaPlayer();
		initData(null);
	}

	private void stopMediaPlayer() {
		VideoDetailListViewAdapter adapter = ((VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
		if(adapter != null) {
			adapter.stopMediaPlayer();
		}
	}
	/**
	 * 发送视频播放统计请求
	 */
	private void sendStats(VideoInfo videoInfo) {
		// No statistics are sent unless the video has both an id and an uploader bid.
		if( videoInfo == null || TextUtils.isEmpty(videoInfo.id) || TextUtils.isEmpty(videoInfo.bid)) {
			return;
		}
		String url = "http://stats.videoapp.example/app/www/apps/InfoForPlaySet.php?metadata=";
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		StringBuilder sbJson = new StringBuilder();
		sbJson.append("{");
		// The JSON is written by hand with the values unquoted; id 10, bid 5 and gameid 3 give
		// {"id":10,"type":2,"bid":5,"gameid":3}.
		sbJson.append("\"id\":").append(videoInfo.id)
			.append(",\"type\":2")
			.append(",\"bid\":").append(videoInfo.bid)
			.append(",\"gameid\":").append(videoInfo.gameid);
			sbJson.append("}");
		// The JSON is URL-encoded because it goes into the metadata query parameter of a URL built
		// by string joining.
		sb.append(URLEncoder.encode(sbJson.toString()));
		sb.append("&get_stats=1&appver=a").append(DeviceManager.getVersionName(this));
		Logger.i(TAG,AsyncNetClient.getUrlWithQueryString(sb.toString(), null));
		// The empty default handler ignores the response either way.
		AsyncNetClient.get(sb.toString(), null, new AsyncHttpResponseHandler());
	}
	
	
	MyActionBarView customView = null;
	private void initActionBar() {
		
		customView= new MyActionBarView(this);
		customView.setIbtnbackClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This local reads the same intent extra as initData; the field videoInfo is not set yet
		// at this point in onCreate.
		VideoInfo videoInfo = getIntent().getExtras().getParcelable("VideoInfo");
		customView.setTitle(videoInfo.title);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	/**
	 * customView exists only after initActionBar has run in onCreate.
	 */
	public void setBarTitle(String title) {
		customView.setTitle(title);
	}
	
	private void requestComment() {
		// A first page load: the state becomes 3 so the handler shows the no-comment or error
		// hint. The related-video list is emptied so the comment rows show alone.
		loadStatus = 3;
		showLoading();
		clearListViewData();
		fetcher.fetch(false);
	}
	private void request(String url) {

		// Loads the related videos from the given URL into mVideoList; both callbacks set
		// loadStatus back to 4.
		clearListViewData();
		showLoading();
		Logger.i(TAG,AsyncNetClient.getUrlWithQueryString(url, null));
		AsyncNetClient.get(url, null, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {

				super.onSuccess(statusCode, headers, content);
				if (content != null && !"".equals(content)) {
					try {
						JSONObject object = new JSONObject(content);
						// A missing or null "video" key counts as no array, so nothing is added
						// and no hint is shown.
						JSONArray array = object.isNull("video") ? null : object.getJSONArray("video");
						if (array != null && array.length() > 0) {
							ArrayList<VideoInfo> items = getVideoInfoFromJson(array);
							int currentTab = ((VideoDetailListViewAdapter) mPinnedSectionListView.getAdapter()).currentTab;
							// Results are cached only if tab 2 is still the active tab when the
							// response arrives.
							if(currentTab == 2) {
								tab2CacheList.addAll(items);
							}
							if(items != null && items.size() > 0)
							{
								mVideoList.addAll(items);
							} else
							{
								// getVideoInfoFromJson returns null when an entry fails to parse,
								// and that case shows the error hint.
								showNetWorkErrorHint();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loadStatus = 4;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showNetWorkErrorHint();
				loadStatus = 4;
			}
		});
	}
	
	private void clearListViewData() {
		if(mVideoList!=null && mVideoList.size() > 0){
			mVideoList.clear();
		}
	}

	/**
	 * Turns each array entry into a VideoInfo; returns null for an empty array or when any entry
	 * is not a valid JSON object, never a partial list.
	 */
	private ArrayList<VideoInfo> getVideoInfoFromJson(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				ArrayList<VideoInfo> list = new ArrayList<VideoInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					VideoInfo info = new VideoInfo((JSONObject) array.get(i));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works like getVideoInfoFromJson for comments: null when empty or when any entry fails to
	 * parse.
	 */
	private ArrayList<CommentInfo> getCommentInfoFromJson(JSONArray array) {
		try {
			if (array != null && array.length() > 0) {
				ArrayList<CommentInfo> list = new ArrayList<CommentInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					CommentInfo info = new CommentInfo((JSONObject) array.get(i));
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clears both adapter flags so the list shows its loading state.
	 */
	private void showLoading() {
		final VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isLoadingError = false;
		adapter.isNoComment = false;
		adapter.notifyDataSetChanged();
	}

	
	
	/**
	 * Sets the error flag alone, so the adapter shows the retry hint instead of the no-comment
	 * hint.
	 */
	private void showNetWorkErrorHint() {
		final VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isLoadingError = true;
		adapter.isNoComment = false;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sets the no-comment flag alone; it is used when the first comment page comes back empty.
	 */
	private void showNoCommentHint() {
		final VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter) mPinnedSectionListView.getAdapter();
		adapter.isLoadingError = false;
		adapter.isNoComment = true;
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		mPinnedSectionListView = (PinnedSectionListView) findViewById(R.id.pinned_section_listview_1);
		ibtnBackToTop = (ImageButton) findViewById(R.id.ibtn_back_to_top);
		
		rlComment = (RelativeLayout) findViewById(R.id.rl_comment);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnComment = (Button) findViewById(R.id.btn_comment);

		// The comment bar is visible at start; the tab callbacks hide it for tab 2 and show it for
		// tab 3.
		rlComment.setVisibility(View.VISIBLE);
	}
	
    private void setUpListener() {			
		ibtnBackToTop.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		
		etComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of spaces counts as empty, so the send button stays disabled
				// until real content is typed.
				String content = s.toString().trim();
				if(TextUtils.isEmpty(content)) {
					btnComment.setTextColor(0xff66aada);
					btnComment.setEnabled(false);
				} else {
					btnComment.setTextColor(0xffffffff);
					btnComment.setEnabled(true);
				}
			}
		});
		
		mPinnedSectionListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//判断是否是点击事件
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartX = event.getX();
					mStartY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					float detalX = event.getX() - mStartX;
					float detalY = event.getY() - mStartY;
					final VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter) mPinnedSectionListView.getAdapter();
					if(!(v instanceof CheckedTextView)) {
						// A release within 10 pixels of the press on both axes counts as a tap; a
						// tap on the list while a comment is checked leaves reply mode. Touches
						// reported by a CheckedTextView are skipped.
						if(adapter.isCheckedComment() && Math.abs(detalX)<10 && Math.abs(detalY)<10){
							troggleToComment(adapter);
						}
					}
					break;
				}
				// Returning false lets the list still handle scrolling and row clicks.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back_to_top:
			// Jumps to the first row and hides the button at once, without waiting for a scroll
			// event.
			mPinnedSectionListView.setSelection(0);
			ibtnBackToTop.setVisibility(View.GONE);
			break;
		case R.id.btn_comment:
				String content = etComment.getText().toString().trim();
				// Without a login, request code 200 is used; its successful result re-reads the
				// input and calls comment again.
				if(PrivetixApplication.isLogined() && PrivetixApplication.loginUserInfo != null) {
					comment(this,content,videoInfo,PrivetixApplication.loginUserInfo,mReplyID,(VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
				} else {
					startLoginActivity(200);
				}
			break;
		}
	}

	private void startLoginActivity(int requestCode) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	
	/**
	 * Checks the text, then posts the comment as metadata. On success it puts the server's copy at
	 * the top of the list and resets the input bar to plain comment mode.
	 */
	private void comment(final Context context,String content, VideoInfo vInfo,   UserInfo uInfo, String replyID,final VideoDetailListViewAdapter adapter) {
		//友盟统计
		MobclickAgent.onEvent(context, "comment_btn_click_count");
		
		//检查评论内容
		if(TextUtils.isEmpty(content)) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Length counts UTF-16 characters after trimming, so 1 to 3 characters are too short and
		// more than 500 are too long.
		if(content.length()<4) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_short), Toast.LENGTH_SHORT).show();
			return;
		}

		if(content.length()>500) {
			Toast.makeText(this, getString(R.string.video_detail_activity_comment_too_long), Toast.LENGTH_SHORT).show();
			return;
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("cid", vInfo.id);
			obj.put("type", "2");
			obj.put("word_class", vInfo.tag);
			obj.put("bid", uInfo.bid);
			obj.put("sid", uInfo.sid);
			obj.put("comment", content);
			obj.put("asset_bid", vInfo.bid);
			obj.put("asset_gameid", vInfo.gameid);
			obj.put("nick", uInfo.nickname);
			// replyID is added only in reply mode, which makes the post a reply to that comment.
			if(!TextUtils.isEmpty(replyID)){
				obj.put("replyID", replyID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String video_id = vInfo.id;
		final String video_title = vInfo.title;
		final String atoken = AsyncNetClient.getAtoken();
		RequestParams params = new RequestParams();
		params.put("atoken", atoken);
		params.put("metadata", obj.toString());
		params.put("mobile", "1");
		params.put("appver", "a"+DeviceManager.getVersionName(context));
		
		AsyncNetClient.post("https://www.videoapp.example/bus/comment/insert.php", params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				Logger.i(TAG,content);
				if(!TextUtils.isEmpty(content)) {
					try {
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code",-1);
						if(code == 0)
						{
							// In reply mode the checked row is unchecked as well.
							if(TextUtils.isEmpty(replyID)){
								Toast.makeText(context, getString(R.string.video_detail_activity_comment_success), Toast.LENGTH_SHORT).show();
							}else{
								adapter.clearLastCheckedPos();
								Toast.makeText(context, getString(R.string.video_detail_activity_reply_success), Toast.LENGTH_SHORT).show();
							}
							CommentInfo commentInfo = new CommentInfo(obj.optJSONObject("data"));
							// The new comment is put first whether or not the tab has loaded, so
							// the adapter shows it at once.
							mCommentList.add(0,commentInfo);
							etComment.setText("");
							etComment.setHint(getString(R.string.video_detail_activity_comment_hint));
							btnComment.setText(getString(R.string.video_detail_activity_btn_comment));
							
							// The analytics event has its own try, so a failure there does not
							// undo the comment handling above.
							try {
								if (UmengCountUtils.isReleased) {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("video_id", video_id);
									map.put("video_title", video_title);
									map.put("bid", PrivetixApplication.loginUserInfo.bid);
									map.put("divice_id", DeviceManager.getIMEI(VideoDetailActivity.this));
									MobclickAgent.onEvent(VideoDetailActivity.this, "COMMENT", map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else
						{
							Toast.makeText(context, obj.optString("msg"), Toast.LENGTH_SHORT).show();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(context, getString(R.string.network_request_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Handles every comment page from the fetcher, first or next. Results are appended to
	 * mCommentList and an ad marker is checked after each page; loadStatus is always set back to 4
	 * at the end.
	 */
	private PageFetcher2.FetcherResponseHandler fetcherResponseHandler = new PageFetcher2.FetcherResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			if (content != null && !"".equals(content)) {
				try {
					JSONObject object = new JSONObject(content);
					JSONArray array = object.isNull("list") ? null : object.getJSONArray("list");
					if (array != null && array.length() > 0) {
						ArrayList<CommentInfo> items = getCommentInfoFromJson(array);
						if(items != null && items.size() > 0)
						{
							mCommentList.addAll(items);
							checkToAddAd();
						}else
						{
							// Whether an empty result shows the no-comment hint (first page, state
							// 3) or a no-more-data toast (next page, state 0) is decided by
							// loadStatus; with state 4, as on the fetch started by initData,
							// neither is shown.
							if(loadStatus == 3){
								showNoCommentHint();
							}
						}
					}else
					{
						if(loadStatus == 3)
						{
							showNoCommentHint();
						}else if(loadStatus == 0){
							Toast.makeText(VideoDetailActivity.this, getString(R.string.loading_no_more_data), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			loadStatus = 4;
		}

		@Override
		public void onFailure(Throwable error, String content) {

			// A failed first page shows the retry hint in the list, while a failed next page only
			// shows a toast and keeps the comments already loaded.
			if (loadStatus == 3) {
				showNetWorkErrorHint();
			} else if (loadStatus == 0) {
				Toast.makeText(VideoDetailActivity.this, getResources().getString(R.string.netword_error),
						Toast.LENGTH_SHORT).show();
			}
			loadStatus = 4;
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG,"onResume()");
		VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter();
		// The flag set in onPause is cleared so the adapter knows the screen is active again.
		if(adapter != null && adapter.isActivityOnPause) {
			adapter.isActivityOnPause =false;
		}
		try {
			// The event is sent once per activity instance; the flag is cleared only after the
			// send succeeds, so a failure tries again on the next resume.
			if (isFirstCreate && UmengCountUtils.isReleased) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("video_id", videoInfo.id + "");
				map.put("video_title", videoInfo.title + "");
				map.put("divice_id", DeviceManager.getIMEI(VideoDetailActivity.this));
				MobclickAgent.onEvent(VideoDetailActivity.this, "VIDEO_CLICKED", map);
				isFirstCreate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Guards the one-time analytics event in onResume.
	 */
	boolean isFirstCreate = true;
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.i(TAG,"onRestart()");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    Logger.i(TAG,"onPause()");
	    
	    // The player is paused before the adapter is marked paused.
	    pauseMediaPlayer();
	    VideoDetailListViewAdapter adapter = (VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter();
	    if(adapter != null) {
	    	adapter.isActivityOnPause =true;
	    }
	}
	
	private void pauseMediaPlayer() {
		VideoDetailListViewAdapter adapter = ((VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
		if(adapter != null) {
			adapter.pauseMediaPlayer();
		}
	}
	
	/**
	 * Hands the player state and position back to the adapter so its video surface can resume.
	 */
	private void resetSurface(int preMediaPlayerStatus,int prePosition) {
		VideoDetailListViewAdapter adapter = ((VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
		if(adapter != null) {
			adapter.resetSuface(preMediaPlayerStatus,prePosition);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		
		Log.e(TAG, "onActivityResult");
		Log.d(TAG, "resultCode == " + resultCode);
		Log.d(TAG, "data == " + data);
		
		// Results from share sign-in go to the sharing library's handler for that request code.
		UMSsoHandler mSsoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (data != null && mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// Result 100 restores the player from its saved state, defaulting to 3, at position 0.
		if(resultCode == 100) {
			int preMediaPlayerStatus;
			Log.i(TAG,"resultCode == Constants.RESULT_CODE_FROM_FULL_SCREEN_ACTIVITY");
			preMediaPlayerStatus = data.getExtras().getInt("mediaPlayerPreStatus",3);
			resetSurface(preMediaPlayerStatus,0);
		} else if(resultCode == 101) {
			Bundle bundle = data.getExtras();
			if(bundle!=null) {
				int code = bundle.getInt("code");
				// After a successful login only the comment (200) and follow (205) actions are
				// repeated; any other request code just returns.
				if(code==0) {//表示登录成功
					switch(requestCode)
					{
					case 200:
						String content = etComment.getText().toString().trim();
						comment(this, content, videoInfo, PrivetixApplication.loginUserInfo, mReplyID, (VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
						break;
					case 205:
						addIdol(btnAddIdol);
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's player listener is cleared before the player is stopped.
		clearMediaPlayerListener();
		stopMediaPlayer();
		unregisterReceiver(receiver);
		// Resumes the downloads that onCreate paused.
		ApkDownloadDao.getInstance(this).resumePausedTasks();
	}
	
	private void clearMediaPlayerListener() {
		VideoDetailListViewAdapter adapter = ((VideoDetailListViewAdapter)mPinnedSectionListView.getAdapter());
		if(adapter != null) {
			adapter.clearMediaPlayerListener();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("form_full_screen".equals(action)) {
				int preMediaPlayerStatus = intent.getIntExtra("mediaPlayerPreStatus", 3);
				int prePossition = intent.getIntExtra("currentPosition",0);
				// The position from full screen is rewound by 1000 when it exceeds 3000: 45000
				// becomes 44000, while 2500 is kept as is.
				if(prePossition>3000)
				{
					prePossition -= 1000;
				}
				resetSurface(preMediaPlayerStatus,prePossition);
			}
		}
	};
	
	/********************************************** 分享相关操作 *****************************************/

	UMSocialService mController;


	public void share(VideoInfo mTopVideoInfo) {
		try {
			int downloadStringId = R.string.download_app;
			
			// The share text ends with a download line chosen by the app id; ids other than 1, 4,
			// 5 and 16 use the general string.
			if("1".equals(PrivetixApplication.appid)) {
				downloadStringId = R.string.download_dnf_app;
			} else if("4".equals(PrivetixApplication.appid)) {
				downloadStringId = R.string.download_cf_app;
			} else if("5".equals(PrivetixApplication.appid)) {
				downloadStringId = R.string.download_lol_app;
			} else if("16".equals(PrivetixApplication.appid)) {
				downloadStringId = R.string.download_mc_app;
			} 
			// The text reads 【nickname】 followed by the ad words, a line break and the download
			// line.
			String content = "【"+mTopVideoInfo.nickname+"】"+ mTopVideoInfo.adwords + "\n" + getResources().getString(downloadStringId);
			SocializeListeners.SnsPostListener snsPostListener = new SocializeListeners.SnsPostListener() {
	    		@Override
	    		public void onStart() {
	    		}

	    		@Override
	    		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
	    		}
			};
			
			// Any exception while building the share dialog is printed and reported with a toast.
			DialogManager.showShareVideoDialog(this, mTopVideoInfo.url, mTopVideoInfo.big, mTopVideoInfo.title, content, mController, snsPostListener, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.share_exception_tip, Toast.LENGTH_SHORT).show();
		}
	}
	
}
