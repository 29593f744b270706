/*
 * Feeds a list view with exchange history entries from an ObservableList and picks one of two
 * custom row views for each entry by its type field. At construction the adapter registers an
 * observer on the list. Any change or invalidation then triggers notifyDataSetChanged, wrapped
 * between optional before and after callbacks to a listener the caller sets. An empty list still
 * reports one row, which is drawn as a plain text placeholder instead of a data row.
 */
package com.privetix.android.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.ExchangeHistoryInfo;
import com.privetix.android.view.PrivetixBiExchangedView;
import com.privetix.android.view.DianJuanView;

public class StaggeredAdapterForExchangeHistoryFragment extends BaseAdapter{
	String TAG = "StaggeredAdapterForStarFragment";
	
	
	public final static int VIEW_TYPE_ITEM = 0;
	public final static int VIEW_TYPE_TOP = 1; 
	public final static int VIEW_TYPE_COUNT = 2;
	
	
	/**
	 * Shared with the owner of the list; the constructor registers mObserver on it, so it must be
	 * non-null.
	 */
	private ObservableList<ExchangeHistoryInfo> mSource = null;
	
	
	/**
	 * Optional; while it is null, refreshes happen without any callbacks.
	 */
	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;
	public interface INotifyDataSetChangedListener{
		public void beforeNotifyDataSetChanged();
		public void afterNotifyDataSetChanged();
	}
	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener){
		 mNotifyDataSetChangedListener =  listener;
	}
	
	
	
	public StaggeredAdapterForExchangeHistoryFragment(Context context, ObservableList<ExchangeHistoryInfo> source){	
		mSource = source;
		// mObserver is already set here, because field initializers run before the constructor
		// body no matter where they appear in the class.
		mSource.registerObserver(mObserver);
	}

	
	/**
	 * onChanged and onInvalidated act the same way: the listener's before hook runs, then the
	 * adapter refreshes, then the after hook runs.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForExchangeHistoryFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
		public void onInvalidated() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForExchangeHistoryFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
	};
	
	
	
	@Override
	public int getCount() {
		// an empty list still shows one placeholder row
		if(mSource.size() <= 0 )
			return 1;
		return mSource.size();
	}

	/**
	 * Returns the position itself, not the entry; getView reads the entry from mSource directly.
	 */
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
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Context context = parent.getContext();
		// Matches the single row getCount reports for an empty list; a new TextView is built on
		// each call and convertView is ignored.
		if(mSource.size() <= 0 ){
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			tv.setText("暂无兑换记录");
			return tv;
		}
		 
		
		// Safe to index directly because, when the list is non-empty, getCount equals
		// mSource.size().
		final ExchangeHistoryInfo info = mSource.get(position);
		// Type 0 gets a PrivetixBiExchangedView, and any other value gets a DianJuanView.
		if (info.type == 0) {
			
			PrivetixBiExchangedView mPrivetixBiExchangedView = null;
			// Both row kinds report view type 0, so the recycled view may be of either class; it
			// is reused only when its class matches, and otherwise a new view is built.
			if(convertView == null)
				mPrivetixBiExchangedView = new PrivetixBiExchangedView(context);
			else if(convertView instanceof PrivetixBiExchangedView)
				mPrivetixBiExchangedView = (PrivetixBiExchangedView)convertView;
			else mPrivetixBiExchangedView = new PrivetixBiExchangedView(context);
			
			mPrivetixBiExchangedView.setName(info.name);
			mPrivetixBiExchangedView.setContent("恭喜！成功兑换" + info.name + "！");
			return mPrivetixBiExchangedView;
		}
		// Same reuse rule as above, here for the DianJuanView row kind.
		DianJuanView mDianJuanView = null;
		if(convertView == null)
			mDianJuanView = new DianJuanView(context);
		else if(convertView instanceof DianJuanView)
			mDianJuanView = (DianJuanView)convertView;
		else mDianJuanView = new DianJuanView(context);
		
		mDianJuanView.setUrlTip( info.tip );
		mDianJuanView.setUrl( info.url );
		mDianJuanView.setName( info.name );
		mDianJuanView.setNum( info.key_num );
		mDianJuanView.setPwd( info.key_pass );
		// The effective time from info is joined with a fixed text suffix before display.
		mDianJuanView.setEffectiveTime( info.getEffectiveTime() + "小时内有效" );
		mDianJuanView.setCanClick( info.canClick );
		return mDianJuanView;
		
	}
	 
	
}
