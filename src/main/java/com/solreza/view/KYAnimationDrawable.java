package com.solreza.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Frame animation built from a sprite sheet that can stop itself on a chosen frame.
 */
public class KYAnimationDrawable extends AnimationDrawable {

	// 总帧数
	private int mTotalFrame = 0;

	// 自定义 每帧的播放时间
	// 默认 100
	private int mIntervalTime = 100;

	private int mStopPosition;

	private Drawable mStopDrawable = null;

	public Timer stopTimer = null;

	public KYAnimationDrawable() {

	}

	public KYAnimationDrawable(int totalFrame, int intervalTime) {

		mTotalFrame = totalFrame;
		mIntervalTime = intervalTime;

		// Plays once. startWithStopPosition creates stopTimer when a no-argument instance has none.
		this.setOneShot(true);
		stopTimer = new Timer();

	}

	/**
	 * 使用 一张大图(bm) 分割成 BMWidth， BMHeight 大小的图片帧 cowNum, 表示切割一张大图 共CowNum列
	 * rowNum, 表示切割一张大图 共RowNum行
	 * 
	 * @param bm
	 * @param itemBMWidth
	 * @param itemBMHeight
	 * @param CowNum
	 * @param RowNum
	 */
	public void addFrameWithCutBitmap(Bitmap bm, int itemBMWidth,
			int itemBMHeight, int CowNum, int RowNum) {

		for (int i = 0; i < RowNum; i++) {
			for (int j = 0; j < CowNum; j++) {

				// Cells are numbered row by row, so with 4 columns the cell at row 1, column 2 is
				// frame 6.
				if (i * CowNum + j >= mTotalFrame) {
					break;
				}

				Bitmap tempBM = Bitmap.createBitmap(bm, j * itemBMWidth, i
						* itemBMHeight, itemBMWidth, itemBMHeight);
				Drawable drawable = new BitmapDrawable(tempBM);
				this.addFrame(drawable, mIntervalTime);

			}
		}

	}

	@Override
	public void start() {
		super.start();

	}

	@Override
	public void stop() {
		super.stop();
	}

	public void startWithStopPosition(int StopPosition) {

		this.mStopPosition = StopPosition;
		this.mStopDrawable = this.getFrame(StopPosition);

		this.start();

		if (stopTimer == null) {
			stopTimer = new Timer();
		}
		// 定时检查当前帧，到达停止帧时停止动画
		stopTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				Drawable dw = getCurrent();

				// Compared by identity, so each frame must be its own Drawable object. Only this
				// check is cancelled, so stopTimer can schedule the next run's. The drawable is
				// stopped on the UI thread, which also draws and schedules it.
				if (mStopDrawable == dw) {

					cancel();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							selectDrawable(mStopPosition);
							KYAnimationDrawable.this.stop();
						}
					});
				}

			}

		}, 1, 10);

	}

}
