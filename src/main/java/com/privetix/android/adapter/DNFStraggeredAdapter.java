/*
 * Binds a list of DNFInfo items to two-column grid cells. Each cell shows a cover image, a title,
 * the author's avatar and name, a fan count and a click count. The adapter keeps its own copy of
 * the items, which addData extends and clearData empties. Cell size comes from the screen width
 * once, in the constructor, and images load through the shared ImageCacheLoader. Clicks on the
 * picture or title open VideoPlayActivity with the item's video fields. Clicks on the author row
 * open AuthorActivity with the bid and nickname. Both listeners read the item from the clicked
 * view's tag.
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
import com.privetix.android.entity.DNFInfo;
import com.privetix.android.tools.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DNFStraggeredAdapter extends BaseAdapter {

	private ArrayList<DNFInfo> list;
	private Context mContext;
	//图片大小的设置
	private int longestSize;

	/**
	 * The context must be an Activity because of the cast, and a null list throws from addAll. The
	 * copy keeps the caller's list separate from this one. The cell width is half the screen minus
	 * 15 dp: a 720-pixel screen at density 2 gives 360 - 30 = 330.
	 */
	public DNFStraggeredAdapter(Context mContext, ArrayList<DNFInfo> list) {
		this.mContext = mContext;
		this.list = new ArrayList<DNFInfo>();
		this.list.addAll(list);
		longestSize = CommonUtils.getScreenWidthInPix((Activity) mContext) / 2 - (int) (15 * PrivetixApplication.screenDensity);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Sizing happens only on inflation, with the picture 0.75 of the width (330 gives 247). A
		// recycled cell already carries its size.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.staggeredgridview_item, null);
			RelativeLayout rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(longestSize, (int)(0.75 * longestSize));
			rlPic.setLayoutParams(layoutParams);
			viewHolder = new ViewHolder();
			viewHolder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			viewHolder.rlAuthor = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_author);
			viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			viewHolder.tvHotTitle = (TextView) convertView.findViewById(R.id.tv_hot_title);
			viewHolder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
			viewHolder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
			viewHolder.tvClick = (TextView) convertView.findViewById(R.id.tv_click);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		DNFInfo dnfInfo = list.get(position);

		// The loader is shared across the application, so the required size is set to this
		// adapter's cell width again before each pair of loads.
		ImageCacheLoader loader = PrivetixApplication.getInstance().imageCacheLoader;
		loader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
		loader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
		// The image views get fixed string tags before loading. The item tags used by the click
		// listeners sit on other views: rlPic, tvTitle and rlAuthor.
		viewHolder.ivPic.setTag("bigPic");
		viewHolder.ivAuthor.setTag("userPic");
		loader.ExecuteLoading(dnfInfo.big, viewHolder.ivPic,
				R.drawable.big_default_photo);
		loader.ExecuteLoading(dnfInfo.userPic, viewHolder.ivAuthor,
				R.drawable.userpic_default_photo);
		
		viewHolder.tvTitle.setText(dnfInfo.title);
		viewHolder.tvAuthor.setText(dnfInfo.nickname);
		viewHolder.tvHot.setText(dnfInfo.fansCount);
		viewHolder.tvGame.setText(dnfInfo.game);
		viewHolder.tvGame.setVisibility(View.GONE);
		
		// A non-numeric click string makes Double.valueOf throw out of getView.
		double click = Double.valueOf(dnfInfo.click);
		// Above 100000 the count is divided by 10000 and shown with one decimal and 万. For
		// example, 234567 becomes "23.5万". A zero decimal such as "20.0" is cut to "20" and given
		// ".0" again, so it shows "20.0万". Smaller counts show the raw string.
		if(click > 100000){
			click = click / 10000;
			DecimalFormat df = new DecimalFormat("0.0");
			String value = df.format(click);
			char lastNumber = value.charAt(value.length() - 1);
			if("0".equals(lastNumber + "")){
				String subStr = value.substring(0, value.length() - 2);
				viewHolder.tvClick.setText(subStr + ".0"+"万");
			}else{
				viewHolder.tvClick.setText(value+"万");
			}
		}else{
			viewHolder.tvClick.setText(dnfInfo.click);
		}
		
		// The item tags are set again on every bind, so a recycled cell opens the item it
		// currently shows.
		viewHolder.rlPic.setTag(dnfInfo);
		viewHolder.rlPic.setOnClickListener(rlPicOnClickListener);
		viewHolder.tvTitle.setTag(dnfInfo);
		viewHolder.tvTitle.setOnClickListener(rlPicOnClickListener);
		viewHolder.rlAuthor.setTag(dnfInfo);
		viewHolder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);

		return convertView;
	}
	
	private View.OnClickListener rlPicOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				
				DNFInfo info = (DNFInfo) v.getTag();
				
				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayActivity.class);
				intent.putExtra("flv", info.flv);
				intent.putExtra("title", info.title);
				intent.putExtra("videoIntroduction", info.adwords);
				intent.putExtra("quality", info.quality);
				intent.putExtra("infoFile", info.infoFile);
				mContext.startActivity(intent);
				
			} catch (ActivityNotFoundException e) {
				// When no activity can handle the intent, a short toast reports that no media
				// player is available.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} 
		}
	};
	
	private View.OnClickListener rlAuthorOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DNFInfo info = (DNFInfo) v.getTag();
			Intent intent = new Intent(mContext, AuthorActivity.class);
			intent.putExtra("bid", info.bid);
			intent.putExtra("title", info.nickname);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Holds each cell's child views and is kept as the cell's tag for reuse.
	 */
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
	
	/**
	 * 添加数据
	 */
	public void addData(ArrayList<DNFInfo> list){
		// Appends only to the adapter's copy; notifyDataSetChanged must follow for the grid to
		// redraw.
		this.list.addAll(list);
	}
	
	/**
	 * 清空数据
	 */
	public void clearData(){
		// The constructor always creates the list, so it is not null here; the caller must notify
		// the grid after clearing.
		if(list != null && list.size() > 0){
			list.clear();
		}
	}
}
