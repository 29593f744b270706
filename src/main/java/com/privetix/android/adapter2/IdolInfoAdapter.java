/*
 * Binds an observable list of videos to list rows, each showing a picture, author icon, title,
 * game name, hot value and view count. The adapter reads the caller's ObservableList2 directly and
 * registers an observer on it at construction, so the list's change callbacks reach
 * notifyDataSetChanged through AdapterDataObserver2. Pictures load through Picasso. Each bind
 * stores the VideoInfo on the clickable views, and three shared listeners read it from the tapped
 * view to open the video detail, author or game channel page.
 */
package com.privetix.android.adapter2;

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
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.data2.StateListener;
import com.privetix.android.entity.VideoInfo;

import java.text.DecimalFormat;

public class IdolInfoAdapter extends BaseAdapter {

	private static final String TAG = "IdolPtrListViewAdatapter";

	Context context = null;
	/**
	 * Shared with the caller, not copied; getCount and getView read its current contents.
	 */
	private ObservableList2<VideoInfo> videos = null;
	private DataSetObserver dataObserver = new AdapterDataObserver2(this);
	private View.OnClickListener detailClickListener = new VideoDetailClickListener(this);
	private View.OnClickListener authorClickListener = new VideoAuthorClickListener2(this);
	private View.OnClickListener channelClickListener = new VideoChannelClickListener(this);

	public IdolInfoAdapter(Context context, ObservableList2<VideoInfo> videos, StateListener errorListener) {
		this.context = context;
		this.videos = videos;
		// Through this registration the list's onChanged and onInvalidated callbacks reach
		// AdapterDataObserver2, which rebinds the rows.
		this.videos.registerObserver(this.dataObserver);
	}

	public IdolInfoAdapter(Context context, ObservableList2<VideoInfo> videos) {
		this(context, videos, null);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IdolViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.ptr_listview_idol_list_tiem, null);
			holder = new IdolViewHolder();
			convertView.setTag(holder);

			holder.picContainer = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.authorContainer = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tagIcon = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.authorIcon = (ImageView) convertView.findViewById(R.id.iv_author);
			holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
			holder.hotTitleView = (TextView) convertView.findViewById(R.id.tv_hot_title);
			holder.hotView = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.gameView = (TextView) convertView.findViewById(R.id.tv_game);
			holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click);
		} else {
			holder = (IdolViewHolder) convertView.getTag();
		}

		VideoInfo item = videos.get(position);

		// A null or empty URL cancels any pending Picasso load on this possibly recycled view, so
		// an earlier row's picture cannot land on it, and shows the placeholder instead.
		if (item.picUrl != null && !item.picUrl.equals("")) {
			// fit() scales the image to the ImageView's measured size.
			com.squareup.picasso.Picasso.with(context).load(item.picUrl).fit().into(holder.picView);
		} else {
			com.squareup.picasso.Picasso.with(context).cancelRequest(holder.picView);
			holder.picView.setImageResource(R.drawable.big_default_photo);
		}

		if (item.authorPicUrl != null && !item.authorPicUrl.equals("")) {
			com.squareup.picasso.Picasso.with(context).load(item.authorPicUrl).fit().into(holder.authorIcon);
		} else {
			com.squareup.picasso.Picasso.with(context).cancelRequest(holder.authorIcon);
			holder.authorIcon.setImageResource(R.drawable.userpic_default_photo);
		}
		holder.titleView.setText(item.title);
		holder.authorView.setText(item.authorName);
		holder.hotView.setText(item.hot);
		holder.gameView.setText(item.gameName);

		String clickCount1 = null;
		// Double.valueOf throws for a null or non-numeric clickCount.
		double clickCont = Double.valueOf(item.clickCount);
		// Counts above 100000 are shown in units of ten thousand, e.g. 123456 becomes "12.3万".
		if (clickCont > 100000) {
			DecimalFormat df = new DecimalFormat("0.0");
			String clickCount = df.format(clickCont / 10000);
			String s = clickCount.charAt(clickCount.length() - 1) + "";
			// Here a zero decimal is dropped: 150000 gives "15.0", which is cut to "15" and shown
			// as "15万".
			if ("0".equals(s)) {
				clickCount1 = clickCount.substring(0, clickCount.length() - 2);
				holder.clickCountView.setText(clickCount1 + "万");
			} else {
				holder.clickCountView.setText(clickCount + "万");
			}
		} else {
			holder.clickCountView.setText(item.clickCount);
		}

		// Tags are refreshed on every bind because rows are recycled; each listener reads the
		// VideoInfo from the view it was clicked on.
		holder.picContainer.setTag(item);
		holder.picContainer.setOnClickListener(detailClickListener);
		holder.titleView.setTag(item);
		holder.titleView.setOnClickListener(detailClickListener);
		holder.authorContainer.setTag(item);
		holder.authorContainer.setOnClickListener(authorClickListener);
		// The game name is tappable and opens that game's channel page.
		holder.gameView.setTag(item);
		holder.gameView.setOnClickListener(channelClickListener);

		return convertView;
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static final class IdolViewHolder {
		RelativeLayout picContainer;
		RelativeLayout authorContainer;
		ImageView picView;
		TextView titleView;
		ImageView authorIcon;
		ImageView tagIcon;
		TextView authorView;
		TextView hotTitleView;
		TextView hotView;
		TextView gameView;
		TextView clickCountView;
	}
}
