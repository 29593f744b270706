/*
 * Switches LiveShowActivity2's comment box between reply mode and plain comment mode when a
 * comment's check box in the list is toggled. Checking a comment focuses the input, opens the
 * keyboard and records that comment's id in activity.replyId. Unchecking restores the comment hint
 * and button label and sets replyId to an empty string.
 */
package com.privetix.android.activity;

import android.widget.CheckedTextView;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.tools.SoftKeyBoardUtils;

class CommentReplyClickListener implements
        VideoDetailListViewAdapter3.OnCommentCheckedListener {
    final LiveShowActivity2 activity;

    CommentReplyClickListener(LiveShowActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onCommentChecked(CheckedTextView textView, int position) {
        // Any draft text is cleared in both branches, so changing the target never carries text
        // over.
        activity.commentInput.setText("");
        if (textView.isChecked()) {
            activity.commentInput.requestFocus();
            SoftKeyBoardUtils.showSoftKeyBoard(activity, activity.commentInput);
            // List positions run two ahead of commentList indices: position 2 maps to index 0.
            CommentInfo replyInfo = (CommentInfo) activity.commentList
                    .get(position - 2);
            activity.commentInput.setHint(activity
                    .getString(R.string.video_detail_activity_reply)
                    + replyInfo.nickname + ":");
            activity.sendButton
                    .setText(activity
                            .getString(R.string.video_detail_activity_reply));
            activity.replyId = replyInfo.id;
        } else {
            activity.commentInput
                    .setHint(activity
                            .getString(R.string.video_detail_activity_comment_hint));
            activity.sendButton
                    .setText(activity
                            .getString(R.string.video_detail_activity_btn_comment));
            activity.replyId = "";
        }
    }
}
