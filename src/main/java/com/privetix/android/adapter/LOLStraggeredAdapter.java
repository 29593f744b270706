/*
 * Feeds LOLInfo items to a staggered grid whose cells are sized from the screen width: each
 * picture area is half the screen width minus 15dp wide, and three quarters of that tall. Data is
 * copied into an internal list at construction and is then added to or emptied through addData and
 * clearData. getView loads the cover and avatar through the application's ImageCacheLoader and
 * formats the click count in 万 units above 100000. It tags the picture, title and author views
 * with the item, so two shared listeners can open the video player or the author page.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.LOLInfo;
import com.privetix.android.tools.CommonUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class LOLStraggeredAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter's own copy: the constructor copies the elements it is given, so later changes to
	 * the caller's list are not seen here.
	 */
	private ArrayList<LOLInfo> list;

	public LOLStraggeredAdapter(Context c, ArrayList<LOLInfo> data) {
		mContext = c;
		list = new ArrayList<LOLInfo>();
		list.addAll(data);
		// measureScreen runs first when the context is an Activity, and only then does longestSize
		// read PrivetixApplication.screenWidth and screenDensity. For example, a width of 1080 and
		// a density of 3 give 540 - 45 = 495 pixels.
		if(c instanceof Activity){
			CommonUtils.measureScreen((Activity)c);
		}
		longestSize = (PrivetixApplication.screenWidth/2) - ((int)(15*PrivetixApplication.screenDensity));
	}
	
	/**
	 * Neither addData nor clearData calls notifyDataSetChanged, so the caller must call it for the
	 * grid to show the change.
	 */
	public void addData(ArrayList<LOLInfo> data){
		list.addAll(data);
	}
	
	public void clearData(){
		if(list != null && list.size()>0)list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Width in pixels of each cell's picture area, set once in the constructor.
	 */
	private int longestSize;
	
	@Override
	public View getView(final int position, View currentView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (currentView == null) {
			currentView = LayoutInflater.from(mContext).inflate(R.layout.staggeredgridview_item, null);
			RelativeLayout rlPic = (RelativeLayout) currentView.findViewById(R.id.rl_pic);
			// The picture area is fixed at longestSize wide and 0.75 of that tall, for example 495
			// by 371. It is set only on newly inflated views, because recycled views keep these
			// params.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(longestSize,(int) (longestSize*0.75));
			rlPic.setLayoutParams(params);
			
			viewHolder = new ViewHolder();
			viewHolder.rlPic = (RelativeLayout) currentView.findViewById(R.id.rl_pic);
			viewHolder.rlAuthor = (RelativeLayout) currentView.findViewById(R.id.rl_author);
			viewHolder.ivPic = (ImageView) currentView.findViewById(R.id.iv_pic);
			viewHolder.tvTitle = (TextView) currentView.findViewById(R.id.tv_title);
			viewHolder.ivAuthor = (ImageView) currentView.findViewById(R.id.iv_author);
			viewHolder.tvAuthor = (TextView) currentView.findViewById(R.id.tv_author);
			viewHolder.tvHotTitle = (TextView) currentView.findViewById(R.id.tv_hot_title);
			viewHolder.tvHot = (TextView) currentView.findViewById(R.id.tv_hot);
			viewHolder.tvGame = (TextView) currentView.findViewById(R.id.tv_game);
			viewHolder.tvClick = (TextView) currentView.findViewById(R.id.tv_click);
			
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) currentView.getTag();
		}
		LOLInfo info = list.get(position);
		// The shared loader's required width and height are set on every bind from longestSize and
		// the application's values, before both images are requested.
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		imageLoader.setReqiredWidth(longestSize,PrivetixApplication.imageRequireWidth);
		imageLoader.setRequiredHeight(longestSize,PrivetixApplication.imageReqireHeight);
		imageLoader.ExecuteLoading(info.big, viewHolder.ivPic,R.drawable.big_default_photo);
		imageLoader.ExecuteLoading(info.userPic, viewHolder.ivAuthor,R.drawable.userpic_default_photo);
		
		viewHolder.tvTitle.setText(info.title);
		viewHolder.tvAuthor.setText(info.nickname);
		viewHolder.tvHot.setText(info.fansCount);
		viewHolder.tvGame.setText(info.game);
		// The game label is hidden in every cell, although its text is still set.
		viewHolder.tvGame.setVisibility(View.GONE);
		// Counts above 100000 are divided by 10000 and formatted with one decimal using Locale.US,
		// so the separator is a dot that indexOf(".") can find. When the last digit is 0, ".0万" is
		// appended to the integer part: 150000 gives 15.0, shown as 15.0万, while 123456 gives
		// 12.3万.
		double click = Double.valueOf(info.click);
		if(click>100000){
			click = (double)(click/10000);
			DecimalFormat df=new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			String str = df.format(click);
			
			char lastChar = str.charAt(str.length() - 1);
			
			if("0".equals(lastChar + "")){
				String subStr = str.substring(0, str.indexOf("."));
				viewHolder.tvClick.setText(subStr+".0万");
			}else{
				viewHolder.tvClick.setText(str+"万");
			}
		}else{
			viewHolder.tvClick.setText(info.click+"");
		}
		
		// Tags are refreshed on every bind so the shared listeners act on the item currently shown
		// in a recycled cell.
		viewHolder.rlPic.setTag(info);
		viewHolder.rlPic.setOnClickListener(rlPicOnClickListener);
		viewHolder.tvTitle.setTag(info);
		viewHolder.tvTitle.setOnClickListener(rlPicOnClickListener);
		viewHolder.rlAuthor.setTag(info);
		viewHolder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);
		
		return currentView;
	}

	private static class ViewHolder {
		RelativeLayout rlPic;
		RelativeLayout rlAuthor;
		ImageView ivPic;
		TextView tvTitle;
		ImageView ivAuthor;
		TextView tvAuthor;
		TextView tvHotTitle;
		TextView tvHot;
		TextView tvGame;
		TextView tvClick;
	}
	
	private View.OnClickListener rlPicOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				// Passes the item's fields as separate extras to VideoPlayActivity; if no activity
				// handles the intent, a short toast with the no_media_player string is shown
				// instead.
				LOLInfo info = (LOLInfo)v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayActivity.class);
				intent.putExtra("flv", info.flv);
                intent.putExtra("title", info.title);
                intent.putExtra("videoIntroduction", info.adwords);
                intent.putExtra("quality", info.quality);
                intent.putExtra("infoFile", info.infoFile);
				mContext.startActivity(intent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
	};
	
	private View.OnClickListener rlAuthorOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens AuthorActivity with the item's bid, and its nickname as the title; unlike the
			// picture listener, this one catches no exception.
			LOLInfo info = (LOLInfo) v.getTag();

			Intent intent = new Intent(mContext, AuthorActivity.class);
            intent.putExtra("bid", info.bid);
            intent.putExtra("title", info.nickname);
            mContext.startActivity(intent);
		}
	};
}
