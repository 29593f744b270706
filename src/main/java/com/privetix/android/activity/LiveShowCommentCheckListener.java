/*
 * Switches LiveShowActivity's comment box between reply mode and plain comment mode as a comment
 * row is checked or unchecked. It keeps replyId in step with the hint and the button text.
 */
package com.privetix.android.activity;

import android.widget.CheckedTextView;

import com.privetix.android.R;
import com.privetix.android.adapter2.CommentListView;
import com.privetix.android.entity.CommentInfo;
import com.privetix.android.tools.SoftKeyBoardUtils;

class LiveShowCommentCheckListener implements CommentListView.CommentCheckListener{

	final LiveShowActivity activity;
	
	LiveShowCommentCheckListener(LiveShowActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCommentChecked(CheckedTextView v, int dataPosition) {
		// The edit box is cleared in both branches, so switching mode drops any typed text.
		activity.commentEdit.setText("");
		if(v.isChecked()){
			activity.commentEdit.requestFocus();
			SoftKeyBoardUtils.showSoftKeyBoard(activity, activity.commentEdit);
			// dataPosition is offset by 2 to index commentItems; for example, list position 5 maps
			// to commentItems entry 3.
			CommentInfo app = (CommentInfo) activity.commentItems.get(dataPosition -2);
			activity.commentEdit.setHint(activity.getString(R.string.video_detail_activity_reply) + app.nickname + ":");
			activity.commentButton.setText(activity.getString(R.string.video_detail_activity_reply));
			activity.replyId = app.id;
		}else{
			activity.commentEdit.setHint(activity.getString(R.string.video_detail_activity_comment_hint));
			activity.commentButton.setText(activity.getString(R.string.video_detail_activity_btn_comment));
			activity.replyId = "";
		}
	}

}
