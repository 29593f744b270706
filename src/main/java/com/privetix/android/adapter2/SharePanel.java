/*
 * Adapter for recommended-video cards in two columns, built from a private copy of the list given
 * to the constructor. Each card's clickable areas carry its RecommendInfo as a view tag. Three
 * shared listener instances, one each for play, author and game, read that tag on click, so one
 * instance serves all rows. Items change only through addItems and clearItems.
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
import com.privetix.android.entity.RecommendInfo;
import com.privetix.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 推荐视频卡片：封面、标题、作者、人气、游戏和播放量。点封面或标题播放，点作者打开作者页，点游戏打开游戏频道或链接。
 */
public class SharePanel extends BaseAdapter {
	Context context;
	private ArrayList<RecommendInfo> items;
	private View.OnClickListener playClickListener = new RecommendPlayClickListener(this);
	private View.OnClickListener authorClickListener = new RecommendAuthorClickListener(this);
	private View.OnClickListener gameClickListener = new RecommendClickListener(this);
	private int columnWidth;

	public SharePanel(Context context, ArrayList<RecommendInfo> items) {
		this.context = context;
		// Because the list is copied, later edits to the caller's list do not reach this adapter.
		this.items = new ArrayList<RecommendInfo>();
		this.items.addAll(items);
		// Half the screen width minus 15 dp; with a 1080-pixel screen at density 3.0 this is 540 -
		// 45 = 495 pixels. The cast requires the context to be an Activity.
		columnWidth = ScreenUtil.getScreenWidth((Activity) context) / 2 - (int) (15.0f * PrivetixApplication.screenDensity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder holder;
		// Recycled rows are cast without a tag check, so every view passed back here must have
		// come from this adapter.
		if (convertView == null) {
			// After inflating, the cover box is sized once per new row: columnWidth wide and three
			// quarters as tall, which is 495 x 371 in the example above.
			convertView = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_item, null);
			((RelativeLayout) convertView.findViewById(R.id.rl_pic))
					.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, (int) (columnWidth * 0.75)));
			holder = new RecommendViewHolder();
			holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.authorContainer = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.authorIcon = (ImageView) convertView.findViewById(R.id.iv_author);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
			holder.hotView = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.gameView = (TextView) convertView.findViewById(R.id.tv_game);
			holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click);
			convertView.setTag(holder);
		} else {
			holder = (RecommendViewHolder) convertView.getTag();
		}

		RecommendInfo item = items.get(position);
		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// Size hints are set on the shared image loader before each request, because the same
		// loader serves other lists with other sizes.
		dataManager.setReqWidth(columnWidth, PrivetixApplication.imageRequireWidth);
		dataManager.setReqHeight(columnWidth, PrivetixApplication.imageReqireHeight);
		dataManager.displayImage(item.big, holder.picView, R.drawable.big_default_photo);
		dataManager.displayImage(item.userPic, holder.authorIcon, R.drawable.userpic_default_photo);

		holder.titleView.setText(item.title);
		holder.authorView.setText(item.nickname);
		holder.hotView.setText(item.fansCount);
		holder.gameView.setText(item.game);
		holder.clickCountView.setText(AuthorListAdapter.formatClickCount(item.click));

		// Tags are reset on every bind, so the shared listeners act on the card now shown and not
		// on what the recycled row held before.
		holder.picContainer.setTag(item);
		holder.picContainer.setOnClickListener(playClickListener);
		holder.titleView.setTag(item);
		holder.titleView.setOnClickListener(playClickListener);
		holder.authorContainer.setTag(item);
		holder.authorContainer.setOnClickListener(authorClickListener);
		holder.gameView.setTag(item);
		holder.gameView.setOnClickListener(gameClickListener);
		return convertView;
	}

	/**
	 * Appends after the existing cards. Neither this nor clearItems notifies the list view, so
	 * changes appear only once notifyDataSetChanged is called.
	 */
	public void addItems(ArrayList<RecommendInfo> items) {
		this.items.addAll(items);
	}

	public void clearItems() {
		items.clear();
	}

	private static class RecommendViewHolder {
		RelativeLayout picContainer;
		RelativeLayout authorContainer;
		ImageView picView;
		TextView titleView;
		ImageView authorIcon;
		TextView authorView;
		TextView hotView;
		TextView gameView;
		TextView clickCountView;
	}
}
