/*
 * Fills a staggered grid with app entries from an observable list, optionally preceded by one
 * full-width header that pages through focus banners. Each app row's button label and click action
 * depend on whether the package is installed, whether its APK already sits in the public Downloads
 * directory, and the DownloadManager status of the id saved under its URL in SharedPreferences.
 * From API 9 a click enqueues a download, records its id and later installs the matching archive;
 * below API 9 it hands the link to whatever app views it. The header binds a ViewPager, indicator
 * and title, advances pages from a Timer, and a touch listener turns a near-stationary tap into an
 * Intent chosen by the current banner's focus type. Source changes reach the grid through an
 * observer that brackets notifyDataSetChanged with optional before/after callbacks.
 */
package com.privetix.android.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.activity.ChannelActivity;
import com.privetix.android.activity.VideoPlayActivity;
import com.privetix.android.base.PrivetixApplication;
import com.privetix.android.data.ObservableList;
import com.privetix.android.entity.AppsInfo;
import com.privetix.android.entity.FocusInfo;
import com.privetix.android.entity.ChoutiInfo;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DB.StaticDBUtils;
import com.selretro.library.views.StaggeredGridView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class RecommendInstallListViewAdapter extends BaseAdapter
{
	private static final String TAG = "RecommendInstallListViewAdapter";
	/**
	 * Used both as the MIME type of each download request and as the type of the install intent,
	 * so a downloaded file is opened as a package archive.
	 */
	private static final String MineType_APk = "application/vnd.android.package-archive";

	private Context mContext;
	/**
	 * Private preferences file that maps each download URL to its DownloadManager id;
	 * downLoadOrOpenApp writes an entry and getDownloadStatus reads it back.
	 */
	private static final String SHAREPRE_FILE_NAME = "APK_DOWNLOAD_IDS";
	private ObservableList<AppsInfo> mSource;
	/**
	 * When non-null and non-empty, the header takes position 0 and every app position shifts by
	 * one; getCount, getItemViewType, getViewTypeCount and getView all repeat this same test.
	 */
	private ArrayList<FocusInfo> mFocusList = null;
	private FocusViewPagerAdapter mFocusViewPagerAdapter;
	/**
	 * One ImageView per focus entry, built once in the constructor; the pager adapter adds and
	 * removes these same instances instead of creating new ones per page.
	 */
	private ArrayList<ImageView> mFocusImageViewList;
	private static final int SWITCH_FOCUS_INTERVAL = 4000;

	/**
	 * Created the first time a header with more than one entry is bound; the null check keeps
	 * later rebinds from starting a second timer, and the task cancels it once the activity is
	 * finishing.
	 */
	private Timer switchFocusTimer = null;

	/**
	 * Page index shared by the page-change listener, the timer task and the touch listener, which
	 * uses it to decide which focus entry a tap opens.
	 */
	private int viewPageCurrentItem;

	private DownloadManager downloadManager;
	private SharedPreferences sharedPreferences;

	private INotifyDataSetChangedListener mNotifyDataSetChangedListener;

	public static final int VIEW_TYPE_ITEM = 0;
	public static final int VIEW_TYPE_TOP = 1;
	/**
	 * Equals 2, the larger of the two values getViewTypeCount returns.
	 */
	public static final int VIEW_TYPE_COUNT = VIEW_TYPE_TOP + 1;

	/**
	 * Pixel size passed to the image loader for logos; it stays 100 unless the context is an
	 * Activity, e.g. a 1080 px wide screen at density 3 gives 540 - 45 = 495.
	 */
	int longestSize = 100;

	public RecommendInstallListViewAdapter(Context context, ObservableList<AppsInfo> src,
			ArrayList<FocusInfo> focusList)
	{
		mContext = context;
		mSource = src;
		mFocusList = focusList;
		// Every change or invalidation of the source list now runs mObserver, which re-notifies
		// this adapter.
		mSource.registerObserver(mObserver);

		if (context instanceof Activity)
		{
			longestSize = CommonUtils.getScreenWidthInPix((Activity) context) / 2 -
					(int)(15 * PrivetixApplication.screenDensity);
		}
		// android 2.3 has DownloadManager
		if (Build.VERSION.SDK_INT >= 9)
		{
			// Both stay null below API 9; every use of them is reached only behind the same SDK
			// check in getView and in DownloadButtonClickListener.
			downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			sharedPreferences = mContext.getSharedPreferences(SHAREPRE_FILE_NAME,
					Context.MODE_PRIVATE);
		}

		if (mFocusList != null && mFocusList.size() > 0)
		{
			// The pager adapter and image views exist only in the case where getItemViewType can
			// return VIEW_TYPE_TOP, so the header branch of getView never sees them null.
			mFocusViewPagerAdapter = new FocusViewPagerAdapter();
			mFocusImageViewList = new ArrayList<ImageView>(mFocusList.size());
			for (int i = 0; i < mFocusList.size(); i++)
				mFocusImageViewList.add(new ImageView(mContext));
		}
	}

	/**
	 * Both callbacks do the same work: the host's listener, if set, runs immediately before and
	 * immediately after this adapter notifies its own observers.
	 */
	private DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();

			RecommendInstallListViewAdapter.this.notifyDataSetChanged();

			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.beforeNotifyDataSetChanged();

			RecommendInstallListViewAdapter.this.notifyDataSetChanged();

			if (mNotifyDataSetChangedListener != null)
				mNotifyDataSetChangedListener.afterNotifyDataSetChanged();
		}

	};

	@Override
	public int getCount()
	{
		// One extra slot for the header, e.g. 10 apps and 3 focus entries give 11 positions.
		if (mFocusList != null && mFocusList.size() > 0)
			return mSource.size() + 1;
		else
			return mSource.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the AppsInfo, so callers of getItem receive an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (mFocusList != null && mFocusList.size() > 0)
		{
			if (position == 0)
				return VIEW_TYPE_TOP;
			else
				return VIEW_TYPE_ITEM;
		}
		else
		{
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public int getViewTypeCount()
	{
		if (mFocusList != null && mFocusList.size() > 0)
			return 2;
		else
			return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolderOfItem viewHolderOfItem = null;

		switch (getItemViewType(position))
		{
		case VIEW_TYPE_ITEM:
			// The tag type check keeps a recycled header view from being reused as an app row,
			// since a row needs a ViewHolderOfItem tag.
			if (convertView == null ||
					!(convertView.getTag() instanceof ViewHolderOfItem))
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.staggeredgridview_item_recommend_install, null);
				viewHolderOfItem = new ViewHolderOfItem();
				convertView.setTag(viewHolderOfItem);
				viewHolderOfItem.ivAppLogo = (ImageView) convertView
						.findViewById(R.id.iv_app_logo);
				viewHolderOfItem.tvAppName = (TextView) convertView
						.findViewById(R.id.tv_app_name);
				viewHolderOfItem.tvAppSort = (TextView) convertView
						.findViewById(R.id.tv_app_sort);
				viewHolderOfItem.tvAppSize = (TextView) convertView
						.findViewById(R.id.tv_app_size);
				viewHolderOfItem.btnDownload = (Button) convertView
						.findViewById(R.id.btn_download);
				viewHolderOfItem.detail = (TextView) convertView.findViewById(R.id.tv_introduction);
			}
			else
			{
				viewHolderOfItem = (ViewHolderOfItem) convertView.getTag();
			}

			// Undoes the header offset, e.g. with a header, grid position 1 reads source index 0.
			final AppsInfo app = (AppsInfo) ((mFocusList != null && mFocusList.size() > 0) ? mSource
					.get(position - 1) : mSource.get(position));

			PrivetixApplication.getInstance().imageCacheLoader.ExecuteLoading(
					app.pic, viewHolderOfItem.ivAppLogo, app.defaultLogo);
			PrivetixApplication.getInstance().imageCacheLoader.setReqiredWidth(longestSize,
					PrivetixApplication.imageRequireWidth);
			PrivetixApplication.getInstance().imageCacheLoader.setRequiredHeight(longestSize,
					PrivetixApplication.imageReqireHeight);

			// Below API 9 no download status can be queried, so the label only reflects installed
			// or not installed.
			if (Build.VERSION.SDK_INT >= 9)
			{
				setButtonText(viewHolderOfItem.btnDownload,
						app.androidPackName, app.link);
			}
			else
			{
				setButtonStatus2(viewHolderOfItem.btnDownload,
						app.androidPackName);
			}

			viewHolderOfItem.tvAppName.setText(app.name);
			viewHolderOfItem.tvAppSort.setText(app.catename);
			viewHolderOfItem.tvAppSize.setText(app.size + "M");
			viewHolderOfItem.detail.setText(app.detail);

			// A new listener is attached on every bind so a recycled button acts on the package
			// and URL of the row it now shows.
			viewHolderOfItem.btnDownload
					.setOnClickListener(new DownloadButtonClickListener(
							viewHolderOfItem.btnDownload,
							app.androidPackName, app.link));
			break;
		case VIEW_TYPE_TOP:
			final ViewHolderOfTop viewHolderOfTop;
			// Same recycling rule as the item branch, checked against ViewHolderOfTop.
			if (convertView == null ||
					!(convertView.getTag() instanceof ViewHolderOfTop))
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.staggeredgridview_top_focus, null);

				viewHolderOfTop = new ViewHolderOfTop();
				viewHolderOfTop.focusViewPager = (ViewPager) convertView
						.findViewById(R.id.top_focus_pager);
				viewHolderOfTop.circlePageIndicator = (CirclePageIndicator) convertView
						.findViewById(R.id.focus_indicator);
				viewHolderOfTop.focusTitle = (TextView) convertView
						.findViewById(R.id.tv_focus_title);
				convertView.setTag(viewHolderOfTop);
			}
			else
			{
				viewHolderOfTop = (ViewHolderOfTop) convertView.getTag();
			}
			// The one shared pager adapter is reattached on every bind, so all header views page
			// the same ImageView instances.
			viewHolderOfTop.focusViewPager.setAdapter(mFocusViewPagerAdapter);
			mFocusViewPagerAdapter.notifyDataSetChanged();
			viewHolderOfTop.circlePageIndicator
					.setViewPager(viewHolderOfTop.focusViewPager);
			// Keeping every focus page offscreen-retained means the shared ImageViews stay
			// attached to the pager while the user pages back and forth.
			viewHolderOfTop.focusViewPager
					.setOffscreenPageLimit(mFocusList.size());
			// The title starts at the first entry's name on each bind, whatever page the pager
			// shows.
			viewHolderOfTop.focusTitle.setText(mFocusList.get(0).name);

			viewHolderOfTop.focusViewPager.setOnTouchListener(OnTouchListener);

			viewHolderOfTop.focusViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
					{

						@Override
						public void onPageSelected(int position)
						{
							// Reads the index from the pager rather than the callback argument,
							// then posts DisplayCurrentFocusItem to the UI thread, which sets the
							// same page again and updates the title.
							viewPageCurrentItem = viewHolderOfTop.focusViewPager
									.getCurrentItem();
							viewHolderOfTop.circlePageIndicator
									.setCurrentItem(viewPageCurrentItem);

							DisplayCurrentFocusItem displayFocusTitle = new DisplayCurrentFocusItem(
									viewHolderOfTop.focusTitle,
									mFocusList.get(viewPageCurrentItem).name,
									viewHolderOfTop.focusViewPager,
									viewPageCurrentItem);

							((Activity) viewHolderOfTop.focusTitle
									.getContext())
									.runOnUiThread(displayFocusTitle);
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels)
						{
						}

						@Override
						public void onPageScrollStateChanged(int state)
						{
						}
					});

			// Auto-switching and the indicator are used only with more than one banner; a single
			// banner hides the indicator.
			if (mFocusList.size() > 1)
			{
				viewHolderOfTop.circlePageIndicator.setVisibility(View.VISIBLE);
				if (switchFocusTimer == null)
				{
					switchFocusTimer = new Timer();
					switchFocusTimer.schedule(new TimerTask()
					{

						@Override
						public void run()
						{
							// The timer fires on a background thread, so the page change is posted
							// to the UI thread of the Activity behind the title view's context.
							Activity activity = (Activity) viewHolderOfTop.focusTitle
									.getContext();
							if (activity.isFinishing())
							{
								switchFocusTimer.cancel();
								return;
							}
							activity.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									viewPageCurrentItem = viewHolderOfTop.focusViewPager
											.getCurrentItem();
									// Wraps past the last page, e.g. with 3 entries index 2
									// becomes 3, which exceeds 2 and resets to 0.
									viewPageCurrentItem++;
									if (viewPageCurrentItem > mFocusList.size() - 1)
									{
										viewPageCurrentItem = 0;
									}
									DisplayCurrentFocusItem displayFocusTitle = new DisplayCurrentFocusItem(
											viewHolderOfTop.focusTitle,
											mFocusList.get(viewPageCurrentItem).name,
											viewHolderOfTop.focusViewPager,
											viewPageCurrentItem);
									// Already on the UI thread here, so the runnable is called
									// directly instead of being posted.
									displayFocusTitle.run();
								}
							});
						}
					}, SWITCH_FOCUS_INTERVAL, SWITCH_FOCUS_INTERVAL);
				}
			}
			else
				viewHolderOfTop.circlePageIndicator.setVisibility(View.GONE);

			// The header spans every column of the grid; the cast requires the parent to be a
			// StaggeredGridView.
			StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT);
			StaggeredGridView pv = (StaggeredGridView) parent;
			lp.span = pv.getColumnCount();
			convertView.setLayoutParams(lp);
			break;
		default:
			break;
		}

		return convertView;
	}

	private class DownloadButtonClickListener implements View.OnClickListener
	{

		private Button btn;
		private String packageName;
		private String downloadUrl;

		public DownloadButtonClickListener(Button btn, String packageName,
				String downloadUrl)
		{
			this.btn = btn;
			this.packageName = packageName;
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void onClick(View v)
		{
			// Picks the DownloadManager path or the browser path by the same SDK check used when
			// the label was set.
			if (Build.VERSION.SDK_INT >= 9)
				downLoadOrOpenApp(btn, packageName, downloadUrl);
			else
				downLoadByBrowse(btn, packageName, downloadUrl);
		}

	}

	private void setButtonStatus2(Button button, String packageName)
	{
		if (checkAppInstallation(packageName))
		{
			button.setText(mContext
					.getString(R.string.recommend_insatll_activity_app_open));
		}
		else
		{
			button.setText(mContext
					.getString(R.string.recommend_insatll_activity_app_download));
		}
	}

	/**
	 * Returns -1 without a toast for a null or empty URL; otherwise it creates the public
	 * Downloads directory if missing and enqueues a request that forbids roaming, shows in the
	 * downloads UI and saves under the name taken from the URL.
	 */
	@TargetApi(9)
	private long startDownload(String url)
	{
		long downloadId = -1;
		if (url != null && !"".equals(url))
		{
			Toast.makeText(
					mContext,
					mContext.getString(R.string.recommend_install_activity_start_download),
					Toast.LENGTH_SHORT).show();

			Uri uri = Uri.parse(url);
			File sdcardDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if (!sdcardDir.exists() || !sdcardDir.isDirectory())
			{
				sdcardDir.mkdirs();
			}
			String fileName = getFileName(url);

			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedOverRoaming(false);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, fileName);
			request.setMimeType(MineType_APk);
			downloadId = downloadManager.enqueue(request);
		}
		return downloadId;
	}

	private String getFileName(String url)
	{
		return url.substring(url.lastIndexOf(File.separator));
	}

	/**
	 * An unknown package raises NameNotFoundException, which is logged and reported as not
	 * installed.
	 */
	private boolean checkAppInstallation(String packageName)
	{
		PackageInfo packageInfo;
		try
		{
			packageInfo = mContext.getPackageManager().getPackageInfo(
					packageName, 0);
			if (packageInfo == null)
			{
				return false;
			}
			else
				return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private void startActivityByPackageName(String packageName)
	{
		Intent launchIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		mContext.startActivity(launchIntent);
	}

	/**
	 * Pre-API-9 path: an installed app is launched; otherwise the URL goes to an ACTION_VIEW
	 * intent, and if nothing can handle it the exception is only logged.
	 */
	private void downLoadByBrowse(Button button, String packageName,
			String downloadUrl)
	{
		if (checkAppInstallation(packageName))
		{
			startActivityByPackageName(packageName);
		}
		else
		{
			try
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(downloadUrl));
				mContext.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same path startDownload writes to, since both use the Downloads directory and
	 * getFileName, so an existing file here means an earlier download of this URL.
	 */
	private File getDownloadFile(String url)
	{
		File downloadDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File downloadFile = new File(downloadDir, getFileName(url));
		return downloadFile;
	}

	private boolean isExistDownloadFile(String url)
	{
		File downloadFile = getDownloadFile(url);
		if (downloadFile.isFile())
			return true;
		else
			return false;
	}

	/**
	 * Checks in order: installed gives "open"; a file present is labelled by its download status;
	 * no file gives "download". A status of -1 (no stored id or no matching row) and a failed
	 * download both fall to the install label.
	 */
	private void setButtonText(Button button, String packageName, String url)
	{
		if (checkAppInstallation(packageName))
		{
			button.setText(mContext
					.getString(R.string.recommend_insatll_activity_app_open));
		}
		else
		{
			if (isExistDownloadFile(url))
			{
				int status = getDownloadStatus(url);
				switch (status)
				{
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					button.setText(mContext
							.getString(R.string.recommend_install_activity_app_downloading));
					break;

				default:
					button.setText(mContext
							.getString(R.string.recommend_install_activity_app_install));
					break;
				}
			}
			else
			{
				button.setText(mContext
						.getString(R.string.recommend_insatll_activity_app_download));
			}
		}
	}

	private int getDownloadStatus(String url)
	{
		int status = -1;
		// The id saved by downLoadOrOpenApp under this URL, or -1 when none was stored.
		long downloadId = sharedPreferences.getLong(url, -1);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		c.moveToFirst();
		// An empty cursor leaves the status at -1.
		if (c.getCount() > 0)
		{
			status = c.getInt(c
					.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		}
		c.close();
		return status;
	}

	/**
	 * Mirrors setButtonText's order. With a file present, a paused, pending, running or failed
	 * download makes the click do nothing; any other status, -1 included, installs the file only
	 * if its archive names the expected package. With no file, the label changes at once and a new
	 * download starts.
	 */
	private void downLoadOrOpenApp(Button button, String packageName,
			String downloadUrl)
	{
		if (checkAppInstallation(packageName))
		{
			startActivityByPackageName(packageName);
		}
		else
		{
			if (isExistDownloadFile(downloadUrl))
			{
				int status = getDownloadStatus(downloadUrl);
				switch (status)
				{
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
				case DownloadManager.STATUS_FAILED:
					break;
				default:
					File downloadFile = getDownloadFile(downloadUrl);
					if (isArchiveOfPackage(downloadFile, packageName))
					{
						Uri uri = Uri.fromFile(downloadFile);
						installApk(uri);
					}
					break;
				}
			}
			else
			{
				button.setText(mContext
						.getString(R.string.recommend_install_activity_app_downloading));
				long downloadId = startDownload(downloadUrl);
				if (downloadId != -1)
				{
					// Keyed by URL so later label and click checks for this row find the id; a -1
					// result is not stored.
					sharedPreferences.edit().putLong(downloadUrl, downloadId)
							.commit();
				}
			}
		}
	}

	private boolean isArchiveOfPackage(File apkFile, String packageName)
	{
		// Yields null when the file cannot be parsed as a package archive, which makes the check
		// false.
		PackageInfo archiveInfo = mContext.getPackageManager()
				.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		return archiveInfo != null && packageName != null
				&& packageName.equals(archiveInfo.packageName);
	}

	private void installApk(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, MineType_APk);
		mContext.startActivity(intent);
	}

	/**
	 * Views of one app row, looked up once per inflated view and reused through the view tag.
	 */
	class ViewHolderOfItem
	{
		ImageView ivAppLogo;
		TextView tvAppName;
		TextView tvAppSort;
		TextView tvAppSize;
		Button btnDownload;
		TextView detail;
	}

	/**
	 * Views of the header, cached the same way as app rows.
	 */
	class ViewHolderOfTop
	{
		ViewPager focusViewPager;
		CirclePageIndicator circlePageIndicator;
		TextView focusTitle;
	}

	/**
	 * Lets the host run code around every refresh that mObserver triggers.
	 */
	public static interface INotifyDataSetChangedListener
	{
		public void beforeNotifyDataSetChanged();

		public void afterNotifyDataSetChanged();
	}

	public void setOnNotifyDataSetChangedListener(
			INotifyDataSetChangedListener l)
	{
		mNotifyDataSetChangedListener = l;
	}

	/**
	 * Pages the preallocated focus ImageViews; each page object is the ImageView itself, which is
	 * why isViewFromObject compares identity.
	 */
	private class FocusViewPagerAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return mFocusList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			if (arg0 == arg1)
				return true;
			else
				return false;
		}

		/**
		 * Adds the prebuilt view for this position and starts loading its banner picture, with a
		 * default drawable until it arrives.
		 */
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mFocusImageViewList.get(position));

			ImageView imageView = mFocusImageViewList.get(position);
			PrivetixApplication.getInstance().imageCacheLoader.ExecuteLoading(
					mFocusList.get(position).pic, imageView,
					R.drawable.staggeredgridview_item_top_focus_default);
			return imageView;
		}

		// 删除一个位置上的view
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mFocusImageViewList.get(position));
		}
	}

	/**
	 * Moves the pager to one page and shows that entry's title; the page-change listener posts it,
	 * while the timer task runs it directly.
	 */
	private class DisplayCurrentFocusItem implements Runnable
	{
		private TextView textView;
		private String title;
		private ViewPager viewPager;
		private int currentItem;

		public DisplayCurrentFocusItem(TextView textView, String title,
				ViewPager viewPager, int currentItem)
		{
			this.textView = textView;
			this.title = title;
			this.viewPager = viewPager;
			this.currentItem = currentItem;
		}

		@Override
		public void run()
		{
			viewPager.setCurrentItem(currentItem);
			textView.setText(title);
		}
	}

	/**
	 * Returns false for every event so the pager still receives touches and can swipe; the
	 * listener only watches for taps and horizontal drags.
	 */
	private View.OnTouchListener OnTouchListener = new View.OnTouchListener()
	{

		private float startX = 0;
		private float startY = 0;
		private boolean isMove = false;
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				isMove = false;
				break;
			case MotionEvent.ACTION_UP:
				// A tap counts only when no move was flagged and the finger ended under 3 px from
				// where it went down on both axes.
				if (!isMove)
				{
					Intent intent = null;

					float moveX = event.getX() - startX;
					float moveY = event.getY() - startY;
					if (Math.abs(moveX) < 3 && Math.abs(moveY) < 3)
					{
						FocusInfo focusInfo = mFocusList
								.get(viewPageCurrentItem);

						// The focus type string is parsed to pick the target: 1 views the info as
						// a URI, 2 and 4 open ChannelActivity with a ChoutiInfo built from the
						// entry (4 forces its type to "3"), 3 opens the video player and stores
						// the video through StaticDBUtils first.
						switch (Integer.valueOf(focusInfo.focusType))
						{
						case 1:
							intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri uri = Uri.parse(focusInfo.info);
							intent.setData(uri);
							break;
						case 2:
							intent = new Intent(mContext,
									ChannelActivity.class);
							ChoutiInfo menuInfo = new ChoutiInfo();
							menuInfo.url = focusInfo.info;
							menuInfo.name = focusInfo.name;
							menuInfo.type = focusInfo.focusType;
							intent.putExtra("menuInfo", menuInfo);
							break;
						case 3:
							intent = new Intent(mContext,
									VideoPlayActivity.class);
							intent.putExtra("flv", focusInfo.video.flv);
							intent.putExtra("title", focusInfo.video.title);
							intent.putExtra("videoIntroduction",
									focusInfo.video.adwords);
							intent.putExtra("quality", focusInfo.video.quality);
							intent.putExtra("infoFile",
									focusInfo.video.infoFile);

							// 存入数据库
							StaticDBUtils.insertOne(mContext,
									focusInfo.video);
							break;
						case 4:
							intent = new Intent(mContext,
									ChannelActivity.class);
							ChoutiInfo menuInfo2 = new ChoutiInfo();
							menuInfo2.url = focusInfo.info;
							menuInfo2.name = focusInfo.name;
							menuInfo2.type = String.valueOf(3);
							intent.putExtra("menuInfo", menuInfo2);
							break;
						}
						mContext.startActivity(intent);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getX() - startX;
				float moveY = event.getY() - startY;
				// A small vertical-to-horizontal ratio marks a sideways drag, e.g. 100 px across
				// and 20 px down gives 0.2; the parent is then told not to intercept, so the grid
				// does not scroll while the banner is paged.
				if (moveY / moveX < 0.45)
				{
					isMove = true;

					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			}
			return false;
		}
	};
}
