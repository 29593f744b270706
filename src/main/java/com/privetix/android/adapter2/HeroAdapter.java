/*
 * Binds an observable list of HeroInfo to a four-column grid of square pictures with names. Each
 * row reuses a HeroViewHolder, loads its picture through the shared ImageLoader, and gets a
 * HeroClickListener holding its item. HeroDataObserver, registered in the constructor, turns list
 * changes into adapter refreshes. It calls the optional ScrollStateListener's onSaveState and
 * onRestoreState around each refresh.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.ScreenUtil;

/**
 * 英雄列表：四列方形头像和名字，点击打开英雄页。
 */
public class HeroAdapter extends BaseAdapter {

	/**
	 * Typed as Activity because ScreenUtil.init and getScreenWidth take an Activity.
	 */
	Activity context;
	private ObservableList2<HeroInfo> items;

	/**
	 * Package-visible so HeroDataObserver can call it around each refresh.
	 */
	ScrollStateListener scrollStateListener;

	private DataSetObserver dataObserver = new HeroDataObserver(this);

	public HeroAdapter(Activity context, ObservableList2<HeroInfo> items, HttpHelper loader) {
		ScreenUtil.init(context);
		this.context = context;
		this.items = items;
		// From here on, list changes reach the adapter through dataObserver.
		items.registerObserver(dataObserver);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HeroInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeroViewHolder holder;
		// Views without a HeroViewHolder tag are replaced rather than cast.
		if (convertView == null || !(convertView.getTag() instanceof HeroViewHolder)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hero_frag_item, null);
			holder = new HeroViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_hero_pic);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_hero_name);
			convertView.setTag(holder);
		} else {
			holder = (HeroViewHolder) convertView.getTag();
		}

		HeroInfo info = items.get(position);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.picView.getLayoutParams();
		int margin = context.getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		// Four columns share the width less five margins. For example, a 1080 px screen with 16 px
		// margins gives (1080 - 80) / 4 = 250 px, and the height is set equal to make a square.
		lp.width = (ScreenUtil.getScreenWidth(context) - 5 * margin) / 4;
		lp.height = lp.width;
		holder.picView.setLayoutParams(lp);

		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// Unlike the other adapters here, the request matches the shown size instead of doubling
		// it.
		dataManager.setReqWidth(lp.width, lp.width);
		dataManager.setReqHeight(lp.height, lp.height);
		dataManager.displayImage(info.pic, holder.picView, R.drawable.default_head);

		holder.nameView.setText(info.title);

		// A new listener per bind holds this row's HeroInfo, so recycled rows open the current
		// hero.
		convertView.setOnClickListener(new HeroClickListener(this, info));
		return convertView;
	}

	public void setScrollStateListener(ScrollStateListener scrollStateListener) {
		this.scrollStateListener = scrollStateListener;
	}

	/**
	 * Called just before and just after each notifyDataSetChanged caused by the list.
	 */
	public interface ScrollStateListener {
		void onSaveState();

		void onRestoreState();
	}

	private static class HeroViewHolder {
		ImageView picView;
		TextView nameView;
	}
}
