/*
 * Shows a settings list whose rows are built from string resources in initData and matched back by
 * their label text, both in the adapter and in the click listener. The update check runs once on
 * create and again when its row is tapped. The Updater callbacks store the apk URL and update
 * info, refresh the list to show a badge, and post NEW_VERSION_FOUND or NO_NEW_VERSION_FOUND to
 * mHandler, which opens the update dialog or shows a toast on the main thread. Accepting the
 * dialog starts DownloadFileService with the stored URL. The clean row wipes the database,
 * preferences, files and caches on a background thread behind a progress dialog.
 */
package com.privetix.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.privetix.android.R;
import com.privetix.android.base.BaseSherlockActivity;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.util.Logger;
import com.privetix.android.tools.CommonUtils;
import com.privetix.android.tools.DataCleanManager;
import com.privetix.android.tools.DeviceManager;
import com.privetix.android.tools.thirdParty.AdControler;
import com.privetix.android.view.MyActionBarView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.hockeyapp.android.Updater;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySettingsActivity extends BaseSherlockActivity {
	final String TAG = "MySettingsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasFragment = false;
		mPageName = getResources().getString(R.string.activity_name_my_settings);

		DecimalFormat df = new DecimalFormat("#.0");
		// Math.random() * 20 + 0.7 lies in [0.7, 20.7), and the "#.0" pattern keeps one decimal,
		// so 3.2466 becomes 3.2. cleanCache later scales cleaningTime from this value.
		cacheSize = Double.valueOf(df.format(Math.random() * 20 + 0.7));

		// itemsText is filled before the adapter is attached, so the list has its rows at the
		// first layout.
		initActionBar();
		initData();

		View rootView = View.inflate(this, R.layout.activity_settings, null);
		initView(rootView);
		addContentView(rootView);

		// A silent check: a found version only badges the row, and a no-update result uses up
		// isFirstTimeCheckUpdate so no toast appears.
		checkUpdate(false);
		isFirstTimeCheckUpdate = true;
	}

	/**
	 * Stays true until the first no-new-version result, which it keeps from toasting; after that,
	 * each no-update result shows the toast.
	 */
	boolean isFirstTimeCheckUpdate = true;

	private void initActionBar() {
		MyActionBarView customView = new MyActionBarView(this);
		customView.setVersion("3");
		customView.setLeftIcon(R.drawable.actionbar_back_btn_selector);
		customView.setIbtnbackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		customView.setTitle(this.getResources().getString(R.string.my_settings));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(customView);
	}

	private void initView(View view) {
		ListView mListView = (ListView) view.findViewById(R.id.lv_settings);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(listener);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are identified by label rather than position because the complaint row is
			// present only when showWall is set, and its presence shifts the rows after it.
			String text = MySettingsActivity.this.itemsText.get(position);
			if (text.equals(getResources().getString(R.string.check_app_update))) {
				checkUpdate(true);
			} else if (text.equals(getResources().getString(R.string.clean_mem))) {
				cleanCache();
			} else if (text.equals(getResources().getString(R.string.no_points_given))) {
				startActivity(new Intent(MySettingsActivity.this, ComplainActivity.class));
			} else if (text.equals(getResources().getString(R.string.about_us))) {
				// Opens LieyouActivity with the about-page URL and the menu title as extras.
				Intent it = new Intent(new Intent(MySettingsActivity.this, LieyouActivity.class));
				it.putExtra("baseUrl", aboutUsUrl);
				it.putExtra("title", getResources().getString(R.string.menu_about));
				startActivity(it);
			}
		}
	};

	final String aboutUsUrl = "http://m.app.example/mobile/xifen/about_action-index.html";

	ArrayList<String> itemsText = new ArrayList<String>();

	/**
	 * Builds the row labels in display order, so the list has three or four rows. clear() keeps a
	 * repeated call from duplicating them.
	 */
	private void initData() {
		itemsText.clear();
		itemsText.add(getResources().getString(R.string.check_app_update));
		itemsText.add(getResources().getString(R.string.clean_mem));
		if (AdControler.getInstance().showWall) {
			itemsText.add(getResources().getString(R.string.no_points_given));
		}

		itemsText.add(getResources().getString(R.string.about_us));
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (MySettingsActivity.this.itemsText != null) {
				return MySettingsActivity.this.itemsText.size();
			}
			return 0;
		}

		@Override
		public String getItem(int position) {
			if (MySettingsActivity.this.itemsText != null) {
				return MySettingsActivity.this.itemsText.get(position);
			}
			return "";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView brings its ViewItem holder back through the tag. The content
			// text and the badge are reset first because a recycled row still shows the previous
			// row's values.
			ViewItem mViewItem = null;
			if (null == convertView) {
				mViewItem = new ViewItem();

				convertView = View.inflate(MySettingsActivity.this, R.layout.my_settings_list_item, null);
				mViewItem.iv = (ImageView) convertView.findViewById(R.id.iv_settings_icon);
				mViewItem.itemText = (TextView) convertView.findViewById(R.id.tv_settings_item_tip);
				mViewItem.itemContent = (TextView) convertView.findViewById(R.id.tv_settings_item_content);

				convertView.setTag(mViewItem);
			} else {
				mViewItem = (ViewItem) convertView.getTag();
			}

			String text = MySettingsActivity.this.itemsText.get(position);
			mViewItem.itemText.setText(text);
			mViewItem.itemContent.setText("");
			convertView.findViewById(R.id.iv_has_update_icon).setVisibility(View.GONE);
			if (text.equals(getResources().getString(R.string.check_app_update))) {
				mViewItem.iv.setImageResource(R.drawable.check_update_icon);
				// The badge appears only after the found-version callback has recorded a non-empty
				// apk URL.
				if(!TextUtils.isEmpty(newVersionUrl)){
					convertView.findViewById(R.id.iv_has_update_icon).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.iv_has_update_icon).setVisibility(View.GONE);
				}
				mViewItem.itemContent.setText("当前版本" + DeviceManager.getVersionName(MySettingsActivity.this));
			} else if (text.equals(getResources().getString(R.string.clean_mem))) {
				mViewItem.iv.setImageResource(R.drawable.clean_memory_icon);
				mViewItem.itemContent.setText("");
			} else if (text.equals(getResources().getString(R.string.no_points_given))) {
				mViewItem.iv.setImageResource(R.drawable.complain_icon);
			} else if (text.equals(getResources().getString(R.string.about_us))) {
				mViewItem.iv.setImageResource(R.drawable.slidingmenu_about_icon);
			}
			return convertView;
		};
	}

	static class ViewItem {
		ImageView iv;
		TextView itemText;
		TextView itemContent;
	}

	/**
	 * Built lazily on the first check and reused afterwards. showDialogOnFound is read later by
	 * the found-version callback.
	 */
	Updater updater = null;
	boolean showDialogOnFound = false;

	/**
	 * If a URL is already known, posts NEW_VERSION_FOUND straight away without a new check, so the
	 * dialog opens whatever showDialog is. Otherwise it stores showDialog, builds the Updater once
	 * with its two proxies, attaches this activity and starts the check.
	 */
	protected void checkUpdate(final boolean showDialog) {
		Logger.i(TAG , "checkUpdate");
		if(!TextUtils.isEmpty(newVersionUrl)){//已发现新版本
			mHandler.sendEmptyMessage(NEW_VERSION_FOUND);
			return;
		}
		
		showDialogOnFound = showDialog;
		if (updater == null) {
			updater = new Updater(getApplicationContext(), "https://update.games.example/", null);
			updater.setOnFoundNewDialogProxy(new Updater.IDialogProxy() {
				@Override
				public void showDialog(Activity mActivity, JSONArray updateInfo) {
					Logger.d(TAG, "updateInfo == " + updateInfo);
					// The URL and the raw info array are kept so showUpdateDialog and
					// startDownload can read them later.
					newVersionUrl = updater.getURLString("apk");
					mUpdateInfo = updateInfo;
					if(!TextUtils.isEmpty(newVersionUrl)){
						// runOnUiThread makes the list refresh happen on the main thread,
						// whichever thread calls this proxy.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mMyAdapter.notifyDataSetChanged();
							}
						});
						
						// A silent check stops at the badge. Only a check started with showDialog
						// true opens the dialog.
						if(showDialogOnFound){
							mHandler.sendEmptyMessage(NEW_VERSION_FOUND);
							
						}
					}
				}

				@Override
				public void hideDialog() {
				}
			});

			updater.setOnNoNewDialogProxy(new Updater.IDialogProxy() {
				@Override
				public void showDialog(Activity mActivity, JSONArray updateInfo) {
					// Goes through mHandler so the toast and the field resets run on the main
					// thread.
					mHandler.sendEmptyMessage(NO_NEW_VERSION_FOUND);
				}

				@Override
				public void hideDialog() {
				}
			});

		}
		
		updater.attach(this);
		updater.check();
	}

	JSONArray mUpdateInfo = null;
	String newVersionUrl = null;
	final int NEW_VERSION_FOUND = 1111;
	final int NO_NEW_VERSION_FOUND = 1112;

	/**
	 * A Handler built with no arguments binds to the looper of the thread creating it. Here that
	 * is the thread constructing the activity, so handleMessage runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (NEW_VERSION_FOUND == msg.what) {
				Logger.d(TAG, "mUpdateInfo == " + mUpdateInfo);
				Logger.d(TAG, "newVersionUrl == " + newVersionUrl);
				showUpdateDialog();
			} else if (NO_NEW_VERSION_FOUND == msg.what) {
				if (isFirstTimeCheckUpdate) {
					isFirstTimeCheckUpdate = false;
				} else {
					Toast.makeText(MySettingsActivity.this, R.string.is_newest_version, Toast.LENGTH_SHORT).show();
				}
				
				// Clears the stored result so the next checkUpdate queries the updater again
				// instead of short-circuiting.
				mUpdateInfo = null;
				newVersionUrl = null;
			}
		};
	};

	/**
	 * Builds a non-cancelable dialog in which the first element of mUpdateInfo supplies
	 * "shortversion" for the headline and HTML "notes" for the body. If mUpdateInfo is null or its
	 * first element is missing, the resulting exception is caught: the headline falls back to a
	 * fixed string and the notes view is hidden.
	 */
	protected void showUpdateDialog() {
		Logger.d(TAG, "showUpdateDialog");

		final Dialog updateDialog = new Dialog(this, R.style.Dialog_has_dim);
		View view = View.inflate(this, R.layout.update_dialog, null);
		view.setBackgroundColor(0xfff0f0f0);

		View.OnClickListener btnOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_cancel) {
					updateDialog.dismiss();

				} else if (id == R.id.btn_ok) {
					// The download is started before dismissing, so newVersionUrl is still set
					// when the intent is built.
					startDownload();
					updateDialog.dismiss();
				}
			}
		};

		view.findViewById(R.id.btn_cancel).setOnClickListener(btnOnClickListener);
		view.findViewById(R.id.btn_ok).setOnClickListener(btnOnClickListener);

		TextView tv = (TextView) view.findViewById(R.id.tv_update_info);
		try {
			JSONObject mJSONObject;
			mJSONObject = (JSONObject) mUpdateInfo.opt(0);
			String version = mJSONObject.optString("shortversion");
			tv.setText("发现新版本" + version + "，是否更新？");
		} catch (Exception e) {
			tv.setText(R.string.update_or_ot);
		}
		
		TextView content = (TextView) view.findViewById(R.id.tv_update_detail_info);
		try {
			JSONObject mJSONObject;

			mJSONObject = (JSONObject) mUpdateInfo.optJSONObject(0);

			String note = mJSONObject.optString("notes");

			content.setText(Html.fromHtml(note));
		} catch (Exception e) {
			content.setVisibility(View.GONE);
			e.printStackTrace();
		}

		updateDialog.setContentView(view, CommonUtils.getDialogParams());
		// Not cancelable, so only the two buttons close the dialog.
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	/**
	 * Passes DownloadFileService the app name plus ".apk", the stored apk URL and the Download
	 * folder on external storage. newVersionUrl must already have been set by a found result.
	 */
	protected void startDownload() {
		Intent it = new Intent(this, DownloadFileService.class);
		it.putExtra("fileName", getResources().getString(R.string.app_name) + ".apk");
		it.putExtra("fileUrl", newVersionUrl);
		it.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
		startService(it);
	}

	MyAdapter mMyAdapter = null;
	/**
	 * Megabytes. onCreate overwrites this with a random value, and a successful clean sets it to
	 * 0.
	 */
	Double cacheSize = 3.2;// 单位M , 大概可清理的大小
	int cleaningTime = 2000;

	protected void cleanCache() {
		Logger.i(TAG, "cleanCache");

		// Up to 1 MB gives 200 ms, otherwise 200 ms per MB: 3.2 gives 640. After a successful
		// clean cacheSize is 0, so the next run gets 200.
		if (cacheSize <= 1) {
			cleaningTime = 200;
		} else {
			cleaningTime = (int) (cacheSize * 200);
		}

		// Indeterminate and not cancelable. It is dismissed on both the success and the failure
		// path.
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, "清理缓存", "清理中……", true, false);

		// Database and file deletion run off the main thread. Every UI change afterwards goes back
		// through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Order: database, preferences, internal cache, files, external cache. An
					// exception at any step skips the remaining steps and takes the failure
					// branch.
					DataCleanManager.cleanDatabaseByName(MySettingsActivity.this, "privetix.db");
					DataCleanManager.cleanSharedPreference(MySettingsActivity.this);

					DataCleanManager.cleanInternalCache(MySettingsActivity.this);
					DataCleanManager.cleanFiles(MySettingsActivity.this);

					DataCleanManager.cleanExternalCache(MySettingsActivity.this);

					System.gc();
					// Resets the estimate and the timing so a second clean right away uses the 200
					// ms minimum path.
					cacheSize = 0d;
					cleaningTime = 2000;

					MySettingsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mMyAdapter.notifyDataSetChanged();
							Toast.makeText(MySettingsActivity.this, R.string.finish_cleaning, Toast.LENGTH_SHORT).show();
							mProgressDialog.dismiss();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					MySettingsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.dismiss();
							Toast.makeText(MySettingsActivity.this, "缓存清除失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}.start();
	}
}
