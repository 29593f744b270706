/*
 * Shows one task row per offer source, fetches the user's points and each source's finished-task
 * count from a server, and redraws the rows when any count changes. onCreateView inflates the
 * layout, initView finds, orders and fills the rows and may append an ad block, then a GET request
 * starts. The response writes the points into the host CreditsTaskActivity and the counts into
 * each controller singleton's public fields, which this class shares with anything else reading
 * those singletons. Tapping a row sets goneToDoTask, so the next onResume reloads the data.
 */
package com.privetix.android.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privetix.android.Listener.AdListener;
import com.privetix.android.R;
import com.privetix.android.activity.CreditsTaskActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.base.BaseSherlockFragment;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.tools.thirdParty.AdwoControler;
import com.privetix.android.tools.thirdParty.DianleControler;
import com.privetix.android.tools.thirdParty.DomobControler;
import com.privetix.android.tools.thirdParty.EscoreControler;
import com.privetix.android.tools.thirdParty.ThirdpartyControler;
import com.privetix.android.tools.thirdParty.WinadControler;
import com.privetix.android.tools.thirdParty.YoumiControler;
import com.privetix.android.view.GuessULikeView;
import com.privetix.android.view.TaskView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment2 extends BaseSherlockFragment implements
		OnClickListener {
	private static final String TAG = "TaskFragment2";
	private View view;
	// 3 while a retry load is running, 4 once a load has finished
	public int loadStatus;
	private RelativeLayout rlLoading;
	private RelativeLayout rlLoadingError;
	private Button btnRetryToRefresh;
	ImageView loadingImage;
	/**
	 * Host activity, cast from getActivity(); hosting this fragment in any other activity type
	 * throws ClassCastException in onCreateView.
	 */
	CreditsTaskActivity mCreditsTaskActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// mPageName is a field inherited from BaseSherlockFragment.
		mPageName=getResources().getString(R.string.frag_name_task);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "onCreateView");
		// Cached only on the first view creation; later recreations keep the same reference.
		if(mCreditsTaskActivity==null){
			mCreditsTaskActivity=(CreditsTaskActivity)getActivity();
		}
		view = inflater.inflate(R.layout.fragment_task2, container, false);
		// initView must run before the request, because showLoading and the response callbacks
		// touch the panels and rows it finds.
		initView();
		getCurrentPointsAndTaskData();
		return view;
	}

	private void initView() {

		rlLoading = (RelativeLayout) view.findViewById(R.id.network_loading);
		loadingImage = (ImageView) rlLoading.findViewById(R.id.loading_image);
		rlLoadingError = (RelativeLayout) view
				.findViewById(R.id.network_load_error);
		btnRetryToRefresh = (Button) rlLoadingError.findViewById(R.id.btn_retry);
		btnRetryToRefresh.setOnClickListener(this);
		// Order matters: rows and the container must be found before reordering, and
		// orderTaskViews clears the container, so the ad block is appended only after reordering
		// or it would be removed.
		findTaskViews();
		orderTaskViews();
		initTaskViews();
		checkToAddAd();
	}
	/**
	 * Adds the ad block only when the flag is set and the list has at least one item: a 100-pixel
	 * spacer, the view, then a 10-pixel spacer, all after the task rows.
	 */
	private void checkToAddAd(){
		if(AdControler.getInstance().hasAdjifen&&AdControler.getInstance().mAdjifens.size()>0){
			llTaskViewContainer.addView(getDividerView(100));
			GuessULikeView mGuessULikeView=new GuessULikeView(getActivity());
			mGuessULikeView.setAd(AdControler.getInstance().mAdjifens);
			llTaskViewContainer.addView(mGuessULikeView);
			llTaskViewContainer.addView(getDividerView(10));
		}
	}
	/**
	 * Returns an empty full-width View used as vertical spacing; the height goes straight into
	 * LayoutParams, so it is in pixels, not dp.
	 */
	View getDividerView(int height){
		View view=new View(getActivity());
		android.view.ViewGroup.LayoutParams params=new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		view.setLayoutParams(params);
		return view;
	}

	@Override 
	public void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		// While the static init flag is false, every resume shows the error panel and asks the
		// application to retry its wall init.
		if(!PrivetixApplication.wallInitSucceed){
			showNetWorkErrorHint();
			PrivetixApplication.getInstance().wallInitThread();
		}
		// The flag is cleared before reloading so one return from an offer wall triggers exactly
		// one reload.
		if(goneToDoTask){
			goneToDoTask=false;
			getCurrentPointsAndTaskData();	
		}
	}
	boolean goneToDoTask=false;
	@Override 
	public void onPause(){
		super.onPause();
		Logger.i(TAG,"onPause");
		
	}

	@Override
	public void onClick(View v) {
		if (v == btnRetryToRefresh) {
			// Setting 3 first is what lets showLoading act; with any other value it does nothing.
			loadStatus = 3;
			showLoading(true);
			getCurrentPointsAndTaskData();
		}
	}

	/**
	 * Builds the points URL from the app id and the device IMEI with each hyphen replaced by 'x',
	 * for example "12-34" becomes "12x34".
	 */
	private String getPointsUrl() {
		String udid = DeviceManager.getIMEI(getActivity());
		udid = udid.replaceAll("-", "x");
		String pointsUrl = "https://m.privetix.com/mobile/apps/jifen_action-get_appType-android_appId-"
				+ PrivetixApplication.appid + "_udid-" + udid + ".html";
		// The device id is masked in the log line.
		Log.d(TAG, "pointsUrl == " + pointsUrl.replace(udid, "***"));
		return pointsUrl;
	}

	int mPoints = 0;
	LinearLayout llTaskViewContainer;
	/**
	 * Sends the GET and parses a JSON reply; nothing is applied unless "code" is present and
	 * equals 0. "jifen" sets the points, and the counts map as "waps" to AdControler, "youmi",
	 * "dianjoy" to DianleControler, "domob", "yijifen" to EscoreControler, "adwo" and "winads" to
	 * WinadControler.
	 */
	public void getCurrentPointsAndTaskData() {
		Log.e(TAG, "getCurrentPointsAndTaskData");
		showLoading(true);
		AsyncNetClient.get(getPointsUrl(), null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						super.onSuccess(statusCode, headers, content);

						try {
							// These early returns still run the finally block, so loading is
							// hidden and loadStatus becomes 4 even when nothing was applied.
							if (content == null) {
								return;
							}
							JSONObject obj = new JSONObject(content);
							Log.i(TAG, "getCurrentPointsAndTaskData == "
									+ obj);
							if (obj.isNull("code")) {
								return;
							}
							if (obj.optInt("code") != 0) {
								return;
							}
								if(!obj.isNull("jifen")){
									// Stored in a field so the Runnable can read it; setPoints is
									// posted to the UI thread rather than called in place.
									mPoints = obj.optInt("jifen");
									if (mCreditsTaskActivity != null) {
										mCreditsTaskActivity
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														mCreditsTaskActivity
																.setPoints(mPoints);

													}
												});
									}
								}
								// Rows are redrawn only if at least one count differs from the
								// stored one. Example: stored youmi count 2, reply "youmi":3, so 3
								// is stored, the flag becomes true and initTaskViews runs once
								// after all keys are read.
								boolean shouldUpdateView=false;
								if(!obj.isNull("waps")){
									int tmp = obj
											.optInt("waps");
									if(tmp!=AdControler.getInstance().wanpuFinishedTasks){
										AdControler.getInstance().wanpuFinishedTasks = tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("youmi")){
									int tmp = obj
											.optInt("youmi");
									if(tmp!=YoumiControler.getInstance().finishedTasks){
										YoumiControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("dianjoy")){
									int tmp = obj
											.optInt("dianjoy");
									if(tmp!=DianleControler.getInstance().finishedTasks){
										DianleControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("domob")){
									int tmp = obj
											.optInt("domob");
									if(tmp!=DomobControler.getInstance().finishedTasks){
										DomobControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("yijifen")){
									int tmp = obj
											.optInt("yijifen");
									if(tmp!=EscoreControler.getInstance().finishedTasks){
										EscoreControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("adwo")){
									int tmp = obj
											.optInt("adwo");
									if(tmp!=AdwoControler.getInstance().finishedTasks){
										AdwoControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								if(!obj.isNull("winads")){
									int tmp = obj
											.optInt("winads");
									if(tmp!=WinadControler.getInstance().finishedTasks){
										WinadControler.getInstance().finishedTasks=tmp;
										shouldUpdateView=true;
									}
								}
								Log.e(TAG, "shouldUpdateView == "
										+ shouldUpdateView);
								if (shouldUpdateView) {
									initTaskViews();
								}
								

						} catch (JSONException e) {
							e.printStackTrace();
							showLoading(false);
							loadStatus=4;
							showNetWorkErrorHint();
						} finally {
							showLoading(false);
							loadStatus=4;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						error.printStackTrace();
						showNetWorkErrorHint();
					}

				});

	}

	/**
	 * Calls ThirdpartyControler.updateAllState before each row reads its controller's name, counts
	 * and status, then refreshes all seven rows.
	 */
	public void initTaskViews() {
		Log.i(TAG, "initTaskViews");
		ThirdpartyControler.updateAllState();
		initWanpuTaskView();
		initYoumitaskView();
		initDialeTaskView();
		initDomobTaskView();
		initEscoreTaskView();
		initAdwoTaskView();
		initWinadTaskView();
	}
	/**
	 * With no configured order the layout's own row order is kept. Otherwise the container is
	 * cleared and only rows named in taskOrders are re-added in list order; unknown keys are
	 * skipped, rows whose key is absent disappear, and a repeated key would re-add a view that
	 * already has a parent, which addView rejects with IllegalStateException.
	 */
	private void orderTaskViews(){
		if(PrivetixApplication.taskOrders==null||PrivetixApplication.taskOrders.size()<=0){
			return;
		}
		llTaskViewContainer.removeAllViews();
		for(String  string  : PrivetixApplication.taskOrders){
			if("waps".equals(string)){
				llTaskViewContainer.addView(wanpuTaskView);
			}else if("domob".equals(string)){
				llTaskViewContainer.addView(domobTaskView);
			}else if("youmi".equals(string)){
				llTaskViewContainer.addView(youmiTaskView);
			}else if("dianjoy".equals(string)){
				llTaskViewContainer.addView(dialeTaskView);
			}else if("winads".equals(string)){
				llTaskViewContainer.addView(winadTaskView);
			}else if("adwo".equals(string)){
				llTaskViewContainer.addView(andwoTaskView);
			}else if("yijifen".equals(string)){
				llTaskViewContainer.addView(escoreTaskView);
			}
		}
	}

	TaskView escoreTaskView;
	TaskView wanpuTaskView;
	TaskView youmiTaskView;
	TaskView dialeTaskView;
	TaskView domobTaskView;
	TaskView andwoTaskView;
	TaskView winadTaskView;
	/**
	 * Also finds the container, which orderTaskViews, checkToAddAd and the visibility helpers all
	 * use, so this must run first.
	 */
	private void findTaskViews(){
		llTaskViewContainer=(LinearLayout)view.findViewById(R.id.ll_task_views);
		wanpuTaskView=(TaskView)view.findViewById(R.id.task_view_wanpu);
		youmiTaskView=(TaskView)view.findViewById(R.id.task_view_youmi);
		dialeTaskView=(TaskView)view.findViewById(R.id.task_view_dianle);
		domobTaskView=(TaskView)view.findViewById(R.id.task_view_domob);
		andwoTaskView=(TaskView)view.findViewById(R.id.task_view_adwo);
		escoreTaskView=(TaskView)view.findViewById(R.id.task_view_escore);
		winadTaskView=(TaskView)view.findViewById(R.id.task_view_winad);
	}
	void setTaskState(TaskView mTaskView,int state){
		mTaskView.setTaskState(state);
	}

	/**
	 * Progress text is finished/total, e.g. 3 finished of 10 gives "3/10"; the other init methods
	 * below follow the same pattern with their own controller.
	 */
	private void initWinadTaskView(){
		winadTaskView.setTaskName(WinadControler.getInstance().name);
		winadTaskView.setTaskProgress(WinadControler.getInstance().finishedTasks + "/"
				+ WinadControler.getInstance().totalTasks);
		winadTaskView.setDoTaskListener(winadTaskListner);
		setTaskState(winadTaskView, WinadControler.getInstance().status);
	}
	final OnClickListener winadTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Marked before opening the wall so returning to this fragment reloads points and
			// counts in onResume.
			goneToDoTask=true;
			
			WinadControler.getInstance().showOffers(getActivity());
		}
	};
	private void initAdwoTaskView(){
		andwoTaskView.setTaskName(AdwoControler.getInstance().name);
		andwoTaskView.setTaskProgress(AdwoControler.getInstance().finishedTasks + "/"
				+ AdwoControler.getInstance().totalTasks);
		andwoTaskView.setDoTaskListener(adwoTaskListner);
		setTaskState(andwoTaskView, AdwoControler.getInstance().status);
	}
	final OnClickListener adwoTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			AdwoControler.getInstance().showOffers(getActivity());
		}
	};
	private void initEscoreTaskView(){
		escoreTaskView.setTaskName(EscoreControler.getInstance().name);
		escoreTaskView.setTaskProgress(EscoreControler.getInstance().finishedTasks + "/"
				+ EscoreControler.getInstance().totalTasks);
		escoreTaskView.setDoTaskListener(escoreTaskListner);
		setTaskState(escoreTaskView, EscoreControler.getInstance().status);
	}
	final OnClickListener escoreTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			EscoreControler.getInstance().offerWall(getActivity());
		}
	};
	private void initDomobTaskView(){
		domobTaskView.setTaskName(DomobControler.getInstance().name);
		domobTaskView.setTaskProgress(DomobControler.getInstance().finishedTasks + "/"
				+ DomobControler.getInstance().totalTasks);
		domobTaskView.setDoTaskListener(domobTaskListner);
		setTaskState(domobTaskView, DomobControler.getInstance().status);
	}
	final OnClickListener domobTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			DomobControler.getInstance().shwoDomobWall(getActivity());
		}
	};
	private void initDialeTaskView(){
		dialeTaskView.setTaskName(DianleControler.getInstance().name);
		dialeTaskView.setTaskProgress(DianleControler.getInstance().finishedTasks + "/"
				+ DianleControler.getInstance().totalTasks);
		dialeTaskView.setDoTaskListener(dialeTaskListner);
		setTaskState(dialeTaskView, DianleControler.getInstance().status);
	}
	final OnClickListener dialeTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			DianleControler.getInstance().showDianleOffers(getActivity());
		}
	};
	private void initYoumitaskView() {
		youmiTaskView.setTaskName(YoumiControler.getInstance().name);
		youmiTaskView.setTaskProgress(YoumiControler.getInstance().finishedTasks + "/"
				+ YoumiControler.getInstance().totalTasks);
		youmiTaskView.setDoTaskListener(youmiTaskListner);
		setTaskState(youmiTaskView, YoumiControler.getInstance().status);
	}
	final OnClickListener youmiTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			YoumiControler.getInstance().showYoumiOffersWall(getActivity());
		}
	};
	/**
	 * Reads the wanpu-prefixed fields of AdControler rather than name-matched finishedTasks
	 * fields.
	 */
	private void initWanpuTaskView() {
		wanpuTaskView.setTaskName(AdControler.getInstance().name);
		wanpuTaskView.setTaskProgress(AdControler.getInstance().wanpuFinishedTasks + "/"
				+ AdControler.getInstance().wanpuTotalTasks);
		wanpuTaskView.setDoTaskListener(wanpuTaskListner);
		setTaskState(wanpuTaskView, AdControler.getInstance().wanpuState);
	}
	final OnClickListener wanpuTaskListner=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			goneToDoTask=true;
			
			// Unlike the other rows, this wall is opened with a fresh AdListener each tap.
			AdControler.getInstance().showOffers(getActivity(),new AdListener());
		}
	};
	/**
	 * Acts regardless of loadStatus; INVISIBLE keeps the rows' space in the layout while hiding
	 * them.
	 */
	private void showNetWorkErrorHint(){
		rlLoading.setVisibility(View.GONE);
		rlLoadingError.setVisibility(View.VISIBLE);
		llTaskViewContainer.setVisibility(View.INVISIBLE);
	}
	/**
	 * Only acts when loadStatus is 3: true shows the spinner and hides the error panel and rows,
	 * false reverses that. Any other value, including the initial 0 and 4 after a finished load,
	 * leaves visibility unchanged.
	 */
	protected void showLoading(boolean b) {
		switch (loadStatus) {
		case 3:
			if (b) {
				rlLoading.setVisibility(View.VISIBLE);
				CommonUtils.showLoadingImage(loadingImage, b);
				rlLoadingError.setVisibility(View.GONE);
				llTaskViewContainer.setVisibility(View.INVISIBLE);
			}else{
				rlLoading.setVisibility(View.GONE);
				CommonUtils.showLoadingImage(loadingImage, b);
				rlLoadingError.setVisibility(View.GONE);
				llTaskViewContainer.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

	}
}
