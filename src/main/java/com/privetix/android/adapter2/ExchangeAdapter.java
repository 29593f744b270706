/*
 * Binds an observable list of ExchangeHistoryInfo. Each row view is reused only when convertView
 * is already the needed class, and is built anew otherwise. ExchangeDataObserver, registered in
 * the constructor, turns list changes into notifyDataSetChanged, called between the EdgeListener's
 * onTopEdge and onBottomEdge.
 */
package com.privetix.android.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.ExchangeHistoryInfo;
import com.privetix.android.view.DianJuanView;
import com.privetix.android.view.PrivetixBiExchangedView;

/**
 * 兑换记录：type 0 是兑换成功的提示，其他是点卷（卡号、密码、有效期）。没有记录时显示一行提示。
 */
public class ExchangeAdapter extends BaseAdapter {

	private ObservableList2<ExchangeHistoryInfo> items;

	EdgeListener edgeListener;

	private DataSetObserver dataObserver = new ExchangeDataObserver(this);

	public ExchangeAdapter(Context context, ObservableList2<ExchangeHistoryInfo> items) {
		this.items = items;
		// After this, list changes reach the adapter through dataObserver without explicit notify
		// calls.
		items.registerObserver(dataObserver);
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so the tip can show; getView repeats the same size
		// test before touching items.
		if (items.size() <= 0)
			return 1;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the history entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		// The tip view is built fresh on each call and never reuses convertView.
		if (items.size() <= 0) {
			TextView tipView = new TextView(context);
			tipView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tipView.setText("暂无兑换记录");
			return tipView;
		}

		ExchangeHistoryInfo info = items.get(position);
		if (info.type == 0) {
			PrivetixBiExchangedView exchangedView;
			// instanceof is false for a null convertView too, so a new view is made in that case.
			if (convertView instanceof PrivetixBiExchangedView) {
				exchangedView = (PrivetixBiExchangedView) convertView;
			} else {
				exchangedView = new PrivetixBiExchangedView(context);
			}
			exchangedView.setName(info.name);
			exchangedView.setContent("恭喜！成功兑换" + info.name + "！");
			return exchangedView;
		}

		DianJuanView cardView;
		// A recycled PrivetixBiExchangedView fails this test, so switching between row types
		// always builds a new view.
		if (convertView instanceof DianJuanView) {
			cardView = (DianJuanView) convertView;
		} else {
			cardView = new DianJuanView(context);
		}
		cardView.setUrlTip(info.tip);
		cardView.setUrl(info.url);
		cardView.setName(info.name);
		cardView.setNum(info.key_num);
		cardView.setPwd(info.key_pass);
		// The hour count is followed by a fixed suffix; for example, 24 gives "24小时内有效".
		cardView.setEffectiveTime(info.getEffectiveTime() + "小时内有效");
		cardView.setCanClick(info.canClick);
		return cardView;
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
}
