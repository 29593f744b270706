/*
 * Binds a list of CFInfo items to cards in a staggered grid. Each card shows a cover, a title, the
 * author's avatar and name, a fan count, and a play count shortened to units of 万 above 100000.
 * getView inflates a card or reuses a recycled one, caches its children in a ViewHolder, loads
 * both images through the application-wide ImageCacheLoader, and stores the item as the tag of its
 * clickable views. Shared listeners read the tag back to start VideoPlayActivity from the cover or
 * title, or AuthorActivity from the author strip. addData and clearData change the backing list,
 * and the caller must notify the grid.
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
import com.privetix.android.entity.CFInfo;
import com.privetix.android.tools.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CFStraggeredAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CFInfo> list;
	/**
	 * Card width in pixels: half the screen width minus 15 dp, computed once.
	 */
	private int longestSize;

	public CFStraggeredAdapter(Context context,
			ArrayList<CFInfo> infolist) {
		this.mContext = context;
		// Entries are copied into the adapter's own list, so the caller's infolist can change
		// without affecting it.
		this.list = new ArrayList<CFInfo>();
		this.list.addAll(infolist);
		// The cast requires context to be an Activity. Example: 720 px wide at density 2 gives 360
		// - 30 = 330.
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
		// Positions serve as ids, so an id does not follow its item after clearData.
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

		// Sizing and holder lookups happen only when a card is inflated; recycled cards keep them.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staggeredgridview_item, null);
			RelativeLayout rlPic = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic);

			// The cover box is 4:3. With longestSize 330 the height is (int) 247.5 = 247.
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

		CFInfo info = list.get(position);
		// The application-wide loader has its target size set just before this card's two loads.
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		imageLoader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
		imageLoader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
		imageLoader.ExecuteLoading(info.big, holder.ivPic, R.drawable.big_default_photo);
		imageLoader.ExecuteLoading(info.userPic, holder.ivAuthor, R.drawable.userpic_default_photo);
		holder.tvTitle.setText(info.title);
		holder.tvAuthor.setText(info.nickname);
		holder.tvHot.setText(info.fansCount);
		holder.tvGame.setText(info.game);
		// The game label is filled but always hidden.
		holder.tvGame.setVisibility(View.GONE);
		// info.click must be numeric; otherwise Double.valueOf throws, uncaught.
		double click = Double.valueOf(info.click);
		// Counts above 100000 are shown in units of 10000 to one decimal. For example, 100001
		// gives 10.0001, formatted "10.0"; the zero branch rebuilds it as "10" + ".0万". 987654
		// gives "98.8万". Counts of 100000 or less keep their raw string.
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
		
		// Tags are set on every bind so recycled cards hand the current item to the listeners.
		holder.rlPic.setTag(info);
		holder.rlPic.setOnClickListener(rlPicOnClickListener);
		holder.tvTitle.setTag(info);
		holder.tvTitle.setOnClickListener(rlPicOnClickListener);
		holder.rlAuthor.setTag(info);
		holder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);

		return convertView;
	}

	/**
	 * Shared by all cards; the clicked view's tag supplies the item.
	 */
	private OnClickListener rlPicOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				CFInfo info = (CFInfo) v.getTag();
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
			// Opens the author page for this item's bid, titled with the nickname.
			CFInfo info = (CFInfo) v.getTag();
			Intent intent = new Intent(mContext, AuthorActivity.class);
			intent.putExtra("bid", info.bid);
			intent.putExtra("title", info.nickname);
			mContext.startActivity(intent);
		}
	};
	
	public void addData(ArrayList<CFInfo> infolist) {
		// Appends without notifying the grid; the caller must call notifyDataSetChanged.
		this.list.addAll(infolist);
	}
	
	public void clearData() {
		// Clears only a non-empty list and leaves notifying the grid to the caller.
		if (list != null && list.size() > 0) {
			list.clear();
		}
	}
	
}
