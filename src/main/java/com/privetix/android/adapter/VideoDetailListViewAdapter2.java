/*
 * Drives a list with a pinned section: row 0 is a header about one video's author, and row 1 is a
 * tab bar that stays pinned. Rows from 2 on show either videos (tabs 1 and 2) or comments (tab 3);
 * when the list for the current tab is empty, a single loading, error or no-comment row is shown
 * instead. Both lists are observed, so any change in them redraws the adapter. Clicks are passed
 * to listeners that the host registers: tab switches, retry per tab, follow button and comment
 * content. Besides the public tab and status fields, the only shared state is a one-entry record
 * of the last toggled comment row, which getView reads to restore checked marks on recycled rows.
 */
package com.privetix.android.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.activity.LieyouActivity;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.TimeDifferenceUtil;
import com.privetix.android.view.PinnedSectionListView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

@TargetApi(9)
public class VideoDetailListViewAdapter2 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
	private static final String TAG = "VideoDetailListViewAdapter2";
	private Context mContext;
	/**
	 * Backs rows 2 and up while currentTab is 1 or 2; list index = row position - 2.
	 */
	private ObservableList<VideoInfo> mVideoList;
	/**
	 * Backs rows 2 and up while currentTab is 3, with the same offset of 2.
	 */
	private ObservableList<CommentInfo> mCommentList;
	private VideoInfo mTopVideoInfo;
	/**
	 * Holds at most one entry after any click or clear: the key is the row position (offset by 2,
	 * not a comment index) and the value is whether it is checked; clearLastCheckedPos stores key
	 * -1 as the "none" marker.
	 */
	private SparseBooleanArray mLastCheckedComment;
	
	/**
	 * Read only in getView for an empty comment list; the host must call notifyDataSetChanged
	 * after changing it for the row to switch.
	 */
	public boolean isNoComment = false;
	/**
	 * Takes precedence over both the loading and no-comment rows when the current list is empty.
	 */
	public boolean isLoadingError = false;
	/**
	 * Values 1, 2 and 3 pick the list and the tab highlight; anything other than 3 is handled as a
	 * video tab, and anything other than 1 or 2 is highlighted as tab 3.
	 */
	public int currentTab = 1;

	private static final int VIEWTYPE_TOP = 0;
	private static final int VIEWTYPE_SECTION = 1;
	private static final int VIEWTYPE_ITEM = 2;
	
	/**
	 * Serves both as the view-type count and as the row count for an empty list (header, tab bar,
	 * one status row).
	 */
	private static final int VIEW_COUNT = 3;
	
	private tab2ClickListener tab2Listener;
	private tab3ClickListener tab3Listener;
	
	private tab1RetryBtnClickListener tab1RetryBtnClickListener;
	private tab2RetryBtnClickListener tab2RetryBtnClickListener;
	private tab3RetryBtnClickListener tab3RetryBtnClickListener;
	
	private VideoDetailListViewAdapter.addIdolClickListener mAddIdolClickListener;
	private VideoDetailListViewAdapter.commentContentClickListener mContentClickListener;
	
	public VideoDetailListViewAdapter2(Context context,
									   ObservableList<VideoInfo> videoList, 
									   ObservableList<CommentInfo> commentList,
									   VideoInfo topVideoInfo){
		mContext = context;
		mVideoList = videoList;
		mCommentList = commentList;
		mTopVideoInfo = topVideoInfo;
		// mObserver is a field initializer, so it is already built when the constructor body runs
		// and registers it.
		mVideoList.registerObserver(mObserver);
		mCommentList.registerObserver(mObserver);
		mLastCheckedComment = new SparseBooleanArray(1);
	}
	
	/**
	 * Every change or invalidation of either list redraws the whole adapter, whichever tab is
	 * showing.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		
		public void onInvalidated() {
			notifyDataSetChanged();
		}
		
		public void onChanged() {
			notifyDataSetChanged();
		}
	};
	
	@Override
	public int getCount() {
		//tab1、tab2时
		if(currentTab != 3){
			if(mVideoList.size() == 0){
				return VIEW_COUNT;
			}
			return 2 + mVideoList.size();
		
		//tab3时	
		}else{
			if(mCommentList.size() == 0){
				return VIEW_COUNT;
			}
			return 2 + mCommentList.size();
		}
		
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
		if(position == 0)
			return VIEWTYPE_TOP;
		if(position == 1)
			return VIEWTYPE_SECTION;
		return VIEWTYPE_ITEM;
	}


	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if(viewType == VIEWTYPE_SECTION)
			return true;
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int itemViewType = getItemViewType(position);
		
		switch (itemViewType) {
		case VIEWTYPE_TOP:
			ViewHolderOfTop holderTop;
			// Recycling is guarded by the tag type, because a recycled view of the same type may
			// be a status row, which carries no holder.
			if(convertView != null && (convertView.getTag() instanceof ViewHolderOfTop)){
				view = convertView;
				holderTop = (ViewHolderOfTop) view.getTag();
			}else{
				holderTop = new ViewHolderOfTop();
				view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_headview2, null);
				holderTop.ivUserPic = (ImageView) view.findViewById(R.id.iv_user_pic2);
				holderTop.tvAuthorName = (TextView) view.findViewById(R.id.tv_author_name2);
				holderTop.tvVideoIntroduction = (TextView) view.findViewById(R.id.tv_video_introduction2);
				holderTop.ivUserType = (ImageView) view.findViewById(R.id.iv_author_icon2);
				holderTop.ibtnAddIdol = (ImageButton) view.findViewById(R.id.ibtn_add_idol2);
				view.setTag(holderTop);
			}
			
			//set datas to View
			holderTop.ibtnAddIdol.setOnClickListener(addIdolClickListener);
			Picasso.with(mContext).load(mTopVideoInfo.userPic).into(holderTop.ivUserPic);
			holderTop.tvAuthorName.setText(mTopVideoInfo.nickname);
			// saveTime must be a numeric string for Long.valueOf; when it is set, the relative
			// time is shown in brackets before the ad text.
			if(mTopVideoInfo.saveTime != null && !"".equals(mTopVideoInfo.saveTime)){
				holderTop.tvVideoIntroduction.setText("("+TimeDifferenceUtil.getTimeDiff(Long.valueOf(mTopVideoInfo.saveTime))+")  " + mTopVideoInfo.adwords);
			}else{
				holderTop.tvVideoIntroduction.setText(mTopVideoInfo.adwords);
			}
			holderTop.ivUserPic.setOnClickListener(userPicOnClickListener);
			break;
			
		case VIEWTYPE_SECTION:
			ViewHolderOfSection holderSection;
			if(convertView != null && (convertView.getTag() instanceof ViewHolderOfSection)){
				view = convertView;
				holderSection = (ViewHolderOfSection) view.getTag();
			}else{
				holderSection = new ViewHolderOfSection();
				view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_section_video_detail, null);
				holderSection.tab2 = (TextView) view.findViewById(R.id.tv_tab2);
				holderSection.tab3 = (TextView) view.findViewById(R.id.tv_tab3);
				holderSection.tab2_selected = (ImageView) view.findViewById(R.id.iv_tab2_selected_icon);
				holderSection.tab3_selected = (ImageView) view.findViewById(R.id.iv_tab3_selected_icon);
				view.setTag(holderSection);
			}
			
			
			//set listeners
			holderSection.tab2.setOnClickListener(tab2OnClickListener);
			holderSection.tab3.setOnClickListener(tab3OnClickListener);
			
			//set data
			if(currentTab == 1){
				holderSection.tab2_selected.setVisibility(View.INVISIBLE);
				holderSection.tab3_selected.setVisibility(View.INVISIBLE);
				holderSection.tab2.setTextColor(Color.BLACK);
				holderSection.tab3.setTextColor(Color.BLACK);
			}else if(currentTab == 2){
				holderSection.tab2_selected.setVisibility(View.VISIBLE);
				holderSection.tab3_selected.setVisibility(View.INVISIBLE);
				holderSection.tab2.setTextColor(0xFFFF8000);
				holderSection.tab3.setTextColor(Color.BLACK);
			}else{
				holderSection.tab2_selected.setVisibility(View.INVISIBLE);
				holderSection.tab3_selected.setVisibility(View.VISIBLE);
				holderSection.tab2.setTextColor(Color.BLACK);
				holderSection.tab3.setTextColor(0xFFFF8000);
			}
			
			break;
			
		case VIEWTYPE_ITEM:
			
			//ITEM -- tab3
			if(currentTab == 3){
				if(mCommentList.size() > 0){
					ViewHolderOfItemComment holderItemComment;
					if(convertView != null && (convertView.getTag() instanceof ViewHolderOfItemComment)){
						view = convertView;
						holderItemComment = (ViewHolderOfItemComment) view.getTag();
					}else{
						holderItemComment = new ViewHolderOfItemComment();
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_item_comment, null);
						holderItemComment.ivUserPic = (ImageView) view.findViewById(R.id.iv_comment_user_pic);
						holderItemComment.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
						holderItemComment.tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
						holderItemComment.tvCommentContent = (CheckedTextView) view.findViewById(R.id.tv_comment_content);
						view.setTag(holderItemComment);
					}
					
					//set data to view
					CommentInfo commentInfo = mCommentList.get(position - 2);
					Picasso.with(mContext).load(commentInfo.big).fit().into(holderItemComment.ivUserPic);
					holderItemComment.tvUserName.setText(commentInfo.nick);
					holderItemComment.tvCommentTime.setText(TimeDifferenceUtil.getTimeDiff(Long.valueOf(commentInfo.time)));
					holderItemComment.tvCommentContent.setText(commentInfo.comment);
					holderItemComment.tvCommentContent.setOnClickListener(new CommentClickListener(position));
					// The checked mark follows only the recorded row, so a recycled view that was
					// checked for another row is reset to unchecked here.
					int lastCheckedPosition = mLastCheckedComment.keyAt(0);
					if(lastCheckedPosition == position){
						boolean status = mLastCheckedComment.valueAt(0);
						holderItemComment.tvCommentContent.setChecked(status);
					}else{
						holderItemComment.tvCommentContent.setChecked(false);
					}
					
				}else{
					// Status rows are inflated fresh on each call and get no holder tag, so they
					// are never reused as comment or video rows.
					if(isLoadingError){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_network_error_hint, null);
						Button btnRetry = (Button) view.findViewById(R.id.btn_retry);
						btnRetry.setOnClickListener(btnRetryClickListener);
					}else if(isNoComment){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_no_comment, null);
					}else{
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_loading, null);
					}
				}
				
				
				
			}
			//ITEM -- tab1、tab2
			else {
				if(mVideoList.size() > 0){
					ViewHolderOfItemVideo holderItemVideo;
					if(convertView != null && (convertView.getTag() instanceof ViewHolderOfItemVideo)){
						view = convertView;
						holderItemVideo = (ViewHolderOfItemVideo) view.getTag();
					}else{
						holderItemVideo = new ViewHolderOfItemVideo();
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_item_video, null);
						holderItemVideo.rlVideoItem = (RelativeLayout) view.findViewById(R.id.rl_video_item);
						holderItemVideo.ivVideoPic = (ImageView) view.findViewById(R.id.iv_pic);
						holderItemVideo.tvClick = (TextView) view.findViewById(R.id.tv_click);
						holderItemVideo.tvVideoTitle = (TextView) view.findViewById(R.id.tv_title);
						holderItemVideo.tvAuthorName = (TextView) view.findViewById(R.id.tv_author);
						holderItemVideo.tvGameName = (TextView) view.findViewById(R.id.tv_game_name);
						holderItemVideo.ivUserType = (ImageView) view.findViewById(R.id.iv_user_type);
						view.setTag(holderItemVideo);
					}
					
					//set data to view
					VideoInfo videoInfo = mVideoList.get(position - 2);
					
					Picasso.with(mContext).load(videoInfo.big).fit().into(holderItemVideo.ivVideoPic);
					// click must parse as a number. Above 100000, the count is shown in units of
					// ten thousand with one decimal: "123456" gives 12.3456, formatted "12.3",
					// shown "12.3万"; exactly 100000 stays raw.
					double dClickCount = Double.valueOf(videoInfo.click);
					if(dClickCount > 100000){
						dClickCount = dClickCount / 10000;
						DecimalFormat df = new DecimalFormat("0.0");
						
						//保留一位小数
						String result = df.format(dClickCount);
						char last = result.charAt(result.length() -1);
						//判断末位是否为0
						if("0".equals(last+"")){
							//取出'.'前面的整数
							String integer = result.substring(0, result.length() - 2);
							//加上".0"
							result = integer + ".0";
						}
						
						//显示
						holderItemVideo.tvClick.setText(result + "万");
					}else{
						holderItemVideo.tvClick.setText(videoInfo.click);
					}
					
					holderItemVideo.tvVideoTitle.setText(videoInfo.title);
					holderItemVideo.tvAuthorName.setText(videoInfo.nickname);
					// The game name is shown only on tab 2; INVISIBLE keeps its space in the
					// layout on tab 1.
					if(currentTab == 2){
						holderItemVideo.tvGameName.setVisibility(View.VISIBLE);
						holderItemVideo.tvGameName.setText("["+videoInfo.game+"]");
					}else{
						holderItemVideo.tvGameName.setVisibility(View.INVISIBLE);
					}
				}else{
					// Unlike tab 3, the video tabs have no empty-result row; without an error, the
					// loading row stays.
					if(isLoadingError){
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_network_error_hint, null);
						Button btnRetry = (Button) view.findViewById(R.id.btn_retry);
						btnRetry.setOnClickListener(btnRetryClickListener);
					}else{
						view = LayoutInflater.from(mContext).inflate(R.layout.pinned_section_listview_loading, null);
					}
				}
				
			}
			break;
		}
		return view ;
	}
	
	class ViewHolderOfTop{
		ImageView ivUserPic;
		TextView tvAuthorName;
		TextView tvVideoIntroduction;
		ImageView ivUserType;
		ImageButton ibtnAddIdol;
	}
	
	class ViewHolderOfSection{
		TextView tab2;
		TextView tab3;
		ImageView tab2_selected;
		ImageView tab3_selected;
	}
	
	class ViewHolderOfItemVideo{
		RelativeLayout rlVideoItem;
		ImageView ivVideoPic;
		TextView tvClick;
		TextView tvVideoTitle;
		TextView tvAuthorName;
		TextView tvGameName;
		ImageView ivUserType;
	}
	
	class ViewHolderOfItemComment{
		ImageView ivUserPic;
		TextView tvUserName;
		TextView tvCommentTime;
		CheckedTextView tvCommentContent;
	}
	
	/**
	 * Captures the row position at bind time; because getView creates a new one on each bind, a
	 * recycled view always reports its current row.
	 */
	private class CommentClickListener implements View.OnClickListener{
		private int position;
		public CommentClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			//保留上次list的最后点击位置、点击状态
			CheckedTextView clickedCommentContent = (CheckedTextView) v;
			int lastCheckedPosition = mLastCheckedComment.keyAt(0);
			boolean lastCheckState = mLastCheckedComment.valueAt(0);
			// After clear, only the newly stored entry remains, so a single comment can be checked
			// at a time.
			mLastCheckedComment.clear();
			//如果点击了不同位置view,重置上次list选中view为默认状态;记录本次list的选中view的位置与状态
			if(lastCheckedPosition != position){
				clickedCommentContent.setChecked(true);
				mLastCheckedComment.put(position, true);
			}else{
				//如果点击了同一位置的view,修改状态
				if(lastCheckState == true){
					clickedCommentContent.setChecked(false);
					mLastCheckedComment.put(position, false);
				}else{
					clickedCommentContent.setChecked(true);
					mLastCheckedComment.put(position, true);
				}
			}
			
			// Redraws so that the previously checked row, whose view is not touched here, is
			// unchecked by getView.
			notifyDataSetChanged();
			
			if(mContentClickListener != null){
				mContentClickListener.commentContentClick(clickedCommentContent, position);
			}
		}
		
	}
	
	/**
	 * Whether a comment position is recorded and its stored value is checked (the cleared state
	 * stores position -1).
	 */
	public boolean isCheckedComment(){
		int position = mLastCheckedComment.keyAt(0);
		if(position != -1 && mLastCheckedComment.valueAt(0)){
			return true;
		}
		return false;
	}
	
	/**
	 * Writing -1 keeps one entry present for keyAt(0) and valueAt(0), and -1 never equals a real
	 * comment row, which starts at 2.
	 */
	public void clearLastCheckedPos(){
		mLastCheckedComment.clear();
		mLastCheckedComment.put(-1, false);
	}
	
	/**
	 * Replaces the header's data source; the header and the user-picture click both read
	 * mTopVideoInfo, so both use the new video afterwards.
	 */
	public void refreshVideoInfo(VideoInfo videoInfo){
		mTopVideoInfo = videoInfo;
		notifyDataSetChanged();
	}
	
	private View.OnClickListener addIdolClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mAddIdolClickListener != null){
				mAddIdolClickListener.addIdolClick(v);
			}
		}
	};
	
	private android.view.View.OnClickListener userPicOnClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The page address is built from the header video's bid and passed with the author
			// name as the title extra.
			String baseUrl = "http://m.videoportal.example/mobile/home_action-card_bid-" + mTopVideoInfo.bid + ".html?from=android&privetixMobile=1";
			
			Intent intent = new Intent(mContext,LieyouActivity.class);
			intent.putExtra("baseUrl",baseUrl);
			intent.putExtra("title", mTopVideoInfo.nickname);
			mContext.startActivity(intent);
		}
	};
	
	private android.view.View.OnClickListener btnRetryClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatches on the current tab with no null check, so the matching retry listener
			// must be set before an error row can be shown for that tab.
			if(currentTab == 1){
				Logger.i(TAG, "tab1BtnRetryClickListener");
				tab1RetryBtnClickListener.tab1RetryBtnClick();
			}else if(currentTab == 2){
				Logger.i(TAG, "tab2BtnRetryClickListener");
				tab2RetryBtnClickListener.tab2RetryBtnClick();
			}else{
				Logger.i(TAG, "tab3BtnRetryClickListener");
				tab3RetryBtnClickListener.tab3RetryBtnClick();
			}
		}
	};
	
	private android.view.View.OnClickListener tab2OnClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.i(TAG,"tab2OnClickListener");
			// Switches only when a listener is set and tab 2 is not already current; currentTab is
			// changed before the callback, so the callback sees the new tab. The adapter does not
			// redraw here.
			if(tab2Listener != null && currentTab != 2){
				currentTab = 2;
				tab2Listener.tab2Click();
			}
		}
	};
	
	private android.view.View.OnClickListener tab3OnClickListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Logger.i(TAG, "tab3OnClickListener");
			// Same rule as tab 2: the current tab is updated first, then the host is notified, and
			// any redraw comes from the host or a list change.
			if(tab3Listener != null && currentTab != 3){
				currentTab = 3;
				tab3Listener.tab3Click();
			}
		}
	};
	
	public void setOnAddIdolClickListener(VideoDetailListViewAdapter.addIdolClickListener clickListener){
		mAddIdolClickListener = clickListener;
	}
	
	public void setOnCommentContentClickListener(VideoDetailListViewAdapter.commentContentClickListener contentClickListener){
		mContentClickListener = contentClickListener;
	}
	
	/**
	 * The listener set here is called without a null check from the retry button while currentTab
	 * is 1.
	 */
	public void setOnTab1RetryBtnClickListener(tab1RetryBtnClickListener listener){
		tab1RetryBtnClickListener = listener;
	}
	
	public void setOnTab2RetryBtnClickListener(tab2RetryBtnClickListener listener){
		tab2RetryBtnClickListener = listener;
	}
	
	public void setOnTab3RetryBtnClickListener(tab3RetryBtnClickListener listener){
		tab3RetryBtnClickListener = listener;
	}
	
	public void setOnTab2ClickListener(tab2ClickListener clickListener){
		tab2Listener = clickListener;
	}
	
	public void setOnTab3ClickListener(tab3ClickListener clickListener){
		tab3Listener = clickListener;
	}
	
	//////////////////////////////////////////////Listener Interface/////////////////////////////////////////////////////////////
	public interface tab1ClickListener{
		public void tab1Click();
	}
	
	public interface tab2ClickListener{
		public void tab2Click();
	}
	
	public interface tab3ClickListener{
		public void tab3Click();
	}
	
	public interface tab1RetryBtnClickListener{
		public void tab1RetryBtnClick();
	}
	
	public interface tab2RetryBtnClickListener{
		public void tab2RetryBtnClick();
	}
	
	public interface tab3RetryBtnClickListener{
		public void tab3RetryBtnClick();
	}
}
