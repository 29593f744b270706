/*
 * Adapter that shows recommended videos as cards in a grid, each card half the screen wide.
 * getView inflates or reuses a card, loads its cover and author images, fills in text and formats
 * the click count. It stores the bound RecommendInfo as a tag on the clickable views. Three shared
 * listeners read that tag back to open video playback, the author page, a game channel or a game
 * web link. addData and clearData change the copied list, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.RecommendInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 推荐解说的adapter
 */
public class RecommendStraggeredAdapter extends BaseAdapter {

    private static final String TAG = "RecommendStraggeredAdapter";

    private Context mContext;
    private ArrayList<RecommendInfo> list;

    /**
     * Card width in pixels, computed once in the constructor and reused for the image area and the
     * image loader's target size.
     */
    private int longestSize;

    public RecommendStraggeredAdapter(Context mContext, ArrayList<RecommendInfo> list) {
        this.mContext = mContext;
        this.list = new ArrayList<RecommendInfo>();
        // Copies the caller's items into this adapter's own list, so later changes to the caller's
        // list do not reach it.
        this.list.addAll(list);

        // The context is cast to Activity, so it must be one; measureScreen runs before the screen
        // width and density are read below.
        CommonUtils.measureScreen((Activity) mContext);

        // Half the screen width minus 15dp; for example a 1080px screen at density 3.0 gives 540 -
        // 45 = 495px.
        this.longestSize = PrivetixApplication.screenWidth / 2 - (int) (15.0f * PrivetixApplication.screenDensity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 注意，流行布局的convertView
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            Logger.i(TAG, "convertView == null");
            convertView = LayoutInflater.from(mContext).inflate(R.layout.staggeredgridview_item, null);
            // 动态设置rlPic的layoutParams
            RelativeLayout rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            // The image area is 4:3, so a 495px width gives a 371px height; the size is set only
            // when a card is inflated, and recycled cards keep it.
            android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(longestSize, (int) (longestSize * 0.75));
            rlPic.setLayoutParams(params);

            mViewHolder = new ViewHolder();
            mViewHolder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
            mViewHolder.rlAuthor = (RelativeLayout) convertView.findViewById(R.id.rl_author);
            mViewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_author);
            mViewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
            mViewHolder.tvHotTitle = (TextView) convertView.findViewById(R.id.tv_hot_title);
            mViewHolder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
            mViewHolder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
            mViewHolder.tvClick = (TextView) convertView.findViewById(R.id.tv_click);

            convertView.setTag(mViewHolder);
        } else {
            Logger.i(TAG, "convertView != null");
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendInfo info = list.get(position);

        // The required size is set again on every bind because the image loader is a single shared
        // instance.
        ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
        imageLoader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
        imageLoader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
        imageLoader.ExecuteLoading(info.big, mViewHolder.ivPic, R.drawable.big_default_photo);
        imageLoader.ExecuteLoading(info.userPic, mViewHolder.ivAuthor, R.drawable.userpic_default_photo);

        mViewHolder.tvTitle.setText(info.title);
        mViewHolder.tvAuthor.setText(info.nickname);
        mViewHolder.tvHot.setText(info.fansCount);
        mViewHolder.tvGame.setText(info.game);

        // info.click must hold a number, since Double.valueOf throws NumberFormatException on
        // other text.
        double click = Double.valueOf(info.click);// 这里做一次强制转化
        // Counts up to and including 100000 are shown as given; larger ones are shown in units of
        // ten thousand with the 万 suffix.
        if (click > 100000) {
            click = click / 10000;
            // One decimal place: 123456 becomes 12.3456 and then "12.3", shown as "12.3万".
            DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
            String str = df.format(click);
            char lastChar = str.charAt(str.length() - 1);
            // When the decimal is zero, for example 150000 giving "15.0", the text before ".0" is
            // kept and ".0万" is appended, giving "15.0万".
            if ("0".equals(lastChar + "")) {
                String subStr = str.substring(0, str.length() - 2);
                mViewHolder.tvClick.setText(subStr + ".0万");
            } else {
                mViewHolder.tvClick.setText(str + "万");
            }
        } else {
            mViewHolder.tvClick.setText(info.click);
        }

        // 设置按钮点击时候的监听
        mViewHolder.rlPic.setTag(info);
        // Tags are set on every bind, so on a recycled card each shared listener reads the item
        // now shown rather than an earlier one.
        mViewHolder.rlPic.setOnClickListener(rlPicOnClickListener);
        mViewHolder.tvTitle.setTag(info);
        mViewHolder.tvTitle.setOnClickListener(rlPicOnClickListener);
        mViewHolder.rlAuthor.setTag(info);
        mViewHolder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);
        mViewHolder.tvGame.setTag(info);
        mViewHolder.tvGame.setOnClickListener(tvGameOnClick);

        return convertView;
    }

    /**
     * Opens video playback for the tapped item; if no activity can handle the intent, a toast is
     * shown.
     */
    private OnClickListener rlPicOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                RecommendInfo info = (RecommendInfo) v.getTag();
                Intent intent = new Intent();
                intent.setClass(mContext, VideoPlayActivity.class);
                intent.putExtra("flv", info.flv);
                intent.putExtra("title", info.title);
                intent.putExtra("videoIntroduction", info.adwords);
                intent.putExtra("quality", info.quality);
                intent.putExtra("infoFile", info.infoFile);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the author page, passing the author's bid and using the nickname as the page title.
     */
    private OnClickListener rlAuthorOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            RecommendInfo info = (RecommendInfo) v.getTag();
            Intent intent = new Intent(mContext, AuthorActivity.class);
            intent.putExtra("bid", info.bid);
            intent.putExtra("title", info.nickname);
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens a game's channel when its name is in the known game list, or else opens its web link.
     */
    private OnClickListener tvGameOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            RecommendInfo info = (RecommendInfo) v.getTag();

            boolean isContain = false;
            for (String str : Constants.gameNames) {
                if (info.game.equals(str)) {
                    // The first four entries of the known names are matched but open nothing; they
                    // still set isContain, so no web link is opened for them.
                    if (!Constants.gameNames[0].equals(str) && !Constants.gameNames[1].equals(str) && !Constants.gameNames[2].equals(str) && !Constants.gameNames[3].equals(str)) {
                        Intent intent = new Intent(mContext, ChannelActivity.class);
                        intent.putExtra("gameId", info.gameid);
                        intent.putExtra("title", info.game);
                        mContext.startActivity(intent);
                    }
                    isContain = true;
                    break;
                }
            }

            // A web link is opened only for unknown games with a non-empty URL; if no app can view
            // it, the error is printed and nothing else happens.
            if (!isContain && !"".equals(info.gameUrl)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(info.gameUrl);
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 利用ViewHolder减少开销
     */
    private static class ViewHolder {
        RelativeLayout rlPic;
        RelativeLayout rlAuthor;
        ImageView ivPic;
        TextView tvTitle;
        ImageView ivAuthor;
        TextView tvAuthor;
        TextView tvHotTitle;
        TextView tvHot;
        TextView tvGame;

        TextView tvClick;
    }

    /**
     * 添加数据
     * @param list
     */
    public void addData(ArrayList<RecommendInfo> list) {
        // Appends the new items; the list does not refresh until notifyDataSetChanged is called.
        this.list.addAll(list);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Empties the list in place, and the adapter keeps using the same list object afterwards.
        if (this.list != null && this.list.size() > 0) {
            this.list.clear();
        }
    }
}
