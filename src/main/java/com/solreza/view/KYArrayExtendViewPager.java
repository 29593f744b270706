/*
 * A LinearLayout that inflates a layout holding a ParentViewPager and a row of page marks, then
 * adds it as its only child. SetViewPager wraps the caller's views in ViewPagerAdapter, builds one
 * mark per view and highlights mark 0. Each page selection then re-highlights the matching mark
 * through changeMark and passes the position to the registered OnPagerChangedListener. The mark
 * row stays hidden until setMarkIsShow(true). The other methods use pager and layout_mark, so init
 * must have run first.
 */
package com.solreza.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privetix.android.R;

import java.util.ArrayList;
import java.util.List;

public class KYArrayExtendViewPager extends LinearLayout{

	private Context mContext;
	private View mView;
	private LayoutInflater layoutInflater;
	
	private ParentViewPager pager;
	public LinearLayout layout_mark;
	public List<View> mViews;
	public List<ImageView> markImages;
	private ViewPagerAdapter  adapter;
	public OnPagerChangedListener pagerchangedListener;
	
	public KYArrayExtendViewPager(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	public KYArrayExtendViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		
		// In the layout editor init is skipped, so pager and layout_mark stay null here.
		if (isInEditMode()) {
			return ;
		}
		
		init();
	}

	private void init() {
		layoutInflater = LayoutInflater.from(mContext);
		// Inflated with a null parent, so the layout root's own layout params are ignored and
		// addView gives it this LinearLayout's defaults.
		mView = layoutInflater.inflate(R.layout.kyarrayextendviewpager_view, null);
		
		pager = (ParentViewPager)mView.findViewById(R.id.kyarray_pager);
		layout_mark = (LinearLayout)mView.findViewById(R.id.layout_mark);
		layout_mark.setVisibility(View.GONE);
		addView(mView);
	}
	
	
	/**
	 * Rebuilds the marks from scratch: the old ImageViews are removed and markImages is replaced,
	 * so after any call exactly MarkCount marks exist, all in the normal state.
	 */
	public void initMark(int MarkCount){
		
		
		markImages = new ArrayList<ImageView>();
		layout_mark.removeAllViews();
		
		for (int i = 0; i < MarkCount; i++) {
			
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.viewpager_mark2_nor);
	        LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        // Margins are in pixels, so neighbouring marks sit 20 px apart.
	        layoutParams.leftMargin = 10;
	        layoutParams.rightMargin = 10;
	        layout_mark.addView(imageView, layoutParams);
	        markImages.add(imageView);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void SetViewPager(List<View> views){
		
		
		adapter = new ViewPagerAdapter(views);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				// The marks are updated before the external listener runs, so the listener already
				// sees the new highlight.
				changeMark(position);
				if (pagerchangedListener!=null) {
					pagerchangedListener.onPagerChanged(position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		initMark(views.size());
		// Needs at least one view, since with an empty list markImages is empty and get(0) throws
		// IndexOutOfBoundsException.
		markImages.get(0).setImageResource(R.drawable.viewpager_mark2_pre);
	}
	
	public void changeCurrentPager(int position){
		pager.setCurrentItem(position);
	}
	
	
	/**
	 * markIndex must lie in 0..markImages.size()-1, and markImages is null until initMark or
	 * SetViewPager has run.
	 */
	public void changeMark(int markIndex){
		
		for (int i = 0; i < markImages.size(); i++) {
			markImages.get(i).setImageResource(R.drawable.viewpager_mark2_nor);
		}
		
		markImages.get(markIndex).setImageResource(R.drawable.viewpager_mark2_pre);
	}
	
	/**
	 * 设置标志条是否显示， 默认隐藏标志条
	 * @param isShow
	 */
	public void setMarkIsShow(boolean isShow){
		
		if (isShow) {
			layout_mark.setVisibility(View.VISIBLE);
		}
		else{
			layout_mark.setVisibility(View.GONE);
		}
		
	}
	
	//pager滚动到position
	public interface OnPagerChangedListener{
		
		void onPagerChanged(int position);
	}
	
	//设置pager滚动到position监听
	public void setonPagerChangedListener(OnPagerChangedListener pagerchangedListener){
		
		this.pagerchangedListener = pagerchangedListener;
	}
	
	
	/**
	 * Each page is the caller's own View and also serves as its key object, which is why
	 * isViewFromObject is an identity check.
	 */
	public class ViewPagerAdapter extends PagerAdapter{

		private List<View> mViews;
		
		public ViewPagerAdapter(List<View> views){
			
			this.mViews = views;
		}
		
		
		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == ((View)object)) {
				return true;
			}
			
			return false;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position rather than through object, which works because instantiateItem
			// returned that same instance.
			container.removeView(mViews.get(position));
		}
	}

}
