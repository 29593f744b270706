/*
 * A custom title bar with a back button, a title, search and history shortcuts, and a store entry
 * button with a count badge. `init` inflates the layout, binds the children and then sets up
 * visibility and listeners, so every other method relies on those fields already being set. Two
 * timestamps in private preferences named after the package, "updateTime" and "lastUpdateTime",
 * are written when the store entry is clicked. Those timestamps decide whether the badge shows a
 * count image. `setVersion("3")` hides the extra buttons and keeps the badge hidden later in
 * `onVisibilityChanged`.
 */
package com.privetix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privetix.android.R;
import com.privetix.android.activity.HistoryActivity;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.thirdParty.AdControler;

public class MyActionBarView extends RelativeLayout {
	
	String TAG = "MyActionBarView";
	/**
	 * When null, the back button finishes the host Activity instead of calling this listener.
	 */
	View.OnClickListener ibtnbackClickListener = null;
	
	public void setIbtnbackClickListener(OnClickListener ibtnbackClickListener) {
		this.ibtnbackClickListener = ibtnbackClickListener;
	}

	public MyActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public MyActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyActionBarView(Context context) {
		super(context);
		init(context);
	}

	Context mContext;

	/**
	 * `findViewsById` must run before the visibility and listener steps, because they dereference
	 * the bound buttons. The back button's existing layout params are changed to centre it
	 * vertically in the bar.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.actionbar_view, this, true);
		findViewsById();
		if (context instanceof Activity) {
			CommonUtils.measureScreen((Activity) context);
		}
		//设置广告墙可见时 显示icon
		showStoreEntry(AdControler.getInstance().showWall);
		initADUpdateCount(AdControler.getInstance().showWall);
		setUpListeners();
		RelativeLayout.LayoutParams lp = (LayoutParams) ibtnback.getLayoutParams();
		lp.addRule(CENTER_VERTICAL);
		ibtnback.setLayoutParams(lp);
	}

	/**
	 * 显示广告墙入口按钮
	 * @param showBannerAdAndChaping
	 */
	private void showStoreEntry(boolean showBannerAdAndChaping) {
		if (showBannerAdAndChaping) {			
			ibtnStoreEntry.setVisibility(VISIBLE);	
		}else {
			ibtnStoreEntry.setVisibility(INVISIBLE);
		}
	}
	
    /**
     * version 为 "3" 时隐藏广告墙入口、历史记录、搜索图标和更新数量
     */
	String version = "";
	/**
	 * Any value other than "3" only records the version and changes no views.
	 */
	public void setVersion(String version) {
		this.version = version;
		if ("3".equals(version)) {
			ibtnStoreEntry.setVisibility(GONE);
			ibtnHistory.setVisibility(GONE);
			ibtnSearch.setVisibility(GONE);
			ivADUpdateCount.setVisibility(GONE);
		}
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	Log.e(TAG, "onVisibilityChanged");
    	if ("3".equals(version)) {
    		ivADUpdateCount.setVisibility(GONE);
    		super.onVisibilityChanged(changedView, visibility);
    		return ;
    	}
    	
    	if (AdControler.updateCntFlag) {    		
    		ivADUpdateCount.setVisibility(visibility);
    	}else {
    		ivADUpdateCount.setVisibility(GONE);
    	}
    	super.onVisibilityChanged(changedView,visibility);
    }

