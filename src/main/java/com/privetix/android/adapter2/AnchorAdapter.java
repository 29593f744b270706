/*
 * Feeds a two-column grid with AnchorInfo rows. It keeps its own copy of the anchors and sizes
 * each cell's picture area from the screen width. Each row view is filled through a cached
 * ViewHolder, and images load through the application's shared ImageLoader. Clicks on the picture,
 * title and author areas go to two listeners shared by all rows, and each clicked view carries its
 * row's AnchorInfo as its tag.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.entity.AnchorInfo;
import com.privetix.android.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AnchorAdapter extends BaseAdapter{
	
	private ArrayList<AnchorInfo> anchors;
	Context context;
	private int itemWidth;
	/**
	 * The context must be an Activity, because it is cast to one to read the screen width.
	 * Example: a 1080 px wide screen at density 3 gives 540 - 45 = 495 px per cell.
	 */
	public AnchorAdapter(Context context,ArrayList<AnchorInfo> anchors){
		this.context = context;
		// Copies the caller's list, so later changes to that list do not reach the adapter.
		this.anchors = new ArrayList<AnchorInfo>();
		this.anchors.addAll(anchors);
		//两列显示，减去间距
		itemWidth = ScreenUtil.getScreenWidth((Activity)context)/2-(int)(15*PrivetixApplication.screenDensity);
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once clear or addAnchors changes
		// the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The picture size is set only when a view is inflated; recycled views keep the size they
		// already have. The area is 4:3, so a 495 px cell gets a 371 px tall picture.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.staggeredgridview_item, null);
			RelativeLayout esItemPicLayout = (RelativeLayout)convertView.findViewById(R.id.rl_pic);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, (int)(itemWidth*0.75));
			esItemPicLayout.setLayoutParams(params);
			holder = new ViewHolder();
			holder.picLayout = (RelativeLayout)convertView.findViewById(R.id.rl_pic);
			holder.authorLayout = (RelativeLayout)convertView.findViewById(R.id.rl_author);
			holder.picImage = (ImageView)convertView.findViewById(R.id.iv_pic);
			holder.titleText = (TextView)convertView.findViewById(R.id.tv_title);
			holder.authorImage = (ImageView)convertView.findViewById(R.id.iv_author);
			holder.authorText = (TextView)convertView.findViewById(R.id.tv_author);
			holder.hotTitleText = (TextView)convertView.findViewById(R.id.tv_hot_title);
			holder.hotText = (TextView)convertView.findViewById(R.id.tv_hot);
			holder.gameText = (TextView)convertView.findViewById(R.id.tv_game);
			holder.clickText = (TextView)convertView.findViewById(R.id.tv_click);
			convertView.setTag(holder);
		}else{
			// A recycled view already holds its ViewHolder in its tag, so the findViewById lookups
			// are skipped.
			holder = (ViewHolder)convertView.getTag();
		}
		
		AnchorInfo anchorInfo = anchors.get(position);
		ImageLoader imageLoader = PrivetixApplication.getInstance().dataManager;
		imageLoader.setReqHeight(itemWidth, PrivetixApplication.imageRequireWidth);
		imageLoader.setReqWidth(itemWidth, PrivetixApplication.imageReqireHeight);
		// The default drawable shows until the remote image is loaded.
		imageLoader.displayImage(anchorInfo.picUrl, holder.picImage,R.drawable.big_default_photo);
		imageLoader.displayImage(anchorInfo.facePicUrl, holder.authorImage,R.drawable.userpic_default_photo);
		

		holder.titleText.setText(anchorInfo.title);
		String authorString = anchorInfo.authorName;
		holder.authorText.setText(authorString);
		holder.hotText.setText(anchorInfo.hotNum);
		holder.gameText.setText(anchorInfo.game);
		// The game text is filled but hidden on every row.
		holder.gameText.setVisibility(View.GONE);
		// clickNum must be a numeric string, or Double.valueOf throws NumberFormatException.
		double clickNum = Double.valueOf(anchorInfo.clickNum);
		// Counts above 100000 are shown in units of ten thousand with one decimal. Example: 123456
		// gives "12.3" and then "12.3万". 150000 gives "15.0", which is cut to "15" and then shown
		// as "15.0万".
		if(clickNum>100000){
			DecimalFormat df = new DecimalFormat("0.0");
			String numStr = df.format(clickNum/10000.00);
			if("0".equals(numStr.charAt(numStr.length()-1)+"")){
				 numStr = numStr.substring(0, numStr.length() - 2);
				 holder.clickText.setText(numStr+".0万");
			}else{
				holder.clickText.setText(numStr+"万");
			}
		}else{
			holder.clickText.setText(anchorInfo.clickNum);
		}
		

		// The clickable views are tagged with this row's AnchorInfo, so the clicked view carries
		// the right anchor even after the row view is recycled.
		holder.picLayout.setTag(anchorInfo);
		holder.picLayout.setOnClickListener(contentClickListener);
		holder.titleText.setTag(anchorInfo);
		holder.titleText.setOnClickListener(contentClickListener);
		holder.authorLayout.setTag(anchorInfo);
		holder.authorLayout.setOnClickListener(authorClickListener);
		
		return convertView;
	}
	
	private View.OnClickListener contentClickListener = new ContentClickListener(this);
	
	private View.OnClickListener authorClickListener = new AuthorClickListener(this);
	
	private static class ViewHolder {
		RelativeLayout picLayout;
		ImageView picImage;
		TextView titleText;
		RelativeLayout authorLayout;
		ImageView authorImage;
		TextView authorText;
		TextView hotTitleText;
		TextView hotText;
		TextView gameText;
		TextView clickText;
	}
	
	/**
	 * Appends to the adapter's own list without notifying observers, so the caller must call
	 * notifyDataSetChanged for the grid to refresh.
	 */
	public void addAnchors(ArrayList<AnchorInfo> anchors) {
		this.anchors.addAll(anchors);
	}
	
	/**
	 * Empties the list in place, and does nothing when it is already empty.
	 */
	public void clear(){
		if(anchors!=null && anchors.size()>0){
			anchors.clear();
		}
	}

}
