/*
 * Backs a list or grid with GanhuoInfo entries from an ObservableList. It inflates one layout per
 * row and keeps the row's child views in a holder stored in the view's tag. The constructor
 * measures the screen when given an Activity and registers an observer that refreshes the adapter
 * between optional listener hooks whenever the list changes. Each bound row sizes its picture from
 * the screen width and loads the image through the application-wide image cache loader. A click
 * opens GanhuoActivity with the entry and, when UmengCountUtils.isReleased is set, records an
 * analytics event.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.Fetchable;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StaggeredAdapterForGanhuoFragment extends BaseAdapter{
	
	
	public final static int VIEW_TYPE_ITEM = 0;
	public final static int VIEW_TYPE_TOP = 1; 
	public final static int VIEW_TYPE_COUNT = 2;
	

	private Context mContext = null;
	/**
	 * Shared with its owner; every count and lookup reads it live, so the list size drives the row
	 * count.
	 */
	private ObservableList<GanhuoInfo> mSource = null;
	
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
	
	
	public StaggeredAdapterForGanhuoFragment( Context context, ObservableList<GanhuoInfo> source, Fetchable fetcher){
		
		// Screen measurement runs only for an Activity context; getView later reads the screen
		// width through mContext.
		if(context instanceof Activity)
			CommonUtils.measureScreen((Activity)context);
		mContext = context;
		
		mSource = source;
		mSource.registerObserver(mObserver);
		
	}

	
	/**
	 * Both callbacks run the listener's before hook, then refresh the adapter, then run the after
	 * hook.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForGanhuoFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
		public void onInvalidated() {
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			StaggeredAdapterForGanhuoFragment.this.notifyDataSetChanged();
			if( mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}
	};
	
	
	/**
	 * Cached child views of one inflated row, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolderOfItem{
		
		ImageView pic;
		TextView tvName;
		TextView tvDiscription;
		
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
		
		Context context = parent.getContext();
		
		ViewHolderOfItem viewHolderOfItem;
		// A recycled view whose tag is not a ViewHolderOfItem is treated like a missing one, and a
		// fresh row is inflated.
		if( convertView == null || !( convertView.getTag() instanceof ViewHolderOfItem) ){
			
      	  	LayoutInflater inflater = LayoutInflater.from(context);
      	  	convertView = inflater.inflate(R.layout.ganhuo_item, null);
      	  	viewHolderOfItem = new ViewHolderOfItem();
      	  	
      	  	viewHolderOfItem.pic = (ImageView)convertView.findViewById(R.id.pic);
      	  	viewHolderOfItem.tvName = (TextView)convertView.findViewById(R.id.tv_name1);
      	  	viewHolderOfItem.tvDiscription = (TextView)convertView.findViewById(R.id.tv_discription1);
      	  	convertView.setTag(viewHolderOfItem);
      	  	
		}else{
			viewHolderOfItem = (ViewHolderOfItem)convertView.getTag();
		}
		
		
		// The picture spans the screen width minus one margin on each side, and its height keeps a
		// 590:210 ratio; for example, a width of 1080 with a margin of 20 gives 1040 wide and
		// 1040*210/590 = 370 high after truncation.
		int margin = context.getResources().getDimensionPixelSize( R.dimen.gridview_item_margin );
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolderOfItem.pic.getLayoutParams();
		lp.width = CommonUtils.getScreenWidthInPix( ((Activity)mContext) ) - 2 * margin;
 		lp.height = (int)( lp.width * 210.0f/590.0f  );
		viewHolderOfItem.pic.setLayoutParams(lp);
		
		
		
		final GanhuoInfo info = mSource.get(position);
		
		
		
		
		// The loader is one shared instance, so its required size must be set right before each
		// ExecuteLoading call; here it is twice the displayed width and height.
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		imageLoader.setReqiredWidth( lp.width*2, lp.width*2 );
		imageLoader.setRequiredHeight( lp.height*2, lp.height*2 );
		imageLoader.ExecuteLoading( info.getHeadUrl(), viewHolderOfItem.pic, R.drawable.ganhuo_default_pic);
		
		
		viewHolderOfItem.tvName.setText( info.getTitle() );
		viewHolderOfItem.tvDiscription.setText( info.getDiscription() );
		
		// The listener is replaced on every bind, so a recycled row opens the entry it currently
		// shows and not an earlier one.
		convertView.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GanhuoActivity.class);
				it.putExtra( "GanhuoInfo" ,info );
				mContext.startActivity(it);
				
				// Analytics run after the activity has already been started, and any exception
				// here is only printed, so the navigation is never undone.
				try{
					if(UmengCountUtils.isReleased){
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("ganhuo_title", info.getTitle() );
						map.put("divice_id", DeviceManager.getIMEI(mContext));
						MobclickAgent.onEvent( mContext, "GANHUO_CLICKED" , map);			
					}
				}catch(Exception e ){
					e.printStackTrace();
				}
				
			}
		});
		return convertView;
	}

}
