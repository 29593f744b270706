/*
 * Binds an ObservableList of LiveShowInfo to single-type rows, each showing a cover image sized
 * from the screen width and a state label whose background colour depends on the state text. The
 * constructor registers an observer so list changes re-run notifyDataSetChanged between the
 * optional before/after listener calls. Tapping a row opens the live show page first, then reports
 * an analytics event only when UmengCountUtils.isReleased is set.
 */
package com.privetix.android.adapter;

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
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.Fetchable;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.LiveShowInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.VideoPlayControl;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The adapter to use for the grid view.
 * 只有正常视图类型这一个视图类型，无置顶轮播功能
 */
public class StaggeredAdapterForLiveShowFragment extends BaseAdapter {

	 String TAG = "StaggeredAdapterForLiveShowFragment";
	public static final int VIEW_TYPE_ITEM = 0;// 正常视图类型
	public static final int VIEW_TYPE_TOP = 1;// 置顶轮播图视图类型
	public static final int VIEW_TYPE_COUNT = 2;// 视图类型总数

	private Context mContext = null;

	private ObservableList<LiveShowInfo> mSource = null;

	/**
	 * source must be non-null because the observer is registered on it immediately.
	 */
	public StaggeredAdapterForLiveShowFragment(Context context, ObservableList<LiveShowInfo> source, Fetchable fetcher) {

		mContext = context;
		mSource = source;
		mSource.registerObserver(mObserver);

	}

	@Override
	public int getCount() {
		return mSource.size();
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
	public int getItemViewType(int position) {
		return VIEW_TYPE_ITEM;
	}

	/**
	 * Yields 1, matching getItemViewType's constant VIEW_TYPE_ITEM.
	 */
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT - 1;// 只有正常视图类型
	}

	/**
	 * Both callbacks call notifyDataSetChanged, wrapped by the optional listener.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}

			StaggeredAdapterForLiveShowFragment.this.notifyDataSetChanged();

			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}

		@Override
		public void onInvalidated() {
			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			}

			StaggeredAdapterForLiveShowFragment.this.notifyDataSetChanged();

			if (mNotifyDataSetChangedListener != null) {
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();
		
		ViewHolderOfItem viewHolderOfItem = null;

		// Reuse happens only when the recycled view's tag is this adapter's holder. Otherwise the
		// layout is inflated again.
		if (null == convertView || !(convertView.getTag() instanceof ViewHolderOfItem)) {

			convertView = LayoutInflater.from(context).inflate(R.layout.live_show_item, null);

			viewHolderOfItem = new ViewHolderOfItem();
			viewHolderOfItem.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolderOfItem.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			
			convertView.setTag(viewHolderOfItem);
		} else {
			viewHolderOfItem = (ViewHolderOfItem) convertView.getTag();

		}

		  // The image's parent in live_show_item must be a FrameLayout, or this cast throws
		  // ClassCastException. The params object is changed in place.
		  FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolderOfItem.ivPic.getLayoutParams();
          // mContext must be an Activity for this cast to succeed.
          lp.width = CommonUtils.getScreenWidthInPix((Activity) mContext);
          // Keeps a 590:210 aspect ratio. For example, a 1080 px width gives (int)384.4 = 384 px
          // height.
          lp.height = (int) (lp.width * 210.0f / 590.0f);
			
			final LiveShowInfo info = mSource.get(position);
			
			// 加载图片
			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			// The shared loader is given this row's computed size before the cover loads.
			imageLoader.setReqiredWidth(lp.width, lp.width);
			imageLoader.setRequiredHeight(lp.height, lp.height);
			imageLoader.ExecuteLoading(info.getPic(), viewHolderOfItem.ivPic, R.drawable.big_default_photo);
			 
			// Two fixed state strings each pick their own background colour. Any other value,
			// including null, falls through to the last colour.
			String state = info.getState();
			if("\u76F4\u64AD\u4E2D".equals(state)) {
				viewHolderOfItem.tvState.setBackgroundColor(0x9F118B3E);
			}else if("\u5DF2\u7ED3\u675F".equals(state)) {
				viewHolderOfItem.tvState.setBackgroundColor(0x9F999999);
			}else  {
				viewHolderOfItem.tvState.setBackgroundColor(0x9FAD0101);
			}
			
			viewHolderOfItem.tvState.setText(state);
			
			// A new listener is created per bind, capturing this row's info, so a recycled row
			// always opens its current item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoPlayControl.gotoLiveShowPage(mContext,info);
					// Analytics failures are caught and printed. Navigation has already run, so a
					// reporting error does not affect the tap.
					try {
						if (UmengCountUtils.isReleased) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("live_show_url", info.getUrl());
							map.put("divice_id",DeviceManager.getIMEI(mContext));
							MobclickAgent.onEvent(mContext,"LIVESHOW_CLICKED",map);// 统计直播的点击次数
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		
				}
			});
		return convertView;
	}

	
	class ViewHolderOfItem {
		TextView tvState;// 直播状态
		ImageView ivPic;// 直播封面
	}

	public interface INotifyDataSetChangedListener {
		void beforeNotifyDataSetChanged();

		void afterNotifyDataSetChanged();
	}

	/**
	 * Null skips the before/after calls around notifyDataSetChanged.
	 */
	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;

	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener) {
		mNotifyDataSetChangedListener = listener;
	}
}
