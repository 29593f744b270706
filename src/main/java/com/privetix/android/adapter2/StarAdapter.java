/*
 * Binds an observable list of StarInfo to rows showing avatar, name, tag, achievement, summary and
 * a follow button. The constructor registers StarDataObserver on the list, so each list change
 * redraws the adapter between the optional GridScrollListener's before and after hooks. A row
 * click goes to StarClickListener and a follow click to StarIdolClickListener, whose reply handler
 * may mark items as followed and redraw.
 */
package com.privetix.android.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache2.ImageLoader;
import com.privetix.android.data2.LoadListener;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.StarInfo;

/**
 * 大神列表：头像、昵称、称号、成就、简介和加关注按钮，点击打开大神页。
 */
public class StarAdapter extends BaseAdapter {

	Context context;
	/**
	 * Package-visible so StarIdolResponseHandler can mark every row of the same star as followed.
	 */
	ObservableList2<StarInfo> items;

	/**
	 * Read by StarDataObserver on each list change; may be null.
	 */
	GridScrollListener scrollListener;

	private DataSetObserver dataObserver = new StarDataObserver(this);

	/**
	 * loader is the list's pager (HttpHelper or ApiRequest).
	 */
	public StarAdapter(Context context, ObservableList2<StarInfo> items, LoadListener loader) {
		this.context = context;
		this.items = items;
		items.registerObserver(dataObserver);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StarViewHolder holder;
		// Only a recycled row tagged with this adapter's holder is reused; any other view is
		// replaced by a fresh inflate.
		if (convertView != null && convertView.getTag() instanceof StarViewHolder) {
			holder = (StarViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.star_item, null);
			holder = new StarViewHolder();
			holder.addIdolButton = (ImageView) convertView.findViewById(R.id.ibtn_add_idol);
			holder.userPicView = (ImageView) convertView.findViewById(R.id.iv_user_pic2);
			holder.achievementView = (TextView) convertView.findViewById(R.id.tv_achievement);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_author_name);
			holder.introductionView = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.tagView = (TextView) convertView.findViewById(R.id.tv_name_i_dont_know);
			convertView.setTag(holder);
		}

		StarInfo info = items.get(position);

		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// Size hints go on the shared loader before every request, since other adapters set their
		// own sizes on the same instance.
		dataManager.setReqWidth(PrivetixApplication.imageRequireWidth, PrivetixApplication.imageRequireWidth);
		dataManager.setReqHeight(PrivetixApplication.imageReqireHeight, PrivetixApplication.imageReqireHeight);
		dataManager.displayImage(info.getPic(), holder.userPicView, R.drawable.ganhuo_default_pic);

		holder.achievementView.setText("成就：" + info.getAchieve());
		holder.nameView.setText(info.getNickname());
		holder.introductionView.setText(info.getSummary());
		holder.tagView.setText(info.getTag());

		// 已关注的不能再点
		if (PrivetixApplication.isLogined()) {
			// Logged in: a followed star shows the followed image and a disabled button.
			holder.addIdolButton.setImageResource(info.isMyIdol ? R.drawable.is_my_idol : R.drawable.ibtn_add_idol);
			holder.addIdolButton.setEnabled(!info.isMyIdol);
		} else {
			// Logged out, follow state is not shown and the button stays enabled, so a tap reaches
			// StarIdolClickListener, which opens the login page.
			holder.addIdolButton.setImageResource(R.drawable.ibtn_add_idol);
			holder.addIdolButton.setEnabled(true);
		}
		// Both listeners are rebuilt on each bind, so they hold the StarInfo this row shows now.
		holder.addIdolButton.setOnClickListener(new StarIdolClickListener(this, info));
		convertView.setOnClickListener(new StarClickListener(this, info));
		return convertView;
	}

	/**
	 * This method and setGridScrollListener write the same field, so whichever runs last wins.
	 */
	public void setScrollListener(GridScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setGridScrollListener(GridScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Called just before (onScrollStart, onSaveState, onEdgeReached) and just after (onScrollStop,
	 * onRestoreState, onEdgeLeft) each notifyDataSetChanged caused by the list. The three pages
	 * that use this adapter each implement one pair.
	 */
	public interface GridScrollListener {
		/**
		 * Every method is an empty default, so an implementer overrides only the hooks it needs.
		 */
		default void onScrollStart() {
		}

		default void onScrollStop() {
		}

		default void onSaveState() {
		}

		default void onRestoreState() {
		}

		default void onEdgeReached() {
		}

		default void onEdgeLeft() {
		}
	}

	private static class StarViewHolder {
		ImageView userPicView;
		TextView nameView;
		ImageView addIdolButton;
		TextView tagView;
		TextView achievementView;
		TextView introductionView;
	}
}
