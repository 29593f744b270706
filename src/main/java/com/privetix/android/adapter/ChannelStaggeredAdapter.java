/*
 * Binds a list of ChannelInfo items to two-column grid cells. Each cell shows a cover image, a
 * title, the author's avatar and name, a fan count and a click count. The adapter keeps its own
 * copy of the items: addData extends it, clearData empties it, and getView reads from it by
 * position. Images are loaded through the application-wide ImageCacheLoader at a cell width
 * computed once in the constructor. Two shared click listeners read the bound item back from the
 * clicked view's tag. The picture or title opens VideoPlayActivity for that item, and the author
 * row opens AuthorActivity.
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
import com.privetix.android.entity.ChannelInfo;
import com.privetix.android.tools.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 各种频道列表适配器
 */
public class ChannelStaggeredAdapter extends BaseAdapter {

	private ArrayList<ChannelInfo> list;
	private Context mContext;
	//图片大小的设置
	private int longestSize;

	/**
	 * The items are copied into a new list, so later changes to the caller's list do not show
	 * here, and a null list throws from addAll. The context must be an Activity, or the cast for
	 * the screen width fails. The cell width is half the screen width less 15 density-scaled
	 * pixels: a 1080-pixel screen at density 3 gives 540 - 45 = 495.
	 */
	public ChannelStaggeredAdapter(Context mContext, ArrayList<ChannelInfo> list) {
		this.mContext = mContext;
		this.list = new ArrayList<ChannelInfo>();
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
		// Only a newly inflated cell gets its picture area sized, to longestSize wide and three
		// quarters as tall (495 gives 371). Recycled cells keep the size they already have.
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
		
		ChannelInfo channelInfo = list.get(position);

		// The loader is shared by the whole application, so its required width and height are set
		// to this adapter's cell size again before every load.
		ImageCacheLoader loader = PrivetixApplication.getInstance().imageCacheLoader;
		loader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
		loader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
		loader.ExecuteLoading(channelInfo.big, viewHolder.ivPic,
				R.drawable.big_default_photo);
		loader.ExecuteLoading(channelInfo.userPic, viewHolder.ivAuthor,
				R.drawable.userpic_default_photo);
		
		viewHolder.tvTitle.setText(channelInfo.title);
		viewHolder.tvAuthor.setText(channelInfo.nickname);
		viewHolder.tvHot.setText(channelInfo.fansCount);
		viewHolder.tvGame.setText(channelInfo.game);
		viewHolder.tvGame.setVisibility(View.GONE);
		
		// A click string that is not a number makes Double.valueOf throw out of getView.
		double click = Double.valueOf(channelInfo.click);
		// Counts above 100000 are shown in units of ten thousand, with one decimal and 万. For
		// example, 123456 becomes 12.3456, formatted as "12.3" and shown as "12.3万". When the
		// decimal is 0, as with 150000, "15.0" is cut to "15" and ".0" is added back, giving
		// "15.0万". Counts up to 100000 show the raw string.
		if(click > 100000){
			click = click / 10000;
			DecimalFormat  df   = new DecimalFormat("0.0");
			String value = df.format(click);
			char lastNumber = value.charAt(value.length() - 1);
			if("0".equals(lastNumber + "")){
				String subStr = value.substring(0, value.length() - 2);
				viewHolder.tvClick.setText(subStr + ".0"+"万");
			}else{
				viewHolder.tvClick.setText(value+"万");
			}
		}else{
			viewHolder.tvClick.setText(channelInfo.click);
		}
		
		// Each clickable view carries the current item as its tag. This is set on every bind, not
		// only on inflation, because the shared listeners below rely on it to find the item of a
		// recycled cell.
		viewHolder.rlPic.setTag(channelInfo);
		viewHolder.rlPic.setOnClickListener(rlPicOnClickListener);
		viewHolder.tvTitle.setTag(channelInfo);
		viewHolder.tvTitle.setOnClickListener(rlPicOnClickListener);
		viewHolder.rlAuthor.setTag(channelInfo);
		viewHolder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);

		return convertView;
	}
	
	private View.OnClickListener rlPicOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				
				ChannelInfo channelInfo = (ChannelInfo) v.getTag();
				
				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayActivity.class);
				intent.putExtra("flv", channelInfo.flv);
				intent.putExtra("title", channelInfo.title);
				intent.putExtra("videoIntroduction", channelInfo.adwords);
				intent.putExtra("quality", channelInfo.quality);
				intent.putExtra("infoFile", channelInfo.infoFile);
				mContext.startActivity(intent);
				
			} catch (ActivityNotFoundException e) {
				// When no activity can handle the video intent, a short toast with the
				// no_media_player text is shown instead.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} 
		}
	};
	
	private View.OnClickListener rlAuthorOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChannelInfo channelInfo = (ChannelInfo) v.getTag();
			Intent intent = new Intent(mContext, AuthorActivity.class);
			intent.putExtra("bid", channelInfo.bid);
			intent.putExtra("title", channelInfo.nickname);
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Holds the cell's child views so that a recycled cell skips findViewById; it is stored as the
	 * cell's tag.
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
	public void addData(ArrayList<ChannelInfo> list){
		// Appends only to the adapter's own copy. The caller must call notifyDataSetChanged for
		// the grid to redraw.
		this.list.addAll(list);
	}
	
	/**
	 * 清空数据
	 */
	public void clearData(){
		// The list is created in the constructor, so it is not null here. As with addData, the
		// grid only redraws after the caller notifies it.
		if(list != null && list.size() > 0){
			list.clear();
		}
	}
}
