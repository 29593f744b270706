/*
 * Switches the comment box between reply mode and plain comment mode when a comment's check state
 * changes in the adapter. Checking focuses the box, shows the keyboard, puts the author's nickname
 * in the hint and stores the comment id in replyCommentId. Unchecking restores the default hint
 * and button text and clears that id.
 */
package com.privetix.android.activity;

import android.widget.CheckedTextView;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.tools.SoftKeyBoardUtils;

class ReplyToggleListener implements VideoDetailListViewAdapter3.OnCommentCheckedListener {
    final VideoDetailActivity activity;

    ReplyToggleListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentChecked(CheckedTextView v, int position) {
        activity.commentEditText.setText("");
        if (v.isChecked()) {
            activity.commentEditText.requestFocus();
            SoftKeyBoardUtils.showSoftKeyBoard(activity, activity.commentEditText);
            // position - 2 maps the list position to commentList, so comment 0 sits at list
            // position 2; for example, position 5 reads comment 3.
            CommentInfo comment = (CommentInfo) activity.commentList.get(position - 2);
            activity.commentEditText.setHint(activity.getString(R.string.video_detail_activity_reply) + comment.nickname + ":");
            activity.commentButton.setText(activity.getString(R.string.video_detail_activity_reply));
            activity.replyCommentId = comment.id;
            return;
        }
        activity.commentEditText.setHint(activity.getString(R.string.video_detail_activity_comment_hint));
        activity.commentButton.setText(activity.getString(R.string.video_detail_activity_btn_comment));
        activity.replyCommentId = "";
    }
}
