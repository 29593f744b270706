/*
 * Shows HeroInfo entries from an ObservableList as square picture tiles with a title, four to a
 * screen width. The constructor measures the screen from the given Activity and registers an
 * observer on the list. Any list change then refreshes the adapter between optional before and
 * after listener hooks. Each row caches its views in a tag-stored holder, sizes the picture, loads
 * it through the application-wide image cache loader, and on click starts HeroActivity with the
 * entry.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.HeroActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.Fetchable;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.HeroInfo;
import com.privetix.android.tools.CommonUtils;

public class StaggeredAdapterForHeroFragment extends BaseAdapter{
	
	String TAG = "StaggeredAdapterForHeroFragment";
	public final static int VIEW_TYPE_ITEM = 0;
	public final static int VIEW_TYPE_TOP = 1; 
	public final static int VIEW_TYPE_COUNT = 2;
	
	boolean hasFocus = false;
	boolean hasInfo = false;
	
	

	/**
	 * Used for inflating rows, reading the screen width and starting HeroActivity, so it must be
	 * an Activity.
	 */
	private Activity mContext = null;
	private ObservableList<HeroInfo> mSource = null;
	
	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;
	public interface INotifyDataSetChangedListener{
		public void beforeNotifyDataSetChanged();
		public void afterNotifyDataSetChanged();
	}
	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener){
		 mNotifyDataSetChangedListener =  listener;
	}
	
	public interface ISetAuthorLayoutVisiablityListener{
		public void setAuthorLayoutVisiablity( View v );
	}
	
	public interface ISetGameChannelVisiabilityListener{
		public void setGameChannelVisiability( View v );
	}
	
	
	public StaggeredAdapterForHeroFragment( Activity context, ObservableList<HeroInfo> source, Fetchable fetcher){
		
		
		// Screen measurement runs unconditionally here, before any row asks for the screen width.
		CommonUtils.measureScreen(context);
		mContext = context;
		mSource = source;
		mSource.registerObserver(mObserver);
		
	}

	
	/**
	 * Each callback runs the listener's before hook, then refreshes the adapter, then runs the
	 * after hook.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForHeroFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
		public void onInvalidated() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForHeroFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
	};
	
	
	/**
	 * Child views of one inflated hero row, kept in the row's tag for reuse.
	 */
	class ViewHolderOfItem{
		
		ImageView ivPic;
		TextView tvName;
		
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
	public int getItemViewType( int position ){
		return VIEW_TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount(){
		return 1;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 

		ViewHolderOfItem viewHolderOfItem;
		// A missing view, or one tagged with some other object, causes a fresh hero_frag_item
		// inflation; otherwise the holder is reused.
		if( convertView == null || !( convertView.getTag() instanceof ViewHolderOfItem) ){
			
      	  	LayoutInflater inflater = LayoutInflater.from(mContext);
      	  	convertView = inflater.inflate(R.layout.hero_frag_item, null);
      	  	
      	  	viewHolderOfItem = new ViewHolderOfItem();
      	  	convertView.setTag(viewHolderOfItem);
			viewHolderOfItem.ivPic = (ImageView)convertView.findViewById( R.id.iv_hero_pic );
			viewHolderOfItem.tvName = (TextView)convertView.findViewById( R.id.tv_hero_name );
		}else{
			viewHolderOfItem = (ViewHolderOfItem)convertView.getTag();
		}
		
		
		// Indexes mSource directly; getCount returns its size, so each position is within range.
		HeroInfo info = mSource.get(position);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewHolderOfItem.ivPic.getLayoutParams();
		int margin = mContext.getResources().getDimensionPixelSize( R.dimen.gridview_item_margin );
		
		// four square cells per row, with margins on both sides and between
		lp.width = (CommonUtils.getScreenWidthInPix( mContext ) - 5*margin)/4;
 		// Square tile; for example, a width of 1080 with a margin of 16 gives (1080 - 80) / 4 =
 		// 250 for both sides.
 		lp.height = lp.width;
		viewHolderOfItem.ivPic.setLayoutParams(lp);
		
		
		
		// The loader is shared, so its required size is set just before each load; here it matches
		// the displayed tile size exactly.
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		imageLoader.setReqiredWidth( lp.width, lp.width );
		imageLoader.setRequiredHeight( lp.height, lp.height );
		imageLoader.ExecuteLoading( info.pic, viewHolderOfItem.ivPic, R.drawable.default_head);
		
		
		viewHolderOfItem.tvName.setText( info.title );
		
		// Final copy so that the click listener below can capture the entry bound in this call.
		final HeroInfo infoTemp = info;
		// Replaced on each bind so that a recycled tile opens its current entry.
		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(null, "");
				Intent it = new Intent( mContext, HeroActivity.class );
				it.putExtra("HeroInfo", infoTemp);
				mContext.startActivity( it );
			}
		});
		return convertView;
	}
	

	
}
