/*
 * Shows an update prompt built from a JSON array of versions in the "json" intent extra. init
 * parses the array, keeps the newest entry above the installed versionCode for the title, sorts
 * all entries newest first, and joins a heading and notes for each entry into one HTML message.
 * The update button either hands the "url" extra to DownloadFileService and closes, or runs
 * DownloadFileTask, which saves an .apk under the external Download folder, shows progress and
 * opens the package installer. The task sits in a static field and is detached and attached across
 * activity instances. A result that arrives while no activity is attached is kept in waitAlert or
 * waitIntent and replayed on attach.
 */
package com.privetix.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.privetix.android.R;
import com.privetix.android.service.DownloadFileService;
import com.privetix.android.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivityHor extends SherlockActivity {

	private static final String TAG = "UpdateActivityHor";

	private boolean bHor = false;
	private String jsonString;
	JSONObject newest;
	ArrayList<JSONObject> sortedVersions;

	private Button buttonOk;
	private Button buttonCancle;
	private TextView msgTextView;
	private TextView titleTextView;
	private Button buttonClose;
	private RelativeLayout bgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null extra leaves both the newest entry and the version list empty.
		jsonString = getIntent().getStringExtra("json");

		 setContentView(R.layout.com_alert_version);

		initActionBar();
		mappingView();
		addEvts();
		init();

		// downloadTask is static, so a task started by an earlier instance reconnects here and can
		// deliver a pending alert or install.
		if (downloadTask != null)
			downloadTask.attach(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i(TAG, "onResume");
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "onPause");
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private void initActionBar() {

		View customView = LayoutInflater.from(this).inflate(R.layout.actionbar_customview_update_act, null);

		ImageButton ibtnBack = (ImageButton) customView.findViewById(R.id.ibtn_back);

		ImageButton ibtnRefresh = (ImageButton) customView.findViewById(R.id.ibtn_refresh);
		ImageButton ibtnSearch = (ImageButton) customView.findViewById(R.id.ibtn_search);
		ImageButton ibtnMenu = (ImageButton) customView.findViewById(R.id.ibtn_more2);
		ImageView ivLogo = (ImageView) customView.findViewById(R.id.iv_logo);

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateActivityHor.this.finish();
			}
		});

		ivLogo.setVisibility(View.VISIBLE);
		ibtnSearch.setVisibility(View.INVISIBLE);
		ibtnRefresh.setVisibility(View.INVISIBLE);
		ibtnMenu.setVisibility(View.INVISIBLE);

		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText("");

		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(customView);
	}

	/**
	 * Both results are reset before parsing, so a null or bad input leaves them empty rather than
	 * stale. Every entry is kept in the list, not only newer ones. A JSON or package error stops
	 * the loop and keeps the entries already added.
	 */
	private void loadVersions(String infoJSON) {
		newest = new JSONObject();

		JSONObject latest = null;
		sortedVersions = new ArrayList<JSONObject>();
		if (infoJSON == null)
			return;
		try {

			JSONArray ja = new JSONArray(infoJSON);
			int currentVersionCode = -1;
			currentVersionCode = getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_META_DATA).versionCode;

			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);

				// Tracks a running maximum above the installed code: with installed 10 and
				// versions 12, 11, 15, newest becomes 12, skips 11, then becomes 15.
				if (json.getInt("version") > currentVersionCode) {
					latest = json;
					newest = latest;
					currentVersionCode = latest.getInt("version");
				}

				sortedVersions.add(json);
			}
		} catch (JSONException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	/**
	 * Sorts by version, highest first; if a version can't be read, the pair compares as equal.
	 */
	private void sortVersions() {
		Collections.sort(sortedVersions, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				try {

					if (lhs.getInt("version") < rhs.getInt("version"))
						return 1;
					else if (lhs.getInt("version") > rhs.getInt("version"))
						return -1;
					else
						return 0;
				} catch (JSONException e) {
				}

				return 0;
			}
		});
	}

	/**
	 * Two message items per version: a heading, then its notes.
	 */
	private int getCount() {
		return 2 * sortedVersions.size();
	}

	/**
	 * Even positions give a heading and odd positions give the notes of entry position/2. With
	 * installed 11 and sorted versions 12, 11, position 2 gives "Version <short> (11):
	 * [INSTALLED]".
	 */
	private Object getItem(int position) {

		int currentVersionCode = -1;
		PackageManager manager = getPackageManager();
		try {
			currentVersionCode = manager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		JSONObject json = sortedVersions.get(position / 2);

		int version = 0;
		String shortVersion = "";
		try {
			version = json.getInt("version");
			shortVersion = json.getString("shortversion");
		} catch (JSONException e) {
		}

		String i = null;

		switch (position % 2) {
		case 0:

			// Position 0 always gets the fixed heading text, so the first entry's version line is
			// replaced by it.
			i = (position == 0 ? "更新说明:" : new StringBuilder().append("Version ").append(shortVersion)
					.append(" (").append(version).append("): ")
					.append(version == currentVersionCode ? "[INSTALLED]" : "").toString());

			break;
		case 1:

			// An entry without notes adds empty text.
			i = failSafeGetStringFromJSON(json, "notes", "");
			break;
		}

		return i;
	}

	private static String failSafeGetStringFromJSON(JSONObject json, String name, String def) {
		try {
			return json.getString(name);
		} catch (JSONException e) {
			return def;
		}
	}

	private String getVersionString() {
		// Each part falls back to empty text when newest has no such field, for example when no
		// version is above the installed one.
		return failSafeGetStringFromJSON(newest, "shortversion", "") + " ("
				+ failSafeGetStringFromJSON(newest, "version", "") + ")";
	}

	private void mappingView() {
		buttonOk = (Button) findViewById(R.id.alert_btnok);
		buttonCancle = (Button) findViewById(R.id.alert_btncancle);
		buttonClose = (Button) findViewById(R.id.alert_close);
		msgTextView = (TextView) findViewById(R.id.alert_msg);
		titleTextView = (TextView) findViewById(R.id.alert_msg_title);

		bgLayout = (RelativeLayout) findViewById(R.id.alert_root);

		buttonOk.setText(R.string.btn_updata);
		buttonCancle.setText(R.string.crash_dialog_negative_button);

	}

	private void addEvts() {
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click passes a null view, since onClickUpdate does not read it.
				UpdateActivityHor.this.onClickUpdate(null);
			}
		});

		View.OnClickListener onCancle = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateActivityHor.this.onBack();
			}
		};
		buttonClose.setOnClickListener(onCancle);
		buttonCancle.setOnClickListener(onCancle);

	}

	/**
	 * The order is required: loadVersions fills the list and newest, sortVersions orders the list,
	 * then getCount and getItem read it. Items are joined with no separator and parsed as HTML, so
	 * any line breaks must come from markup inside the notes.
	 */
	private void init() {
		this.loadVersions(this.jsonString);
		this.sortVersions();
		int len = this.getCount();
		String msgString = "";
		for (int i = 0; i < len; i++) {
			msgString += this.getItem(i);
		}
		this.msgTextView.setText(Html.fromHtml(msgString));

		this.titleTextView.setText("发现新版本" + this.getVersionString());

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (downloadTask != null) {
			downloadTask.detach();
		}

		return downloadTask;
	}

	@Override
	protected void onDestroy() {

		if (downloadTask != null) {
			downloadTask.detach();
			// Only a real finish cancels the download; a re-creation leaves it running for the
			// next instance to attach.
			if (isFinishing())
				downloadTask.cancel(true);
		}

		super.onDestroy();
	}

	boolean downloadForeground = false;

	public void onClickUpdate(View view) {

		// When downloadForeground is false the download is handed to the service and this screen
		// closes; when true it runs in this screen with a progress dialog.
		if (!downloadForeground)
			backgroundUpdate();
		else
			startDownloadTask();

	}

	void backgroundUpdate() {
		Intent it = new Intent(this, DownloadFileService.class);
		// The service gets the app name plus ".apk", the address from the "url" extra, and the
		// external Download directory.
		it.putExtra("fileName", getResources().getString(R.string.app_name) + ".apk");
		it.putExtra("fileUrl", getIntent().getStringExtra("url"));
		it.putExtra("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
		startService(it);
		finish();
	}

	private static DownloadFileTask downloadTask;

	private void startDownloadTask() {

		// A running task blocks a second start; onPostExecute clears hasStart when the task ends.
		if (downloadTask != null && downloadTask.hasStart)
			return;
		downloadTask = new DownloadFileTask(this, getIntent().getStringExtra("url"));
		downloadTask.hasStart = true;
		downloadTask.execute();
		downloadTask.showProgressView();
	}

	private void onBack() {

		// Clearing the static field lets a later instance start a new task.
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the cancel buttons, stopping any download before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class DownloadFileTask extends AsyncTask<String, Integer, Boolean> {

		private UpdateActivityHor context;
		private ProgressDialog progressDialog;
		/**
		 * Set when the user confirms cancelling. The read loop checks it after each buffer and the
		 * task then returns false without a failure alert.
		 */
		private boolean cancled = false;

		/**
		 * These record a failure or a finished file that arrived while no activity was attached;
		 * attach shows the alert or opens the installer.
		 */
		private boolean waitAlert = false;
		private boolean waitIntent = false;

		private String filename;
		private String filePath;

		private String urlString;
		public boolean hasStart = false;

		public DownloadFileTask(UpdateActivityHor context, String urlString) {
			this.context = context;
			this.urlString = urlString;

			// Each task writes to a new random file name, so a retry does not reuse an earlier
			// file.
			filename = UUID.randomUUID() + ".apk";
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
		}

		public void showProgressView() {

			// Without a live activity there is nothing to show a dialog on, so progress is not
			// shown.
			if (context == null || context.isFinishing())
				return;

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Loading...");
				progressDialog.setCancelable(true);
				// Cancelling the progress dialog asks for confirmation. Yes sets cancled; no, or
				// dismissing the question, shows the progress dialog again.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (DownloadFileTask.this.context == null)
							return;

						AlertDialog.Builder alert = new AlertDialog.Builder(DownloadFileTask.this.context);
						alert.setMessage(R.string.download_cancle_dialog_message2);
						alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DownloadFileTask.this.cancled = true;
							}
						});

						alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DownloadFileTask.this.progressDialog.show();
							}
						});

						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								DownloadFileTask.this.progressDialog.show();
							}
						});

						AlertDialog dialog2 = alert.create();
						dialog2.show();
					}
				});
				progressDialog.show();
			}
			// Runs on every progress update, and onProgressUpdate sets the real value right after
			// this reset.
			progressDialog.setProgress(0);
		}

		public void attach(UpdateActivityHor context) {
			this.context = context;

			if (waitAlert) {
				showAlertFaile();
			}

			if (waitIntent) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + filePath + "/" + filename),
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}

		/**
		 * Must run before the activity goes away, so no dialog or activity reference outlives it.
		 */
		public void detach() {
			if (progressDialog != null)
				progressDialog.dismiss();

			progressDialog = null;
			context = null;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL(getURLString());
				URLConnection conection = url.openConnection();
				conection.setRequestProperty("connection", "close");
				conection.connect();
				// The length is -1 when the server sends none, and progress is then not published.
				// With 512000 of 1024000 bytes read the value is 50; total is a long, so total *
				// 100 cannot overflow an int.
				int lenghtOfFile = conection.getContentLength();
				File path = new File(filePath);
				path.mkdirs();
				File file = new File(path, filename);
				input = new BufferedInputStream(conection.getInputStream());
				output = new FileOutputStream(file);
				byte data[] = new byte[1024];
				long total = 0;
				int count = 0;
				while ((count = input.read(data)) != -1) {
					if (cancled)
						break;
					total += count;
					if (lenghtOfFile > 0)
						publishProgress((int) (total * 100 / lenghtOfFile));
					output.write(data, 0, count);
				}

				// Closing here covers success; closeQuietly in finally covers the exception path,
				// and a second close does no harm.
				output.flush();
				output.close();
				input.close();
				// An empty body returns false and shows the same failure alert as an error.
				if (cancled)
					return false;
				else if (total > 0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeQuietly(output);
				closeQuietly(input);
			}
			return false;
		}

		private void closeQuietly(Closeable c) {
			if (c == null)
				return;
			try {
				c.close();
			} catch (IOException e) {
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			showProgressView();
			if (progressDialog != null) {
				progressDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Clearing hasStart lets the retry button start a new task.
			hasStart = false;
			if (context != null && !context.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();
			}

			// On success, opens the package installer on the saved file through a file URI, or
			// defers that until the next attach.
			if (result) {

				if (context != null) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + filePath + "/" + filename),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				} else {
					waitIntent = true;
				}

			} else {
				// A user cancel ends quietly; any other failure shows an alert now, or after the
				// next attach.
				if (!cancled) {
					if (context != null) {
						showAlertFaile();
					} else {
						waitAlert = true;
					}
				}

			}
		}

		private String getURLString() {
			// Appends a query parameter with "&", so the url extra must already contain a query
			// part.
			return urlString + "&type=apk";
		}

		/**
		 * Retry calls startDownloadTask on the attached activity, which creates a new task because
		 * onPostExecute has already cleared hasStart.
		 */
		private void showAlertFaile() {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(R.string.download_failed_dialog_title);
			alert.setMessage(R.string.download_failed_dialog_message);

			alert.setNegativeButton(R.string.download_failed_dialog_negative_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadFileTask.this.progressDialog.dismiss();
						}
					});
			alert.setPositiveButton(R.string.download_failed_dialog_positive_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadFileTask.this.context.startDownloadTask();
						}
					});

			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

}
