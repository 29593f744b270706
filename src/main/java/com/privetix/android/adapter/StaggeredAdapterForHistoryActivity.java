/*
 * Binds an ObservableList of VideoInfo to grid cells that show a video's picture, title, author,
 * fan count, game and a shortened play count, and routes taps to the video, author or game
 * screens. The constructor works out one cell width from the screen size and registers an observer
 * on the list, so later list changes re-run notifyDataSetChanged between the optional before/after
 * listener calls. getView builds or reuses a cell, loads both images through the application-wide
 * loader, lets two optional listeners set the visibility of the game label and author block, and
 * stores the VideoInfo in each clickable view's tag for the shared click listeners to read.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.VideoPlayControl;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;

/**
 * The adapter to use for the grid view.
 */
public class StaggeredAdapterForHistoryActivity extends BaseAdapter {

    public static final int VIEW_TYPE_ITEM = 0;
    public static final int VIEW_TYPE_TOP  = 1;
    public static final int VIEW_TYPE_COUNT = 2;

    private Context mContext    = null;
    private ObservableList<VideoInfo> mSource  = null;

    /**
     * Pixel width given to every picture area. The picture height is derived from it in getView.
     */
    private int longestSize;
    /**
     * source must be non-null because an observer is registered on it right away. mObserver is
     * already set here, since field initializers run before the constructor body.
     */
    public StaggeredAdapterForHistoryActivity(Context context, ObservableList<VideoInfo> source) {
    	
    	// This runs before the PrivetixApplication screen fields are read below. With a non-Activity
    	// context the call is skipped and those fields keep their current values.
    	if(context instanceof Activity){
    		CommonUtils.measureScreen((Activity)context);
    	}
    	
        mContext    = context;
        mSource     = source;
        mSource.registerObserver(mObserver);
        
        // Half the screen width minus 15 dp. For example, width 1080 at density 3 gives 540 - 45 =
        // 495 px.
        longestSize = PrivetixApplication.screenWidth / 2 - (int)(15 * PrivetixApplication.screenDensity);
    }

    @Override
    public int getCount() {
        return mSource.size();
    }

