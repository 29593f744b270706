package com.privetix.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 顶部导航栏的HorizontalScrollView：滚动时同步显示/隐藏左右两侧的箭头，提示还有没显示出来的标签。
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View view;

	private ImageView leftImage;

	private ImageView rightImage;

	private int windowWidth = 0;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置导航内容和左右箭头，屏幕宽度从activity读取
	 */
	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity activity) {
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
	}

	private void showArrowAt(int l) {
		if (l == 0) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
		} else if (view.getWidth() - l <= windowWidth) {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);
		} else {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (view != null && leftImage != null && rightImage != null) {
			if (view.getWidth() <= windowWidth) {
				leftImage.setVisibility(View.GONE);
				rightImage.setVisibility(View.GONE);
			} else {
				showArrowAt(l);
			}
		}
	}
}
