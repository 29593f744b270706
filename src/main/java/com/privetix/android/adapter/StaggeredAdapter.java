/*
 * Feeds a staggered grid with video cards, optionally led by one full-width header row that holds
 * a rotating focus banner and a list of information links. The video, focus and information lists
 * share one DataSetObserver, so a change in any of them runs notifyDataSetChanged, wrapped by
 * optional before and after callbacks. The hasFocus and hasInfo flags decide whether position 0 is
 * the header, which shifts every video index down by one; once set true they stay true. The header
 * bind sizes the pager, binds its indicator and starts one Timer that advances the banner every
 * seven seconds on the UI thread. Taps on cards, authors, banners and information rows lead to
 * playback, web pages, downloads or other activities, and listener hooks let the host adjust card
 * views and learn when the last row is built.
 */
package com.privetix.android.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.AuthorActivity;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.GanhuoActivity;
import com.privetix.android.activity.ZhanwaiAuthorActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.cache.ImageCacheLoader;
import com.privetix.android.data.Fetchable;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.GanhuoInfo;
import com.privetix.android.entity.Information;
import com.privetix.android.entity.VideoInfo;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.JumpControl;
import com.privetix.android.tools.VideoPlayControl;
import com.privetix.android.tools.thirdParty.UmengCountUtils;
import com.selretro.library.views.StaggeredGridView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class StaggeredAdapter extends BaseAdapter {
	String TAG = StaggeredAdapter.class.getSimpleName();
	private Context mContext = null;
	private ObservableList<VideoInfo> mSource = null;
	protected ObservableList<FocusInfo> mFocusList;
	protected ObservableList<Information> mInformationList;
	/**
	 * Pixel width of each card's picture box, computed once: half the screen width minus 15dp. For
	 * example, a 720px screen at density 2 gives 360 - 30 = 330.
	 */
	private int longestSize;// 配图长边长度

	private FocusViewPagerAdapter mFocusViewPagerAdapter;
	private ArrayList<ImageView> mFocusImageViewList;

	/**
	 * Used as both the first delay and the repeat period of the banner timer, in milliseconds.
	 */
	private static final int SWITCH_FOCUS_INTERVAL = 7000; // 焦点切换间隔时间,7s
	/**
	 * Created lazily by the first header bind that sees more than one focus, and reused after that
	 * so only one schedule runs; the task cancels it once the activity is finishing.
	 */
	private Timer switchFocusTimer = null;

	// 如果只有一个焦点，那就不自动切换了。

	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;// 数据刷新前后的通知

	/**
	 * Optional hooks called on every card bind, after the game label has been hidden, so the host
	 * can change the visibility of the game label or the author area.
	 */
	private ISetGameChannelVisiabilityListener mISetGameChannelVisiabilityListener;
	private ISetAuthorLayoutVisiablityListener mISetAuthorLayoutVisiablityListener;

	/**
	 * With no focus or information list, both flags stay false and the grid has no header row.
	 */
	public StaggeredAdapter(Context context, ObservableList<VideoInfo> source) {
		this(context, source, null, null);
	}

	/**
	 * The source list must not be null, since the observer is registered on it directly. Each
	 * focus list gets one pager adapter and one ImageView per entry, built before the flags are
	 * first set.
	 */
	public StaggeredAdapter(Context context, ObservableList<VideoInfo> source, ObservableList<FocusInfo> focusList, Fetchable fetcher) {
		if (context instanceof Activity)
			CommonUtils.measureScreen((Activity) context);
		// The screen is measured first when an Activity is given, because this reads the
		// application's stored screen width and density.
		longestSize = PrivetixApplication.screenWidth / 2 - (int) (15 * PrivetixApplication.screenDensity);

		mContext = context;
		mSource = source;
		mFocusList = focusList;
		mSource.registerObserver(mObserver);
		if (mFocusList != null) {
			mFocusList.registerObserver(mObserver);
			mFocusViewPagerAdapter = new FocusViewPagerAdapter();
			// One ImageView is made per focus entry at construction, and more are added when the
			// list grows. The pager adds and removes these same views instead of creating new ones.
			mFocusImageViewList = new ArrayList<ImageView>(mFocusList.size());
			for (int i = 0; i < mFocusList.size(); i++) {
				ImageView mImageView = new ImageView(mContext);
				mFocusImageViewList.add(mImageView);
			}
		}
		// Sets the flags from the list sizes known so far; the information list is not assigned
		// yet here.
		judgeFocusAndInfos();
	}
	
	/**
	 * Runs the shorter constructor first, so judgeFocusAndInfos must run again once the
	 * information list is assigned and observed.
	 */
	public StaggeredAdapter(Context context, ObservableList<VideoInfo> source, ObservableList<FocusInfo> focusList, ObservableList<Information> informationList, Fetchable fetcher) {
		this(context, source, focusList, fetcher);
		mInformationList = informationList;
		if (mInformationList != null) {
			mInformationList.registerObserver(mObserver);
		}
		judgeFocusAndInfos();
	}
	
	/**
	 * Only ever sets flags to true. For example, a focus list that is empty at construction and
	 * fills later turns hasFocus on at the next getItemViewType call.
	 */
	private void judgeFocusAndInfos() {
		if (mFocusList != null && mFocusList.size() > 0)
			hasFocus = true;
		if (mInformationList != null && mInformationList.size() > 0) {
			hasInfo = true;
		}
	}


	/**
	 * Shared by all three lists; both a change and an invalidation lead to the same refresh,
	 * bracketed by the optional listener so the host can act before and after it.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {

		public void onChanged() {
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			notifyDataSetChanged();
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		};

		public void onInvalidated() {
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();
			notifyDataSetChanged();
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		};
	};

	/**
	 * One extra row for the header when either flag is set. For example, 10 videos plus any focus
	 * gives 11 rows.
	 */
	public int getCount() {
		if (!hasFocus && !hasInfo)
			return mSource.size();
		else
			return mSource.size() + 1;
	}

	/**
	 * Returns the position itself rather than a data entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_TOP = 1;
	public static final int VIEW_TYPE_COUNT = 2;
	boolean hasFocus = false;
	boolean hasInfo = false;
	@Override
	public int getItemViewType(int position) {
		// Rechecks the lists here so data that arrived after construction can turn on the header
		// the next time the grid asks for a type.
		judgeFocusAndInfos();
		if (position == 0) {
			if (!hasFocus && !hasInfo)
				return VIEW_TYPE_ITEM;
			else
				return VIEW_TYPE_TOP;
		} else {
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount() {
		// This must cover every type getItemViewType may return. Both types are always declared,
		// because the flags may be set after the adapter is attached.
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Binds either a video card or the header row, chosen by getItemViewType, and fires the
	 * all-views-got listener once the last position is built.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoInfo info;
		Context c = parent.getContext();

		int viewType = getItemViewType(position);
		switch (viewType) {
		case VIEW_TYPE_ITEM:
			ViewHolderOfItem holder;

			// Checking the tag type keeps a recycled header view from being reused as a card.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderOfItem)) {
				LayoutInflater inflater = LayoutInflater.from(c);
				convertView = inflater.inflate(R.layout.staggeredgridview_item, null);
				holder = new ViewHolderOfItem();
				convertView.setTag(holder);

				// 先get再set
				RelativeLayout rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
				// The picture box is longestSize wide at a 4:3 ratio. For example, 330 wide gives
				// (int) 247.5 = 247 high.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(longestSize, (int) (longestSize * 3/4d));
				rlPic.setLayoutParams(params);
				holder.rlPic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
				holder.rlAuthor = (RelativeLayout) convertView.findViewById(R.id.rl_author);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.ivAuthor = (ImageView) convertView.findViewById(R.id.iv_author);
				holder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
				holder.tvHotTitle = (TextView) convertView.findViewById(R.id.tv_hot_title);
				holder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
				holder.tvGame = (TextView) convertView.findViewById(R.id.tv_game);
				holder.tvClick = (TextView) convertView.findViewById(R.id.tv_click);
			} else {
				holder = (ViewHolderOfItem) convertView.getTag();
			}
			// *************************内部子view的大小
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.tvGame.getLayoutParams();
			// The multiply runs before the integer division. For example, 330 * 66 / 100 = 217px.
			lp2.width = holder.rlPic.getLayoutParams().width *66/100;
			holder.tvGame.setLayoutParams(lp2);

			// *******************************头部获取VideoInfo的逻辑
			if (hasFocus || hasInfo)
				info = mSource.get(position - 1);
			else
				info = mSource.get(position);

			// The loader is shared across the application, so the required sizes are set again
			// before each card load; the banner sets other sizes.
			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			imageLoader.setReqiredWidth(100, 100);
			imageLoader.setRequiredHeight(100, 100);

			imageLoader.ExecuteLoading(info.big, holder.ivPic, R.drawable.big_default_photo);
			imageLoader.ExecuteLoading(info.userPic, holder.ivAuthor, R.drawable.userpic_default_photo);

			holder.tvTitle.setText(info.title);
			holder.tvAuthor.setText(info.nickname);
			holder.tvHot.setText(info.fansCount);
			holder.tvGame.setText(info.game);
			// Hidden before the listener runs, so the listener can show it again.
			holder.tvGame.setVisibility(View.GONE);// 去掉频道
			if (mISetGameChannelVisiabilityListener != null)
				mISetGameChannelVisiabilityListener.setGameChannelVisiability(holder.tvGame);
			if (mISetAuthorLayoutVisiablityListener != null)
				mISetAuthorLayoutVisiablityListener.setAuthorLayoutVisiablity(holder.rlAuthor);
			// info.click must be a numeric string. Counts above 100000 are shown in units of ten
			// thousand with one decimal: 123456 becomes 12.3456, formatted "12.3" plus the unit
			// suffix. For 150000 the format gives "15.0", whose last character is '0', so the
			// cut-and-append branch rebuilds "15" + ".0".
			double click = Double.valueOf(info.click);
			if (click > 100000) {
				click = click / 10000;
				DecimalFormat df = new DecimalFormat("0.0");
				String str = df.format(click);
				char last = str.charAt(str.length() - 1);
				if ("0".equals(last + "")) {
					String subStr = str.substring(0, str.length() - 2);
					holder.tvClick.setText(subStr + ".0" + "万");
				} else {
					holder.tvClick.setText(str + "万");
				}
			} else {
				holder.tvClick.setText(info.click);
			}

			// Each clickable view carries its VideoInfo as a tag, so the shared listeners can
			// recover the item from the clicked view.
			holder.rlPic.setTag(info);
			holder.rlPic.setOnClickListener(rlPicOnClickListener);
			holder.tvTitle.setTag(info);
			holder.tvTitle.setOnClickListener(rlPicOnClickListener);
			holder.tvTitle.setBackgroundResource(R.drawable.info_bk);
			holder.rlAuthor.setTag(info);
			holder.rlAuthor.setOnClickListener(rlAuthorOnClickListener);
			holder.rlAuthor.setBackgroundResource(R.drawable.info_bk);

			holder.tvGame.setTag(info);
			holder.tvGame.setOnClickListener(tvGameOnClick);
			holder.tvGame.setBackgroundResource(R.drawable.info_bk);
			break;
		case VIEW_TYPE_TOP:
			ViewHolderOfTop topHolder;

			// A card view is never reused for the header; a fresh header layout is inflated
			// instead.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderOfTop)) {

				LayoutInflater inflater = LayoutInflater.from(c);
				convertView = inflater.inflate(R.layout.staggeredgridview_top_focus, null);

				topHolder = new ViewHolderOfTop();
				topHolder.focusViewPager = (ViewPager) convertView.findViewById(R.id.top_focus_pager);
				topHolder.circlePageIndicator = (CirclePageIndicator) convertView.findViewById(R.id.focus_indicator);
				topHolder.focusTitle = (TextView) convertView.findViewById(R.id.tv_focus_title);
				topHolder.lvInfosList = (LinearLayout) convertView.findViewById(R.id.lv_infomations);
				convertView.setTag(topHolder);

			} else {
				topHolder = (ViewHolderOfTop) convertView.getTag();
			}

			// The information rows are cleared and rebuilt on every header bind.
			if (hasInfo) {
				topHolder.lvInfosList.setVisibility(View.VISIBLE);
				addInfos(topHolder.lvInfosList);
			} else {
				topHolder.lvInfosList.setVisibility(View.GONE);
			}

			// The pager width is the screen width less a margin on each side, at a 600:270 ratio.
			// For example, 690 wide gives (int) 310.5 = 310 high. The context must be an Activity
			// because of the cast.
			if (hasFocus && mFocusList.size() > 0) {
				// viewpager设置大小
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topHolder.focusViewPager.getLayoutParams();

				int margin = c.getResources().getDimensionPixelSize(R.dimen.gridview_item_margin);
				lp.width = CommonUtils.getScreenWidthInPix((Activity) c) - 2 * margin;
				lp.height = (int) (lp.width * 270f / 600f);
				topHolder.focusViewPager.setLayoutParams(lp);

				convertView.findViewById(R.id.rl_top_focus).setVisibility(View.VISIBLE);
				// The loader is asked for double the view size. For example, 690x310 becomes
				// 1380x620.
				mFocusViewPagerAdapter.setLp(lp.width * 2, lp.height * 2);

				topHolder.focusViewPager.setAdapter(mFocusViewPagerAdapter);
				mFocusViewPagerAdapter.notifyDataSetChanged();
				// 将viewpager与circlepageindicator绑定
				topHolder.circlePageIndicator.setViewPager(topHolder.focusViewPager);
				topHolder.circlePageIndicator.setCurrentItem(0);
				// Keeps every focus page alive so none are destroyed while rotating.
				topHolder.focusViewPager.setOffscreenPageLimit(mFocusList.size());
				topHolder.focusTitle.setText(mFocusList.get(0).name);
				topHolder.focusViewPager.setOnTouchListener(onTouchListener);

				// 让焦点轮播
				if (mFocusList.size() > 1) {
					topHolder.circlePageIndicator.setVisibility(View.VISIBLE);

					// Only the first qualifying bind schedules the task, and that task keeps using
					// the holder captured from that bind.
					if (switchFocusTimer == null) {
						switchFocusTimer = new Timer();
						switchFocusTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// This runs on the timer thread, so it hands the work to the UI
								// thread, where the next page is computed and shown. Past the last
								// page it wraps to 0. For example, with 3 focuses it shows 0, 1, 2, 0.
								Activity activity = (Activity) topHolder.focusTitle.getContext();
								// Stops the rotation for good once the hosting activity is
								// finishing.
								if (activity.isFinishing()) {
									switchFocusTimer.cancel();
									return;
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mFocusList.size() == 0)
											return;
										int viewPageCurrentItem = topHolder.focusViewPager.getCurrentItem();
										viewPageCurrentItem++;
										if (viewPageCurrentItem > mFocusList.size() - 1) {
											viewPageCurrentItem = 0;
										}
										DisplayCurrentFocusItem displayFocusTitle = new DisplayCurrentFocusItem(topHolder.focusTitle, mFocusList.get(viewPageCurrentItem).name, topHolder.focusViewPager, viewPageCurrentItem);
										displayFocusTitle.run();
									}
								});
							}
						}, SWITCH_FOCUS_INTERVAL, SWITCH_FOCUS_INTERVAL);
					}
				} else {
					topHolder.circlePageIndicator.setVisibility(View.GONE);
				}

			} else {
				convertView.findViewById(R.id.rl_top_focus).setVisibility(View.GONE);
			}
			// The header spans all columns of the grid, so the parent must be a StaggeredGridView.
			StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
			StaggeredGridView pv = (StaggeredGridView) parent;
			lp.span = pv.getColumnCount();
			convertView.setLayoutParams(lp);
			break;
		}

		// Fires at most once: the listener is cleared after it is called, so rebinding the last
		// row does not call it again.
		if (position == getCount() - 1) {
			// 这个view已经get好，来通知它
			if (mIAllViewGotListener != null) {
				mIAllViewGotListener.onAllViewGot();
				mIAllViewGotListener = null;
			}
		}
		return convertView;
	}
	
	/**
	 * Inflates a new row for each position without reusing convertView and shows the entry's
	 * title; getItem returns the title string.
	 */
	class InfomationListAdapter extends BaseAdapter {

		ArrayList<Information> informationList = null;
		Context context = null;

		public InfomationListAdapter(Context mContext, ArrayList<Information> mInformationList) {
			informationList = mInformationList;
			context = mContext;
		}

		@Override
		public int getCount() {
			return informationList.size();
		}

		@Override
		public Object getItem(int position) {
			return informationList.get(position).title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = View.inflate(mContext, R.layout.infomaition_item, null);
			// 显示标签
			TextView textView = (TextView) convertView.findViewById(R.id.tv_info_text);
			textView.setText(informationList.get(position).title);

			return convertView;
		}

	}
	
	
	/**
	 * Rebuilds one clickable row per information entry, each with a type label and title. A row's
	 * id is set to its index, so the shared click code finds the entry through v.getId().
	 */
	private void addInfos(LinearLayout lvInfosList) {

		lvInfosList.removeAllViews();

		for (int i = 0; i < mInformationList.size(); i++) {
			View view = View.inflate(mContext, R.layout.infomaition_item, null);
			TextView tvType = (TextView) view.findViewById(R.id.tv_info_type);
			setTypeTip(tvType, mInformationList.get(i).type);
			TextView btn = (TextView) view.findViewById(R.id.tv_info_text);
			btn.setText(mInformationList.get(i).title);
			view.setBackgroundResource(R.drawable.info_bk);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 视图id即资讯在列表中的下标
					Information mInformation = mInformationList.get(v.getId());
					// The type must be a numeric string. An analytics event is sent only when the
					// release flag is set, and any failure there is printed and ignored so
					// navigation still runs.
					int type = Integer.valueOf(mInformation.type);
					// 打点
					try {
						if (UmengCountUtils.isReleased) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("stick_type", type + "");
							map.put("divice_id", DeviceManager.getIMEI(mContext));
							MobclickAgent.onEvent(mContext, "STICK_CLICKED", map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Routing by type: 3 plays by video id; 5 and 11 open a web view, 11 with a
					// title; 1 opens a download; 8 opens the credits store; 6 opens the browser;
					// 13 builds a VideoInfo marked zhanwai "1" and opens its detail page. Any
					// other type does nothing.
					switch (type) {
					case 3:
						Log.e("zixun", "video == " + mInformation.info);
						VideoPlayControl.playVideoViaVideoId(mContext, mInformation.info);
						break;
					case 5:
						Log.e("zixun", "mInformation.info == " + mInformation.info);
						JumpControl.openLinkInWebView(mContext, mInformation.info, "");
						break;
					case 11:
						Log.e("zixun", "mInformation.info == " + mInformation.info);
						JumpControl.openLinkInWebView(mContext, mInformation.info, "详情");
						break;
					case 1:
						JumpControl.jumpToDownload(mContext, mInformation.info);
						break;
					case 8:
						JumpControl.jumpToCreditsStore(mContext);
						break;
					case 6:
						JumpControl.openLinkInBrowser(mContext, mInformation.info);
						break;
					case 13:
						 VideoInfo videoInfo = new VideoInfo(new JSONObject());
						 videoInfo.zwtype = mInformation.zwtype;
						 videoInfo.zhanwai = "1";
						 videoInfo.title = mInformation.title;
						 videoInfo.url = mInformation.info;
						 videoInfo.uservideo = mInformation.uservideo;
						 videoInfo.nickname = mInformation.nickname;
						 VideoPlayControl.gotoVideoDetailPage(mContext, videoInfo);
						break;
					default:
						break;
					}
				}
			});
			// The id is read only when the row is clicked, so it can be set after the listener is
			// attached.
			view.setId(i);
			lvInfosList.addView(view, i);

		}
	}
	

	/**
	 * @param zginfo
	 * @Description 点击战外资讯
	 */
	protected void clickZhanwaiInfo(Information zginfo) {

	}

	/**
	 * Maps a type code string to label text and colour. A code that is not listed, including null,
	 * hides the label.
	 */
	private void setTypeTip(TextView tvType, String type) {
		Log.e("stickJSONArray", "type == " + type);
		if ("1".equals(type)) {
			tvType.setText("下载");
			tvType.setTextColor(Color.WHITE);
		} else if ("2".equals(type)) {
			tvType.setText("专区");
			tvType.setTextColor(Color.WHITE);
		} else if ("3".equals(type)) {
			tvType.setText("【视频】");
			tvType.setTextColor(0xff0090db);
		} else if ("4".equals(type)) {
			tvType.setText("列表");
			tvType.setTextColor(Color.WHITE);
		} else if ("5".equals(type)) {
			tvType.setText("【资讯】");
			tvType.setTextColor(0xffac8605);
		} else if ("6".equals(type)) {
			tvType.setText("");
			tvType.setTextColor(Color.WHITE);
		} else if ("7".equals(type)) {
			tvType.setText("");
			tvType.setTextColor(Color.WHITE);
		} else if ("8".equals(type)) {
			tvType.setText("商城");
			tvType.setTextColor(Color.WHITE);
		} else if ("9".equals(type)) {
			tvType.setText("拍单");
			tvType.setTextColor(Color.WHITE);
		} else if ("10".equals(type)) {
			tvType.setText("专题");
			tvType.setTextColor(Color.WHITE);
		} else if ("11".equals(type)) {
			tvType.setText("【资讯】");
			tvType.setTextColor(0xffac8605);
		} else if ("12".equals(type)) {
			tvType.setText("直播");
			tvType.setTextColor(Color.WHITE);
		} else if ("13".equals(type)) {
			tvType.setText("【视频】");
			tvType.setTextColor(0xff0090db);
		} else {
			tvType.setVisibility(View.GONE);
		}

	}

	/**
	 * Caches a card's child views so recycled cards skip findViewById.
	 */
	static class ViewHolderOfItem {
		RelativeLayout rlPic;
		RelativeLayout rlAuthor;
		ImageView ivPic;
		TextView tvTitle;
		ImageView ivAuthor;
		TextView tvAuthor;
		TextView tvHotTitle;
		TextView tvHot;
		TextView tvGame;
		TextView tvClick;
	}

	/**
	 * Caches the header's pager, indicator, title and information container.
	 */
	static class ViewHolderOfTop {
		ViewPager focusViewPager;
		CirclePageIndicator circlePageIndicator;
		TextView focusTitle;
		LinearLayout lvInfosList;
	}

	/**
	 * @Description 焦点ViewPagerAdapter
	 */
	private class FocusViewPagerAdapter extends PagerAdapter {

		/**
		 * Sizes passed to the image loader for banner images; setLp must be called before pages
		 * are created, as the header bind does.
		 */
		int mWidth, mHeight;

		@Override
		public int getCount() {
			return mFocusList.size();
		}

		public void setLp(int width, int height) {
			mWidth = width;
			mHeight = height;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			} else {
				return false;
			}

		}

		/**
		 * Pages reuse the cached ImageViews by position, and the cache grows with new views when
		 * the focus list has grown past it.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			while (mFocusImageViewList.size() <= position) {
				mFocusImageViewList.add(new ImageView(mContext));
			}
			((ViewPager) container).addView(mFocusImageViewList.get(position));

			ImageView imageView = mFocusImageViewList.get(position);

			ImageCacheLoader imageLoader = PrivetixApplication.getInstance().imageCacheLoader;
			imageLoader.setReqiredWidth(mWidth, mWidth);
			imageLoader.setRequiredHeight(mHeight, mHeight);
			imageLoader.ExecuteLoading(mFocusList.get(position).pic, imageView, R.drawable.staggeredgridview_item_top_focus_default);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view from the pager but keeps it in the list for reuse.
			container.removeView(mFocusImageViewList.get(position));
		}

	}

	/**
	 * Moves the pager and the banner title together; the timer calls run directly, already on the
	 * UI thread.
	 */
	private class DisplayCurrentFocusItem implements Runnable {
		private TextView textView;
		private String title;
		private ViewPager viewPager;
		private int currentItem;

		public DisplayCurrentFocusItem(TextView textView, String title, ViewPager viewPager, int currentItem) {
			this.textView = textView;
			this.title = title;
			this.viewPager = viewPager;
			this.currentItem = currentItem;
		}

		@Override
		public void run() {
			viewPager.setCurrentItem(currentItem);
			textView.setText(title);
		}

	}

	/**
	 * Tells a swipe from a tap on the banner. It always returns false, so the pager still gets
	 * every event and can scroll.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		private float startX = 0.0f;
		private float startY = 0.0f;
		private boolean isMove = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				isMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// With moveX at zero the ratio is infinite or NaN, and the comparison fails, so a
				// purely vertical move never counts as a swipe.
				float moveX = event.getX() - startX;
				float moveY = event.getY() - startY;
				// A drag counts as a swipe when the vertical change is under 0.45 of the
				// horizontal one. For example, 100px across and 30px down gives 0.3. The ratio is
				// taken as an absolute value, so the direction of the drag does not affect it.
				if (Math.abs(moveY / moveX) < 0.45f) {
					isMove = true;
					// With more than one focus, the parent grid is asked not to intercept the
					// events, so a horizontal swipe pages the banner instead of scrolling the
					// list.
					if (mFocusList.size() > 1)
						v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				// A tap is an up event with no swipe seen and under 10px of travel on each axis
				// since the down event.
				if (!isMove) {
					ViewPager mViewPager = (ViewPager) v;
					FocusInfo curFocusInfo = mFocusList.get(mViewPager.getCurrentItem());
					if (null == curFocusInfo)
						return false;// focusInfo null
					float stopX = event.getX() - startX;
					float stopY = event.getY() - startY;

					if (Math.abs(stopX) < 10 && Math.abs(stopY) < 10) {
						// The focus type must be a numeric string. It routes like the information
						// rows, except that type 11 opens its web view with no title.
						int focusType = Integer.valueOf(curFocusInfo.focusType);
						// 打点
						try {
							if (UmengCountUtils.isReleased) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("focusType", focusType + "");
								map.put("divice_id", DeviceManager.getIMEI(mContext));
								MobclickAgent.onEvent(mContext, "FOCUS_IMG_CLICK", map);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						switch (focusType) {
						case 3:
							VideoPlayControl.playVideoViaVideoId(mContext, curFocusInfo.info);
							break;
						case 1:
							JumpControl.jumpToDownload(mContext, curFocusInfo.info);
							break;
						case 8:
							JumpControl.jumpToCreditsStore(mContext);
							break;
						case 5:
							JumpControl.openLinkInWebView(mContext, curFocusInfo.info, "");
							break;
						case 11:
							JumpControl.openLinkInWebView(mContext, curFocusInfo.info, "");
							break;
						case 6:
							JumpControl.openLinkInBrowser(mContext, curFocusInfo.info);
							break;
						case 13:
							VideoInfo videoInfo = new VideoInfo(new JSONObject());
							videoInfo.zwtype = curFocusInfo.zwtype;
							videoInfo.zhanwai = "1";
							videoInfo.title = curFocusInfo.title;
							videoInfo.url = curFocusInfo.info;
							videoInfo.uservideo = curFocusInfo.uservideo;
							videoInfo.nickname = curFocusInfo.nickname;
							 VideoPlayControl.gotoVideoDetailPage(mContext, videoInfo);
							break;
						default:
							break;
						}
					}
				}
				break;
			}

			return false;
		}
	};

	/**
	 * Opens the detail page for the tagged video, and shows a short toast when no activity can
	 * handle it.
	 */
	private View.OnClickListener rlPicOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				VideoInfo info = (VideoInfo) v.getTag();
				VideoPlayControl.gotoVideoDetailPage(mContext, info);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};
	/**
	 * A zhanwai "1" video opens ZhanwaiAuthorActivity with its nickname, uservideo and bid, or
	 * only logs when uservideo is empty. Any other video opens AuthorActivity with its bid and
	 * nickname.
	 */
	private View.OnClickListener rlAuthorOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VideoInfo info = (VideoInfo) v.getTag();
			if ((!TextUtils.isEmpty(info.zhanwai)) && ("1".equals(info.zhanwai))) {//是战外视频
				if (TextUtils.isEmpty(info.uservideo)) {
					Logger.e(TAG, "TextUtils.isEmpty(info.uservideo)");
				} else {
					Logger.d(TAG, "is zhanwai video");
					Intent intent = new Intent(mContext, ZhanwaiAuthorActivity.class);
					intent.putExtra("title", info.nickname);
					intent.putExtra("uservideo", info.uservideo);
					intent.putExtra("bid", info.bid);
					mContext.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(mContext, AuthorActivity.class);
				intent.putExtra("bid", info.bid);
				intent.putExtra("title", info.nickname);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Opens the channel page using the tagged video's game id and name.
	 */
	private View.OnClickListener tvGameOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VideoInfo info = (VideoInfo) v.getTag();

			Intent intent = new Intent(mContext, ChannelActivity.class);
			intent.putExtra("gameId", info.gameid);
			intent.putExtra("title", info.game);
			mContext.startActivity(intent);
		}
	};

	
	/**
	 * Starts GanhuoActivity with the given entry passed as an extra.
	 */
	protected void showPaidan(GanhuoInfo mGanhuoInfo) {
		 Intent it = new Intent(mContext,GanhuoActivity.class);
		 it.putExtra("GanhuoInfo", mGanhuoInfo);
		 mContext.startActivity(it);
	}

	/**
	 * Only logs here; subclasses can override it.
	 */
	protected void switchTab(FocusInfo focusInfo) {
		Log.e(TAG, "switchTab");
	}

	public void setOnAuthorLayoutVisiablityListener(ISetAuthorLayoutVisiablityListener listener) {
		mISetAuthorLayoutVisiablityListener = listener;
	}

	public interface ISetAuthorLayoutVisiablityListener {
		public void setAuthorLayoutVisiablity(View AuthorLayout);
	}

	public void setOnGameChannelVisiabilityListener(ISetGameChannelVisiabilityListener listner) {
		mISetGameChannelVisiabilityListener = listner;
	}

	public interface ISetGameChannelVisiabilityListener {
		public void setGameChannelVisiability(View GameChannelView);
	}

	public void setOnNotifyDataSetChangedListener(INotifyDataSetChangedListener listener) {
		mNotifyDataSetChangedListener = listener;
	}

	/**
	 * Called just before and just after each refresh started by the shared observer.
	 */
	public interface INotifyDataSetChangedListener {
		public void beforeNotifyDataSetChanged();

		public void afterNotifyDataSetChanged();
	}

	// iAllViewGot
	IAllViewGotListener mIAllViewGotListener = null;

	public void setOnAllViewGotListener(IAllViewGotListener listener) {
		mIAllViewGotListener = listener;
	}

	/**
	 * Called once, when the grid first binds its last position.
	 */
	public interface IAllViewGotListener {
		public void onAllViewGot();
	}

}
