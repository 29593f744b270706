/*
 * Binds an observable list of GanhuoInfo to rows that keep a GanhuoViewHolder. Each cover is sized
 * from the screen width and loaded through the shared ImageLoader. Each row gets a new
 * GanhuoClickListener holding its item. GanhuoDataObserver, registered in the constructor, turns
 * list changes into notifyDataSetChanged, called between the optional EdgeListener's callbacks.
 */
package com.privetix.android.adapter2;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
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
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.net.HttpHelper;
import com.privetix.android.util.ScreenUtil;

/**
 * 干货列表：整宽的封面图（590:210）、标题和简介，点击打开干货详情页。
 */
public class GanhuoAdapter extends BaseAdapter {

	Context context;
	private ObservableList2<GanhuoInfo> items;

	/**
	 * Package-visible so GanhuoDataObserver can call it around each refresh.
	 */
	EdgeListener edgeListener;

	private DataSetObserver dataObserver = new GanhuoDataObserver(this);

	public GanhuoAdapter(Context context, ObservableList2<GanhuoInfo> items, HttpHelper loader) {
		if (context instanceof Activity)
			ScreenUtil.init((Activity) context);
		this.context = context;
		this.items = items;
		// From here on, list changes refresh the adapter through dataObserver.
		items.registerObserver(dataObserver);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the GanhuoInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GanhuoViewHolder holder;
		// Views without a GanhuoViewHolder tag are replaced, so a foreign recycled view is never
		// cast.
		if (convertView == null || !(convertView.getTag() instanceof GanhuoViewHolder)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ganhuo_item, null);
			holder = new GanhuoViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.pic);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name1);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_discription1);
			convertView.setTag(holder);
		} else {
			holder = (GanhuoViewHolder) convertView.getTag();
		}

		int margin = context.getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.picView.getLayoutParams();
		// context must be an Activity, because it is cast here on every bind.
		lp.width = ScreenUtil.getScreenWidth((Activity) context) - 2 * margin;
		// For example, a 1080 px screen with a 16 px margin gives 1048 px wide, and 1048 × 210 /
		// 590 = 373.0, cut to 373 px high.
		lp.height = (int) (lp.width * 210.0f / 590.0f);
		holder.picView.setLayoutParams(lp);

		GanhuoInfo info = items.get(position);

		ImageLoader dataManager = PrivetixApplication.getInstance().dataManager;
		// The request is twice the shown size, set on the shared loader right before display.
		dataManager.setReqWidth(lp.width * 2, lp.width * 2);
		dataManager.setReqHeight(lp.height * 2, lp.height * 2);
		dataManager.displayImage(info.getHeadUrl(), holder.picView, R.drawable.ganhuo_default_pic);

		holder.nameView.setText(info.getTitle());
		holder.descriptionView.setText(info.getDiscription());

		// A new listener per bind holds this row's GanhuoInfo, so recycled rows open the current
		// item.
		convertView.setOnClickListener(new GanhuoClickListener(this, info));
		return convertView;
	}

	public void setEdgeListener(EdgeListener edgeListener) {
		this.edgeListener = edgeListener;
	}

	/**
	 * Called just before and just after each notifyDataSetChanged caused by the list.
	 */
	public interface EdgeListener {
		void onTopEdge();

		void onBottomEdge();
	}

	private static class GanhuoViewHolder {
		ImageView picView;
		TextView nameView;
		TextView descriptionView;
	}
}
