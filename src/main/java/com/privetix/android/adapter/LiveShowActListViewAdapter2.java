/*
 * Feeds a pinned-section ListView from an observable comment list. Position 0 is always a pinned
 * header row holding the comments tab, and each later position shows comment position-1. When the
 * list is empty, one extra row shows an error-with-retry, no-comment or loading hint, chosen by
 * the two public flags, which the caller sets before the list refreshes. List changes reach the
 * ListView through a registered observer that calls notifyDataSetChanged. A one-entry
 * SparseBooleanArray remembers which comment row is checked, so a tap toggles it and rebinding
 * restores it; host callbacks report tab taps, retry taps and comment selection.
 */
package com.privetix.android.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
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
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.TimeDifferenceUtil;
import com.privetix.android.view.PinnedSectionListView;
import com.squareup.picasso.Picasso;

@TargetApi(9)
public class LiveShowActListViewAdapter2 extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private static final String TAG = "LiveShowActListViewAdapter2";
    /**
     * The two types actually returned, 1 and 2, both stay below VIEW_COUNT, as ListView requires
     * of every value from getItemViewType; type 0 is never returned.
     */
    private static final int VIEWTYPE_SECTION = 1;
    private static final int VIEWTYPE_ITEM = 2;
    private static final int VIEW_COUNT = 3;

    private Context mContext;
    private ObservableList<CommentInfo> mCommentList;

    public boolean isNoComment = false; // 进入页面时,初始值isNoComment=false,判断是否加载没有评论界面
    public boolean isLoadingError = false; // 进入页面时,初始值isLoadingError=false,判断是否加载网络错误界面

    private VideoDetailListViewAdapter.commentContentClickListener mContentClickListener;
    /**
     * Always holds exactly one entry: the key is the adapter position of the last tapped comment,
     * or -1 when none, and the value tells whether it is checked. Every writer clears before it
     * puts, so keyAt(0) and valueAt(0) always read that single entry.
     */
    private SparseBooleanArray mLastCheckedComment;

    private tab3ClickListener tab3Listener;
    private tab3RetryBtnClickListener tab3RetryBtnClickListener;

    public LiveShowActListViewAdapter2(Context context, ObservableList<CommentInfo> commentList) {

        mContext = context;
        mCommentList = commentList;
        // mObserver is declared below, but as a field initializer it is already assigned when this
        // constructor body runs, so any change or invalidation of the shared list refreshes this
        // adapter.
        mCommentList.registerObserver(mObserver);
        mLastCheckedComment = new SparseBooleanArray(1);
        // Seeds the -1 marker so keyAt(0) is valid before any tap and matches no row, since rows
        // start at 0 and comments at 1.
        mLastCheckedComment.put(-1, false);
    }

    private DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };

    /**
     * Example: 0 comments gives 2 rows (header plus hint row); 5 comments give 6 rows (header plus
     * positions 1 to 5).
     */
    @Override
    public int getCount() {
        // 多了一个固定的section,View type为1
        // 如果还没加载完,或者没有评论则加载section和一个提示项
        return mCommentList.size() == 0 ? 2 : mCommentList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself, not a CommentInfo; callers that need the comment
        // index it as position-1.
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
        // Only position 0 is a section, so the empty-list hint row at position 1 shares
        // VIEWTYPE_ITEM with comment rows; that is why the item branch checks the tag type before
        // reusing a recycled view.
        return position == 0 ? VIEWTYPE_SECTION : VIEWTYPE_ITEM;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only the header type stays pinned at the top while the list scrolls.
        if (viewType == VIEWTYPE_SECTION)
            return true;
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        switch (viewType) {

            case VIEWTYPE_SECTION:
                ViewHolderOfSection viewHolderOfSection;
                // A recycled view is reused only when its tag is a section holder; otherwise the
                // header layout is inflated and its holder stored in the tag.
                if (convertView != null
                        && (convertView.getTag() instanceof ViewHolderOfSection)) {
                    viewHolderOfSection = (ViewHolderOfSection) convertView.getTag();
                } else {

                    viewHolderOfSection = new ViewHolderOfSection();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.pinned_section_listview_section_liveshow2, null);
                    viewHolderOfSection.tab3 = (TextView) convertView.findViewById(R.id.tv_tab3);
                    viewHolderOfSection.tab3_selected = (ImageView) convertView
                            .findViewById(R.id.iv_tab3_selected_icon);
                    convertView.setTag(viewHolderOfSection);
                }

                // The listener, indicator and text color are set on every bind, so a reused header
                // always shows the comments tab as selected.
                viewHolderOfSection.tab3.setOnClickListener(tab3OnClickListener); // 添加点击评论的监听
                viewHolderOfSection.tab3_selected.setVisibility(View.VISIBLE); // 默认选中评论
                viewHolderOfSection.tab3.setTextColor(0xFFFF8000);
                break;

            case VIEWTYPE_ITEM:

                // The list size, not the position, decides whether this row is a comment or the
                // single hint row shown while the list is empty.
                if (mCommentList.size() > 0) {
                    ViewHolderOfItemComment viewHolderOfItemComment;
                    if (convertView != null
                            && (convertView.getTag() instanceof ViewHolderOfItemComment)) {
                        viewHolderOfItemComment = (ViewHolderOfItemComment) convertView.getTag();
                    } else {
                        viewHolderOfItemComment = new ViewHolderOfItemComment();
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.pinned_section_listview_item_comment, null);
                        viewHolderOfItemComment.ivUserPic = (ImageView) convertView
                                .findViewById(R.id.iv_comment_user_pic);
                        viewHolderOfItemComment.tvUserName = (TextView) convertView
                                .findViewById(R.id.tv_user_name);
                        viewHolderOfItemComment.tvCommentTime = (TextView) convertView
                                .findViewById(R.id.tv_comment_time);
                        viewHolderOfItemComment.tvCommentContent = (CheckedTextView) convertView
                                .findViewById(R.id.tv_comment_content);
                        convertView.setTag(viewHolderOfItemComment);

                    }

                    // 第0项为section,评论从第1项开始
                    CommentInfo info = mCommentList.get(position - 1);
                    // fit() scales the avatar to the ImageView's measured size.
                    Picasso.with(mContext).load(info.big).fit()
                            .into(viewHolderOfItemComment.ivUserPic);
                    viewHolderOfItemComment.tvUserName.setText(info.nick);
                    // info.time is parsed with Long.valueOf, so it must hold a decimal number;
                    // other text throws NumberFormatException.
                    viewHolderOfItemComment.tvCommentTime.setText(TimeDifferenceUtil
                            .getTimeDiff(Long.valueOf(info.time)));
                    viewHolderOfItemComment.tvCommentContent.setText(info.comment);

                    // 对评论设置点击事件
                    viewHolderOfItemComment.tvCommentContent
                            .setOnClickListener(new CommentClickListener(position));

                    // Example: if the entry is (3, true), row 3 shows checked and every other row
                    // is forced unchecked, which is needed because a recycled CheckedTextView
                    // keeps the state of the row it showed before.
                    int lastPos = mLastCheckedComment.keyAt(0);
                    if (lastPos == position) {
                        boolean checked = mLastCheckedComment.valueAt(0);
                        viewHolderOfItemComment.tvCommentContent.setChecked(checked);
                    } else {
                        viewHolderOfItemComment.tvCommentContent.setChecked(false);
                    }
                } else {

                    // The error hint takes precedence over the no-comment hint, and with neither
                    // flag set the loading row is shown; each hint is inflated fresh instead of
                    // reusing convertView, and break leaves the switch with that view.
                    if (isLoadingError) {
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.pinned_section_listview_network_error_hint, null);
                        Button btnRetry = (Button) convertView.findViewById(R.id.btn_retry);
                        btnRetry.setOnClickListener(btnRetryClickListener);
                        break;
                    }
                    if (isNoComment) {
                        convertView = LayoutInflater.from(mContext).inflate(
                                R.layout.pinned_section_listview_no_comment, null);
                        break;
                    }
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.pinned_section_listview_loading, null);
                }
                break;
        }

        return convertView;
    }

    /**
     * True when the stored key is not the -1 marker written by clearLastCheckedPos and its
     * stored value is checked.
     */
    public boolean isCheckedComment() {
        int position = mLastCheckedComment.keyAt(0);
        if (position != -1 && mLastCheckedComment.valueAt(0)) {

            return true;
        }
        return false;
    }

    /**
     * Puts back the -1 marker; it does not call notifyDataSetChanged, so visible rows keep their
     * checked look until the next rebind.
     */
    public void clearLastCheckedPos() {
        mLastCheckedComment.clear();
        mLastCheckedComment.put(-1, false);
    }

    private View.OnClickListener btnRetryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.i(TAG, "tab3BtnRetryClickListener");
            // The retry listener must be set through setOnTab3RetryBtnClickListener before the
            // error hint's button can be tapped.
            tab3RetryBtnClickListener.tab3RetryBtnClick();
        }
    };

    private View.OnClickListener tab3OnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Logger.i(TAG, "tab3OnClickListener");
            // The tab listener must be set through setOnTab3ClickListener before the header is
            // tapped.
            tab3Listener.tab3Click();
        }
    };

    /**
     * Holds the adapter position captured at bind time, which is the comment index plus one.
     */
    private class CommentClickListener implements View.OnClickListener {

        private int position;

        public CommentClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            CheckedTextView checkedTextView = (CheckedTextView) v;
            int lastCheckedPos = mLastCheckedComment.keyAt(0);
            boolean checkStatus = mLastCheckedComment.valueAt(0);

            // Tapping a new row checks it, and tapping the same row toggles it. Example: from (3,
            // true), a tap on row 5 stores (5, true), a second tap (5, false), a third (5, true).
            mLastCheckedComment.clear();
            if (lastCheckedPos != position) {

                checkedTextView.setChecked(true);
                mLastCheckedComment.put(position, true);

            } else {

                if (checkStatus) {

                    checkedTextView.setChecked(false);
                    mLastCheckedComment.put(position, false);
                } else {
                    checkedTextView.setChecked(true);
                    mLastCheckedComment.put(position, true);
                }

            }

            // Rebinding all visible rows unchecks the previously checked row, whose view this
            // listener cannot reach.
            notifyDataSetChanged();

            // 通知主界面评论已经选择
            if (mContentClickListener != null) {
                // Passes the adapter position, not the list index, together with the view whose
                // checked state was just set.
                mContentClickListener.commentContentClick(checkedTextView, position);
            }

        }
    }

    public void setOnCommentContentClickListener(VideoDetailListViewAdapter.commentContentClickListener contentClickListener) {
        mContentClickListener = contentClickListener;
    }

    public void setOnTab3RetryBtnClickListener(tab3RetryBtnClickListener listener) {
        tab3RetryBtnClickListener = listener;
    }

    public void setOnTab3ClickListener(tab3ClickListener clickListener) {

        tab3Listener = clickListener;
    }

    // 点击 评论 tab时的回调
    public interface tab3ClickListener {
        public void tab3Click();
    }

    public interface tab3RetryBtnClickListener {

        public void tab3RetryBtnClick();
    }

    class ViewHolderOfTop {
        ImageView ivUserPic; // 视频发布者头像
        TextView tvAuthorName; // 视频发布者姓名
        TextView tvVideoIntroduction; // 视频简介
        ImageView ivUserType; // 用户类型
        ImageButton ibtnAddIdol; // 添加到我的偶像
    }

    class ViewHolderOfSection {
        TextView tab3; // 评论tab
        ImageView tab3_selected; // 选中指示标志
    }

    class ViewHolderOfItemVideo {
        RelativeLayout rlVideoItem; // 单个视频
        ImageView ivVideoPic; // 视频图片
        TextView tvClick; // 观看人数
        TextView tvVideoTitle; // 视频标题
        TextView tvAuthorName; // 视频发布者姓名
        TextView tvGameName; // 游戏名称
        ImageView ivUserType; // 用户类型
    }

    class ViewHolderOfItemComment {
        ImageView ivUserPic; // 评论用户头像
        TextView tvUserName; // 评论用户姓名
        TextView tvCommentTime; // 评论时间
        CheckedTextView tvCommentContent; // 评论内容
    }

}
