/*
 * Switches the comment box between replying and plain commenting as a comment row is checked or
 * unchecked. The box's hint, the button label and the activity's replyToId are kept in step.
 */
package com.privetix.android.activity;

import android.widget.CheckedTextView;

import com.privetix.android.R;
import com.privetix.android.adapter2.VideoDetailListViewAdapter3;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.tools.SoftKeyBoardUtils;

class ReplyCheckListener implements VideoDetailListViewAdapter3.OnCommentCheckedListener {
  final VideoDetailActivity2 activity;

  ReplyCheckListener(VideoDetailActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onCommentChecked(CheckedTextView view, int position) {
    // The box is cleared on both paths, so half-typed text never carries over between a reply and
    // a plain comment.
    this.activity.commentEdit.setText("");
    if (view.isChecked()) {
      this.activity.commentEdit.requestFocus();
      SoftKeyBoardUtils.showSoftKeyBoard(this.activity, this.activity.commentEdit);
      // the list has two header rows before the comments
      CommentInfo info = (CommentInfo)this.activity.commentList.get(position - 2);
      this.activity.commentEdit.setHint(this.activity.getString(R.string.video_detail_activity_reply) + info.nickname + ":");
      this.activity.commentButton.setText(this.activity.getString(R.string.video_detail_activity_reply));
      this.activity.replyToId = info.id;
    } else {
      this.activity.commentEdit.setHint(this.activity.getString(R.string.video_detail_activity_comment_hint));
      this.activity.commentButton.setText(this.activity.getString(R.string.video_detail_activity_btn_comment));
      this.activity.replyToId = "";
    }
  }
}
