/*
 * Shows a staggered grid of anchor entries for one fixed game id, fetched page by page from a web
 * endpoint, with a custom action bar offering refresh and search. Every fetch goes through
 * request, whose callbacks parse a JSON array into AnchorInfo items and pass them to setUpAdapter.
 * The caller sets loadStatus before each request, and both callbacks set it to 4 when a response
 * arrives; its value decides whether data replaces, extends or first creates the adapter, and
 * which loading indicator shows. The adapter and page survive view recreation, so onCreateView
 * only fetches when no adapter exists yet. While hidden, a timer arms an automatic refresh for the
 * next time the fragment is shown after an hour.
 */
package com.privetix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.adapter.AnchorStaggeredAdapter;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.entity.AnchorInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNFFragment extends BaseSherlockFragment implements View.OnClickListener{
	
	private static final String TAG = "DNFFragment";
	private StaggeredGridView gridView;
	private AnchorStaggeredAdapter adapter;
	/**
	 * Sent as the gameId query parameter on every request.
	 */
	private String gameId = "1063";
	/**
	 * One-based page sent with each request; onLoadMore increments it and refresh resets it to 1.
	 */
	private int page = 1;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadMore;
	private RelativeLayout rlLoadingError;
	/**
	 * Value 3 is also used for the first load and for retry, which drive the full-screen loading
	 * and error panels; 4 means no request is pending.
	 */
	private int loadStatus;//0：加载更多   1：刷新   3：网络错误   4：加载完成
	private ImageButton ibtnRefresh, ibtnMore, ibtnSearch;
	private Button btnRetryToRefresh;
	/**
	 * Set on the timer's background thread once the fragment has been hidden for an hour; read and
	 * cleared in setUserVisibleHint.
	 */
	private boolean isRefresh;	
	private Timer timer;
	private View view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);
		mPageName = TAG;
	}
	
	/**
	 * Inflates a new custom view on each call, so the refresh button fields point at fresh views;
	 * if a refresh is still running, the spin is restarted on the new button.
	 */
	private void initActionBar(){
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		View view = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.actionbar_customview_main, null);	
		ibtnRefresh = (ImageButton)view.findViewById(R.id.ibtn_refresh);
		ibtnMore = (ImageButton)view.findViewById(R.id.ibtn_more);
		ibtnSearch = (ImageButton)view.findViewById(R.id.ibtn_search);
		ibtnRefresh.setOnClickListener(this);
		ibtnMore.setOnClickListener(this);
		ibtnSearch.setOnClickListener(this);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(view);
		if(loadStatus == 1){
			ibtnRefresh.startAnimation(getRotateAnimation());
		}else{
			ibtnRefresh.clearAnimation();
		}
	}

	/**
	 * 获取数据
	 * @param gameId
	 * @param page
	 */
	private void request(String gameId, int page){
		showLoading(true);
		RequestParams params = new RequestParams();
		params.put("gameId", gameId);
		params.put("page", String.valueOf(page));
		Logger.i(TAG, AsyncNetClient.getUrlWithQueryString("http://video.example/api/top.php?key=API_KEY_PLACEHOLDER",
				params));
		AsyncNetClient.get("http://video.example/api/top.php?key=API_KEY_PLACEHOLDER", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						Logger.i(TAG, content);
						// Views are only touched while the fragment is attached, since the
						// response can arrive after it is detached.
						if (isAdded() && content != null) {
							try {
								if (!"".equals(content)) {
									JSONArray json = new JSONArray(content);
									ArrayList<AnchorInfo> list;	
									// An empty array ends the request without data: the first load
									// or a retry shows the error panel, a refresh stops the
									// spinner, and load more changes nothing.
									if (json.length() > 0) {
										list = parseData(content);
										setUpAdapter(list);
										showLoading(false);										
									} else {
										if (loadStatus == 0) {
											
										} else if (loadStatus == 3) {
											showNetWorkErrorHint();
										} else if (loadStatus == 1) {
											showLoading(false);
										}
									}									
								} else if (loadStatus == 3) {
									showNetWorkErrorHint();
								} else {
									showLoading(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (loadStatus == 3) {
									showNetWorkErrorHint();
								} else {
									showLoading(false);
								}
							}
						}
						loadStatus = 4;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);		
						Logger.i(TAG, "onFailure:"+error);
						if (isAdded()) {
							if (loadStatus == 3) {							
								showNetWorkErrorHint();
							} else {
								// Only a pull by the refresh button gets a toast; a failed first
								// load or retry shows the error panel instead.
								if (loadStatus == 1) {
									Toast.makeText(getActivity(), getResources().getString(R.string.netword_error),
										Toast.LENGTH_SHORT).show();
								}
								showLoading(false);
							}
						}
						loadStatus = 4;
					}
				});
	}
	
	/**
	 * 网络请求出错
	 */
	private void showNetWorkErrorHint(){
		rlLoading.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 根据加载状态，设置适配器
	 * @param list
	 */
	private void setUpAdapter(ArrayList<AnchorInfo> list){
		switch (loadStatus) {
		case 1:
			if (list != null) {
				adapter.clearData();
				adapter.addData(list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.refresh_fail),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 0:
			if (list != null) {
				Parcelable p = gridView.onSaveInstanceState();
				adapter.addData(list);
				adapter.notifyDataSetChanged();
				gridView.onRestoreInstanceState(p);				
			}
			break;
		case 3:
			if (list != null) {
				adapter = new AnchorStaggeredAdapter(getActivity(), list);
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 解析数据
	 * @param json
	 */
	private ArrayList<AnchorInfo> parseData(String json){	
		JSONArray array;
		try {
			array = new JSONArray(json);
			if(array != null && array.length()>0){
				ArrayList<AnchorInfo> list = new ArrayList<AnchorInfo>(array.length());
				for (int i = 0; i < array.length(); i++) {
					AnchorInfo info = new AnchorInfo((JSONObject)array.get(i));	
					list.add(info);
				}
				return list;
			}else{
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}

	/**
	 * Refresh (1) spins the refresh button; first load or retry (3) swaps between the loading
	 * panel and the grid. Load more (0) shows nothing.
	 */
	private void showLoading(boolean isShow){		
		switch (loadStatus) {
		case 1:
			if(isShow){
				ibtnRefresh.startAnimation(getRotateAnimation());
			}else{
				ibtnRefresh.clearAnimation();
			}
			break;
		case 3:
			if(isShow){
				rlLoading.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				rlLoadingError.setVisibility(View.GONE);
			}else{
				rlLoading.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				rlLoadingError.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	private void initView(View view){
		gridView = (StaggeredGridView) view.findViewById(R.id.staggereGridView_anchor);
		rlLoading = (RelativeLayout)view.findViewById(R.id.network_loading);
		rlLoadMore = (RelativeLayout)view.findViewById(R.id.network_load_more);
		rlLoadingError = (RelativeLayout)view.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		// The same pixel size serves as the gap between items and as the grid's left and right
		// padding, so outer and inner spacing match.
		int marginItemSize = getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);//gridview的左右边距和gridview中item间距的大小
		gridView.setItemMargin(marginItemSize);
		gridView.setPadding(marginItemSize,0, marginItemSize,0);
		gridView.setSelector(getResources().getDrawable(android.R.color.transparent));
	}
	
	/**
	 * 加载更多
	 */
	private void onLoadMore(){
		loadStatus = 0;
		page++;
		Logger.i(TAG, "page:" + page);
		request(gameId, page);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {	
		Logger.i(TAG, "onCreateView");
		view = inflater.inflate(R.layout.fragment_anchor, container, false);
		initView(view);
		// The adapter is a field and outlives the view, so a recreated view reuses the loaded data
		// instead of fetching again.
		if(adapter != null){
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			showLoading(false);
		}else{
			loadStatus = 3;
			request(gameId, page);
		}		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		if (view == ibtnRefresh) {
			// Refresh is ignored while a request is pending or before any items are loaded, which
			// also ensures case 1 of setUpAdapter finds an adapter to clear.
			if (loadStatus == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					page = 1;
					loadStatus = 1;
					request(gameId, page);
				}
			}
		} else if (view == ibtnMore) {
			
		} else if(view == btnRetryToRefresh){
			// Retry keeps the current page and uses the first-load path, which builds a new
			// adapter.
			loadStatus = 3;
			request(gameId, page);
		}
		else if(view == ibtnSearch){
			Intent intent = new Intent(getActivity(), SearchKeyWordActivity.class);
			startActivity(intent);
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// Only the visible page sets up the bar, because setCustomView replaces whatever bar
		// another page installed.
		if (getUserVisibleHint()) {
			initActionBar();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.i(TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending hour-long task so it does not outlive the fragment.
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * 刷新定时器
	 *
	 */
	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			isRefresh = true;
		}
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {	
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Logger.i(TAG, "DNFFragment visible");
			// A pager can show its page before the page is attached; onResume then sets up the bar.
			if (getActivity() != null) {
				initActionBar();
			}
			// Becoming visible ends the hidden-time countdown; a refresh already armed is handled
			// just below.
			if(timer != null){
				timer.cancel();
			}
			// Auto refresh needs the same idle state and loaded data as a manual one; the flag is
			// cleared either way, so a skipped refresh is not retried.
			if (isRefresh && loadStatus == 4) {
				if (adapter != null && adapter.getCount() != 0) {
					loadStatus = 1;
					ibtnRefresh.startAnimation(getRotateAnimation());
					page = 1;
					request(gameId, page);
				}
				isRefresh = false;
			}
		} else {
			Logger.i(TAG, "DNFFragment invisible");
			if(timer != null){
				timer.cancel();
			}
			// Each hide starts a fresh countdown of 3,600,000 ms, one hour, replacing any earlier
			// timer.
			timer = new Timer();
			// 不可见一小时后，再次可见时自动刷新
			timer.schedule(new RefreshTimerTask(), 3600000L);
		}
	}
	
	public void notifyShowFragment(){
		
	}
	
	/**
	 * 获取旋转动画
	 * @return
	 */
	private Animation getRotateAnimation(){
		// One full turn about the view's centre every 1000 ms, repeated without end at constant
		// speed until clearAnimation is called; a new instance is built on each call.
		RotateAnimation animation =new RotateAnimation(0f,360f,
		        Animation.RELATIVE_TO_SELF,0.5f,
		        Animation.RELATIVE_TO_SELF,0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setDuration(1000);//设置动画持续时间
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(lir);
		return animation;
	}
}
