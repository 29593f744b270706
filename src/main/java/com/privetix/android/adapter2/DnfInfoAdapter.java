/*
 * Feeds DNF video entries into a two-column grid of cards, each showing a picture, title, author,
 * hot value and view count. The adapter keeps its own copy of the list: appendItems and clearItems
 * change that copy, and getView reads it by position. Each bind stores the DNFInfo on the
 * clickable views, so two shared listeners, one for playback and one for the author page, read the
 * item that was tapped. The card picture size is computed once, in the constructor, from the
 * screen width.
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
import com.privetix.android.entity.DNFInfo;
import com.privetix.android.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DnfInfoAdapter extends BaseAdapter {
	Context context;
	/**
	 * A private copy, so later changes to the caller's list are not seen here.
	 */
	private ArrayList<DNFInfo> items;
	private View.OnClickListener itemClickListener = new DnfPlayClickListener(this);
	private View.OnClickListener authorClickListener =new DnfAuthorClickListener(this);
	/**
	 * Width of one grid column in pixels; the picture area is this wide and three quarters as
	 * tall.
	 */
	private int columnWidth;

	public DnfInfoAdapter(Context context, ArrayList<DNFInfo> items) {
		this.context = context;
		this.items = new ArrayList<DNFInfo>();
		this.items.addAll(items);
		// The cast needs an Activity context, otherwise it throws ClassCastException. Half the
		// screen minus 15 dp: a 1080 px screen at density 3 gives 540 - 45 = 495 px, and a picture
		// height of 371 px.
		this.columnWidth = ScreenUtil.getScreenWidth((Activity) this.context) / 2 - (int) (PrivetixApplication.screenDensity * 15);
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
		DnfViewHolder holder;

		// Only a freshly inflated card gets the fixed picture size and a new holder; a recycled
		// card keeps both, and the holder comes back through its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_item, null);

			((RelativeLayout) convertView.findViewById(R.id.rl_pic))
					.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, (int) (columnWidth * 0.75)));

			holder = new DnfViewHolder();
			holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.authorContainer = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.authorIcon = (ImageView) convertView.findViewById(R.id.iv_author);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
			holder.hotTitleView = (TextView) convertView.findViewById(R.id.tv_hot_title);
			holder.hotView = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.gameView = (TextView) convertView.findViewById(R.id.tv_game);
			holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click);

			convertView.setTag(holder);
		} else {
			holder = (DnfViewHolder) convertView.getTag();
		}

		DNFInfo item = items.get(position);

		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		dataManager.setReqHeight(columnWidth, PrivetixApplication.imageRequireWidth);
		dataManager.setReqWidth(columnWidth, PrivetixApplication.imageReqireHeight);
		holder.picView.setTag("bigPic");
		holder.authorIcon.setTag("userPic");
		dataManager.displayImage(item.picUrl, holder.picView, R.drawable.big_default_photo);
		dataManager.displayImage(item.authorPicUrl, holder.authorIcon, R.drawable.userpic_default_photo);
		holder.titleView.setText(item.title);
		holder.authorView.setText(item.authorName);
		holder.hotView.setText(item.hot);
		holder.gameView.setText(item.gameName);
		holder.gameView.setVisibility(View.GONE);
		String clickCount1 = null;
		// Double.valueOf throws for a null or non-numeric clickCount, and the exception leaves
		// getView.
		double clickCont = Double.valueOf(item.clickCount);
		// Counts above 100000 are shown in units of ten thousand with one decimal, e.g. 123456
		// becomes "12.3万"; exactly 100000 is shown as the raw string.
		if (clickCont > 100000) {
			DecimalFormat df = new DecimalFormat("0.0");
			String clickCount = df.format(clickCont / 10000);
			String s = clickCount.charAt(clickCount.length() - 1) + "";
			// With a zero decimal, e.g. 150000 giving "15.0", the last two characters are cut and
			// ".0万" appended, so the text is "15.0万".
			if ("0".equals(s)) {
				clickCount1 = clickCount.substring(0, clickCount.length() - 2);
				holder.clickCountView.setText(clickCount1 + ".0万");
			} else {
				holder.clickCountView.setText(clickCount + "万");
			}
		} else {
			holder.clickCountView.setText(item.clickCount);
		}

		// Tags are reset on every bind because cards are recycled; the shared listeners read the
		// item from the tapped view's tag.
		holder.picContainer.setTag(item);
		holder.picContainer.setOnClickListener(itemClickListener);
		holder.titleView.setTag(item);
		holder.titleView.setOnClickListener(itemClickListener);
		holder.authorContainer.setTag(item);
		holder.authorContainer.setOnClickListener(authorClickListener);

		return convertView;
	}

	/**
	 * 添加新的数据
	 */
	public void appendItems(ArrayList<DNFInfo> items) {
		// Sends no notification; the caller must call notifyDataSetChanged for the grid to show
		// the new items.
		this.items.addAll(items);
	}

	/**
	 * 清除现有数据
	 */
	public void clearItems() {
		// Also sends no notification.
		if (this.items != null && this.items.size() > 0)
			items.clear();
	}

	/**
	 * Caches a card's child views so that rebinding a recycled card skips findViewById.
	 */
	private static class DnfViewHolder {
		RelativeLayout picContainer;
		RelativeLayout authorContainer;
		ImageView picView;
		TextView titleView;
		ImageView authorIcon;
		TextView authorView;
		TextView hotTitleView;
		TextView hotView;
		TextView gameView;
		TextView clickCountView;
	}
}
