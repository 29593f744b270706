/*
 * Opens video and live-show screens. gotoVideoDetailPage sends ordinary videos to a detail
 * activity chosen by API level (14 and up or older); videos whose zhanwai field is exactly "1" get
 * a confirm dialog instead. The dialog's OK button acts by zwtype: "1" fetches the play URL from
 * info.url and then plays in full screen, "2" plays info.url directly, and "3" opens
 * LieyouActivity. playVideoViaVideoId fetches a card by numeric id, parses its first element with
 * getViedeoInfo, and passes it to gotoVideoDetailPage. The dialog, its view and the tip text are
 * shared between the click listener and the network callbacks.
 */
package com.privetix.android.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.FullScreenVideoPlayActivity;
import com.privetix.android.activity.LiveShowActivity;
import com.privetix.android.activity.LiveShowActivity2;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.http.AsyncNetClient;
import com.privetix.android.tools.DB.StaticDBUtils;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.util.Logger;
import com.privetix.android.view.GuessULikeView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于打开播放视频的页面，启动VideoDetailActivity页面
 */
public class VideoPlayControl {

	static final String TAG = "VideoPlayControl";
	
	/**
	 * The activity is chosen by API level as in gotoVideoDetailPage, and info travels under the
	 * "LiveShowInfo" extra.
	 */
	public static void gotoLiveShowPage(Context mContext, LiveShowInfo info)
	{
		Intent intent = new Intent();
		if(Build.VERSION.SDK_INT >= 14)
		{
			intent.setClass(mContext, LiveShowActivity.class);
			intent.putExtra("LiveShowInfo", info);
		}else
		{
			intent.setClass(mContext, LiveShowActivity2.class);
			intent.putExtra("LiveShowInfo", info);
		}
		mContext.startActivity(intent);
	}
	
	/**
	 * 跳转到视频详情页面
	 * @param mContext
	 * @param info
	 */
	public static void gotoVideoDetailPage(Context mContext, VideoInfo info)
	{
		
		// Only the exact string "1" takes the dialog path; null, empty or any other value opens
		// the detail page.
		if(!TextUtils.isEmpty(info.zhanwai) && "1".equals(info.zhanwai))
		{
			Logger.d(TAG, "is zhanwai video");
			//如果是战外视频，则在全屏页面中播放
			showConfirmPlayZhanwaiVideoDialog(mContext, info);
		}else
		{
			
			Intent intent = new Intent();
			if(Build.VERSION.SDK_INT >= 14)
			{
				intent.setClass(mContext, VideoDetailActivity.class);
				intent.putExtra("VideoInfo", info);	
			}else
			{
				intent.setClass(mContext, VideoDetailActivity2.class);
				intent.putExtra("VideoInfo", info);	
			}
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * 显示确认播放战外视频 提示框
	 * zwtype--->>1.先获取视频播放地址，再进入到播放页面（FullScreenVideoPlayActivity）进行播放
	 * 			 2.直接进入到播放页面（FullScreenVideoPlayActivity）进行播放
	 * 			 3.进入到LieyouActivity页面
	 * @param mContext
	 * @param info
	 *            视频详情信息
	 */
	private static void showConfirmPlayZhanwaiVideoDialog(
			final Context mContext, final VideoInfo info) {
		Logger.d(TAG, "showConfirmPlayZhanwaiVideoDialog");
		final Dialog mDialog = new Dialog(mContext, R.style.Dialog_has_dim);
		final View view = android.view.View.inflate(mContext,
				R.layout.play_zhanwai_dialog, null);
		view.setBackgroundColor(0xfff0f0f0);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_ads1);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();		
	    // The ad strip is set to 90% of screen width, matching the dialog content width set below;
	    // for example, a 1080 px screen gives 972.
	    lp.width=PrivetixApplication.screenWidth * 90 / 100;
	    ll.setLayoutParams(lp);
		// BEGIN 广告区域
		GuessULikeView mGuessULikeView = (GuessULikeView) view
				.findViewById(R.id.ad_when_play_zhanwai_video);
		
		// When the ad flag is off, only the GuessULikeView is hidden and ll_ads1 keeps its
		// inflated visibility.
		if (AdControler.getInstance().hasZhanwaipops) {
			view.findViewById(R.id.ll_ads1).setVisibility(View.VISIBLE);
			mGuessULikeView.setAd(AdControler.getInstance().mZhanwaipops);
			mGuessULikeView.setTitleVisibility(View.GONE);
		} else {
			mGuessULikeView.setVisibility(View.GONE);
		}
		// END 广告区域
		TextView title = (TextView) view.findViewById(R.id.tv_update_info);
		title.setText(info.title);
		
		final TextView tip = (TextView) view.findViewById(R.id.tip);
		
		
		View.OnClickListener btnOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A zwtype other than "1", "2" or "3" makes the button do nothing and leaves the
				// dialog open.
				if("1".equals(info.zwtype))
				{
					//点击确定后开始提取视频播放地址,这里是在后台静默运行
		        	
	        		//显示进度条
	        		mDialog.setCancelable(false);
	        		// The dialog is locked while the request runs and the button is hidden so that
	        		// it cannot start a second request; every failure path below restores
	        		// cancelability and shows the red tip.
	        		mDialog.setCanceledOnTouchOutside(false);
	        		v.setVisibility(View.INVISIBLE);
	        		view.findViewById(R.id.ll_getting_videourl).setVisibility(View.VISIBLE);
	        		AsyncNetClient.get(info.url, null, new AsyncHttpResponseHandler(){
	        			@Override
	        			public void onSuccess(int statusCode, Header[] headers,
	        					String content) {										        				
	        				super.onSuccess(statusCode, headers, content);
	        				try {
								JSONObject json = new JSONObject(content);
								// isNull is true both for a missing key and for a JSON null value.
								if(json.isNull("data"))
								{
									view.findViewById(R.id.pb).setVisibility(View.GONE);
	        						tip.setText("获取播放地址失败");
	        						tip.setTextColor(0xffff0000);
	        						mDialog.setCancelable(true);
	        						mDialog.setCanceledOnTouchOutside(true);
	        						
								}else
								{
									JSONObject data = (JSONObject) json.opt("data");
									if(data == null)
									{
										view.findViewById(R.id.pb).setVisibility(View.GONE);
		        						tip.setText("获取播放地址失败");
		        						tip.setTextColor(0xffff0000);
		        						mDialog.setCancelable(true);
		        						mDialog.setCanceledOnTouchOutside(true);
									}else
									{
										// A missing title or url becomes "". The server title
										// replaces info.title before playback, so both the
										// full-screen page and the database record use it.
										String title = ((data.isNull("title"))?("") : (data.optString("title")));
										String url = ((data.isNull("url"))? ("") : (data.optString("url")));
										info.title = title;
										
										playZhanwaiInFullScreen(mContext, info, url);
										
										mDialog.dismiss();
									}
								}
							} catch (Exception e) {
								view.findViewById(R.id.pb).setVisibility(View.GONE);
        						tip.setText("获取播放地址失败");
        						tip.setTextColor(0xffff0000);
        						mDialog.setCancelable(true);
        						mDialog.setCanceledOnTouchOutside(true);
								e.printStackTrace();
							}									
	        			}
	        			@Override
	        			public void onFailure(Throwable error, String content) {
	        				super.onFailure(error, content);
        					view.findViewById(R.id.pb).setVisibility(View.GONE);
	        				tip.setText("获取播放地址失败");
	        				tip.setTextColor(0xffff0000);
	        				mDialog.setCancelable(true);
	        				mDialog.setCanceledOnTouchOutside(true);
	        				return;
	        			}
	        		});
				}else if("2".equals(info.zwtype))
				{
					// No request is made; info.url itself is taken as the playable address.
					playZhanwaiInFullScreen(mContext, info, info.url);
					mDialog.dismiss();
				} else if ("3".equals(info.zwtype)) {
					Intent it = new Intent(mContext, LieyouActivity.class);
					it.putExtra("baseUrl", info.url);
					it.putExtra("title", info.title);
					mContext.startActivity(it);
					mDialog.dismiss();
				}
			}

		};
		view.findViewById(R.id.btn_ok).setOnClickListener(btnOnClickListener);

