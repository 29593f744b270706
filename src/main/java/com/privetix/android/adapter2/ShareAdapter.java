/*
 * Supplies four share targets to a list or grid, each as a TextView that shows its label with its
 * icon drawn above it.
 */
package com.privetix.android.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetix.android.R;

public class ShareAdapter extends BaseAdapter {

    /**
     * labelResIds and iconResIds are parallel: index i gives one target's label and icon. getCount
     * reads only labelResIds, so both arrays must keep the same length.
     */
    int[] labelResIds = {R.string.qq_zone, R.string.qq_friends, R.string.tengxun_weibo, R.string.sina_weibo};
    int[] iconResIds = {R.drawable.share_qqzone, R.drawable.share_txqqfriend, R.drawable.share_txweibo, R.drawable.share_sinaweibo};

    @Override
    public int getCount() {
        return labelResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is simply its position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A new TextView is built on every call; convertView is not reused.
        TextView yeah = new TextView(context);
        yeah.setText(labelResIds[position]);
        yeah.setCompoundDrawablesWithIntrinsicBounds(null, loadIcon(context, position), null, null);
        return yeah;
    }

    private Drawable loadIcon(Context context, int position) {
        return context.getResources().getDrawable(iconResIds[position]);
    }
}
