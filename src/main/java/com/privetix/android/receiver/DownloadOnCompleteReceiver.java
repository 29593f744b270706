/*
 * Handles the DownloadManager completion broadcast by querying the row for the download id carried
 * in the intent. When that row's status is successful, it opens the row's local URI with the
 * package-archive MIME type so the system can offer to install it. Any other status is ignored,
 * and a query with no rows returns early. The cursor is closed before every return.
 */
package com.privetix.android.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.privetix.android.R;
import com.privetix.android.util.Logger;

@SuppressLint("NewApi")
public class DownloadOnCompleteReceiver extends BroadcastReceiver {
	private static final String TAG = "DownloadOnCompleteReceiver";
	private static final String MineType_APk = "application/vnd.android.package-archive";

	@Override
	public void onReceive(Context context, Intent intent) {

		// An intent without this extra yields 0, and that value is still used as the query filter
		// below.
		long id = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		Logger.i(TAG,"completeReceiver onReceive:id=" + id);
		DownloadManager dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor c = dm.query(query);
		c.moveToFirst();
		int count = c.getCount();
		// The row count is checked after moveToFirst, so an empty result closes the cursor and
		// returns before any column is read.
		if (count<=0){ c.close(); return; }
		int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		if (status == DownloadManager.STATUS_SUCCESSFUL){
			String uriString = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
        	Uri uri = Uri.parse(uriString);
        	if(uri!=null){
        		installApk(context, uri);
        	}else {
        		Toast.makeText(context, context.getString(R.string.recommend_install_activity_download_fail), Toast.LENGTH_LONG).show();
    		}
		}
		c.close();
	}

	private void installApk(Context context, Uri uri){
		Log.e(TAG, "installApk");
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(uri, MineType_APk);
        // A receiver's context is not an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
        	installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(installIntent);
	}
}
