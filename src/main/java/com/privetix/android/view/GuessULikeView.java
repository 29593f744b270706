/*
 * Shows up to three promoted items in a fixed row of slots, each with a picture and a name.
 * `setAd` fills the slots in list order and hides the slots it has no data for. Each picture and
 * name shares an `OnAdClickedListner`, which either opens an installed package or hands the click
 * to `AdControler`. `loadPic` sizes every picture from the screen width, works that size out once
 * per view, and reuses it.
 */
package com.privetix.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.CommonADInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DensityUtil;
import com.privetix.android.tools.thirdParty.AdControler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GuessULikeView extends RelativeLayout{
	//条顶部有“猜你喜欢”字样
	
	public GuessULikeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public GuessULikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GuessULikeView(Context context) {
		super(context);
		init(context);
	}

	Context mContext;
	final String TAG = "GuessULikeView";

	/**
	 * Inflates the layout into this view before `findViews`, because `findViews` looks the
	 * children up inside it; the screen is measured only if the application has no size yet.
	 */
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.guess_u_like, this, true);
		findViews();
		if (PrivetixApplication.screenHeight < 1 || PrivetixApplication.screenWidth < 1) {
		PrivetixApplication.getInstance().measureScreen();
		}
	}

	LinearLayout llAd0;
	LinearLayout llAd1;
	LinearLayout llAd2;
	ImageView img0;
	ImageView img1;
	ImageView img2;
	TextView tv0;
	TextView tv1;
	TextView tv2;
	TextView tvTip;
	/**
	 * Each picture and name is looked up inside its own slot layout, so every `llAdN` must exist
	 * in `guess_u_like` or the following lookups throw.
	 */
	private void findViews(){
		tvTip = (TextView) findViewById(R.id.tv_guess_u_like_tip);
		llAd0 = (LinearLayout) findViewById(R.id.ll_ad_00);
		img0 = (ImageView) llAd0.findViewById(R.id.iv_ad_00);
		tv0 = (TextView) llAd0.findViewById(R.id.tv_ad_00);
		llAd1 = (LinearLayout) findViewById(R.id.ll_ad_01);
		img1 = (ImageView) llAd1.findViewById(R.id.iv_ad_01);
		tv1 = (TextView) llAd1.findViewById(R.id.tv_ad_01);
		llAd2 = (LinearLayout) findViewById(R.id.ll_ad_02);
		img2 = (ImageView) llAd2.findViewById(R.id.iv_ad_02);
		tv2 = (TextView) llAd2.findViewById(R.id.tv_ad_02);
	}
	
	int adsWidth=0;
	ArrayList<CommonADInfo> mAdsInSearchPage= new ArrayList<CommonADInfo>();
	/*
	 * 搜索框下方推广数据的显示
	 */
	public void setAd(ArrayList<CommonADInfo> mAdsInSearchPage){
		Log.e("GuessULikeView", "mAdsInSearchPage == "+ mAdsInSearchPage);
        if (mAdsInSearchPage == null) {
        	setVisibility(View.GONE);
	        return ;
	        }
		
		this.mAdsInSearchPage = mAdsInSearchPage;
		int cnt = mAdsInSearchPage.size();
		this.setVisibility(View.VISIBLE);
		llAd1.setVisibility(View.VISIBLE);
		llAd2.setVisibility(View.VISIBLE);
		if (0 == cnt) {
			this.setVisibility(View.GONE);
			
		}
		if (1 == cnt) {
			img0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			loadPic(mContext,mAdsInSearchPage.get(0).getPicUrl(),img0,cnt);
			setShowName(tv0,mAdsInSearchPage.get(0).name);
			
			tv0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			
			llAd1.setVisibility(View.GONE);
			llAd2.setVisibility(View.GONE);
			
		}else if(2 == cnt){
			img0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			loadPic(mContext,mAdsInSearchPage.get(0).getPicUrl(),img0,cnt);
			setShowName(tv0,mAdsInSearchPage.get(0).name);

			tv0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			
			img1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			loadPic(mContext,mAdsInSearchPage.get(1).getPicUrl(),img1,cnt);
			setShowName(tv1,mAdsInSearchPage.get(1).name);

			tv1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			llAd2.setVisibility(View.GONE);

		}else if(3 == cnt){
			img0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			loadPic(mContext,mAdsInSearchPage.get(0).getPicUrl(),img0,cnt);
			setShowName(tv0,mAdsInSearchPage.get(0).name);

			tv0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			
			img1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			loadPic(mContext,mAdsInSearchPage.get(1).getPicUrl(),img1,cnt);
			setShowName(tv1,mAdsInSearchPage.get(1).name);
			tv1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			
			img2.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(2)));
			loadPic(mContext,mAdsInSearchPage.get(2).getPicUrl(),img2,cnt);
			setShowName(tv2,mAdsInSearchPage.get(2).name);
			tv2.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(2)));
			
		}else if(3<cnt){
			img0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			loadPic(mContext,mAdsInSearchPage.get(0).getPicUrl(),img0,cnt);
			setShowName(tv0,mAdsInSearchPage.get(0).name);

			tv0.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(0)));
			
			img1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			loadPic(mContext,mAdsInSearchPage.get(1).getPicUrl(),img1,cnt);
			setShowName(tv1,mAdsInSearchPage.get(1).name);
			tv1.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(1)));
			
			img2.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(2)));
			loadPic(mContext,mAdsInSearchPage.get(2).getPicUrl(),img2,cnt);
			setShowName(tv2,mAdsInSearchPage.get(2).name);

			tv2.setOnClickListener(new OnAdClickedListner(mAdsInSearchPage.get(2)));
		}
		
	}
	
	/**
	 * Strips everything from the last dot onward, so "game.apk" shows as "game" and "v1.2.apk" as
	 * "v1.2". An empty name shows a single tab, and if anything throws, the raw name is shown.
	 */
	private void setShowName(TextView tv, String ori_name) {
		
		try {
			if (null == tv || TextUtils.isEmpty(ori_name)) {
				tv.setText("\t");
				return;
			}
			
			if (ori_name.trim().endsWith(".apk") || ori_name.contains(".") || ori_name.contains(".")) {
				tv.setText(ori_name.substring(0, ori_name.lastIndexOf(".")));
			}else {
				tv.setText(ori_name);
			}
		} catch (Exception e) {
			tv.setText(ori_name);
		}
		
	}
	
	/**
	 * Holds the item a slot was bound to, so the picture and the name of one slot act on the same
	 * object.
	 */
	class OnAdClickedListner implements OnClickListener{
		
		CommonADInfo mCommonADInfo;
		
		public OnAdClickedListner(CommonADInfo obj){
			this.mCommonADInfo=  obj;
		}

		@Override
		public void onClick(View v) {
			// An installed package is launched directly; otherwise the item's name is forced to
			// end in ".apk" in place on the shared object, and the click is reported with a
			// position label.
			if (!TextUtils.isEmpty(mCommonADInfo.androidPackName) && CommonUtils.isPackageInstalled(mContext, mCommonADInfo.androidPackName)) {
				CommonUtils.startApp(mContext, mCommonADInfo.androidPackName);
			}
			else {
			if (!mCommonADInfo.name.trim().endsWith(".apk")) {
				mCommonADInfo.name += ".apk";
			}
			// The label is the simple class name of the hosting Activity, and falls back to `TAG`
			// when the context is not an Activity.
			String adpositon = TAG;
				try {
					if (mContext instanceof Activity) {
						adpositon = ((Activity) mContext).getClass().getSimpleName();
					}
				} catch ( Exception e) {
					e.printStackTrace();
				}
			AdControler.getInstance().onAdClick(mContext, mCommonADInfo, adpositon);
			}
		}
		
	}
	
	/**
	 * Cached target size for every picture in this view; 0 means it has not been computed yet.
	 */
	int targetWidth = 0;
	int targetHeight = 0;
	
	/**
	 * 加载图片
	 * @param ct 上下文
	 * @param url  图片的url
	 * @param iv  ImageView
     * @param cnt  推广数据的数量
	 */
	void loadPic(Context ct, String url,ImageView iv,int cnt){
		// Three pictures share the screen width minus a fixed 150 dp gap, and each is square. For
		// example, with a 1080 px screen and a gap of 450 px, each picture is resized to 210 by
		// 210.
		if (targetWidth < 1 || targetHeight < 1) {
			if (PrivetixApplication.screenHeight < 1 || PrivetixApplication.screenWidth < 1) {
				PrivetixApplication.getInstance().measureScreen();
			}
			int spaceWidth = DensityUtil.dip2px(ct, 150.0F);
			targetWidth = (PrivetixApplication.screenWidth-spaceWidth)/3;
			targetHeight = targetWidth;
		}
		Logger.i(TAG, "targetWidth == "+targetWidth);
		Picasso.with(ct)
		.load( url)
		.resize(targetWidth, targetHeight)
		.into(iv);
	}

	public void setTitleVisibility(int visibility) {
		tvTip.setVisibility(visibility);
	}
	

	/**
	 * A null title is ignored, so the previous text stays.
	 */
	public void setTitleText(String title) {
		if (title != null) {
			tvTip.setText(title);
		}
	}
	
}