    /**
     * Returns the position boxed as an Integer, not the VideoInfo. Callers that need the data must
     * read mSource.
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
    public int getItemViewType(int position) {
			return VIEW_TYPE_ITEM;
    }

    /**
     * Yields 1, matching getItemViewType, which returns only VIEW_TYPE_ITEM (0).
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT-1;// 只有正常视图类型
    }
    
    /**
     * onChanged and onInvalidated are handled the same way: both call notifyDataSetChanged. The
     * listener is checked for null on each call, so it can be set or cleared after construction.
     */
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mNotifyDataSetChangedListener != null) {
                mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
            }
            
            StaggeredAdapterForHistoryActivity.this.notifyDataSetChanged();
            
            if (mNotifyDataSetChangedListener != null) {
                mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
            }
        }
        @Override
        public void onInvalidated() {
            if (mNotifyDataSetChangedListener != null) {
                mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
            }
            
            StaggeredAdapterForHistoryActivity.this.notifyDataSetChanged();
            
            if (mNotifyDataSetChangedListener != null) {
                mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
            }
        }
    };

    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        
        int viewType = getItemViewType(position);
        
        switch (viewType) {
            case VIEW_TYPE_ITEM: {
                ViewHolderOfItem viewHolderOfItem  = null;
                
                // A recycled view is reused only if its tag is this adapter's item holder. Any
                // other view is replaced by a fresh inflation.
                if (null == convertView || !(convertView.getTag() instanceof ViewHolderOfItem)) {
                    
                    convertView = LayoutInflater.from(context).inflate(R.layout.staggeredgridview_item, null);
                    
                    viewHolderOfItem = new ViewHolderOfItem();
                    
                    convertView.setTag(viewHolderOfItem);
                    
                    RelativeLayout rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
                    // Height is 75% of the width. For longestSize 495 this gives (int)371.25 = 371
                    // px.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(longestSize,(int)(longestSize * (1-0.25)));// 图片区域高度为宽度的75%
                    rlPic.setLayoutParams(layoutParams);
            		
                    viewHolderOfItem.rlPic			= (RelativeLayout) convertView.findViewById(R.id.rl_pic);
                    viewHolderOfItem.rlAuthor		= (RelativeLayout) convertView.findViewById(R.id.rl_author);
                    viewHolderOfItem.ivPic			= (ImageView) convertView.findViewById(R.id.iv_pic);
                    viewHolderOfItem.tvTitle		= (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolderOfItem.ivAuthor		= (ImageView) convertView.findViewById(R.id.iv_author);
                    viewHolderOfItem.tvAuthor		= (TextView) convertView.findViewById(R.id.tv_author);
                    viewHolderOfItem.tvHotTitle		= (TextView) convertView.findViewById(R.id.tv_hot_title);
                    viewHolderOfItem.tvHot			= (TextView) convertView.findViewById(R.id.tv_hot);
                    viewHolderOfItem.tvGame			= (TextView) convertView.findViewById(R.id.tv_game);
                    viewHolderOfItem.tvClick		= (TextView) convertView.findViewById(R.id.tv_click);
                    
                    
                } else {
                    viewHolderOfItem = (ViewHolderOfItem) convertView.getTag();
                    
                }
                
                VideoInfo info = mSource.get(position);

                // 加载图片
                ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
                // The loader is one shared instance that other adapters also configure, so its
                // size bounds are set again on every bind before loading.
                imageLoader.setReqiredWidth(PrivetixApplication.imageRequireWidth, PrivetixApplication.imageRequireWidth);
                imageLoader.setRequiredHeight(PrivetixApplication.imageRequireWidth, PrivetixApplication.imageRequireWidth);
			    imageLoader.ExecuteLoading(info.big, viewHolderOfItem.ivPic, R.drawable.big_default_photo);
				imageLoader.ExecuteLoading(info.userPic, viewHolderOfItem.ivAuthor, R.drawable.userpic_default_photo);
			
				viewHolderOfItem.tvTitle.setText(info.title);
				viewHolderOfItem.tvAuthor.setText(info.nickname);
		
				viewHolderOfItem.tvHot.setText(info.fansCount);
				viewHolderOfItem.tvGame.setText(info.game);
				
				//得到游戏频道的可见性
				if(mISetGameChannelVisiabilityListener != null){
					mISetGameChannelVisiabilityListener.setGameChannelVisiability(viewHolderOfItem.tvGame);
				}
				
				// 得到作者空间的可见性
				if(mISetAuthorLayoutVisiablityListener != null){
					mISetAuthorLayoutVisiablityListener.setAuthorLayoutVisiablity(viewHolderOfItem.rlAuthor);
				}
		
				// 更改播放量显示方式
				double click =Double.valueOf( info.click);
				// Counts above 100000 are shown in ten-thousands with one decimal. For example,
				// 123456 gives 12.3456, formatted as "12.3", so the text is "12.3" plus the
				// suffix. 150000 gives "15.0", the trailing "0" branch trims it to "15" and
				// appends ".0" plus the suffix. Exactly 100000 shows the raw text.
				if(click > 100000){
					click = click / 10000;
					DecimalFormat df = new DecimalFormat("0.0");
					String str = df.format(click);
					char lastchar = str.charAt(str.length()-1);
					if("0".equals(lastchar+"")){
						str = str.substring(0, str.length() - 2);
						viewHolderOfItem.tvClick.setText(str+".0万");
					}else{
						viewHolderOfItem.tvClick.setText(str+"万");
					}
				}else{
					viewHolderOfItem.tvClick.setText(info.click);// 总点击量以及播放
				}

                // Each clickable view carries the current VideoInfo in its tag. The listeners are
                // shared instances that read the tag at click time, so rebinding a recycled cell
                // also changes which item it opens.
                viewHolderOfItem.rlPic.setTag(info);
				viewHolderOfItem.rlPic.setOnClickListener(rlPicOnClickListener);
				viewHolderOfItem.rlPic.setOnLongClickListener(rlPicOnLongClickListener);
				
				viewHolderOfItem.tvTitle.setTag(info);
				viewHolderOfItem.tvTitle.setOnClickListener(rlPicOnClickListener);
				viewHolderOfItem.tvTitle.setOnLongClickListener(rlPicOnLongClickListener);
				
				viewHolderOfItem.rlAuthor.setTag(info);
				viewHolderOfItem.rlAuthor.setOnClickListener(rlAuthorOnClickListener);
				
				viewHolderOfItem.tvGame.setTag(info);
				viewHolderOfItem.tvGame.setOnClickListener(tvGameOnClick);
				
				break;
            }
        }
        
        return convertView;
    }
    
	/**
	 * Consuming the long click keeps the normal click from also firing. Long click and click both
	 * end in playVideo.
	 */
	private View.OnLongClickListener rlPicOnLongClickListener = new  View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			Log.e("spy", "onLongClick rlPicOnLongClickListener");
			playVideo(v);
			return true;// 返回值为false，事件继续传递；返回true，事件在这里终止 
		}
	};
	
	/**
	 * The view's tag must hold a VideoInfo. Only ActivityNotFoundException is caught; it shows the
	 * no-media-player toast instead of crashing.
	 */
	protected void playVideo(View v) {
		try {
			VideoInfo info =  (VideoInfo) v.getTag();
			VideoPlayControl.gotoVideoDetailPage(mContext, info);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener rlPicOnClickListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			playVideo(v);
		}
	};
		
    /**
     * Opens AuthorActivity with the item's bid and nickname passed as the "bid" and "title"
     * extras.
     */
    private View.OnClickListener rlAuthorOnClickListener = new  View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			VideoInfo info =  (VideoInfo) v.getTag();
			// 转入作者空间
			Intent intent = new Intent(mContext, AuthorActivity.class);
			intent.putExtra("bid", info.bid);
			intent.putExtra("title", info.nickname);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Opens ChannelActivity with the item's gameid and game name passed as the "gameId" and
	 * "title" extras.
	 */
	private View.OnClickListener tvGameOnClick = new  View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			VideoInfo info =  (VideoInfo) v.getTag();
			// 转入该游戏频道
			Intent intent = new Intent(mContext, ChannelActivity.class);
			intent.putExtra("gameId", info.gameid);
			intent.putExtra("title", info.game);
			mContext.startActivity(intent);
		}
	};
	
    class ViewHolderOfTop {
		ViewPager focusViewPager;// 置顶轮播的图片
		CirclePageIndicator circlePageIndicator;
		TextView focusTitle;// 置顶轮播的图片题目
	}
	
    class ViewHolderOfItem {
    	RelativeLayout rlPic;// 视频图片父布局(便于设置监听)
    	RelativeLayout rlAuthor;// 作者信息父布局(便于设置监听)
    	ImageView ivPic;// 视频图片
    	TextView tvTitle;// 视频标题
    	ImageView ivAuthor;// 作者头像
    	TextView tvAuthor;// 作者名
    	TextView tvHotTitle;
    	TextView tvHot;// 热点
    	TextView tvGame;// 游戏频道
    	TextView tvClick;// 播放量
    }
    
    

    /**
     * Set before binding. The listener then receives each cell's author block on every getView.
     */
    public void setOnAuthorLayoutVisiablityListener(ISetAuthorLayoutVisiablityListener listener) {
    	this.mISetAuthorLayoutVisiablityListener = listener;
    }
    
    /**
     * Set before binding. The listener then receives each cell's game label on every getView.
     */
    public void setOnGameChannelVisiabilityListener(ISetGameChannelVisiabilityListener listner){
    	this.mISetGameChannelVisiabilityListener = listner;
    }
    
	public interface ISetGameChannelVisiabilityListener{
		/**
		 * 当适配器处理这个视图游戏频道的可见性时<BR>
		 * @param tvGame
		 */
		void setGameChannelVisiability(View tvGame);
	}
	
    /**
     * Null means no callback, and the game label is left unchanged.
     */
    private ISetGameChannelVisiabilityListener mISetGameChannelVisiabilityListener;
    
	public interface ISetAuthorLayoutVisiablityListener{
		/**
		 * 
		 * 当适配器处理作者布局的可见性时调用<BR>
		 * @param rlAuthor
		 */
		void setAuthorLayoutVisiablity(View rlAuthor);
	}
    /**
     * Null means no callback, and the author block is left unchanged.
     */
    private ISetAuthorLayoutVisiablityListener mISetAuthorLayoutVisiablityListener; 
    
    public interface INotifyDataSetChangedListener {
        /**
         * 适配器更新数据前需要调用的方法
         *
         */
        void beforeNotifyDataSetChanged();
        /**
         * 适配器数据更新完需要调用的方法
         *
         */
        void afterNotifyDataSetChanged();
    }
    
    /**
     * Called around every notifyDataSetChanged that list changes trigger. Null skips both calls.
     */
    private INotifyDataSetChangedListener mNotifyDataSetChangedListener;
    
    public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener) {
        mNotifyDataSetChangedListener = listener;
    }
}
