/*
 * Shows one tab's feed in a pull-to-refresh staggered grid built from three observable lists:
 * videos, top focus entries and pinned informations. A JSON document with "video", "focus",
 * "stick" and "download" arrays is fetched by HttpHelper, handed back through ContentLoadCallback
 * to parseResponse, and saved to SharedPreferences in onDestroy so the next instance can fill the
 * lists at once in restoreCachedContent. The shared loadState field tells the parser, the callback
 * and the listeners which kind of load is running, and it is set before each
 * contentLoader.onStart() call. Fetched videos that are not shown yet wait in pendingVideos and
 * are released to the grid in slices. A tab hidden for an hour refreshes when it is shown again.
 */
package com.privetix.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.adapter2.StaggeredGridAdapter;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.TabInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.listener.GoToTopListener;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.DeviceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTabFragment extends TrackedFragment implements View.OnClickListener {

	/**
	 * TAG is part of the preference keys "isFirstTimeLoad_" + TAG and "fetched_content_in_" + TAG,
	 * which end in the tab's id so that each tab keeps its own. Changing it loses stored state.
	 */
	private static final String TAG = "NewBaseFragment_RadioTab";
	
	/**
	 * 上一次刷新的时候保存的内容
	 */
	String cachedContent = null;
	/**
	 * 上一次抓取到的新内容
	 */
	String lastContent = null;
	
	/**
	 * Reads the per-tab flag from the preferences file named after the package. A tab that never
	 * stored it counts as first-time, so sliced paging stays on until setFirstTimeLoad(false)
	 * runs. Needs an attached activity, because getActivity() is dereferenced.
	 */
	public boolean isFirstTimeLoad(){
		Context context = getActivity();
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		return settings.getBoolean("isFirstTimeLoad_"+TAG+"_"+tabId, true);
		
	}
	
	/**
	 * commit() writes to disk synchronously on the calling thread before it returns.
	 */
	public void setFirstTimeLoad(boolean isFirstTime){
		Context context = getActivity();
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putBoolean("isFirstTimeLoad_"+TAG+"_"+tabId, isFirstTime).commit();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        
        // The "tabInfo" parcelable argument is required. Its type becomes tabType, which the
        // adapter listeners and pull-up paging branch on, and its id keys this tab's preferences.
        TabInfo tabInfo = (TabInfo) getArguments().getParcelable("tabInfo");
        tabType = Integer.valueOf(tabInfo.type);
        tabId = tabInfo.id;

        focusItems = new ObservableList2<FocusInfo>();
        informationItems = new ObservableList2<Information>();
        videoItems = new ObservableList2<VideoInfo>();
        
    	// Everything from the last "appver" onward is replaced, so the request always carries this
    	// app's version and asks for page 1. For example, "list_appver-x_page-5.html" with version
    	// 2.1 becomes "list_appver-a2.1_page-1.html". The url must contain "appver": lastIndexOf
    	// returns -1 otherwise, and substring then throws.
    	baseUrl = tabInfo.url.substring(0, tabInfo.url.lastIndexOf("appver")) +
    			"appver-a" + DeviceUtil.getVersionName(getActivity())+
    			"_page-1.html";
    	contentLoader = new HttpHelper(baseUrl);
    	Log.i("数据：baseURL",baseUrl);
    	contentLoader.setCallback(loadCallback);
    	
    	// Runs after the three lists are created, because it fills them from the stored response.
    	restoreCachedContent();
    }
	
	/**
	 * Rebuilds the lists from the response that onDestroy saved, so the grid can show content
	 * before any request. Each list is replaced only when its stored array yields at least one
	 * item; otherwise it keeps what it holds.
	 */
	private void restoreCachedContent() {
		cachedContent =  getPreference(getActivity(), "fetched_content_in_"+TAG+"_"+tabId);
		// Seeding lastContent with the stored text lets ContentLoadCallback skip parsing when the
		// next fetch returns identical text. It also means the same text is saved again if no
		// newer response arrives.
		lastContent = cachedContent;
    	if(!TextUtils.isEmpty(cachedContent)){
    		Log.i("上次获得的数据：",cachedContent);
    		try {
				JSONObject jObj = new JSONObject(cachedContent);
				
				JSONArray jVideoList = jObj.isNull("video") ? null : jObj.getJSONArray("video");
				JSONArray jFocusList = jObj.isNull("focus") ? null : jObj.getJSONArray("focus");
				JSONArray jInformationList = jObj.isNull("stick") ? null : jObj.getJSONArray("stick");
				
				// parseInformationList does not check for null, so the array is tested here first.
				if(jInformationList != null && jInformationList.length() > 0){
					ArrayList<Information> InformationList = parseInformationList(jInformationList);
					if(InformationList != null && InformationList.size() > 0){
						informationItems.clear();
						informationItems.addAll(InformationList);
					}
				}
				
				ArrayList<FocusInfo> mFocusInfoList = parseFocusList(jFocusList);
				if(mFocusInfoList != null && mFocusInfoList.size() > 0){
					focusItems.clear();
					focusItems.addAll(mFocusInfoList);
					Log.i("顶部数据：mFocusInfoList",focusItems.toString());
				}
				
				//新加载的下载数据
				try {
					JSONArray jListdownload = jObj.isNull("download") ? null: jObj.getJSONArray("download");
					// Download entries are prepended one at a time at index 0, which reverses
					// their order: downloads [A, B] over focus [F] give [B, A, F]. They are added
					// only when a non-empty focus list was just loaded, and errors in this block
					// are caught separately so the videos are still parsed.
					if (jListdownload != null) {
						ArrayList<FocusInfo> mDownloadList = parseFocusList(jListdownload);
						if (mFocusInfoList != null && mFocusInfoList.size() > 0) {
							if (mDownloadList != null) {
								for (int i = 0; i < mDownloadList.size(); i++) {
									((ObservableList2<FocusInfo>) focusItems).add(0, mDownloadList.get(i));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
				ArrayList<VideoInfo> mVideoDataList = parseVideoList(jVideoList);
				if(mVideoDataList != null && mVideoDataList.size() > 0){
					videoItems.clear();
					// range is half the count only above 50, so the slicing branch runs exactly
					// when there are more than 50 videos. For example, 51 stored videos show 20
					// and leave 31 in pendingVideos for pull-up, while 50 or fewer are all shown.
					// The 20 reads below stay in bounds because the list has over 50 entries.
					int range = mVideoDataList.size() > 50 ? mVideoDataList.size() / 2: mVideoDataList.size();
					if (mVideoDataList.size()> range) {	// 超过50只加载部分
						// 控制加载更多的加入列表数量控制
						pendingVideos.clear();
						pendingVideos.addAll(mVideoDataList);
						ArrayList<VideoInfo> readyAddList = new ArrayList<VideoInfo>();
						for (int i = 0; i < 20; i++) {
							readyAddList.add(pendingVideos.get(i ));
						}
						
						//加入视频游戏列表
						videoItems.addAll(readyAddList);
						// removeAll drops every pending entry equal to one just shown and leaves
						// the rest in order for the next pull-up.
						pendingVideos.removeAll(readyAddList);
						
					} else {
						videoItems.addAll(mVideoDataList);
					}
				}
    		} catch (JSONException e) {
				e.printStackTrace();
				// Clearing cachedContent makes onCreateView start a network load instead of
				// showing stored lists. It also stops setupAdapter from attaching
				// ViewsReadyListener.
				cachedContent = null;
			}
    	}
	}

	/** 
     * 设置加载错误界面 
     */  
    final void showErrorView() {  
        // Both callers reach this only in loadState 3. The retry button inside errorView starts
        // the load again.
        this.loadingView.setVisibility(View.GONE);  
        this.refreshLayout.setVisibility(View.GONE);  
        this.errorView.setVisibility(View.VISIBLE);  
    }
    
	protected void updateLoadingViews(boolean showLoading) {
		// Views change only while loadState is 3; in any other state the loading, grid and error
		// views keep their current visibility. true shows the spinner alone, false shows the grid
		// alone, and errorView is hidden in both cases.
		switch (loadState) {
        case 3:
            if (showLoading) {  
            	this.loadingView.setVisibility(View.VISIBLE);  
            	this.refreshLayout.setVisibility(View.GONE);  
            	this.errorView.setVisibility(View.GONE);  
            } else {  
            	this.loadingView.setVisibility(View.GONE);  
            	this.refreshLayout.setVisibility(View.VISIBLE);  
            	this.errorView.setVisibility(View.GONE);  
            }
            ScreenUtil.setLoadingAnimation(this.loadingImage, showLoading);
            break;
        default:
            break;
		}
	}
	
	protected void initViews(View contentView) {
    	// getRefreshableView returns the inner StaggeredGridView. The adapter, margins and scroll
    	// state are all applied to that inner view.
    	refreshLayout = (PullToRefreshStaggeredGridView) contentView.findViewById(R.id.ptr_staggereGridView_base);
    	gridView = refreshLayout.getRefreshableView();
    	
        loadingView = (RelativeLayout) contentView.findViewById(R.id.network_loading);  
        loadingImage =(ImageView) loadingView.findViewById(R.id.loading_image);
        
        errorView = (RelativeLayout) contentView.findViewById(R.id.network_load_error);  
        retryButton = (Button) errorView.findViewById(R.id.btn_retry);  
        retryButton.setOnClickListener(this);  
        
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);  
        gridView.setItemMargin(itemMargin);
        // The margin is reused as side padding, so the outer edges match the gaps between columns.
        gridView.setPadding(itemMargin, 0, itemMargin, 0);
        gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
        
        refreshLayout.setFilterTouchEvents(true);  
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
    	
        ImageButton mImageButton = (ImageButton) contentView.findViewById(R.id.ibtn_scroll_to_top);
        // GoToTopListener receives the scroll-to-top button and the grid, and is installed as the
        // grid's touch listener.
        GoToTopListener mTouchListener = new GoToTopListener(this.getActivity(), mImageButton, gridView);
        gridView.setOnTouchListener(mTouchListener);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_base, container, false);
		initViews(rootView);
		
		// There are three starts. With no stored text but videos in memory, the adapter is
		// reattached to the new grid. With no stored text and no videos, a first load starts in
		// state 3 with the spinner. With stored text, the grid is shown and the adapter is built
		// over the lists that restoreCachedContent filled.
		if (TextUtils.isEmpty(cachedContent)) {
			if (videoItems.size() > 0) {
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// The state is set before updateLoadingViews, which acts only in state 3.
				loadState = 3;
				updateLoadingViews(true);
				contentLoader.onStart();
			}
		} else {
			updateLoadingViews(false);
			setupAdapter();
		}
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}
	
	private Timer hideTimer;
	private boolean refreshPending;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {  
        super.setUserVisibleHint(isVisibleToUser);  
        if (isVisibleToUser) {  
        	Logger.i(TAG, "setUserVisibleHint visible");
        	if(hideTimer != null) hideTimer.cancel();
        	if(refreshPending && loadState == 4){
        		// videoItems is null until onCreate runs. In that case no load starts, but
        		// refreshPending is still cleared.
        		if(this.videoItems != null){
         			loadState = 1;
         			updateLoadingViews(true);
         			contentLoader.onStart();
         		}
        		refreshPending = false;
        	}
        } else {    
        	Logger.i(TAG, "setUserVisibleHint invisible");
        	if(hideTimer != null) hideTimer.cancel();
        	hideTimer = new Timer();
        	hideTimer.schedule(new RefreshTimerTask(), 60*60*1000);
        }
    } 
	
	private class RefreshTimerTask extends TimerTask{

		@Override
		public void run() {
			refreshPending = true;
		}
	}
	
	@Override
    public void onClick(View v) {
        if (v == retryButton) {  
            // Retry follows the first-load path: state 3 lets updateLoadingViews show the spinner,
            // and a failure brings errorView back.
            loadState = 3;
            updateLoadingViews(true);  
            contentLoader.onStart();
        }
    }
	
	/**
	 * Returns null, not an empty list, for a null or empty array or when any element fails to
	 * parse. Callers therefore check both null and size.
	 */
	private ArrayList<VideoInfo> parseVideoList(JSONArray jVideoList){
		try {
			if(jVideoList != null && jVideoList.length() > 0){
				ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>(jVideoList.length());
				for (int i = 0; i < jVideoList.length(); i++) {
					VideoInfo video = new VideoInfo((JSONObject) jVideoList.get(i));
					videos.add(video);
				}	
				return videos;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Follows the same contract as parseVideoList. It also parses the "download" array, whose
	 * entries share the FocusInfo type.
	 */
	private ArrayList<FocusInfo> parseFocusList(JSONArray jFocusList){
		Logger.v("spy", "focus == "+jFocusList);
		try {
			if(jFocusList != null && jFocusList.length() > 0){
				ArrayList<FocusInfo> mFocusInfoList = new ArrayList<FocusInfo>(jFocusList.length());
				for (int i = 0; i < jFocusList.length(); i++) {
					FocusInfo causan = new FocusInfo((JSONObject) jFocusList.get(i));
					mFocusInfoList.add(causan);
				}	
				return mFocusInfoList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected StaggeredGridAdapter adapter = null;
	
	/**
	 * The adapter is built only when the grid has none. Later calls leave it in place, and only
	 * the lists passed to it change.
	 */
	private void setupAdapter() {
		StaggeredGridAdapter hostAdapter = (StaggeredGridAdapter) gridView.getAdapter();
    	if(hostAdapter == null)
    	{
    		adapter = new StaggeredGridAdapter(getActivity(), videoItems, focusItems, informationItems, contentLoader);
    		
    		adapter.setDataChangeListener(new ScrollStateListener(this));
    		adapter.setGameBoundListener(new EmptyVisibilityListener(this));
    		adapter.setAuthorBoundListener(new LoadingVisibilityListener(this));
    		// ViewsReadyListener is attached only to an adapter built over restored content.
    		// Clearing cachedContent afterwards limits this to once per fragment instance and
    		// sends a recreated view down the reattach path in onCreateView.
    		if(cachedContent != null){
	            adapter.setLastItemListener(new ViewsReadyListener(this));
	            cachedContent = null;
    		}
    		
    		gridView.setAdapter(adapter);
    	}
	}
	
	/**
	 * Expects a non-null array; both callers check it first. Returns null if any element fails to
	 * parse.
	 */
	private ArrayList<Information> parseInformationList(JSONArray jInformationList){
		Logger.v("spy", "stick == "+jInformationList);
		try {
			ArrayList<Information> mInformationList = new ArrayList<Information>(jInformationList.length());
			for (int i = 0; i <jInformationList. length(); i++) {
				Information mInformation = new Information((JSONObject) jInformationList.get(i));
				mInformationList.add(mInformation);
			}
			return mInformationList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * ContentLoadCallback calls this while loadState still names the load that produced the
	 * content, and sets state 4 only after it returns. Informations and focus entries are replaced
	 * only by non-empty arrays, as in restoreCachedContent.
	 */
	protected void parseResponse(String content) {
		try { 
			JSONObject jObj = new JSONObject(content);
			JSONArray jVideoList = jObj.isNull("video") ? null : jObj.getJSONArray("video");
			JSONArray jFocusList = jObj.isNull("focus") ? null : jObj.getJSONArray("focus");
			JSONArray jInformationList = jObj.isNull("stick") ? null : jObj.getJSONArray("stick");
			
			if(jInformationList != null && jInformationList.length() > 0){
				ArrayList<Information> InformationList = parseInformationList(jInformationList);
				if(InformationList != null && InformationList.size() > 0){
					informationItems.clear();
					informationItems.addAll(InformationList);
				}
			}
			
			ArrayList<FocusInfo> mFocusInfoList = parseFocusList(jFocusList);
			if(mFocusInfoList != null && mFocusInfoList.size() > 0){
				focusItems.clear();
				focusItems.addAll(mFocusInfoList);
			}
			
			//新加载的下载数据
			try {
				// Uses the same reversed prepending of download entries as restoreCachedContent.
				JSONArray jListdownload = jObj.isNull("download") ? null: jObj.getJSONArray("download");
				if (jListdownload != null) {
					ArrayList<FocusInfo> mDownloadList = parseFocusList(jListdownload);
					if (mFocusInfoList != null && mFocusInfoList.size() > 0) {
						if (mDownloadList != null) {
							for (int i = 0; i < mDownloadList.size(); i++) {
								((ObservableList2<FocusInfo>) focusItems).add(0, mDownloadList.get(i));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ArrayList<VideoInfo> mVideoDataList = parseVideoList(jVideoList);
			if(mVideoDataList != null && mVideoDataList.size() > 0){
				
				// States 1, 3 and 4 all restart paging: every fetched video goes to pendingVideos
				// and the grid list is emptied. A pull-down refresh also shows a toast. In state 0
				// neither list is reset first.
				if (loadState == 3) {	// 切换tab或第一次加载数据
					pendingVideos.clear();	
					pendingVideos.addAll(mVideoDataList); // 查看更多的数据列表
					videoItems.clear();	//清空现有界面数据列表
				} else if (loadState == 1) {	// 下拉刷新
					pendingVideos.clear();	// 清空预置数据
					pendingVideos.addAll(mVideoDataList); // 查看更多的数据列表
					videoItems.clear();	//清空现有界面数据列表
					Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success), Toast.LENGTH_SHORT).show();
				} else if (loadState == 4) { // 视频加载运行界面
					pendingVideos.clear();
					pendingVideos.addAll(mVideoDataList);
					videoItems.clear();	//清空现有界面数据列表
					
				}
				
				// While the first-time flag is set, fewer than 12 videos are all shown. Otherwise,
				// except in state 0, 6 are shown and the rest stay pending; for example, 30 videos
				// show 6 and leave 24 for pull-up. The 6 reads stay in bounds because
				// pendingVideos was just filled with at least 12. Once the flag is off, every
				// video is shown and nothing is left pending.
				if (isFirstTimeLoad() && pendingVideos.size() > 0) { // 首次加载数据
					// 控制加载更多的加入列表数量控制
					// 数据总量小于12时不开启加载更多
					if (mVideoDataList.size() < 12) {
						videoItems.addAll(mVideoDataList);
						pendingVideos.clear();
					} else if (loadState != 0) {
						ArrayList<VideoInfo> readyAddList = new ArrayList<VideoInfo>();
						for (int i = 0; i < 6; i++) {
							readyAddList.add(pendingVideos.get(i ));
						}	
						
						videoItems.addAll(readyAddList);
						pendingVideos.removeAll(readyAddList); // 剔除已加载数据
					}

					
				} else {
					videoItems.addAll(mVideoDataList);
					pendingVideos.clear();
				}
			}
			
			
			// The adapter is created on the first successful parse. On a first load in state 3,
			// the grid then replaces the spinner.
			setupAdapter();
			updateLoadingViews(false);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response shows the error view only on a first load or a retry; otherwise
			// the current lists stay on screen.
			if (loadState == 3) {
				showErrorView();
			}
		}
	}
	
	public int loadState; // 0: 加载更多, 1: 下拉刷新, 3: 首次加载或重试, 4: 加载结束
	protected int tabType;

	/** The "tabInfo" argument's id, which ends this tab's preference keys. */
	private String tabId;
	/**
	 * Holds the grid state saved by saveScrollState and put back by restoreScrollState.
	 * ScrollStateListener calls this pair around list changes made while loading more.
	 */
	private Parcelable scrollState;
	/**
	 * loadDelay is the number of milliseconds ViewsReadyListener waits before sending loadMessage.
	 * loadMessage is the Message.what value that DelayedLoadHandler reacts to.
	 */
	final int loadDelay = 3000;
	final int loadMessage = 9999;
	
	protected ObservableList2<VideoInfo> videoItems;
	protected ObservableList2<FocusInfo> focusItems;//顶部滚图的list
	protected ObservableList2<Information> informationItems;//置顶的information；
	
	private View rootView;
	protected String baseUrl;
	private RelativeLayout errorView;  
    private RelativeLayout loadingView;  
    ImageView loadingImage;
    private Button retryButton;  
    protected HttpHelper contentLoader;
    PullToRefreshStaggeredGridView refreshLayout;  
    protected StaggeredGridView gridView;
    
    /**
     * Holds videos that were fetched but are not yet in videoItems. Pull-up in a tabType 1 tab
     * moves them over in slices, and onDestroy reads its size to decide the first-time flag.
     */
    ArrayList<VideoInfo> pendingVideos = new ArrayList<VideoInfo>();
    	
    public void saveScrollState() {
        scrollState = gridView.onSaveInstanceState();
    }
    public void restoreScrollState() {
    	gridView.onRestoreInstanceState(scrollState);
    }
    
    /**
     * Created by the field initializers, so it already exists when onCreate passes it to
     * contentLoader.
     */
    protected HttpHelper.LoadCallback loadCallback = new ContentLoadCallback(this);
    
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * the fragment. ViewsReadyListener posts the delayed reload to it.
     */
    Handler handler = new DelayedLoadHandler(this);
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so no task fires after the fragment is gone. lastContent, the
		// newest full response, is then stored as the next instance's cache.
		if(hideTimer != null) hideTimer.cancel();
		//缓存界面列表显示数据
		putPreference(getActivity(), "fetched_content_in_"+TAG+"_"+tabId, lastContent);
		
		// The first-time flag stays set only while 20 or more videos are still pending: 24 pending
		// keeps it, 19 clears it. A tab already out of first-time mode is never switched back.
		if (isFirstTimeLoad()) {
			if (pendingVideos.size() < 20) {
				setFirstTimeLoad(false);
			} else {
				setFirstTimeLoad(true);
			}
		}
	}
}