	private void setUpListeners() {
		ibtnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no custom listener and a context that is not an Activity, the click does
				// nothing.
				if (ibtnbackClickListener==null) {
					if (mContext instanceof Activity) {
						((Activity) mContext).finish();
					}
				} else {
					ibtnbackClickListener.onClick(v);
				}
			}
		});
		
		ibtnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SearchKeyWordActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		ibtnHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HistoryActivity.class);
				mContext.startActivity(intent);
			}
		});
		
        /*
         * 点击后 将下次更新时间 上次点击的时间记录下来
         */
		//版本更新相关的icon 包括广告墙入口 和 更新数量的显示icon
		ibtnStoreEntry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both timestamps are written before the store opens, so the next
				// `shallShowUpdateCount` check sees this click.
				setNextUpdateTime();
				setLastUpdateTime(System.currentTimeMillis());
				AdControler.getInstance().gotoCreditsStore(mContext);
			}
		});
		
	}
	/***
	 * 返回键
	 */
	ImageButton ibtnback;
	/***
	 * 广告墙入口图标
	 */
	ImageButton ibtnStoreEntry;
	/***
	 * 历史记录图标
	 */
	ImageButton ibtnHistory;
	/***
	 * 搜索图标
	 */
	ImageButton ibtnSearch;
	/***
	 * 更新图标上显示可更新数量的控件
	 */
	private ImageView ivADUpdateCount;
	MarqueeTextView tvTitle;
	
	private void findViewsById(){
		tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
		ibtnback = (ImageButton) findViewById(R.id.ibtn_back);
		ibtnStoreEntry = (ImageButton) findViewById(R.id.ibtn_store_icon);
		ibtnHistory = (ImageButton) findViewById(R.id.ibtn_history);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtn_search);
		ivADUpdateCount = (ImageView) findViewById(R.id.iv_update_cnt); 
	}
	
	
    //////////////////////////////////////////
    ///更新时间记录///
    //////////////////////////////////////////
	//广告墙更新相关！！！	  	
	/**
	 * 记录上次推广点击的时间
	 * @param lastUpdateTime
	 */
	private void setLastUpdateTime(long lastUpdateTime) {
		// `commit` writes synchronously on the calling thread, here the UI thread.
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
		prefs.edit().putLong("lastUpdateTime", lastUpdateTime).commit();
	}
	
	/**
	 * 记录下次提示更新的时间点（当前时间加上 2 到 5 倍的随机间隔）
	 */
	private void setNextUpdateTime() {
		long currentTime = System.currentTimeMillis();
		  long day = 500654080L;
		  // Adds 500654080 times a random factor in [2, 5), which puts the next time between
		  // 1001308160 and just under 2503270400 ms ahead.
		  long nextUpdateTime = (long) (currentTime + day * (Math.random() * 3 + 2));
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
        prefs.edit().putLong("updateTime", nextUpdateTime).commit();
	}
	
	
	/**
	 *是否已经点击过了 更新图标
	 *即上次点击距今不足两天
	 * @return
	 */
	private boolean isUpdated() {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
		long lastUpdateTime = prefs.getLong("lastUpdateTime", -1);
		if (-1 == lastUpdateTime) {//还没有记录过 
			return false;
		}else {
			long tmp = System.currentTimeMillis()-lastUpdateTime;
			// The threshold is 172800000 ms (two days), and the expression still fits in an int.
			if (tmp<1000*60*60*24*2) {
				return true;
			}else {
				return false;
			}
		}
	}
	

	/**
	 * 判断是否显示数量
	 */
	private boolean shallShowUpdateCount() {
		Logger.i("spy", "shallShowUpdateCount");
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),Context.MODE_PRIVATE);
	    // With no "updateTime" stored, the count always shows. Otherwise it shows only while now
	    // is at most 86400000 ms past "updateTime", which includes any time before it, and only if
	    // no click was recorded within the last two days. For example, just after a click
	    // "updateTime" is in the future, but `isUpdated` returns true, so the result is false.
	    long updateTime = prefs.getLong("updateTime", -1);
	    if (-1 == updateTime) {
	    	return true;
	    }else{
	    	long tmp = System.currentTimeMillis()-updateTime;
	    	if (tmp<=1000*60*60*24) {
				if (isUpdated()) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 初始化广告墙icon
	 */
	private void initADUpdateCount(boolean showBannerAdAndChaping) {
		// With the store off, the method returns without touching the badge, so it keeps its
		// layout default.
		if (!showBannerAdAndChaping) {
			return ;
		} 
		
		if (shallShowUpdateCount()) {
			int cnt = PrivetixApplication.getADUpdateCount();
			// Only counts 2 to 9 have an image; any other count, including 0, 1 or more than 9,
			// hides the badge.
			switch (cnt) {
			case 2:
				ivADUpdateCount.setImageResource(R.drawable.cnt_2);
				break;
			case 3:
				ivADUpdateCount.setImageResource(R.drawable.cnt_3);
				break;
			case 4:
				ivADUpdateCount.setImageResource(R.drawable.cnt_4);
				break;
			case 5:
				ivADUpdateCount.setImageResource(R.drawable.cnt_5);
				break;	
			case 6:
				ivADUpdateCount.setImageResource(R.drawable.cnt_6);
				break;	
			case 7:
				ivADUpdateCount.setImageResource(R.drawable.cnt_7);
				break;	
			case 8:
				ivADUpdateCount.setImageResource(R.drawable.cnt_8);
				break;	
			case 9:
				ivADUpdateCount.setImageResource(R.drawable.cnt_9);
				break;	
			default:
				ivADUpdateCount.setVisibility(GONE);
				break;
			}
		}else {			
			ivADUpdateCount.setVisibility(GONE);
		}
	}
	//////////////////////////////////////////
    ///结束相关///
    //////////////////////////////////////////

	/**
	 * @param title 顶部的标题内容
	 */
	public void setTitle(String title) {
		// A null title hides the text view. A later non-null title sets the text and makes the
		// view visible again.
		if (null==title) {
			tvTitle.setVisibility(INVISIBLE);
		}else {
			tvTitle.setText(title);
			tvTitle.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Any exception while reading the text returns an empty string.
	 */
	public String getTitle() {
		try {
			return tvTitle.getText().toString();
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * 点击返回按钮 
	 */

	public void perFormBackClick() {
		// Runs the same logic as a real tap, so it uses the custom listener if one was set and
		// otherwise finishes the Activity.
		ibtnback.performClick();
	}

	/**
	 * 设置左面按钮的图片
	 * @param left_icon_id 按钮的图片资源所对应的ID
	 */
	public void setLeftIcon(int left_icon_id) {
		// Sets the button's background, not its image source.
		ibtnback.setBackgroundResource(left_icon_id);
	}
	
}
