/*
 * Binds an ObservableList of VideoInfo to list rows. Each row shows a cover image, an author
 * avatar, the title, the author name, the fans count, the game and a click count that is shortened
 * to 万 units above 100000. The constructor registers an observer on the list, so any change or
 * invalidation of the source refreshes the rows through notifyDataSetChanged. Each bound row tags
 * its clickable views with its VideoInfo, and three shared listeners read that tag to open a video
 * page, the author page or the game channel.
 */
package com.privetix.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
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
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.data.Fetchable2;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.VideoInfo;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * 
 * @description 偶像频道PtrListView的适配器
 *
 */
public class IdolPtrListViewAdatapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows, to load images with Picasso and to start activities from the click
	 * listeners.
	 */
	private Context mContext = null;
	
	@SuppressWarnings("unused")
	private static final String TAG = "IdolPtrListViewAdatapter";
	
	/**
	 * Backing data: getCount, getItem and getView all read from it, so adapter positions are
	 * indexes into this list.
	 */
	private ObservableList<VideoInfo> mSource = null;
	
	public IdolPtrListViewAdatapter(Context context, ObservableList<VideoInfo> source) {
		this(context, source, null);
	}

	public IdolPtrListViewAdatapter(Context context, ObservableList<VideoInfo> source, Fetchable2 fetcher) {
		mContext = context;
		mSource = source;
		// mObserver is set by a field initializer, which runs before the constructor body, so it
		// is already non-null here even though it is declared below.
		mSource.registerObserver(mObserver);
	}
	
	/**
	 * Both callbacks forward to notifyDataSetChanged, so an invalidated source is handled like a
	 * changed one and the list simply rebinds its rows.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			notifyDataSetChanged();
		};
		
		public void onInvalidated(){
			notifyDataSetChanged();
		};
	};
	
	@Override
	public int getCount() {
		return mSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change whenever items are inserted into or removed
		// from the source.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolderOfItem viewHolderOfItem;
		// A row is inflated only when no recycled view is given; its child views are looked up
		// once and kept in a ViewHolder stored as the tag, so recycled rows skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ptr_listview_idol_list_tiem, null);
			viewHolderOfItem = new ViewHolderOfItem();
			convertView.setTag(viewHolderOfItem);
			
			viewHolderOfItem.rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			viewHolderOfItem.rlAuthor = (RelativeLayout) convertView.findViewById(R.id.rl_author);
			viewHolderOfItem.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			viewHolderOfItem.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			viewHolderOfItem.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolderOfItem.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_author);
			viewHolderOfItem.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			viewHolderOfItem.tvHotTitle = (TextView) convertView.findViewById(R.id.tv_hot_title);
			viewHolderOfItem.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
			viewHolderOfItem.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
			viewHolderOfItem.tvClick = (TextView) convertView.findViewById(R.id.tv_click);
		}else{
			viewHolderOfItem = (ViewHolderOfItem) convertView.getTag();
		}
		
		VideoInfo info = mSource.get(position);
		
		// With no cover URL, any pending Picasso load on this recycled ImageView is cancelled
		// first, otherwise an image for an earlier row could arrive later and replace the default
		// picture.
		if((info.big != null) && (!info.big.equals(""))){
			Picasso.with(mContext).load(info.big).fit().into(viewHolderOfItem.ivPic);
		}else{
			Picasso.with(mContext).cancelRequest(viewHolderOfItem.ivPic);
			viewHolderOfItem.ivPic.setImageResource(R.drawable.big_default_photo);
		}

		// The avatar is handled the same way, with its own default drawable.
		if((info.userPic != null) && (!info.userPic.equals(""))){
			Picasso.with(mContext).load(info.userPic).fit().into(viewHolderOfItem.ivAuthor);
		}else{
			Picasso.with(mContext).cancelRequest(viewHolderOfItem.ivAuthor);
			viewHolderOfItem.ivAuthor.setImageResource(R.drawable.userpic_default_photo);
		}
		
		viewHolderOfItem.tvTitle.setText(info.title);
		viewHolderOfItem.tvAuthor.setText(info.nickname);
		viewHolderOfItem.tvHot.setText(info.fansCount);
		viewHolderOfItem.tvGame.setText(info.game);
		
		// Counts above 100000 are shown in units of 10000 with one decimal, and a trailing zero
		// decimal is removed: 150000 becomes 15.0 and is shown as 15万; 123456 becomes 12.3456,
		// formatted as 12.3 and shown as 12.3万. Smaller counts are shown unchanged.
		double click = Double.valueOf(info.click);
		if(click > 100000){
			click = (double)(click/10000);
			DecimalFormat df=new DecimalFormat("0.0");
			String str = df.format(click);
			
			char lastChar = str.charAt(str.length() - 1);
			
			// Dropping the last two characters removes the zero together with the decimal
			// separator, whichever separator the default locale gives.
			if("0".equals(lastChar + "")){
				String subStr = str.substring(0, str.length() - 2);
				viewHolderOfItem.tvClick.setText(subStr+"万");
			}else{
				viewHolderOfItem.tvClick.setText(str+"万");
			}
			
		}else{
			viewHolderOfItem.tvClick.setText(info.click + "");
		}
		
		// Tags are reset on every bind so that a recycled view's listeners act on the item now
		// shown, not on the one it held before.
		viewHolderOfItem.rlPic.setTag(info);
		viewHolderOfItem.rlPic.setOnClickListener(rlPicOnClickListener);
		viewHolderOfItem.tvTitle.setTag(info);
		viewHolderOfItem.tvTitle.setOnClickListener(rlPicOnClickListener);
		viewHolderOfItem.rlAuthor.setTag(info);
		viewHolderOfItem.rlAuthor.setOnClickListener(rlAuthorOnClickListener);
		viewHolderOfItem.tvGame.setTag(info);
		viewHolderOfItem.tvGame.setOnClickListener(tvGameOnClick);
		
		return convertView;
	}
	
	private View.OnClickListener rlPicOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only ActivityNotFoundException is caught; in that case a short toast with the
			// no_media_player string is shown.
			try{
				VideoInfo info = (VideoInfo)v.getTag();
				Intent intent = new Intent();
				
				// Items with this gameid open LieyouActivity with a URL built from flv by swapping
				// the host and appending from=android; all other items open a detail page that
				// carries the whole VideoInfo.
				if(info.gameid.equals("52350")){
					intent.setClass(mContext, LieyouActivity.class);
                    intent.putExtra("baseUrl", info.flv.replace("www.video.example", "games.video.example") + "?from=android");
				}else{
					// API level 14 and above uses VideoDetailActivity; older versions use
					// VideoDetailActivity2.
					if(Build.VERSION.SDK_INT>=14){
						intent.setClass(mContext, VideoDetailActivity.class);
	                } else {
	                    intent.setClass(mContext, VideoDetailActivity2.class);
	                }
					
					intent.putExtra("VideoInfo", info);
				}
				
				mContext.startActivity(intent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			
		}
	};
	
	private View.OnClickListener rlAuthorOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag set in getView supplies the item, and its bid and nickname are passed to
			// AuthorActivity.
			VideoInfo info = (VideoInfo) v.getTag();

			Intent intent = new Intent(mContext, AuthorActivity.class);
            intent.putExtra("bid", info.bid);
            intent.putExtra("title", info.nickname);
            mContext.startActivity(intent);
		}
	};
	
	private View.OnClickListener tvGameOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			VideoInfo info = (VideoInfo) v.getTag();

			// Opens the channel for the item's game, passing its gameid and its game name as the
			// title.
			Intent intent = new Intent(mContext, ChannelActivity.class);
            intent.putExtra("gameId", info.gameid);
            intent.putExtra("title", info.game);
            mContext.startActivity(intent);
		}
	};
	
	/**
	 * The row's child views, found once at inflation and reused for every later bind.
	 */
	private final static class ViewHolderOfItem {
		RelativeLayout rlPic;
		RelativeLayout rlAuthor;
		ImageView ivPic;
		TextView tvTitle;
		ImageView ivAuthor;
		ImageView ivTag;
		TextView tvAuthor;
		TextView tvHotTitle;
		TextView tvHot;
		TextView tvGame;
		TextView tvClick;
	}
}
