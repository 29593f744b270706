/*
 * Serves a pinned-section list for the video detail page: an author header, a tab row that stays
 * pinned, then either related videos or comments, depending on listType. When the current list is
 * empty, one placeholder row shows loading, retry or an empty hint, chosen from the public
 * networkError and noComments flags. The adapter handles every click in its rows itself, so it
 * switches tabs, retries, opens the author page and videos, and toggles a checked comment. Both
 * lists are observed, and any change to either one simply redraws.
 */
package com.privetix.android.adapter2;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.activity.VideoDetailActivity2;
import com.privetix.android.data2.ObservableList2;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.tools.TimeDifferenceUtil;
import com.privetix.android.util.Logger;
import com.privetix.android.view.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * 视频详情页列表（4.0以下系统）：第0行作者信息，第1行标签栏，其后为视频（listType 1、2）或评论（listType 3），
 * 列表下标 = position - 2
 */
public class VideoDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, View.OnClickListener {
	private static final String TAG = "VideoDetailAdapter";
	private static final int VIEWTYPE_TOP = 0;
	private static final int VIEWTYPE_SECTION = 1;
	private static final int VIEWTYPE_ITEM = 2;
	/**
	 * Serves as the number of view types and also as the row count when the current list is empty:
	 * header, tab row and one placeholder.
	 */
	private static final int VIEW_COUNT = 3;

	private VideoDetailActivity2 activity;
	private ObservableList2<VideoInfo> videoList;
	private ObservableList2<CommentInfo> commentList;
	private VideoInfo videoInfo;
	// 当前选中（回复）的评论位置，-1表示没有
	private int checkedPosition = -1;
	/**
	 * Set by the owner and read only when the current list is empty, to choose the placeholder
	 * row.
	 */
	public boolean networkError = false;
	public boolean noComments = false;
	// 1、2：视频列表，3：评论列表
	public int listType = 3;
	/**
	 * Called through onRetry when the header's follow button is tapped.
	 */
	private VideoDetailListViewAdapter3.OnRetryListener addIdolListener;
	private VideoDetailListViewAdapter3.OnCommentCheckedListener commentCheckedListener;

