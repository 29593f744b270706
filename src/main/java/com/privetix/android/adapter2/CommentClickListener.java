/*
 * Opens the startLieyouPage page for a comment's author, using the userId and userName captured
 * when the listener was built.
 */
package com.privetix.android.adapter2;

import android.view.View;

import com.privetix.android.entity.CommentInfo;

/**
 * 评论点击监听器
 */
class CommentClickListener implements View.OnClickListener {

	final CommentInfo comment;

	final VideoDetailListViewAdapter3 adapter;

	CommentClickListener(VideoDetailListViewAdapter3 adapter, CommentInfo info) {
		this.adapter = adapter;
		comment = info;
	}

	@Override
	public void onClick(View v) {
		adapter.startLieyouPage(comment.userId, comment.userName);
	}
}
