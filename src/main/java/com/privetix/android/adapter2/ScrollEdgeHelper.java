/*
 * Binds an observable list of LiveShowInfo to rows, each a full-width cover with a state label,
 * and opens the show on click. The constructor registers LiveShowDataObserver on the list, so
 * every list change redraws this adapter and reaches the optional AwardScrollListener before and
 * after the redraw. getView reuses a recycled row only when its tag holds this adapter's holder.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.content.Context;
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
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.ScreenUtil;

/**
 * 直播列表：整宽封面（590:210）和直播状态，点击打开直播页。
 */
public class ScrollEdgeHelper extends BaseAdapter {

	Context context;
	private ObservableList2<LiveShowInfo> items;

	AwardScrollListener scrollListener;

	private DataSetObserver dataObserver = new LiveShowDataObserver(this);

	public ScrollEdgeHelper(Context context, ObservableList2<LiveShowInfo> items, HttpHelper loader) {
		this.context = context;
		this.items = items;
		// From here on, each change to the list goes through LiveShowDataObserver, which calls
		// notifyDataSetChanged on this adapter.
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
		LiveShowViewHolder holder;
		// A recycled row from another layout carries a different tag, so it is re-inflated rather
		// than cast.
		if (convertView == null || !(convertView.getTag() instanceof LiveShowViewHolder)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_show_item, null);
			holder = new LiveShowViewHolder();
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (LiveShowViewHolder) convertView.getTag();
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.picView.getLayoutParams();
		// The cast requires the context to be an Activity.
		lp.width = ScreenUtil.getScreenWidth((Activity) context);
		// Keeps the 590:210 ratio; on a 1080-pixel-wide screen the height is 1080 * 210 / 590 =
		// 384 after truncation.
		lp.height = (int) (lp.width * 210.0f / 590.0f);

		LiveShowInfo info = items.get(position);

		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		dataManager.setReqWidth(lp.width, lp.width);
		dataManager.setReqHeight(lp.height, lp.height);
		dataManager.displayImage(info.getPic(), holder.picView, R.drawable.big_default_photo);

		// 直播中：绿，已结束：灰，其他：红
		String state = info.getState();
		// Only exact matches of the two state strings get their own background; any other value,
		// null included, falls through to the last color.
		if ("\u76F4\u64AD\u4E2D".equals(state)) {
			holder.stateView.setBackgroundColor(0x9F118B3E);
		} else if ("\u5DF2\u7ED3\u675F".equals(state)) {
			holder.stateView.setBackgroundColor(0x9F999999);
		} else {
			holder.stateView.setBackgroundColor(0x9FAD0101);
		}
		holder.stateView.setText(state);

		// A new listener is attached on each bind, so a recycled row always opens the show it
		// currently displays.
		convertView.setOnClickListener(new LiveShowClickListener(this, info));
		return convertView;
	}

	public void setScrollListener(AwardScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * Called just before and just after each notifyDataSetChanged caused by the list.
	 */
	public interface AwardScrollListener {
		void onEdgeReached();

		void onEdgeLeft();
	}

	private static class LiveShowViewHolder {
		TextView stateView;
		ImageView picView;
	}
}