	/**
	 * Registered on both lists, so a change to the list that is not on screen also redraws.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetChanged();
		}
	};

	public VideoDetailAdapter(VideoDetailActivity2 activity, ObservableList2<VideoInfo> videoList, ObservableList2<CommentInfo> commentList, VideoInfo videoInfo) {
		this.activity = activity;
		this.videoList = videoList;
		this.commentList = commentList;
		this.videoInfo = videoInfo;
		videoList.registerObserver(observer);
		commentList.registerObserver(observer);
	}

	@Override
	public int getCount() {
		// Example: 5 comments give 7 rows, with comment 4 at position 6; no comments give 3 rows.
		int size = listType == 3 ? commentList.size() : videoList.size();
		if (size == 0)
			return VIEW_COUNT;
		return 2 + size;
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
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position from 2 on, the placeholder included, is an item row.
		if (position == 0)
			return VIEWTYPE_TOP;
		if (position == 1)
			return VIEWTYPE_SECTION;
		return VIEWTYPE_ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only the tab row stays pinned while scrolling.
		return viewType == VIEWTYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row is inflated fresh and convertView is ignored, so nothing carries over between
		// binds.
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view;
		switch (getItemViewType(position)) {
		case VIEWTYPE_TOP:
			view = inflater.inflate(R.layout.pinned_section_listview_headview2, null);
			ImageView userPic = (ImageView) view.findViewById(R.id.iv_user_pic2);
			TextView authorName = (TextView) view.findViewById(R.id.tv_author_name2);
			TextView introduction = (TextView) view.findViewById(R.id.tv_video_introduction2);
			ImageButton addIdolButton = (ImageButton) view.findViewById(R.id.ibtn_add_idol2);
			Picasso.with(activity).load(videoInfo.userPic).into(userPic);
			authorName.setText(videoInfo.nickname);
			// A non-empty saveTime must be a numeric string, since Long.valueOf throws otherwise.
			// The relative time is then placed in brackets before the introduction.
			if (videoInfo.saveTime != null && !"".equals(videoInfo.saveTime)) {
				introduction.setText("(" + TimeDifferenceUtil.getTimeDiff(Long.valueOf(videoInfo.saveTime)) + ")  " + videoInfo.adwords);
			} else {
				introduction.setText(videoInfo.adwords);
			}
			userPic.setOnClickListener(this);
			addIdolButton.setOnClickListener(this);
			return view;
		case VIEWTYPE_SECTION:
			view = inflater.inflate(R.layout.pinned_section_listview_section_video_detail, null);
			TextView tab2 = (TextView) view.findViewById(R.id.tv_tab2);
			TextView tab3 = (TextView) view.findViewById(R.id.tv_tab3);
			// The selected tab gets its icon and the highlight color; listType 1 highlights
			// neither tab.
			view.findViewById(R.id.iv_tab2_selected_icon).setVisibility(listType == 2 ? View.VISIBLE : View.INVISIBLE);
			view.findViewById(R.id.iv_tab3_selected_icon).setVisibility(listType == 3 ? View.VISIBLE : View.INVISIBLE);
			tab2.setTextColor(listType == 2 ? 0xFFFF8000 : Color.BLACK);
			tab3.setTextColor(listType == 3 ? 0xFFFF8000 : Color.BLACK);
			tab2.setOnClickListener(this);
			tab3.setOnClickListener(this);
			return view;
		default:
			if (listType == 3) {
				if (commentList.size() > 0) {
					view = inflater.inflate(R.layout.pinned_section_listview_item_comment, null);
					// Comment times must be numeric strings, because the time line below parses
					// them with Long.valueOf.
					CommentInfo info = commentList.get(position - 2);
					Picasso.with(activity).load(info.big).fit().into((ImageView) view.findViewById(R.id.iv_comment_user_pic));
					((TextView) view.findViewById(R.id.tv_user_name)).setText(info.nick);
					((TextView) view.findViewById(R.id.tv_comment_time)).setText(TimeDifferenceUtil.getTimeDiff(Long.valueOf(info.time)));
					CheckedTextView content = (CheckedTextView) view.findViewById(R.id.tv_comment_content);
					content.setText(info.comment);
					// checkedPosition holds the adapter position, not the list index, so it is
					// compared with position directly.
					content.setChecked(checkedPosition == position);
					content.setTag(position);
					content.setOnClickListener(this);
				} else if (networkError) {
					view = inflateRetry(inflater);
				} else if (noComments) {
					view = inflater.inflate(R.layout.pinned_section_listview_no_comment, null);
				} else {
					view = inflater.inflate(R.layout.pinned_section_listview_loading, null);
				}
			} else {
				if (videoList.size() > 0) {
					view = inflater.inflate(R.layout.pinned_section_listview_item_video, null);
					// formatClick below needs info.click to be a numeric string.
					VideoInfo info = videoList.get(position - 2);
					Picasso.with(activity).load(info.big).fit().into((ImageView) view.findViewById(R.id.iv_pic));
					((TextView) view.findViewById(R.id.tv_click)).setText(formatClick(info.click));
					((TextView) view.findViewById(R.id.tv_title)).setText(info.title);
					((TextView) view.findViewById(R.id.tv_author)).setText(info.nickname);
					TextView gameName = (TextView) view.findViewById(R.id.tv_game_name);
					// The game name shows only on listType 2; INVISIBLE keeps its space, so the
					// row layout is the same in both cases.
					if (listType == 2) {
						gameName.setVisibility(View.VISIBLE);
						gameName.setText("[" + info.game + "]");
					} else {
						gameName.setVisibility(View.INVISIBLE);
					}
					View item = view.findViewById(R.id.rl_video_item);
					// The tag carries the video that onClick opens.
					item.setTag(info);
					item.setOnClickListener(this);
				} else if (networkError || noComments) {
					// 视频列表没有“空”的提示，请求失败或无数据时都显示重试
					view = inflateRetry(inflater);
				} else {
					view = inflater.inflate(R.layout.pinned_section_listview_loading, null);
				}
			}
			return view;
		}
	}

	private View inflateRetry(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.pinned_section_listview_network_error_hint, null);
		Button retryButton = (Button) view.findViewById(R.id.btn_retry);
		// The retry button is handled in onClick, which reloads the current tab.
		retryButton.setOnClickListener(this);
		return view;
	}

	/**
	 * 点击数超过10万时以“万”为单位显示一位小数，例如123456显示为12.3万
	 */
	private String formatClick(String click) {
		// click must parse as a number, or Double.valueOf throws.
		double count = Double.valueOf(click);
		// Exactly 100000 is not over the limit and is returned as given, while 100001 becomes
		// 10.0万; values at or below the limit keep their original string.
		if (count > 100000) {
			return new DecimalFormat("0.0").format(count / 10000) + "万";
		}
		return click;
	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view in every row, so the view id picks the action.
		switch (v.getId()) {
		case R.id.ibtn_add_idol2:
			if (addIdolListener != null) {
				addIdolListener.onRetry(v);
			}
			break;
		case R.id.iv_user_pic2:
			// Opens the author's card page in a web activity, with the URL built from the video's
			// bid and the nickname as title.
			Intent intent = new Intent(activity, LieyouActivity.class);
			intent.putExtra("baseUrl", "http://m.videosite.example/mobile/home_action-card_bid-" + videoInfo.bid + ".html?from=android&privetixMobile=1");
			intent.putExtra("title", videoInfo.nickname);
			activity.startActivity(intent);
			break;
		case R.id.tv_tab2:
			Logger.debug(TAG, "tab2 click");
			// Only a real change sets listType and asks the activity to show the tab. listType is
			// updated first, so the next getCount and getView use the new list.
			if (listType != 2) {
				listType = 2;
				activity.showTab(2);
			}
			break;
		case R.id.tv_tab3:
			Logger.debug(TAG, "tab3 click");
			if (listType != 3) {
				listType = 3;
				activity.showTab(3);
			}
			break;
		case R.id.btn_retry:
			// Retry reloads whichever tab is current.
			activity.showTab(listType);
			break;
		case R.id.rl_video_item:
			// 相关视频在当前页面打开（onNewIntent）
			Intent videoIntent = new Intent(activity, VideoDetailActivity2.class);
			videoIntent.putExtra("VideoInfo", (VideoInfo) v.getTag());
			videoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(videoIntent);
			break;
		case R.id.tv_comment_content:
			CheckedTextView content = (CheckedTextView) v;
			int position = (Integer) v.getTag();
			// Tapping the checked comment clears the check; tapping another comment moves the
			// check to it.
			if (checkedPosition == position) {
				checkedPosition = -1;
				content.setChecked(false);
			} else {
				checkedPosition = position;
				content.setChecked(true);
			}
			// The full redraw removes the check mark from any row that was checked before.
			notifyDataSetChanged();
			if (commentCheckedListener != null) {
				// The listener gets the adapter position, which is the comment index plus 2.
				commentCheckedListener.onCommentChecked(content, position);
			}
			break;
		default:
			break;
		}
	}

	public boolean hasCheckedComment() {
		return checkedPosition != -1;
	}

	public void clearCheckedComment() {
		// Does not redraw, so a check mark stays on screen until the next notifyDataSetChanged.
		checkedPosition = -1;
	}

	public void setAddIdolListener(VideoDetailListViewAdapter3.OnRetryListener listener) {
		addIdolListener = listener;
	}

	public void setCommentCheckedListener(VideoDetailListViewAdapter3.OnCommentCheckedListener listener) {
		commentCheckedListener = listener;
	}
}
