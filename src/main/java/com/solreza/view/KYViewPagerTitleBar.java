/*
 * A tab strip of up to four TextView titles above an ImageView bar that slides under the selected
 * title. initView picks the layout and bar colour, sizes the bar to one slot, and loads four
 * placeholder titles. initListener maps each title click to a fixed slot index for setCurrentPos.
 * setCurrentPos greys every title, animates the bar from mCurrPos to the new slot, whitens the
 * chosen title, stores the position and notifies OnBarChangedListener. A view tag equal to "2"
 * switches to a second layout and its own grey and white shades.
 */
package com.solreza.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetix.android.R;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.tools.KYAnimationUtil;
import com.privetix.android.tools.WindowManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class KYViewPagerTitleBar extends LinearLayout{

	private Context mContext;
	private View mView;
	private LayoutInflater layoutInflater;

	public TextView tv_name1;
	public TextView tv_name2;
	public TextView tv_name3;
	public TextView tv_name4;

	public ImageView iv_img;

	public OnBarChangedListener barChangedListener;

	/**
	 * Slot index the bar was last moved to, and the start point of the next slide animation.
	 */
	private int mCurrPos = 0;
	private WindowManagerUtil windowUtil;
	private KYAnimationUtil animationUtil;
	private List<String> mtitleNames;
	/**
	 * Width in px of one slot, the screen width divided by the title count, so slot n starts at n
	 * * moveImgWidth.
	 */
	private int moveImgWidth;
	final int tabColorSelected = Color.WHITE;
	final int tabColorNormal = Color.GRAY;
	/**
	 * The view tag as read once in initView; later style checks use this copy, not the current
	 * tag.
	 */
	private Object styleObj;

	/**
	 * 标题栏切换到position
	 */
	public interface OnBarChangedListener{

		void onChangedPos(int position);
	}

	/**
	 * 标题栏第index个标签被选中
	 */
	public interface OnTabSelectedListener{

		void onTabSelected(int index);
	}

	/**
	 * 设置标题栏切换到position监听
	 */
	public void setOnBarChangedListener(
			OnBarChangedListener barChangedListener) {
		this.barChangedListener = barChangedListener;
	}

	public KYViewPagerTitleBar(Context context) {
		super(context);
		this.mContext = context;

		initView();//加载布局文件
		initListener();//设置标题点击事件
	}

	public KYViewPagerTitleBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;

		// Skips inflation in the layout editor, leaving every title view and iv_img null.
		if (isInEditMode()) {
			return ;
		}

		initView();
		initListener();
	}

	/**
	 * 加载布局文件，动态设置滚动条的颜色
	 */
	private void initView() {

		int defalutLayout = R.layout.kyviewpagertitlebar_view;

		// The tag is read inside the constructor, so only the XML android:tag attribute can set it
		// here, and the one-argument constructor always gets the default layout.
		styleObj = this.getTag();

		if (styleObj!=null && styleObj.equals("2")) {
			defalutLayout = R.layout.kyviewpagertitlebar_style2_view;
		}

		layoutInflater = LayoutInflater.from(mContext);
		mView = layoutInflater.inflate(defalutLayout, null);

		tv_name1 = (TextView)mView.findViewById(R.id.tv_name1);
		tv_name2 = (TextView)mView.findViewById(R.id.tv_name2);
		tv_name3 = (TextView)mView.findViewById(R.id.tv_name3);
		tv_name4 = (TextView)mView.findViewById(R.id.tv_name4);

		iv_img = (ImageView)mView.findViewById(R.id.iv_img);

		addView(mView);

		int color = Color.TRANSPARENT;

		// The bar colour is chosen by PrivetixApplication.appid. Any id not listed gives white.
		if ("1".equals(PrivetixApplication.appid)) {
			color = 0xFFAC1800;
		}
		else if ("4".equals(PrivetixApplication.appid)) {
			color = 0xFF8B5901;
		}
		else if ("5".equals(PrivetixApplication.appid)) {
			color = 0xFF033681;
		}
		else if ("16".equals(PrivetixApplication.appid)) {
			color = 0xFF6AB930;
		}
		else if ("24".equals(PrivetixApplication.appid)) {
			color = 0xFF0D7AD5;
		}
		else {
			color  =  Color.WHITE;
		}

		iv_img.setBackgroundColor(color);

		windowUtil = new WindowManagerUtil(mContext);//屏幕宽高
		animationUtil = new KYAnimationUtil();//抽取平移动画

		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		iv_img.setImageMatrix(matrix);


		mtitleNames = new ArrayList<String>();
		mtitleNames.add("标题1");
		mtitleNames.add("标题2");
		mtitleNames.add("标题3");
		mtitleNames.add("标题4");

		// Must come after windowUtil is created, because setTotalTitle reads the screen width from
		// it.
		setTotalTitle(mtitleNames);

		// Starts at slot 0, so the first setCurrentPos slides the bar from the left edge.
		mCurrPos = 0;
		tv_name1.setTextColor(tabColorSelected);

		if (styleObj!=null && styleObj.equals("2")) {

			tv_name1.setTextColor(0xFFFFFFFF);
		}
	}


	/**
	 * Each title keeps its fixed index whether or not it is visible.
	 */
	private void initListener() {

		tv_name1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPos(0);
			}
		});

		tv_name2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPos(1);
			}
		});

		tv_name3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPos(2);
			}
		});

		tv_name4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPos(3);
			}
		});

	}


	/**
	 * 设置标题个数(最多4个)
	 */
	@SuppressWarnings("deprecation")
	public void setTotalTitle( List<String> titleNames){

		// For example, a 1080 px screen with 3 titles gives a 360 px bar and slots at 0, 360 and
		// 720. An empty list divides by zero. With more than four titles the bar is sized for all
		// of them, but no branch below matches, so every title stays hidden. mCurrPos and the text
		// colours are left unchanged.
		int barTotalNum = titleNames.size();

		ViewGroup.LayoutParams param = iv_img.getLayoutParams();
		param.width = windowUtil.getScreenWidth()/barTotalNum;//滚动条宽度
		moveImgWidth = windowUtil.getScreenWidth()/barTotalNum;
		iv_img.setLayoutParams(param);

		//不显示所有标题项
		tv_name1.setVisibility(View.GONE);
		tv_name2.setVisibility(View.GONE);
		tv_name3.setVisibility(View.GONE);
		tv_name4.setVisibility(View.GONE);

		//设置标题个数和标题名称，最多4个
		if (barTotalNum==1) {

			tv_name1.setVisibility(View.VISIBLE);
			tv_name1.setText(titleNames.get(0));
		}
		else if (barTotalNum==2) {

			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);

			tv_name1.setText(titleNames.get(0));
			tv_name2.setText(titleNames.get(1));
		}
		else if (barTotalNum==3) {

			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);

			tv_name1.setText(titleNames.get(0));
			tv_name2.setText(titleNames.get(1));
			tv_name3.setText(titleNames.get(2));
		}
		else if (barTotalNum==4) {

			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);

			tv_name1.setText(titleNames.get(0));
			tv_name2.setText(titleNames.get(1));
			tv_name3.setText(titleNames.get(2));
			tv_name4.setText(titleNames.get(3));
		}
	}

	/**
	 * 设置当前标题位置，进行滚动移动
	 */
	public void setCurrentPos(int currPos){

		//初始化所有标题的字体颜色
		tv_name1.setTextColor(tabColorNormal);
		tv_name2.setTextColor(tabColorNormal);
		tv_name3.setTextColor(tabColorNormal);
		tv_name4.setTextColor(tabColorNormal);

		//初始化所有标题的字体颜色
		if (styleObj!=null && styleObj.equals("2")) {

			tv_name1.setTextColor(0xFF888888);
			tv_name2.setTextColor(0xFF888888);
			tv_name3.setTextColor(0xFF888888);
			tv_name4.setTextColor(0xFF888888);
		}
		// The animation is built before mCurrPos is updated, so it starts from the old slot; with
		// 360 px slots, moving from 0 to 2 calls setTranslate(0, 720, 0, 0, 200, 0). A position
		// outside 0..3 greys all titles and moves nothing.
		if (currPos ==0) {
			iv_img.startAnimation(animationUtil.setTranslate(mCurrPos*moveImgWidth, currPos*moveImgWidth, 0, 0, 200,0));

			mCurrPos = currPos;
			tv_name1.setTextColor(tabColorSelected);
			if (styleObj!=null && styleObj.equals("2")) {

				tv_name1.setTextColor(0xFFFFFFFF);
			}
		}
		else if (currPos ==1) {
			iv_img.startAnimation(animationUtil.setTranslate(mCurrPos*moveImgWidth, currPos*moveImgWidth, 0, 0, 200,0));

			mCurrPos = currPos;
			tv_name2.setTextColor(tabColorSelected);
			if (styleObj!=null && styleObj.equals("2")) {

				tv_name2.setTextColor(0xFFFFFFFF);
			}
		}
		else if (currPos ==2) {
			iv_img.startAnimation(animationUtil.setTranslate(mCurrPos*moveImgWidth, currPos*moveImgWidth, 0, 0, 200,0));
			mCurrPos = currPos;

			tv_name3.setTextColor(tabColorSelected);
			if (styleObj!=null && styleObj.equals("2")) {

				tv_name3.setTextColor(0xFFFFFFFF);
			}
		}
		else if (currPos ==3) {
			iv_img.startAnimation(animationUtil.setTranslate(mCurrPos*moveImgWidth, currPos*moveImgWidth, 0, 0, 200,0));

			mCurrPos = currPos;
			tv_name4.setTextColor(tabColorSelected);
			if (styleObj!=null && styleObj.equals("2")) {

				tv_name4.setTextColor(0xFFFFFFFF);
			}
		}

		// Runs on every call, including a click on the title that is already selected, whose
		// animation then covers zero distance.
		if (barChangedListener!=null) {
			barChangedListener.onChangedPos(currPos);
		}
	}

}
