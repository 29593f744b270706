/*
 * Adapter for a share dialog with four fixed options, each shown as a label with its icon above
 * it. The label and icon at the same index come from two parallel arrays.
 */
package com.privetix.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetix.android.R;

public class ShareDialogAdpter extends BaseAdapter{
	
	/**
	 * Both arrays must stay the same length and in the same order, because getCount uses this
	 * array alone.
	 */
	int[] stringIds = new int[]{
			R.string.qq_zone
			,R.string.qq_friends
			,R.string.tengxun_weibo
			,R.string.sina_weibo
	}; 
	int[] imgIds = new int[]{
			R.drawable.share_qqzone
			,R.drawable.share_txqqfriend
			,R.drawable.share_txweibo
			,R.drawable.share_sinaweibo
	};

	@Override
	public int getCount() {
		return stringIds.length;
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
		Context context = parent.getContext();
        // A new TextView is built for every call, and convertView is never reused.
        TextView mTextView = new TextView(context);
        mTextView.setText(stringIds[position]);
        
        mTextView.setCompoundDrawablesWithIntrinsicBounds(null, getTopDrawable(context, position), null, null);
        return mTextView;
	}
	
	/*
	 * 用于设置drawableTop的图片
	 */
	private Drawable getTopDrawable(Context context,int position){
		Resources mResources = context.getResources();
		return mResources.getDrawable(imgIds[position]);
	}

}
