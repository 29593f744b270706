/*
 * Binds a list of AnchorInfo items to cards in a staggered grid. Each card shows a cover image, a
 * title, the author's avatar and name, a fan count, and a play count that is shortened to units of
 * 万 above 100000. getView inflates a card or reuses a recycled one, caches its children in a
 * ViewHolder, loads both images through the application-wide ImageCacheLoader, and stores the item
 * as the tag of each clickable view. Two shared listeners read that tag back: the cover or title
 * starts VideoPlayActivity, and the author strip starts AuthorActivity. addData and clearData
 * change the backing list but leave notifying the grid to the caller.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.privetix.android.entity.AnchorInfo;
import com.privetix.android.tools.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AnchorStaggeredAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AnchorInfo> list;
	/**
	 * Card width in pixels, computed once in the constructor as half the screen width less 15 dp.
	 */
	private int longestSize;

	public AnchorStaggeredAdapter(Context context,
			ArrayList<AnchorInfo> infolist) {
		this.mContext = context;
		// Copies the caller's entries into a list the adapter owns, so later changes to infolist
		// are not seen here.
		this.list = new ArrayList<AnchorInfo>();
		this.list.addAll(infolist);
		// The cast requires context to be an Activity. Example: a 1080 px wide screen at density 3
		// gives 540 - 45 = 495 px.
		longestSize = CommonUtils.getScreenWidthInPix((Activity) context) / 2
				- (int) (15 * PrivetixApplication.screenDensity);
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
		// Ids are just positions, so they do not stay tied to an item across clearData.
		return position;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Sizing and view lookups happen only on inflation; a recycled card keeps the layout
		// params and holder it got when it was first created.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staggeredgridview_item, null);
			RelativeLayout rlPic = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic);

			// The cover box is 4:3. With longestSize 495 the height is (int) 371.25 = 371.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					longestSize, (int) (longestSize * 0.75));
			rlPic.setLayoutParams(params);
			holder = new ViewHolder();
			holder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.rlAuthor = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_author);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			holder.tvHotTitle = (TextView) convertView.findViewById(R.id.tv_hot_title);
			holder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
			holder.tvClick = (TextView) convertView.findViewById(R.id.tv_click);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AnchorInfo info = list.get(position);
		// The loader is one instance for the whole application, and its target size is set again
		// just before this card's two loads.
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		imageLoader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
		imageLoader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
		imageLoader.ExecuteLoading(info.big, holder.ivPic,
				R.drawable.big_default_photo);
		imageLoader.ExecuteLoading(info.userPic, holder.ivAuthor, R.drawable.userpic_default_photo);
		holder.tvTitle.setText(info.title);
		holder.tvAuthor.setText(info.nickname);
		holder.tvHot.setText(info.fansCount);
		holder.tvGame.setText(info.game);
		// The game label still gets its text but is always hidden in this card.
		holder.tvGame.setVisibility(View.GONE);
		
		// info.click must parse as a number; otherwise Double.valueOf throws, and nothing here
		// catches it.
		double click = Double.valueOf(info.click);
		// Counts above 100000 are shown in units of 10000 with one decimal. For example, 123456
		// becomes 12.3456, is formatted as "12.3" and shown as 12.3万. 150000 formats to "15.0",
		// takes the zero branch and is rebuilt as "15" + ".0万". Exactly 100000 or less is shown as
		// the raw string.
		if (click > 100000) { // 播放量超过10万
			click = click / 10000;
			DecimalFormat df = new DecimalFormat("0.0"); // 保留一位小数
			String str = df.format(click);
			char last = str.charAt(str.length() - 1);
			if ("0".equals(last + "")) { // 最后一位是0
				String subStr = str.substring(0, str.length() - 2);
				holder.tvClick.setText(subStr + ".0万");
			} else {
				holder.tvClick.setText(str + "万");
			}
		} else {
			holder.tvClick.setText(info.click);
		}
		
		// Tags are set on every bind so that a recycled card's listeners resolve to the item it
		// shows now.
		holder.rlPic.setTag(info);
		holder.rlPic.setOnClickListener(rlPicOnClickListener);
		holder.tvTitle.setTag(info);
		holder.tvTitle.setOnClickListener(rlPicOnClickListener);
		holder.rlAuthor.setTag(info);
		holder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);

		return convertView;
	}

	/**
	 * One listener serves every card; the item comes from the tag that getView put on the clicked
	 * view.
	 */
	private OnClickListener rlPicOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				AnchorInfo info = (AnchorInfo) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayActivity.class);
				intent.putExtra("flv", info.flv);
				intent.putExtra("title", info.title);
				intent.putExtra("videoIntroduction", info.adwords);
				intent.putExtra("quality", info.quality);
				intent.putExtra("infoFile", info.infoFile);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	private OnClickListener rlAuthorOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnchorInfo info = (AnchorInfo) v.getTag();
			// Opens the author page keyed by bid, with the nickname passed as its title.
			Intent intent = new Intent(mContext, AuthorActivity.class);
			intent.putExtra("bid", info.bid);
			intent.putExtra("title", info.nickname);
			mContext.startActivity(intent);
		}
	};
	
	public void addData(ArrayList<AnchorInfo> infolist) {
		// Only appends; the caller must call notifyDataSetChanged for new cards to appear.
		this.list.addAll(infolist);
	}
	
	public void clearData() {
		// Clears only when there is something to remove. As with addData, the grid is not notified
		// here.
		if (list != null && list.size() > 0) {
			list.clear();
		}
	}
	
}
