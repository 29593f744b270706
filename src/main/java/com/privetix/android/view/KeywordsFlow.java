package com.privetix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 热门关键词墙：把关键词做成TextView，每个占一行，在行内随机横向、纵向偏移，互不重叠；
 * 字号和颜色按显示顺序取自setFonts/setColors给的表，点击交给setOnItemClickListener的监听器（v是被点的TextView）。
 */
public class KeywordsFlow extends FrameLayout {

	/** 一屏最多显示的关键词数 */
	public static final int MAX = 10;

	/** refresh的动画类型：由小到大渐现 */
	public static final int ANIMATION_IN = 1;

	private final ArrayList<String> keywords = new ArrayList<String>();

	private final Random random = new Random();

	private int[] fonts = new int[] { 18 };

	private int[] colors = new int[] { 0xff8d8d8d };

	private long duration = 800L;

	private View.OnClickListener itemClickListener;

	/** 尚未测量大小时调用refresh的动画类型，-1表示没有等待显示的关键词 */
	private int pendingAnimType = -1;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void setFonts(int[] fonts) {
		this.fonts = fonts;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	/**
	 * 设置渐隐渐现的动画时长
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 清掉当前显示的关键词，随机重新排列后显示；尚未测量大小时等布局完成再显示
	 */
	public void refresh(int animType) {
		removeAllViews();
		if (keywords.isEmpty()) {
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			pendingAnimType = animType;
			return;
		}
		ArrayList<String> shown = new ArrayList<String>(keywords);
		Collections.shuffle(shown, random);
		int count = Math.min(MAX, shown.size());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / count;

		for (int i = 0; i < count; i++) {
			TextView text = new TextView(getContext());
			text.setText(shown.get(i));
			text.setTextSize(fonts[i % fonts.length]);
			text.setTextColor(colors[i % colors.length]);
			text.setSingleLine(true);
			text.setOnClickListener(itemClickListener);
			text.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.leftMargin = getPaddingLeft()
					+ random.nextInt(Math.max(1, width - text.getMeasuredWidth()));
			params.topMargin = getPaddingTop() + i * rowHeight
					+ random.nextInt(Math.max(1, rowHeight - text.getMeasuredHeight()));
			addView(text, params);
			text.startAnimation(createAnimation(animType));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != -1 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			pendingAnimType = -1;
			post(new Runnable() {
				@Override
				public void run() {
					refresh(animType);
				}
			});
		}
	}

	private AnimationSet createAnimation(int animType) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		if (animType == ANIMATION_IN) {
			set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		}
		set.setDuration(duration);
		return set;
	}
}