		// Content width is 90% of the screen and height wraps content; the dialog starts
		// cancelable, and zwtype "1" locks it only after the click.
		mDialog.setContentView(view, new ViewGroup.LayoutParams(
				PrivetixApplication.screenWidth * 90 / 100, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);	
		mDialog.show();
	}

	/**
	 * The same URL goes under both "flv" and "flv_privetix". The database insert happens after the
	 * activity is started.
	 */
	protected static void playZhanwaiInFullScreen(Context mContext,
			VideoInfo info, String videoUrl) {
		// isZhanwaiVideo is always true here. The description comes from info.adwords, and quality
		// and infoFile are copied unchanged.
		Intent intent = new Intent(mContext, FullScreenVideoPlayActivity.class);
		intent.putExtra("flv", videoUrl);	
		intent.putExtra("flv_privetix", videoUrl);
		intent.putExtra("title", info.title);	
		intent.putExtra("videoIntroduction", info.adwords);	
		intent.putExtra("quality", info.quality);	
		intent.putExtra("infoFile", info.infoFile);	
		intent.putExtra("isZhanwaiVideo", true);
		mContext.startActivity(intent);
		StaticDBUtils.insertOne(mContext, info);
		
	}

	/**
	 * Only the first array element is used; null input, an empty array or invalid JSON all return
	 * null.
	 */
	public static VideoInfo getViedeoInfo(String jsonArrayString) {
		VideoInfo tmp = null;
		if (jsonArrayString != null) {
			JSONArray array;
			try {
				array = new JSONArray(jsonArrayString);
				if (array != null && array.length() > 0) {
					tmp = new VideoInfo((JSONObject) array.get(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tmp;
	}
	
	/**
	 * 根据视频ID，播放视频
	 * @param mContext
	 * @param id
	 */
	public static void playVideoViaVideoId(final Context mContext, String id)
	{
		// Null, empty or non-numeric ids return silently without a request, so only digits reach
		// the URL below.
		if(id == null || "".equals(id))
		{
			return;
		}
		if(!CommonUtils.isNumerber(id))
		{
			return;
		}
		
		String videoInfoUrl = "http://www.video.example/api/app_action-getCardById_cid-"+id+".html";
		AsyncNetClient.get(videoInfoUrl, null, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				// An empty or unparsable response does nothing, so the user gets no feedback.
				if(content != null)
				{
					VideoInfo videoInfo = VideoPlayControl.getViedeoInfo(content);
					if(videoInfo != null)
					{
						VideoPlayControl.gotoVideoDetailPage(mContext, videoInfo);
					}
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure is only logged; no screen is opened.
				error.printStackTrace();
			}
			
		});
	}
}
