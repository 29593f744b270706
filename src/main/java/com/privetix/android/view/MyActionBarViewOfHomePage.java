/*
 * Builds the home-page action bar by inflating a layout into itself and wiring its buttons to the
 * sliding menu or a caller-supplied listener, the search and history screens, and the credits
 * store. The store button and a count badge are set up only when AdControler's showWall flag is
 * true at construction. The badge relies on two timestamps in the package-named SharedPreferences:
 * tapping the store writes "lastUpdateTime" as now and "updateTime" two to five days ahead, and
 * shallShowUpdateCount reads both back on the next construction.
 */
package com.privetix.android.view;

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
import com.privetix.android.activity.MainActivity_RadioTab;
import com.privetix.android.activity.SearchKeyWordActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.thirdParty.AdControler;
import com.squareup.picasso.Picasso;

public class MyActionBarViewOfHomePage extends RelativeLayout {

	String TAG="MyActionBarViewOfHomePage";
	
	ImageButton ibtnMore, ibtnHistory, ibtnSearch, ibtnStoreEntry;

    ImageView ivLogo;

	Context mContext;

	/**
	 * Replaces the default action of the more button; with nothing stored, a tap toggles
	 * MainActivity_RadioTab's sliding menu instead.
	 */
	public void setIbtnbackClickListener(
			OnClickListener ibtnbackClickListener) {
		ibtnMoreClickListener = ibtnbackClickListener;
	}
	/**
	 * Read on every tap rather than at setup, so a listener set after construction still takes
	 * effect.
	 */
	View.OnClickListener ibtnMoreClickListener = null;

	public MyActionBarViewOfHomePage(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyActionBarViewOfHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

    /**
     * Only screens narrower than 500 get the logo reloaded through Picasso at a fixed 198 by 54;
     * wider screens keep the size the layout gives it.
     */
    public void resetLogoSize(int screenWidth){
        if(screenWidth < 500){
            Picasso.with(mContext)
                    .load(R.drawable.actionbar_logo)
                    .resize(198, 54)
                    .into(ivLogo);
        }
    }

	private ImageView ivADUpdateCount;

	/**
	 * The badge follows this bar's visibility only while AdControler.updateCntFlag is set;
	 * otherwise every visibility change forces it to GONE, overriding the image chosen in
	 * initADUpdateCount.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		Log.e(TAG, "onVisibilityChanged");
		if(AdControler.updateCntFlag){
			ivADUpdateCount.setVisibility(visibility);
		}else{
			ivADUpdateCount.setVisibility(View.GONE);
		}
		
		super.onVisibilityChanged(changedView, visibility);
	}

	public MyActionBarViewOfHomePage(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The layout must be inflated into this view before findViewsById can find the children, and
	 * every later step dereferences those children.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.actionbar_view_home_page,
				this, true);
		findViewsById();
		showStoreEntry(AdControler.getInstance().showWall);
		initADUpdateCount(AdControler.getInstance().showWall);
		setUpListeners();
	}

	private void showStoreEntry(boolean showBannerAdAndChaping) {
		if(showBannerAdAndChaping){
			ibtnStoreEntry.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so the neighbouring buttons do
			// not shift.
			ibtnStoreEntry.setVisibility(View.INVISIBLE);
		}
	}

	private void setUpListeners() {
		ibtnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == ibtnMoreClickListener) {
					MainActivity_RadioTab.mSlidingMenu.toggle();
				} else {
					ibtnMoreClickListener.onClick(v);
				}
			}
		});
		ibtnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						SearchKeyWordActivity.class);
				mContext.startActivity(intent);
			}
		});
		ibtnHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HistoryActivity.class);
				mContext.startActivity(intent);
			}
		});
		ibtnStoreEntry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both timestamps are written before opening the store, which is what
				// shallShowUpdateCount later uses to keep the badge hidden for a while.
				setNextUpdateTime();
				setLastUpdateTime(System.currentTimeMillis());
				AdControler.getInstance().gotoCreditsStore(mContext);
			}
		});
	}

	private void findViewsById() {
		ibtnMore = (ImageButton) findViewById(R.id.ibtn_more);		
		ibtnStoreEntry = (ImageButton) findViewById(R.id.ibtn_store_icon);
		ibtnHistory = (ImageButton) findViewById(R.id.ibtn_history);
		ibtnSearch = (ImageButton) findViewById(R.id.ibtn_search);
		ivADUpdateCount = (ImageView) findViewById(R.id.iv_update_cnt);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
	}

	private void setLastUpdateTime(long lastUpdateTime){
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		prefs.edit().putLong("lastUpdateTime", lastUpdateTime).commit();
	}
	
	private void setNextUpdateTime() {
		long currentTime = System.currentTimeMillis();
		// One day in milliseconds (86,400,000, a long because of the trailing l) times a random
		// factor in [2, 5); a factor of 3.5 puts the next update 302,400,000 ms ahead.
		long nextUpdateTime = (long) (currentTime + 24 * 60 * 60 * 1000l
				* (2 + Math.random() * 3));// 2天到5天之间
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		prefs.edit().putLong("updateTime", nextUpdateTime).commit();
	}
	
	private boolean isUpdated(){
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		// A missing value comes back as the -1 default and counts as never having opened the
		// store.
		long lastUpdateTime = prefs.getLong("lastUpdateTime", -1);
		if (-1 == lastUpdateTime) {///如果不存在，则说明没点进去过商店
			return false;
		} else {
			long tmp = System.currentTimeMillis() - lastUpdateTime;
			if (tmp < 1000 * 60 * 60 * 24 * 2) {// 2 天之内，说明最近一次点进去过商店
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows the badge when "updateTime" is missing, or when now is at most one day past it and
	 * isUpdated is false; times before updateTime give a negative difference and pass. Example:
	 * store tapped on day 0 with updateTime day 3; on day 1 the visit is recent, so hidden; on day
	 * 2.5 it shows; on day 4.5 it is over a day late, so hidden.
	 */
	private boolean shallShowUpdateCount(){
		Logger.i("spy", "shallShowUpdateCount");
		SharedPreferences prefs = mContext.getSharedPreferences(
				mContext.getPackageName(), Context.MODE_PRIVATE);
		long updateTime = prefs.getLong("updateTime", -1);	
		if(-1 == updateTime){///如果不存在，只有在有取到更新数时才显示，
			return true;
		}else{
			long tmp = System.currentTimeMillis() - updateTime;
			if (tmp <= 1000 * 60 * 60 * 24) {// 最多超过更新时间 1 天，且最近没点进去过商店时才显示
				if(isUpdated()){			
					return false;
				}else{
					return true;
				}
			} else {
				return false;
			}
		}
	}
	
	private void initADUpdateCount(boolean showBannerAdAndChaping) {
		// With showWall false the badge is left untouched, keeping its visibility from the layout.
		if(!showBannerAdAndChaping){
			return;
		}
		if(shallShowUpdateCount()){
			// Only counts 2 through 9 have images; 0, 1, 10 or any other value hides the badge.
			int cnt = PrivetixApplication.getADUpdateCount();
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
				ivADUpdateCount.setVisibility(View.GONE);
				break;
			}
		}else{
			ivADUpdateCount.setVisibility(View.GONE);
		}
	}

}
