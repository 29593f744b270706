/*
 * Shows author videos as two-column grid cards, built from a private copy of the AuthorInfo list.
 * getView inflates a card or reuses one through its holder, then fills it. It stores the item as
 * the tag of the cover, title and game views, so the two shared listeners read the clicked item
 * from the view rather than from a position. The card size comes from columnWidth, which is fixed
 * once in the constructor.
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
import com.privetix.android.entity.AuthorInfo;
import com.privetix.android.util.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 作者的视频卡片：封面、标题、游戏和播放量。点封面或标题播放，点游戏打开游戏频道或游戏链接。
 */
public class AuthorListAdapter extends BaseAdapter {
	/**
	 * Package-visible so the click listeners can start activities and show toasts with it; the
	 * constructor casts it to Activity, so it must be one.
	 */
	Context context;
	private ArrayList<AuthorInfo> items;
	private View.OnClickListener playClickListener = new AuthorPlayClickListener(this);
	private View.OnClickListener gameClickListener = new AuthorClickListener2(this);
	private int columnWidth;

	public AuthorListAdapter(Context context, ArrayList<AuthorInfo> items) {
		this.context = context;
		this.items = new ArrayList<AuthorInfo>();
		this.items.addAll(items);
		// Half the screen width less 15 dp; for example, 1080 px wide at density 3 gives 540 - 45
		// = 495 px.
		columnWidth = ScreenUtil.getScreenWidth((Activity) context) / 2 - (int) (15 * PrivetixApplication.screenDensity);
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
		AuthorViewHolder holder;
		if (convertView == null) {
			// The big container gets a 4:3 box, for example 495 × 371 px (371.25 truncated), only
			// when a card is first inflated; recycled cards keep it.
			convertView = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_item_author, null);
			((RelativeLayout) convertView.findViewById(R.id.rl_big))
					.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, (int) (columnWidth * 0.75)));
			holder = new AuthorViewHolder();
			holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic_author);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.gameView = (TextView) convertView.findViewById(R.id.tv_game);
			holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click);
			holder.tagView = (ImageView) convertView.findViewById(R.id.iv_tag);
			convertView.setTag(holder);
		} else {
			holder = (AuthorViewHolder) convertView.getTag();
		}

		AuthorInfo item = items.get(position);
		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// The image loader is shared across the app, so its request size is set again on every
		// bind before displaying.
		dataManager.setReqWidth(columnWidth, PrivetixApplication.imageRequireWidth);
		dataManager.setReqHeight(columnWidth, PrivetixApplication.imageReqireHeight);
		dataManager.displayImage(item.big, holder.picView, R.drawable.big_default_photo);

		// The badge shows only for tag "1" and is GONE for any other value, null included, so a
		// recycled card never keeps an old badge.
		holder.tagView.setVisibility("1".equals(item.tag) ? View.VISIBLE : View.GONE);
		holder.titleView.setText(item.title);
		holder.gameView.setText(item.game);
		holder.clickCountView.setText(formatClickCount(item.click));

		// Tags are reset on every bind, because a recycled card would otherwise hand its previous
		// item to the listeners.
		holder.picContainer.setTag(item);
		holder.picContainer.setOnClickListener(playClickListener);
		holder.titleView.setTag(item);
		holder.titleView.setOnClickListener(playClickListener);
		holder.gameView.setTag(item);
		holder.gameView.setOnClickListener(gameClickListener);
		return convertView;
	}

	/**
	 * 超过10万时以“万”为单位，保留一位小数
	 */
	static String formatClickCount(String click) {
		// Throws NumberFormatException for non-numeric text. "123456" becomes 12.3456 and is shown
		// as "12.3万". "150000" gives "15.0", which is cut to "15" and rebuilt as "15.0万". A value
		// of 100000 or less is returned as given.
		double count = Double.valueOf(click);
		if (count > 100000) {
			String text = new DecimalFormat("0.0").format(count / 10000);
			if (text.endsWith("0")) {
				return text.substring(0, text.length() - 2) + ".0万";
			}
			return text + "万";
		}
		return click;
	}

	/**
	 * Neither this nor clearItems notifies the view, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void addItems(ArrayList<AuthorInfo> items) {
		this.items.addAll(items);
	}

	public void clearItems() {
		items.clear();
	}

	private static class AuthorViewHolder {
		RelativeLayout picContainer;
		ImageView picView;
		ImageView tagView;
		TextView titleView;
		TextView gameView;
		TextView clickCountView;
	}
}
