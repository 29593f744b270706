/*
 * Binds a list of AuthorInfo items to cards in a staggered grid. Each card shows a cover image, an
 * optional badge, a title, a game name, and a play count shortened to units of 万 above 100000.
 * getView inflates a card or recycles one, caches its children in a ViewHolder, loads the cover
 * through the application-wide ImageCacheLoader, and tags each clickable view with its item.
 * Clicking the cover or title starts VideoPlayActivity. Clicking the game label checks
 * Constants.gameNames: a listed game past the first four entries opens ChannelActivity, a game
 * among the first four does nothing, and an unlisted game opens its gameUrl with a VIEW intent.
 * addData and clearData change the backing list without notifying the grid.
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
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.entity.AuthorInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AuthorStaggeredAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AuthorInfo> list;
	/**
	 * Card width in pixels: half the screen width less 15 dp. For example, 1080 px at density 3
	 * gives 540 - 45 = 495.
	 */
	private int longestSize;

	public AuthorStaggeredAdapter(Context context,
			ArrayList<AuthorInfo> infolist) {
		this.mContext = context;
		// The adapter keeps its own copy, so later changes to the caller's infolist are not
		// reflected.
		this.list = new ArrayList<AuthorInfo>();
		this.list.addAll(infolist);
		// The cast requires context to be an Activity.
		longestSize = CommonUtils.getScreenWidthInPix((Activity) context) / 2
				- (int) (15 * PrivetixApplication.screenDensity);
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

	private static class ViewHolder {
		RelativeLayout rlPic;
		ImageView ivPic;
		ImageView tag;
		TextView tvTitle;
		TextView tvGame;
		TextView tvClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Sizing and lookups run only on inflation; recycled cards keep their first layout params
		// and holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.staggeredgridview_item_author, null);
			RelativeLayout rlBig = (RelativeLayout) convertView
					.findViewById(R.id.rl_big);

			// The 4:3 size, for example 495 x 371, goes on rl_big, while the clickable
			// holder.rlPic is a different view, rl_pic_author.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					longestSize, (int) (longestSize * 0.75));
			rlBig.setLayoutParams(params);
			holder = new ViewHolder();
			holder.rlPic = (RelativeLayout) convertView
					.findViewById(R.id.rl_pic_author);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
			holder.tvClick = (TextView) convertView.findViewById(R.id.tv_click);
			holder.tag = (ImageView) convertView.findViewById(R.id.iv_tag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AuthorInfo info = list.get(position);
		ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
		// The loader is shared by the whole application, so this card's target size is set right
		// before its cover loads.
		imageLoader.setReqiredWidth(longestSize, PrivetixApplication.imageRequireWidth);
		imageLoader.setRequiredHeight(longestSize, PrivetixApplication.imageReqireHeight);
		imageLoader.ExecuteLoading(info.big, holder.ivPic, R.drawable.big_default_photo);
		
		// The badge shows only when tag is exactly "1". Any other value, including null, hides it,
		// which also resets a badge left on a recycled card.
		if ("1".equals(info.tag)) {
			holder.tag.setVisibility(View.VISIBLE);
		} else {
			holder.tag.setVisibility(View.GONE);
		}
		
		holder.tvTitle.setText(info.title);
		holder.tvGame.setText(info.game);
		// info.click must be numeric; otherwise Double.valueOf throws, and nothing here catches
		// it.
		double click = Double.valueOf(info.click);
		// Above 100000 the count is shown in units of 10000 with one decimal. For example, 2345678
		// gives 234.5678, formatted "234.6" and shown as 234.6万; 3000000 gives "300.0", which the
		// zero branch rebuilds as "300.0万". Exactly 100000 or less is shown unchanged.
		if (click > 100000) { // 播放量超过10万
			click = click / 10000;
			DecimalFormat df = new DecimalFormat("0.0"); // 保留一位小数
			String str = df.format(click);
			char last = str.charAt(str.length() - 1);
			if ("0".equals(last + "")) { // 最后一位是0
				String subStr = str.substring(0, str.length() - 2);
				holder.tvClick.setText(subStr + ".0万");
			} else {
				holder.tvClick.setText(str + "万");
			}
		} else {
			holder.tvClick.setText(info.click);
		}

		// Tags are reset on every bind so the shared listeners act on the item a recycled card now
		// shows.
		holder.rlPic.setTag(info);
		holder.rlPic.setOnClickListener(rlPicOnClickListener);
		holder.tvTitle.setTag(info);
		holder.tvTitle.setOnClickListener(rlPicOnClickListener);
		holder.tvGame.setTag(info);
		holder.tvGame.setOnClickListener(tvGameOnClick);

		return convertView;
	}

	private OnClickListener rlPicOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				AuthorInfo info = (AuthorInfo) v.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, VideoPlayActivity.class);
				intent.putExtra("flv", info.flv);
				intent.putExtra("title", info.title);
				intent.putExtra("videoIntroduction", info.adwords);
				intent.putExtra("quality", info.quality);
				intent.putExtra("infoFile", info.infoFile);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, mContext.getResources().getString(
						R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads the item from the game label's tag and decides between a channel page, no action, or
	 * an external link.
	 */
	private OnClickListener tvGameOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AuthorInfo info = (AuthorInfo) v.getTag();
			boolean isContain = false;
			// Looks for an exact match of gameid; a null gameid throws here.
			for (String name : Constants.gameNames) {
				if (info.gameid.equals(name)) {
					isContain = true;
					// Once a match is found, indexes 0 to 3 are read, so gameNames then needs at
					// least four entries. A match among those four opens nothing.
					if (!Constants.gameNames[0].equals(name)
							&& !Constants.gameNames[1].equals(name)
							&& !Constants.gameNames[2].equals(name)
							&& !Constants.gameNames[3].equals(name)) {
						Intent intent = new Intent(mContext,
								ChannelActivity.class);
						intent.putExtra("gameId", info.gameid);
						intent.putExtra("title", info.game);
						mContext.startActivity(intent);
					}
					// Stops at the first match, so a repeated name in gameNames cannot open
					// ChannelActivity twice.
					break;
				}
			}

			// Unlisted games fall back to their URL; an empty gameUrl means no action.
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

	public void addData(ArrayList<AuthorInfo> infolist) {
		// Only appends; the caller must call notifyDataSetChanged to show the new cards.
		this.list.addAll(infolist);
	}

	public void clearData() {
		// Clears only a non-empty list and does not notify the grid.
		if (list != null && list.size() > 0) {
			list.clear();
		}
	}

}
